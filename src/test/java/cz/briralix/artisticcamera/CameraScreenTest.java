/*
 * Tests the camera screen's controls through Robolectric's camera and popup menu shadows. Each
 * test resets the singletons and starts ActivityCamera through AppStartTest.start. A popup is
 * opened by clicking its control and reading the latest menu ShadowPopupMenu recorded. The tests
 * then check the visibility or title of the menu items, which camera id was opened, and what the
 * screen set on the camera parameters and icons. Stored choices are checked across
 * AppProcess.restart, which keeps the database.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import cz.briralix.artisticcamera.image.Image;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The camera screen's own controls: switching between the back and front camera, the capture
 * resolution picked from its popup, and the flash mode picked from its popup.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
    }

    @Test
    public void switchOpensTheFrontCameraAndBack() throws Exception {
        Activity camera = startCamera();
        View switchButton = camera.findViewById(R.id.camera_back_icon);
        assertEquals("two cameras offer the switch", View.VISIBLE, switchButton.getVisibility());

        switchButton.performClick();
        // getLastOpenedCameraId records the id of the most recent Camera.open; here 1 is the front
        // camera and 0 the back.
        assertEquals("the front camera is open", 1, ShadowCamera.getLastOpenedCameraId());
        // A child in the preview frame means a preview view was attached for the camera just
        // opened.
        assertTrue("its preview is shown", ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildCount() > 0);
        // the front camera offers two resolutions, without the back camera's low one
        Menu menu = openPopup(byText(camera, R.string.camera_resolution));
        assertTrue(menu.findItem(R.id.res_medium).isVisible());
        assertFalse(menu.findItem(R.id.res_low).isVisible());

        switchButton.performClick();
        assertEquals("the back camera is open again", 0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void pickedResolutionIsStoredAndSizesThePhoto() throws Exception {
        Activity camera = startCamera();
        Menu menu = openPopup(byText(camera, R.string.camera_resolution));
        // the stand-in's 1280x960 sensor gives high 1280:960, medium 960:720 (the first-run
        // choice, bracketed) and low 640:480
        assertEquals("[960:720]", menu.findItem(R.id.res_medium).getTitle().toString());
        assertEquals(" 640:480", menu.findItem(R.id.res_low).getTitle().toString());
        // Fires the item's action just as a user's pick in the popup would.
        menu.performIdentifierAction(R.id.res_low, 0);

        // The restart drops in-memory state, so the bracketed choice seen afterwards can only come
        // from storage.
        AppProcess.restart();
        camera = startCamera();
        menu = openPopup(byText(camera, R.string.camera_resolution));
        assertEquals("kept after a restart", "[640:480]", menu.findItem(R.id.res_low).getTitle().toString());
        // The shutter has no id and is found by its text; idling lets the capture callback fill
        // Image before its size is read.
        byText(camera, R.string.camera_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The size is compared as a product, so the check holds for 640 by 480 and for 480 by 640
        // alike.
        assertEquals("the photo has that size", 640 * 480, Image.getInstance().getWidth() * Image.getInstance().getHeight());
    }

    @Test
    public void pickedFlashModeSetsTheCameraAndIcon() throws Exception {
        // the back camera has a flash with these modes
        Camera device = Camera.open(0);
        // These Parameters are kept and read again later to see the mode the screen set on the
        // same camera.
        Camera.Parameters back = device.getParameters();
        shadowOf(back).setSupportedFlashModes("auto", "on", "off", "torch");
        // The camera is released so that the screen can open it.
        device.release();
        Activity camera = startCamera();
        ImageButton flash = camera.findViewById(R.id.camera_flash_icon);
        assertEquals(View.VISIBLE, flash.getVisibility());

        Menu menu = openPopup(flash);
        assertTrue(menu.findItem(R.id.torch).isVisible());
        // "red-eye" is not among the supported modes set above, so its item stays hidden.
        assertFalse("no red-eye mode", menu.findItem(R.id.redeye).isVisible());
        menu.performIdentifierAction(R.id.torch, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getFlashMode());
        // getCreatedFromResId names the drawable resource the icon was built from, which shows the
        // icon follows the picked mode.
        assertEquals(R.drawable.flash_torch_metallic, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // the camera screen opened again sets the mode again
        back.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera = startCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getFlashMode());
        flash = camera.findViewById(R.id.camera_flash_icon);
        assertEquals(R.drawable.flash_torch_metallic, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadMenuClosedWithoutAChoiceReopensThePreview() throws Exception {
        Activity camera = startCamera();
        FrameLayout preview = camera.findViewById(R.id.camera_preview);
        int shown = preview.getChildCount();
        openPopup(camera.findViewById(R.id.camera_save_icon));
        // Opening the load menu removes one child from the preview frame; the assertion message
        // ties this to the device being freed.
        assertEquals("the device is free while the menu is open", shown - 1, preview.getChildCount());
        // Dismissing without picking an item must restore the preview that was removed.
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        assertEquals("the preview is back", shown, preview.getChildCount());
    }

    /**
     * An explicit intent opens the camera screen directly, without going through the launcher.
     */
    private static Activity startCamera() throws Exception {
        return AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCamera.class));
    }

    /** Clicks a control that shows a popup menu and returns the menu shown. */
    static Menu openPopup(View control) {
        control.performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** The view that shows the given text, for controls with no id. */
    static View byText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws IndexOutOfBoundsException when no view shows the text; when several do,
        // the first in traversal order is used.
        return found.get(0);
    }
}
