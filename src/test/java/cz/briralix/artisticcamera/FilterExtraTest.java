/*
 * Tests the three filters that edit on their own screen: morph, speech bubble and draw. Each is
 * opened from the editor's grid as ActivityFilterExtra for a result, with the editor paused
 * underneath. The test touches the extra screen's preview, closes it with OK or Back, and hands
 * the result code and intent back to the editor before resuming it. The static helpers
 * (openEditor, tapItem, items, openExtra, returnToEditor, touch, tap, clickOk) are shared with
 * FavoritesTest and ColorWheelTest. They return the editor as an ActivityController so it can be
 * paused and resumed.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.settings.Settings;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Morph, speech bubble and draw: started from the editor's filter grid, edited by touching the
 * preview, and applied back to the editor with OK.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterExtraTest {

    @Before
    public void setUp() throws Exception {
        // Fresh process state, so the filter count starts at zero and the free-tier limits apply.
        AppProcess.restart();
    }

    @Test
    public void morphIsAppliedToTheEditor() throws Exception {
        ActivityController<ActivityMain> editor = openEditor();
        Activity morph = openExtra(editor, EnumFilters.GROUP_STRUCTURE, EnumFilters.MORPH);
        // A down and an up at the centre is the whole morph edit.
        touch(morph, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(morph, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertApplied(editor, morph);
    }

    @Test
    public void speechBubbleIsAppliedToTheEditor() throws Exception {
        ActivityController<ActivityMain> editor = openEditor();
        Activity bubble = openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.SPEECH_BUBBLE);
        // a tap for each corner, then one for the point the bubble's tail points at
        tap(bubble, 0.3f, 0.35f);
        tap(bubble, 0.7f, 0.55f);
        tap(bubble, 0.5f, 0.7f);
        // Copied because the preview bitmap changes with the next tap.
        Bitmap finished = extraPreview(bubble).copy(Bitmap.Config.ARGB_8888, false);
        // the first corner of another bubble shows a cross, which OK leaves out
        tap(bubble, 0.2f, 0.85f);
        // The fourth tap visibly marks a new corner on the preview.
        assertFalse(extraPreview(bubble).sameAs(finished));
        assertApplied(editor, bubble);
        // OK hands over the finished bubble without the unfinished corner's cross.
        assertTrue(EditorTest.shownBitmap(editor.get()).sameAs(finished));
    }

    @Test
    public void drawIsAppliedToTheEditor() throws Exception {
        ActivityController<ActivityMain> editor = openEditor();
        Activity draw = openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.DRAW);
        touch(draw, MotionEvent.ACTION_DOWN, 0.3f, 0.5f);
        touch(draw, MotionEvent.ACTION_MOVE, 0.5f, 0.5f);
        touch(draw, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertApplied(editor, draw);
    }

    /** OK with nothing done, and Back after an edit, leave the editor's image and counts alone */
    @Test
    public void nothingDoneOrBackChangesNothing() throws Exception {
        ActivityController<ActivityMain> editor = openEditor();
        // The very bitmap object the editor shows, compared by identity at the end.
        Bitmap before = EditorTest.shownBitmap(editor.get());
        Activity morph = openExtra(editor, EnumFilters.GROUP_STRUCTURE, EnumFilters.MORPH);
        clickOk(morph);
        // OK with no edit returns RESULT_CANCELED, so the editor has nothing to apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(morph).getResultCode());
        returnToEditor(editor, morph);

        Activity draw = openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.DRAW);
        touch(draw, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        draw.onBackPressed();
        // Back after a stroke also cancels.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        returnToEditor(editor, draw);
        // The editor still holds the same bitmap object, and nothing was counted.
        assertSame(before, EditorTest.shownBitmap(editor.get()));
        assertEquals(0, Settings.getInstance().getFiltersCount());
    }

    /** The free tier: undo in draw is locked, and a third speech bubble is refused */
    @Test
    public void freeTierLocksUndoAndAThirdBubble() throws Exception {
        ActivityController<ActivityMain> editor = openEditor();
        Activity draw = openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.DRAW);
        // In the free tier the draw screen shows a locked undo button.
        assertEquals(View.VISIBLE, draw.findViewById(R.id.filter_ext_undo_lock).getVisibility());
        touch(draw, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        Bitmap drawn = extraPreview(draw).copy(Bitmap.Config.ARGB_8888, false);
        draw.findViewById(R.id.filter_ext_undo_lock).performClick();
        // The toast joins the undo label and the not-available text with one space.
        assertEquals(draw.getString(R.string.undo) + " " + draw.getString(R.string.post_not_available), ShadowToast.getTextOfLatestToast());
        // The locked undo leaves the stroke on the preview.
        assertTrue("the stroke stays", extraPreview(draw).sameAs(drawn));
        draw.onBackPressed();
        returnToEditor(editor, draw);

        Activity bubble = openExtra(editor, EnumFilters.GROUP_BASIC, EnumFilters.SPEECH_BUBBLE);
        // Two bubbles of three taps each, one at y 0.3 and one at y 0.5.
        for (float y : new float[]{0.3f, 0.5f}) {
            tap(bubble, 0.2f, y);
            tap(bubble, 0.4f, y + 0.1f);
            tap(bubble, 0.6f, y + 0.1f);
        }
        // Clears earlier toasts so that a stale one cannot satisfy the check below.
        ShadowToast.reset();
        // The first tap of a third bubble is refused with a toast.
        tap(bubble, 0.8f, 0.35f);
        assertEquals(bubble.getString(R.string.speech_bubble_count_restriction), ShadowToast.getTextOfLatestToast());
    }

    /** The launcher's camera takes a photo, which opens the editor */
    static ActivityController<ActivityMain> openEditor() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent starts ActivityCamera; capturing then records the intent that starts
        // ActivityMain.
        ActivityCamera camera = (ActivityCamera) AppStartTest.start(launch);
        camera.cameraCaptureOnClicked(null);
        // Runs everything queued on the main looper, so the capture completes and the editor's
        // intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ActivityMain> editor = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        // Gives delayed work in the editor's start-up 100 ms to run before the grids are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return editor;
    }

    /** Taps an entry of a grid, as a finger would */
    static void tapItem(AdapterView<?> grid, Object item) {
        // Walks the adapter rather than the child views, so tiles off screen can be tapped too. A
        // fresh view comes from getView, and the position is also passed as the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == item) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // Reached when the adapter holds no entry identical to the item.
        throw new AssertionError(item + " is not in the grid");
    }

    /** The entries a grid shows */
    static ArrayList<Object> items(AdapterView<?> grid) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    /** Taps an entry of the editor's menu, then one of the group it opened */
    static void tapMenu(ActivityController<ActivityMain> editor, EnumFilters group, EnumFilters entry) {
        tapItem((AdapterView<?>) editor.get().findViewById(R.id.main_gridview), group);
        tapItem((AdapterView<?>) editor.get().findViewById(R.id.filters_gridview), entry);
    }

    /** A filter of a group starts ActivityFilterExtra, which covers the editor */
    static Activity openExtra(ActivityController<ActivityMain> editor, EnumFilters group, EnumFilters filter) throws Exception {
        tapMenu(editor, group, filter);
        // peek leaves the intent recorded, so returnToEditor can take it later with getNext.
        Intent intent = shadowOf(editor.get()).peekNextStartedActivityForResult().intent;
        // A missing extra reads as 0, the ordinal of the first filter, so this check relies on
        // filter not being that first one.
        assertEquals(filter.ordinal(), intent.getIntExtra("intFilter", 0));
        // The extra screen covers the editor, so the editor is paused before the extra screen
        // starts.
        editor.pause();
        return AppStartTest.start(intent);
    }

    /** The closed ActivityFilterExtra hands its result to the editor, which comes back to the front */
    static void returnToEditor(ActivityController<ActivityMain> editor, Activity extra) {
        assertTrue(extra.isFinishing());
        // Unlike the colour wheel, this passes the extra screen's result intent along with its
        // code.
        shadowOf(editor.get()).receiveResult(shadowOf(editor.get()).getNextStartedActivityForResult().intent,
                shadowOf(extra).getResultCode(), shadowOf(extra).getResultIntent());
        editor.resume();
        // Runs the work posted while applying the result, such as swapping the shown bitmap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at a fraction of the preview's width and height */
    static void touch(Activity activity, int action, float fx, float fy) {
        View preview = activity.findViewById(R.id.filter_filter_extra_preview);
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        // Stamps the event with the current uptime, not zero.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + fx * preview.getWidth(), at[1] + fy * preview.getHeight(), 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(Activity activity, float fx, float fy) {
        touch(activity, MotionEvent.ACTION_DOWN, fx, fy);
        touch(activity, MotionEvent.ACTION_UP, fx, fy);
    }

    /** The button with no id but its text */
    static void clickOk(Activity extra) {
        ArrayList<View> found = new ArrayList<>();
        extra.getWindow().getDecorView().findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains "OK", ignoring case; an empty list throws.
        found.get(0).performClick();
    }

    static Bitmap extraPreview(Activity extra) {
        // Expects the extra preview's drawable to be a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) extra.findViewById(R.id.filter_filter_extra_preview)).getDrawable()).getBitmap();
    }

    /** OK returns the edit to the editor: its image changes, the filter count rises, undo shows */
    private static void assertApplied(ActivityController<ActivityMain> editor, Activity extra) {
        // the editor recycles the image it replaces
        Bitmap before = EditorTest.shownBitmap(editor.get()).copy(Bitmap.Config.ARGB_8888, false);
        // The count before OK; a successful apply must raise it by exactly one.
        int count = Settings.getInstance().getFiltersCount();
        clickOk(extra);
        // A real edit returns RESULT_OK, unlike the empty OK tested above.
        assertEquals(Activity.RESULT_OK, shadowOf(extra).getResultCode());
        returnToEditor(editor, extra);
        // Compared by content against the copy, since the old bitmap is recycled.
        assertFalse("the editor shows the edited image", EditorTest.shownBitmap(editor.get()).sameAs(before));
        assertEquals(count + 1, Settings.getInstance().getFiltersCount());
        // After an apply, the undo button shows in the editor.
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.main_filter_undo).getVisibility());
    }
}
