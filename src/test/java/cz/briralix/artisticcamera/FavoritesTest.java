/*
 * Tests the favourites group and the screens that pin filters. The editor's favourites group is
 * read by tapping GROUP_FAVORITE and listing the filter grid's adapter items. Pins are made in
 * ActivityFavoriteShow through its add tile, which starts ActivityFavoriteSelect for a result. The
 * test must hand that result back with receiveResult and then resume the show screen. Counts and
 * pins outlive AppProcess.restart, which the tests use to check what the next run shows.
 */
package cz.briralix.artisticcamera;

import static cz.briralix.artisticcamera.datatypes.EnumFilters.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Favourites: the editor's favourites group lists the most used filters, the favourites screens
 * pin and unpin filters, and the settings reset them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** The favourites a fresh install starts with, most used first */
    private static final List<Object> DEFAULTS = Arrays.<Object>asList(PENCIL, COLOR_NEO, OLD_PHOTOGRAPHY,
            IMPRESSIONISM, SILHOUETTE, NEWSPAPERS, MORPH, SPEECH_BUBBLE, TRIM);

    @Before
    public void setUp() throws Exception {
        // Fresh process state, so a new test sees the DEFAULTS list.
        AppProcess.restart();
    }

    /** A filter used twice outranks those used once, in the next run too */
    @Test
    public void theGroupListsTheMostUsedFilters() throws Exception {
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        // A fresh install shows exactly the nine default filters, in this order.
        assertEquals(DEFAULTS, favourites(editor));
        // Two draw applies give DRAW a count of two.
        for (int i = 0; i < 2; i++) {
            Activity draw = FilterExtraTest.openExtra(editor, GROUP_BASIC, DRAW);
            FilterExtraTest.touch(draw, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
            FilterExtraTest.clickOk(draw);
            FilterExtraTest.returnToEditor(editor, draw);
        }

        AppProcess.restart();
        // After the restart DRAW ranks after MORPH and before SPEECH_BUBBLE. The group still shows
        // nine filters, so TRIM drops out.
        assertEquals(Arrays.<Object>asList(PENCIL, COLOR_NEO, OLD_PHOTOGRAPHY, IMPRESSIONISM, SILHOUETTE, NEWSPAPERS,
                MORPH, DRAW, SPEECH_BUBBLE), favourites(FilterExtraTest.openEditor()));
    }

    /** A filter picked in the favourites screen leads the group until it is tapped away */
    @Test
    public void pinAndUnpin() throws Exception {
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        ActivityController<ActivityFavoriteShow> show = openFavorites(settingsTab(editor));
        // With nothing pinned, the screen shows only the add tile.
        assertEquals(Arrays.<Object>asList(FAV_ADD), FilterExtraTest.items(grid(show.get())));
        pin(show, SEPIA);
        assertEquals(Arrays.<Object>asList(SEPIA, FAV_ADD), FilterExtraTest.items(grid(show.get())));

        AppProcess.restart();
        editor = FilterExtraTest.openEditor();
        // The pin survives the restart and leads the editor's favourites group.
        assertEquals(SEPIA, favourites(editor).get(0));
        show = openFavorites(settingsTab(editor));
        // Tapping a pinned tile unpins it, leaving only the add tile.
        FilterExtraTest.tapItem(grid(show.get()), SEPIA);
        assertEquals(Arrays.<Object>asList(FAV_ADD), FilterExtraTest.items(grid(show.get())));

        AppProcess.restart();
        // With nothing pinned, the editor's group shows the defaults again.
        assertEquals(DEFAULTS, favourites(FilterExtraTest.openEditor()));
    }

    /** Reset in the settings unpins and brings back the defaults */
    @Test
    public void resetRestoresTheDefaults() throws Exception {
        Activity settings = settingsTab(FilterExtraTest.openEditor());
        pin(openFavorites(settings), SEPIA);
        // Reset both unpins SEPIA and clears the usage counts; the next run shows only the
        // defaults.
        SettingsTest.clickText(settings, R.string.settings_reset_favorites);

        AppProcess.restart();
        assertEquals(DEFAULTS, favourites(FilterExtraTest.openEditor()));
    }

    /**
     * The add tile goes once as many filters are pinned as the group shows, the picker leaves out
     * pinned filters, and backing out of it pins nothing.
     */
    @Test
    public void theAddTileAndThePickerFollowThePins() throws Exception {
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        Activity settings = settingsTab(editor);
        // After this option, four pins fill the screen and the add tile goes, as the checks after
        // MIRROR show.
        settings.findViewById(R.id.settings_favorite_4).performClick();
        ActivityController<ActivityFavoriteShow> show = openFavorites(settings);
        for (EnumFilters filter : new EnumFilters[]{SEPIA, COLD, BLUR}) {
            pin(show, filter);
        }
        Activity picker = openPicker(show);
        // The picker leaves out filters that are already pinned.
        assertFalse(FilterExtraTest.items(grid(picker)).contains(SEPIA));
        // Backing out finishes the picker without a pick, so the pins stay at three and the add
        // tile stays.
        picker.onBackPressed();
        returnTo(show, picker);
        assertEquals(Arrays.<Object>asList(SEPIA, COLD, BLUR, FAV_ADD), FilterExtraTest.items(grid(show.get())));
        pin(show, MIRROR);
        // The fourth pin takes the add tile's place.
        assertEquals(Arrays.<Object>asList(SEPIA, COLD, BLUR, MIRROR), FilterExtraTest.items(grid(show.get())));

        // back in the editor
        editor.resume();
        assertEquals(Arrays.<Object>asList(SEPIA, COLD, BLUR, MIRROR), favourites(editor));
    }

    /** The filters the editor's favourites group shows */
    private static List<Object> favourites(ActivityController<ActivityMain> editor) {
        // Tapping the group fills the filter grid; the adapter's items are read rather than the
        // views on screen.
        FilterExtraTest.tapItem((AdapterView<?>) editor.get().findViewById(R.id.main_gridview), GROUP_FAVORITE);
        return FilterExtraTest.items((AdapterView<?>) editor.get().findViewById(R.id.filters_gridview));
    }

    /** The settings tab, opened from the editor's main menu */
    private static Activity settingsTab(ActivityController<ActivityMain> editor) throws Exception {
        return SettingsTest.tab(SettingsTest.openSettings(editor), "Settings");
    }

    /** "Set up favorites" in the settings */
    private static ActivityController<ActivityFavoriteShow> openFavorites(Activity settings) {
        SettingsTest.clickText(settings, R.string.settings_setup_favorites);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityFavoriteShow.class.getName(), intent.getComponent().getClassName());
        // Builds the favourites screen from the recorded intent and runs it through create, start
        // and resume.
        return Robolectric.buildActivity(ActivityFavoriteShow.class, intent).setup();
    }

    /** The add tile, then the filter in the picker */
    private static void pin(ActivityController<ActivityFavoriteShow> show, EnumFilters filter) {
        Activity picker = openPicker(show);
        FilterExtraTest.tapItem(grid(picker), filter);
        returnTo(show, picker);
    }

    /** The add tile opens the picker, which covers the favourites screen */
    private static Activity openPicker(ActivityController<ActivityFavoriteShow> show) {
        FilterExtraTest.tapItem(grid(show.get()), FAV_ADD);
        // The picker covers the show screen, so the show screen is paused before the picker
        // starts.
        show.pause();
        // peek leaves the intent recorded, so returnTo can still take it with getNext.
        return Robolectric.buildActivity(ActivityFavoriteSelect.class,
                shadowOf(show.get()).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** The picker's result reaches the favourites screen, which then comes back to the front */
    private static void returnTo(ActivityController<ActivityFavoriteShow> show, Activity picker) {
        assertTrue(picker.isFinishing());
        // The data intent is null, so the show screen learns the pick from something other than
        // result extras.
        shadowOf(show.get()).receiveResult(shadowOf(show.get()).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), null);
        show.resume();
    }

    private static AdapterView<?> grid(Activity activity) {
        View grid = activity.findViewById(R.id.fav_show_gridview);
        // One helper serves both screens: the show grid if the activity has one, otherwise the
        // picker's grid.
        return (AdapterView<?>) (grid != null ? grid : activity.findViewById(R.id.fav_select_gridview));
    }
}
