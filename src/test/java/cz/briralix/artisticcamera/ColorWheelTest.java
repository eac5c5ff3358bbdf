/*
 * Drives the colour wheel from the editor and checks where each pick ends up. A filter's colour
 * button starts ActivityColorWheel for a result, carrying the filter's ordinal under "intFilter",
 * and the test launches that intent itself. The test then touches the wheel image and clicks OK or
 * Cancel. The picked hue is written to the shared Settings singleton as soon as OK is clicked. The
 * editor only re-runs its filter once the wheel's result code is handed back to it through
 * receiveResult. EditorTest's static helpers open the editor, pick filters and read pixels.
 */
package cz.briralix.artisticcamera;

import static cz.briralix.artisticcamera.EditorTest.click;
import static cz.briralix.artisticcamera.EditorTest.clickText;
import static cz.briralix.artisticcamera.EditorTest.openEditor;
import static cz.briralix.artisticcamera.EditorTest.pick;
import static cz.briralix.artisticcamera.EditorTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The colour wheel: a filter that asks for a colour opens it, and the pick goes back to that
 * filter, which runs again with the new hue.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorWheelTest {

    @Before
    public void setUp() throws Exception {
        // Starts from fresh process state, so every filter hue begins at the default the
        // assertions expect, such as 355 for monochrome.
        AppProcess.restart();
        // Runs each AsyncTask's background work on the calling thread. Without it, the processed
        // bitmap would not be ready when the test reads pixels right after a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pickedHueGoesBackToTheFilterThatAskedForIt() throws Exception {
        ActivityMain main = openEditor();
        pick(main, EnumFilters.GROUP_COLOR, EnumFilters.MONOCHROME);
        // Pixels made with the default hue, kept so the test can show below that the filter ran
        // again with a different hue.
        int[] before = pixels(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
        assertEquals(355, Settings.getInstance().getMonochromeFilterHue());

        ShadowActivity.IntentForResult started = openWheel(main, R.id.main_filter_param_color_wheel, EnumFilters.MONOCHROME);
        // Robolectric only records the intent for a result, so the test starts the wheel activity
        // from it by hand.
        Activity wheel = AppStartTest.start(started.intent);
        // the wheel's red, at the right of the disc (hue runs with the angle, red at 0 degrees)
        touchWheel(wheel, R.id.color_wheel, 0.9f, 0.5f);
        // The swatch shows the touched colour before OK, so this checks the hit test apart from
        // the stored hue.
        assertEquals(0xffff0000, swatch(wheel));
        clickText(wheel, "OK");
        assertTrue(wheel.isFinishing());
        // OK stores the hue in Settings before the editor hears anything; the editor has not
        // re-run yet.
        assertEquals(0, Settings.getInstance().getMonochromeFilterHue());

        // The data intent passed here is null, so the editor must work from the result code and
        // from Settings, not from extras.
        shadowOf(main).receiveResult(started.intent, shadowOf(wheel).getResultCode(), null);
        // Lets the re-run filter's onPostExecute, queued on the main looper, finish before the
        // pixels are read.
        EditorTest.idle();
        int[] after = pixels(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
        assertFalse("the filter ran again with the new hue", Arrays.equals(before, after));
        // The preview must show the newly processed bitmap object, not the one made with the old
        // hue.
        assertSame(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL), EditorTest.shownBitmap(main));
    }

    @Test
    public void eachFilterPicksOnItsOwnWheelAndCancelKeepsTheHue() throws Exception {
        ActivityMain main = openEditor();
        pick(main, EnumFilters.GROUP_PHOTO, EnumFilters.LIGHT_LEAK);
        ShadowActivity.IntentForResult started = openWheel(main, R.id.main_filter_param_color_wheel_pastel, EnumFilters.LIGHT_LEAK);
        Activity wheel = AppStartTest.start(started.intent);
        // Light leak opens the pastel wheel, a different view from the plain one, which is why
        // touchWheel takes the view id.
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.color_wheel_pastel).getVisibility());
        // the black around the disc is too dark to pick
        int swatch = swatch(wheel);
        // A touch near the top-left corner falls outside the disc, and the swatch must keep its
        // colour.
        touchWheel(wheel, R.id.color_wheel_pastel, 0.05f, 0.05f);
        assertEquals(swatch, swatch(wheel));
        // the top of the disc: a pastel of hue 90
        touchWheel(wheel, R.id.color_wheel_pastel, 0.5f, 0.15f);
        assertEquals(0xffd1ffa3, swatch(wheel));
        clickText(wheel, "OK");
        float[] hsv = new float[3];
        Color.colorToHSV(0xffd1ffa3, hsv);
        // The stored hue is an int derived from the swatch colour. The tolerance of one degree
        // allows for the app converting the float hue differently from this cast.
        assertEquals((int) hsv[0], Settings.getInstance().getLightLeakHue(), 1);
        // Picking for light leak must not move the monochrome hue off its default.
        assertEquals("other filters keep their hue", 355, Settings.getInstance().getMonochromeFilterHue());

        // The hue before a cancelled pick: Cancel must keep it, even though the touch changed the
        // swatch.
        int hue = Settings.getInstance().getLightLeakHue();
        wheel = AppStartTest.start(openWheel(main, R.id.main_filter_param_color_wheel_pastel, EnumFilters.LIGHT_LEAK).intent);
        touchWheel(wheel, R.id.color_wheel_pastel, 0.05f, 0.05f);
        clickText(wheel, "Cancel");
        assertEquals(hue, Settings.getInstance().getLightLeakHue());
    }

    @Test
    public void twoTouchesOnOneWheelGiveTheFilterTwoHues() throws Exception {
        ActivityMain main = openEditor();
        pick(main, EnumFilters.GROUP_MODERN, EnumFilters.BLUE_METAL);
        Activity wheel = AppStartTest.start(openWheel(main, R.id.main_filter_param_color_wheel_metal, EnumFilters.BLUE_METAL).intent);
        touchWheel(wheel, R.id.color_wheel_metalic, 0.9f, 0.5f);
        clickText(wheel, "OK");
        // The right edge of the disc is angle 0, which gives hue 0.
        int right = Settings.getInstance().getMetalicHue();

        wheel = AppStartTest.start(openWheel(main, R.id.main_filter_param_color_wheel_metal, EnumFilters.BLUE_METAL).intent);
        touchWheel(wheel, R.id.color_wheel_metalic, 0.1f, 0.5f);
        clickText(wheel, "OK");
        // The left edge is 180 degrees round from the right edge. The second touch replaces the
        // first, so the filter's stored hue moves from 0 to 180.
        int left = Settings.getInstance().getMetalicHue();
        assertNotEquals("two touches, two hues", right, left);
        assertEquals("red at the right of the disc", 0, right);
        assertEquals("cyan across from it", 180, left);
    }

    /** OK without a touch keeps the colour that the wheel opened with: a hue, or the draw colour */
    @Test
    public void okWithoutATouchKeepsTheShownColour() throws Exception {
        // Uses the controller-based editor so that the draw screen can later be opened over it and
        // returned from.
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        pick(editor.get(), EnumFilters.GROUP_MODERN, EnumFilters.SILHOUETTE);
        assertEquals(225, Settings.getInstance().getSilhouetteHue());
        Activity wheel = AppStartTest.start(openWheel(editor.get(), R.id.main_filter_param_color_wheel, EnumFilters.SILHOUETTE).intent);
        clickText(wheel, "OK");
        // With no touch, OK keeps silhouette's default of 225 rather than reading any pixel of the
        // wheel.
        assertEquals(225, Settings.getInstance().getSilhouetteHue());

        Activity draw = FilterExtraTest.openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.DRAW);
        int brush = Settings.getInstance().getDrawColor();
        // The draw screen's colour button, then its first colour type, starts the wheel from
        // ActivityFilterExtra instead of from the editor.
        click(draw, R.id.filter_ext_color);
        click(draw, R.id.filter_ext_select_color_type_1);
        wheel = AppStartTest.start(shadowOf(draw).getNextStartedActivityForResult().intent);
        // The wheel opens showing the current brush colour, and OK must store exactly that colour
        // back.
        assertEquals(brush, swatch(wheel));
        clickText(wheel, "OK");
        assertEquals("what is drawn still shows", brush, Settings.getInstance().getDrawColor());
    }

    /**
     * Clicks the colour button and checks that it started ActivityColorWheel for a result with
     * this filter's ordinal. The default of -1 never equals an ordinal, so a missing extra fails
     * the check. The caller starts the returned intent.
     */
    private static ShadowActivity.IntentForResult openWheel(ActivityMain main, int button, EnumFilters filter) {
        click(main, button);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityColorWheel.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(filter.ordinal(), started.intent.getIntExtra("intFilter", -1));
        return started;
    }

    private static int swatch(Activity wheel) {
        // The swatch's background is a ColorDrawable holding the current pick; any other
        // background type fails the cast.
        return ((ColorDrawable) wheel.findViewById(R.id.color_wheel_color).getBackground()).getColor();
    }

    /** Touches the wheel image at this fraction of its width and height */
    private static void touchWheel(Activity wheel, int id, float x, float y) {
        // Worked example: x 0.9 and y 0.5 on a view 400 wide and 400 high, placed at screen (100,
        // 200), give the point (460, 400) on screen.
        View view = wheel.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Only a down event is sent, with zero event times; the assertions after each touch show
        // it is enough to change the swatch.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x * view.getWidth(), at[1] + y * view.getHeight(), 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
        // Runs the main-looper work that the touch posted, such as updating the swatch.
        EditorTest.idle();
    }
}
