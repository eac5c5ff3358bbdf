/*
 * Exercises the editor through the paths a user takes. It opens the editor by capturing a photo on
 * the launcher's camera activity, then taps groups and filters in the grids, clicks parameter
 * buttons and drags on the preview. Results are read back from the Image singleton and Settings.
 * The static helpers here (openEditor, pick, click, clickText, touch, pixels, shownBitmap, idle)
 * are shared with the other editor tests. Each helper that acts on the UI ends by idling the main
 * looper, so the next assertion sees the screen after the action has run.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.persistance.ArtCamDatabase;
import cz.briralix.artisticcamera.settings.FavoriteFilter;
import cz.briralix.artisticcamera.settings.Settings;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor: a filter picked from its group, a parameter changed, the strength dragged on the
 * preview, applied, cancelled and undone; the free tier's limits and locked options.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() throws Exception {
        // Starts from fresh process state, so counts such as getFiltersCount begin where the
        // assertions expect.
        AppProcess.restart();
        // the filters' AsyncTask runs at once; its onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void filterAppliedAtTheDraggedStrengthIsCountedAndUndone() throws Exception {
        ActivityMain main = openEditor();
        // The photo as taken, compared against the image after undo and after cancel.
        int[] original = pixels(Image.getInstance().getBitmap());

        pick(main, EnumFilters.GROUP_COLOR, EnumFilters.MONOCHROME);
        // the first filter shows a hint over the preview until it is tapped
        click(main, R.id.filter_main_first_start);
        // Pixels at the intensity the filter starts with.
        int[] medium = pixels(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
        click(main, R.id.main_filter_param_intensity_medium);
        click(main, R.id.main_filter_param_intensity_high);
        // The result at high intensity is kept as the full-strength side of the expected blend
        // after apply.
        int[] high = pixels(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));
        assertFalse("the parameter re-runs the filter", Arrays.equals(medium, high));

        // strength = x / (width / 1.35): a drag from the right edge to x = 0.37 width gives 50%
        int width = Image.getInstance().getWidth();
        // The drag starts 10 image pixels in from the right edge on row 100; touch() maps image
        // pixels to screen points.
        touch(main, R.id.filter_main_preview, MotionEvent.ACTION_DOWN, width - 10, 100);
        touch(main, R.id.filter_main_preview, MotionEvent.ACTION_MOVE, width / 2, 100);
        // With width 4000 this is x = 1481, and 1481 / (4000 / 1.35) gives about 49.98%, shown as
        // 50 within the tolerance of 2.
        touch(main, R.id.filter_main_preview, MotionEvent.ACTION_MOVE, (int) (width * 0.5f / 1.35f), 100);
        // The toast shows the strength as a percentage such as "50%".
        String shown = ShadowToast.getTextOfLatestToast();
        assertEquals(50, Integer.parseInt(shown.replace("%", "")), 2);
        // While dragging, the preview shows the blended bitmap rather than the full-strength
        // result.
        assertSame(Image.getInstance().getBlendedBitmap(), shownBitmap(main));

        click(main, R.id.main_filter_process);
        // The applied blend must use the strength the toast showed, turned into a fraction.
        float strength = Integer.parseInt(shown.replace("%", "")) / 100f;
        // The row-major index of pixel (width / 2, 700) in the arrays from pixels(), so the image
        // must be at least 701 rows tall.
        int i = 700 * width + width / 2;
        int applied = Image.getInstance().getBitmap().getPixel(width / 2, 700);
        // Checks blue, green and red at shifts 0, 8 and 16, leaving out alpha. Each channel must
        // equal original × (1 − s) + high × s within 2; for example 200 and 100 at s = 0.5 give
        // 150.
        for (int shift = 0; shift < 24; shift += 8) {
            int expected = (int) ((original[i] >> shift & 0xff) * (1 - strength) + (high[i] >> shift & 0xff) * strength);
            assertEquals("applied at the dragged strength", expected, applied >> shift & 0xff, 2);
        }
        // One apply adds one to the free tier's per-image count and one to this filter's favourite
        // count.
        assertEquals(1, Settings.getInstance().getFiltersCount());
        assertEquals(1, favouriteCount(EnumFilters.MONOCHROME));

        click(main, R.id.main_filter_undo);
        // Undo restores the image pixel for pixel, and the preview then shows the base bitmap
        // again.
        assertArrayEquals("undo restores the image", original, pixels(Image.getInstance().getBitmap()));
        assertSame(Image.getInstance().getBitmap(), shownBitmap(main));

        pick(main, EnumFilters.GROUP_COLOR, EnumFilters.SEPIA);
        click(main, R.id.main_filter_cancel);
        // Cancel hides the apply button and changes neither the image nor the count.
        assertEquals(View.GONE, main.findViewById(R.id.main_filter_process).getVisibility());
        assertSame(Image.getInstance().getBitmap(), shownBitmap(main));
        assertArrayEquals("cancel keeps the image", original, pixels(Image.getInstance().getBitmap()));
        assertEquals(1, Settings.getInstance().getFiltersCount());

        // the favourite count is in SQLite for the next start
        AppProcess.restart();
        // After a restart the database must be initialised before Settings.load can read the
        // counts back.
        ArtCamDatabase.getInstance().initialize(RuntimeEnvironment.getApplication());
        Settings.getInstance().load();
        assertEquals(1, favouriteCount(EnumFilters.MONOCHROME));
    }

    @Test
    public void freeTierAppliesThreeFiltersAndUndoesTwice() throws Exception {
        ActivityMain main = openEditor();
        // Three filters in a row, which the test shows is as many as the free tier applies to one
        // image.
        EnumFilters[] filters = {EnumFilters.SEPIA, EnumFilters.MONOCHROME, EnumFilters.COLD};
        for (EnumFilters filter : filters) {
            pick(main, EnumFilters.GROUP_COLOR, filter);
            click(main, R.id.main_filter_process);
        }
        assertEquals(3, Settings.getInstance().getFiltersCount());
        int[] third = pixels(Image.getInstance().getBitmap());

        click(main, R.id.main_filter_undo);
        // The first undo steps back to the image after the second filter.
        assertFalse(Arrays.equals(third, pixels(Image.getInstance().getBitmap())));
        click(main, R.id.main_filter_undo);
        // Undo toggles, so a second undo brings back the result of the third filter.
        assertArrayEquals("a second undo toggles back", third, pixels(Image.getInstance().getBitmap()));
        click(main, R.id.main_filter_undo);
        // A third undo is refused with a toast and leaves the image unchanged.
        assertEquals("The free version allows only 2 undo steps.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(third, pixels(Image.getInstance().getBitmap()));

        pick(main, EnumFilters.GROUP_COLOR, EnumFilters.VINTAGE);
        click(main, R.id.main_filter_process);
        // A fourth filter is refused, so both the count and the pixels stay at the third.
        assertEquals("The free version allows only 3 filters per image.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Settings.getInstance().getFiltersCount());
        assertArrayEquals(third, pixels(Image.getInstance().getBitmap()));
    }

    @Test
    public void lockedOptionShowsTheWatermarkAndIsNotApplied() throws Exception {
        ActivityMain main = openEditor();
        View watermark = main.findViewById(R.id.filter_main_free_watermark);
        int[] original = pixels(Image.getInstance().getBitmap());
        pick(main, EnumFilters.GROUP_STRUCTURE, EnumFilters.DITHER);
        // The watermark stays hidden while only free options are chosen.
        assertEquals(View.GONE, watermark.getVisibility());

        // the selected middle size opens the sizes; the small one is locked in the free tier
        click(main, R.id.main_filter_param_pixel_size_middle);
        click(main, R.id.main_filter_param_pixel_size_small_lock);
        // Choosing the locked small size shows the free-tier watermark over the preview.
        assertEquals(View.VISIBLE, watermark.getVisibility());
        click(main, R.id.main_filter_process);
        assertEquals("This option is not available in the free version.", ShadowToast.getTextOfLatestToast());
        // Applying with a locked option is refused: the count stays at zero and the image is
        // unchanged.
        assertEquals(0, Settings.getInstance().getFiltersCount());
        assertArrayEquals(original, pixels(Image.getInstance().getBitmap()));

        // Clicking the selected locked size opens the sizes again, so the middle size can be
        // chosen, which hides the watermark.
        click(main, R.id.main_filter_param_pixel_size_small_lock);
        click(main, R.id.main_filter_param_pixel_size_middle);
        assertEquals(View.GONE, watermark.getVisibility());
        click(main, R.id.main_filter_process);
        assertEquals(1, Settings.getInstance().getFiltersCount());
    }

    /** A finger opens a group, scrolls its row and reaches the last tile, past the screen's edge */
    @Test
    public void fingerChoosesATileScrolledIntoView() throws Exception {
        ActivityMain main = openEditor();
        AdapterView<?> groups = main.findViewById(R.id.main_gridview);
        // Taps with real touch events instead of performItemClick, so hit testing and the scrolled
        // position are exercised.
        tapOnScreen(main, groups.getChildAt(position(groups, EnumFilters.GROUP_MAIN)));
        AdapterView<?> filters = main.findViewById(R.id.filters_gridview);
        View help = filters.getChildAt(position(filters, EnumFilters.MAIN_HELP));
        View row = filters;
        // Walks up from the filter grid to the scroller that holds its row; the loop expects a
        // HorizontalScrollView somewhere above the grid.
        while (!(row instanceof HorizontalScrollView)) {
            row = (View) row.getParent();
        }
        // Scrolls the row until the help tile's left edge meets the row's left edge, which brings
        // the tile on screen before the tap.
        row.scrollTo(help.getLeft(), 0);
        idle();
        tapOnScreen(main, help);
        // getNextStartedActivity returns null if the tap reached no tile, hence the message on the
        // next check.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the touched tile opens Help", next);
        assertEquals(ActivityHelp.class.getName(), next.getComponent().getClassName());
    }

    /** Takes a photo with the camera stand-in and returns the editor it opens */
    static ActivityMain openEditor() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent opens ActivityCamera; the capture then starts ActivityMain, whose
        // intent is read from the camera's shadow.
        Activity camera = AppStartTest.start(pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ((ActivityCamera) camera).cameraCaptureOnClicked(null);
        idle();
        return (ActivityMain) AppStartTest.start(shadowOf(camera).getNextStartedActivity());
    }

    /** Taps the group in the menu grid unless it is open, then the filter in the filter grid */
    static void pick(Activity main, EnumFilters group, EnumFilters filter) {
        AdapterView<?> filters = main.findViewById(R.id.filters_gridview);
        // If the filter is already listed, its group is open, so the group is tapped only when it
        // is needed.
        if (position(filters, filter) < 0) {
            tapItem(main.findViewById(R.id.main_gridview), group);
        }
        tapItem(filters, filter);
    }

    private static void tapItem(AdapterView<?> grid, EnumFilters item) {
        int i = position(grid, item);
        // A position of -1 fails here with the item's name in the message.
        assertTrue(item + " is in the grid", i >= 0);
        // getChildAt counts from the first child on screen, so i matches the adapter position only
        // while the grid shows its first item.
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        idle();
    }

    private static int position(AdapterView<?> grid, EnumFilters item) {
        // Compares by identity, which is exact for enum constants; returns -1 when the item is
        // absent.
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) == item) {
                return i;
            }
        }
        return -1;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails on a hidden view, because performClick would otherwise run its handler whatever
        // the view's visibility.
        assertTrue(view + " is shown", view.isShown());
        view.performClick();
        idle();
    }

    /** A finger's tap on the middle of the view, where the screen shows it */
    static void tapOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Uses the view's centre in screen coordinates, because dispatchTouchEvent on the
            // activity hit-tests from the window down.
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // a list view clicks its item once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Touches the preview (fitCenter) where it shows the pixel (x, y) of the image */
    static void touch(Activity activity, int previewId, int action, int x, int y) {
        View preview = activity.findViewById(previewId);
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        int width = Image.getInstance().getWidth();
        int height = Image.getInstance().getHeight();
        // The fitCenter scale. For example, a preview of 1080 by 1920 and an image of 4000 by 3000
        // give min(0.27, 0.64) = 0.27. The image is then shown 1080 by 810, centred.
        float scale = Math.min((float) preview.getWidth() / width, (float) preview.getHeight() / height);
        float screenX = at[0] + (preview.getWidth() - width * scale) / 2 + (x + 0.5f) * scale;
        // Adds the letterbox margin, here (1920 − 810) / 2 = 555, and aims at the pixel's centre
        // (y + 0.5), so mapping back lands on the same pixel.
        float screenY = at[1] + (preview.getHeight() - height * scale) / 2 + (y + 0.5f) * scale;
        MotionEvent event = MotionEvent.obtain(0, 0, action, screenX, screenY, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Clicks the shown button with this text */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches substrings ignoring case, so the exact text check picks
            // the button labelled with exactly this text; only shown views count.
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        // Reached when no shown view has exactly this text.
        throw new AssertionError("no button " + text);
    }

    static Bitmap shownBitmap(Activity main) {
        // Expects a BitmapDrawable. The assertSame checks depend on getting the very Bitmap object
        // that the preview holds.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.filter_main_preview)).getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap bitmap) {
        // Row-major ARGB ints with a stride equal to the width, so pixel (x, y) is at index y ×
        // width + x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int favouriteCount(EnumFilters filter) {
        for (FavoriteFilter favourite : Settings.getInstance().getFilterCountList()) {
            // Favourites store filters by ordinal. A filter never applied has no entry and counts
            // as 0.
            if (favourite.getFilter() == filter.ordinal()) {
                return favourite.getCount();
            }
        }
        return 0;
    }

    static void idle() {
        // Advances the main looper by 20 ms, running posted work and anything delayed by up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
