/*
 * Drives image and video loading the way a user would, inside Robolectric. The camera screen's
 * save-icon popup or the editor's main menu asks for storage access, the test answers the
 * permission prompt, and then it answers the ACTION_GET_CONTENT picker with a PNG it wrote to the
 * public Pictures folder. The result is checked by the colour of the preview's centre pixel and by
 * Image's size. The camera screen starts the editor as a new activity, which is taken from
 * getNextStartedActivity. The helpers are package-visible and are reused by SaveShareTest.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.image.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening an image: picked from the gallery on the camera screen and in the editor, and shared to
 * the app by another one.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {

    /**
     * Opaque ARGB colours that differ in every channel, so the centre-pixel check tells the two
     * images apart.
     */
    private static final int BLUE = 0xff2060c0;
    private static final int RED = 0xffc04020;

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
    }

    @Test
    public void galleryImageOpensFromTheCameraScreenAndInTheEditor() throws Exception {
        Activity camera = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCamera.class));
        CameraScreenTest.openPopup(camera.findViewById(R.id.camera_save_icon)).performIdentifierAction(R.id.load_image, 0);
        // Loading asks for storage access first, and only a granted answer opens the picker.
        answerPrompt(camera, true);
        // 1600x800 is 2:1, so fitting its long side to 1280 gives a short side of 800 * 1280 /
        // 1600 = 640.
        pick(camera, galleryImage("blue.png", BLUE, 1600, 800));
        Activity editor = AppStartTest.start(shadowOf(camera).getNextStartedActivity());
        // scaled to fit the back camera's high resolution, 1280x960
        assertShows(editor, BLUE, 1280, 640);

        // Opens the main group so that its actions fill the filters grid.
        clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        // storage access was granted on the camera screen
        clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_OPEN_IMAGE);
        // 400x300 already fits the camera limit, so it keeps its size. No prompt is answered
        // because access was granted on the camera screen.
        pick(editor, galleryImage("red.png", RED, 400, 300));
        assertShows(editor, RED, 400, 300);
    }

    @Test
    public void imageSharedOnAFreshInstallOpensAtItsSize() throws Exception {
        // no camera has been opened yet, so no camera resolution limits the image
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, galleryImage("blue.png", BLUE, 1600, 800));
        // The send intent starts the editor directly, with no prompt and no picker.
        assertShows(AppStartTest.start(send), BLUE, 1600, 800);
    }

    @Test
    public void refusedOrCancelledLoadsKeepTheCameraScreen() throws Exception {
        Activity camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // The prompt pending right after setup is for the camera. Denying it produces the
        // allow_camera toast.
        answerPrompt(camera, false);
        assertEquals(camera.getString(R.string.allow_camera), ShadowToast.getTextOfLatestToast());

        CameraScreenTest.openPopup(camera.findViewById(R.id.camera_save_icon)).performIdentifierAction(R.id.load_image, 0);
        answerPrompt(camera, false);
        assertEquals(camera.getString(R.string.allow_storage), ShadowToast.getTextOfLatestToast());
        // A refused storage prompt must not start the picker.
        assertNull("no picker", shadowOf(camera).getNextStartedActivityForResult());

        CameraScreenTest.openPopup(camera.findViewById(R.id.camera_save_icon)).performIdentifierAction(R.id.load_image, 0);
        answerPrompt(camera, true);
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        // Clears the started list so that the assertion below sees only what the result starts,
        // not the picker itself.
        shadowOf(camera).clearNextStartedActivities();
        // RESULT_CANCELED with null data stands for the user backing out of the picker.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick stays", shadowOf(camera).getNextStartedActivity());

        // with the camera refused no resolution is known: the image keeps its size
        CameraScreenTest.openPopup(camera.findViewById(R.id.camera_save_icon)).performIdentifierAction(R.id.load_image, 0);
        // No prompt is answered here because storage was granted in the previous round, so the
        // picker opens at once.
        pick(camera, galleryImage("blue.png", BLUE, 1600, 800));
        assertShows(AppStartTest.start(shadowOf(camera).getNextStartedActivity()), BLUE, 1600, 800);
    }

    @Test
    public void videoLoadOpensTheVideoPickerAfterAGrantedPrompt() throws Exception {
        Activity camera = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCamera.class));
        CameraScreenTest.openPopup(camera.findViewById(R.id.camera_save_icon)).performIdentifierAction(R.id.load_video, 0);
        answerPrompt(camera, true);
        assertPicks(camera, "video/*");

        Activity editor = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // Revoking storage in the shadow application makes the editor prompt again, even though
        // the camera screen got access earlier in this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_OPEN_VIDEO);
        answerPrompt(editor, true);
        assertPicks(editor, "video/*");
    }

    /** Answers the permission prompt the activity showed last, as a user would; it pauses the activity. */
    static void answerPrompt(Activity activity, boolean grant) {
        // Only the latest request is answered; any earlier one stays unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Pausing before the answer and resuming after it mirrors the system dialog covering the
        // activity, so code in onResume sees the new permission state.
        instrumentation.callActivityOnPause(activity);
        // Drops activities started before the answer, so callers see only what the answer starts.
        shadowOf(activity).clearNextStartedActivities();
        // A new array is all zeros, which equals PERMISSION_GRANTED, so the grant branch keeps it.
        // That branch also grants the permissions in the shadow application so that later
        // permission checks agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        instrumentation.callActivityOnResume(activity);
        // Runs the work that the answer posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the gallery picker the activity opened with the given image. */
    static void pick(Activity activity, Uri image) {
        ShadowActivity.IntentForResult picker = assertPicks(activity, "image/*");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Lets the activity handle the picked Uri before the caller checks the preview or started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity opened the gallery picker for this type. */
    private static ShadowActivity.IntentForResult assertPicks(Activity activity, String type) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the picker opens", picker);
        // Clears the started list so that a later getNextStartedActivity returns only what the
        // pick result starts.
        shadowOf(activity).clearNextStartedActivities();
        // The started intent wraps the real request in EXTRA_INTENT, so the action and type are
        // read from the inner intent.
        Intent asked = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals(type, asked.getType());
        return picker;
    }

    /** Taps the entry showing the given item in one of the editor's grids. */
    static void clickItem(Activity editor, int gridId, EnumFilters item) {
        // Idles the main looper so that the tap's effects, such as a new grid or a prompt, are in
        // place before the caller goes on.
        FilterExtraTest.tapItem((GridView) editor.findViewById(gridId), item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-colour PNG in the gallery's folder, as the picker's Uri. */
    static Uri galleryImage(String name, int colour, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Creates the Pictures folder if it is absent so the stream can open; an existing folder
        // is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour decodes back exactly for the centre-pixel check. The
            // quality value does not affect PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor's preview shows the image, of these sides in either orientation. */
    static void assertShows(Activity editor, int colour, int width, int height) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.filter_main_preview)).getDrawable()).getBitmap();
        // Compared as hex strings so that a failure prints both ARGB values in readable form.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        int w = Image.getInstance().getWidth();
        int h = Image.getInstance().getHeight();
        // Sides are matched by max and min so either orientation passes: w=640, h=1280 passes for
        // width 1280 and height 640.
        assertTrue(w + "x" + h, Math.max(w, h) == width && Math.min(w, h) == height);
    }
}
