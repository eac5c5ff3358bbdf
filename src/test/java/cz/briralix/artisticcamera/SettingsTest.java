/*
 * Tests the settings screens reached from the editor's main menu. ActivityTabSettings hosts the
 * Settings, Language and About tabs as separate activities, which the tab helper starts from the
 * TabHost's specs. Clicks on the settings views change the Settings singleton. Persistence is
 * checked by restarting, initializing ArtCamDatabase with the application and calling
 * Settings.load, in that order, before reading values back. Choosing a language changes the
 * application's resource configuration, and the new language must also survive a restart onto the
 * start screen.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cz.briralix.artisticcamera.datatypes.EnumAspectRatio;
import cz.briralix.artisticcamera.datatypes.EnumFileFormat;
import cz.briralix.artisticcamera.datatypes.EnumFileQuality;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumLanguage;
import cz.briralix.artisticcamera.persistance.ArtCamDatabase;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tabs (settings, language, about), reached from the editor's main menu, and Help.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // This gives every test the same starting point, which is the same call the tests use
        // mid-way to begin a new run.
        AppProcess.restart();
    }

    /**
     * Every setting changed in the first run after install is read back after a restart, and the
     * chosen language is applied to the resources.
     */
    @Test
    public void settingsOfTheFirstRunSurviveARestart() throws Exception {
        // The database file must not exist yet, so that everything read back later was written
        // during this first run.
        assertFalse("a fresh install", RuntimeEnvironment.getApplication().getDatabasePath("arcadepingpong").exists());
        ActivityTabSettings tabs = openSettings(FilterExtraTest.openEditor());
        Activity settings = tab(tabs, "Settings");
        for (int id : new int[]{R.id.settings_no_camera_start, R.id.settings_touch_capture, R.id.settings_shutter_sound,
                R.id.settings_aspect_ratio_1_1, R.id.settings_resolution_2, R.id.settings_front_resolution_2,
                R.id.settings_quality_low, R.id.settings_favorite_12, R.id.settings_hide_add_selection_layer}) {
            // Each click moves one setting away from its default, and every one is checked after
            // the restart.
            settings.findViewById(id).performClick();
        }
        // The lists are read here so that the resolution choices ending in _2 can be compared with
        // the entries at index 1.
        List<Point> rear = Settings.getInstance().getCameraResolutionList();
        List<Point> front = Settings.getInstance().getFrontCameraResolutionList();

        tab(tabs, "Language").findViewById(R.id.language_radio_button_german).performClick();
        Activity about = tab(tabs, "About");
        // The German locale is applied to the application's resources at once, before any restart.
        assertEquals(Locale.GERMAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        // The About tab fills the about_version format; the expected text uses "1.0".
        assertEquals(about.getString(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        AppProcess.restart();
        // The database must be initialized before load, because the restart leaves Settings to be
        // filled from stored values.
        ArtCamDatabase.getInstance().initialize(RuntimeEnvironment.getApplication());
        Settings.getInstance().load();
        Settings s = Settings.getInstance();
        assertTrue(s.isNoCameraStart());
        assertTrue(s.isTouchCapture());
        assertTrue(s.isShutterSound());
        assertEquals(EnumAspectRatio.AR_1_1, s.getCameraAspectRatio());
        assertEquals(rear.get(1).x, s.getCameraResolutionWidth());
        assertEquals(rear.get(1).y, s.getCameraResolutionHeight());
        assertEquals(front.get(1).x, s.getFrontCameraResolutionWidth());
        assertEquals(front.get(1).y, s.getFrontCameraResolutionHeight());
        assertEquals(EnumFileQuality.LOW, s.getFileQuality());
        assertEquals(12, s.getFavoriteFilters());
        assertTrue(s.isHideAddSelectionLayer());
        assertEquals(EnumLanguage.GERMAN, s.getLanguage());
    }

    /** The language chosen on its tab shows on the screens, and on the start screen after a restart */
    @Test
    public void chosenLanguageShowsOnTheScreensAndAfterARestart() throws Exception {
        // A copy of the current configuration is kept so the phone's own language can be put back
        // after the restart.
        Configuration phone = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Configuration czech = new Configuration(phone);
        czech.setLocale(new Locale("cs", "CZ"));
        // A Czech configuration context gives the expected strings without changing the app's own
        // configuration.
        Context cs = RuntimeEnvironment.getApplication().createConfigurationContext(czech);
        // Guards the test: if the Czech strings fell back to English, the checks below would prove
        // nothing.
        assertNotEquals("Set up favorites", cs.getString(R.string.settings_setup_favorites));
        assertNotEquals("Rec", cs.getString(R.string.camera_record));

        ActivityTabSettings tabs = openSettings(FilterExtraTest.openEditor());
        tab(tabs, "Language").findViewById(R.id.language_radio_button_czech).performClick();
        // The Settings tab is started after the click, so it is built in the chosen language.
        assertTrue("the settings tab in Czech", shows(tab(tabs, "Settings"), cs.getString(R.string.settings_setup_favorites)));

        // a new process starts in the phone's language
        AppProcess.restart();
        // With the phone's language restored, Czech text on the start screen can only come from
        // the stored choice.
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(phone, null);
        // The launch intent resolves the app's launcher activity, as a tap on the home screen
        // would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue("the start screen in Czech after a restart", shows(AppStartTest.start(launch), cs.getString(R.string.camera_record)));
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The search starts from the decor view, so matching text anywhere in the window counts.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Help opens from the editor's main menu */
    @Test
    public void helpOpensFromTheMainMenu() throws Exception {
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        FilterExtraTest.tapMenu(editor, EnumFilters.GROUP_MAIN, EnumFilters.MAIN_HELP);
        Activity help = AppStartTest.start(shadowOf(editor.get()).getNextStartedActivity());
        assertEquals(ActivityHelp.class, help.getClass());
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match, so the help text appears once.
        assertEquals(1, found.size());
    }

    /**
     * The free tier refuses PNG and high quality; Default brings back the defaults, shows them with
     * one favourite count checked, and stores them
     */
    @Test
    public void refusedChoicesAndDefaults() throws Exception {
        Activity settings = tab(openSettings(FilterExtraTest.openEditor()), "Settings");
        // The free tier refuses PNG with a toast, and the JPG radio stays checked.
        settings.findViewById(R.id.settings_format_png).performClick();
        assertEquals(settings.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_format_jpg)).isChecked());
        // High quality is refused as well, and the stored values are checked rather than the
        // radios.
        settings.findViewById(R.id.settings_quality_high).performClick();
        assertEquals(EnumFileFormat.JPG, Settings.getInstance().getFileFormat());
        assertEquals(EnumFileQuality.MEDIUM, Settings.getInstance().getFileQuality());

        settings.findViewById(R.id.settings_touch_capture).performClick();
        settings.findViewById(R.id.settings_favorite_18).performClick();
        // The Default button is found by its label.
        clickText(settings, R.string.settings_default);
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_touch_capture)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_favorite_9)).isChecked());
        // Both radios are checked so that restoring 9 cannot leave 18 shown as well.
        assertFalse("18 is no longer checked", ((RadioButton) settings.findViewById(R.id.settings_favorite_18)).isChecked());
        AppProcess.restart();
        // The same initialize-then-load order as above, so the defaults are read from storage
        // rather than memory.
        ArtCamDatabase.getInstance().initialize(RuntimeEnvironment.getApplication());
        Settings.getInstance().load();
        assertFalse(Settings.getInstance().isTouchCapture());
        // 9 is the favourite count that Default restored.
        assertEquals(9, Settings.getInstance().getFavoriteFilters());
    }

    /** The editor's main menu opens the settings tabs, which cover the editor */
    static ActivityTabSettings openSettings(ActivityController<ActivityMain> editor) throws Exception {
        FilterExtraTest.tapMenu(editor, EnumFilters.GROUP_MAIN, EnumFilters.MAIN_SETTINGS);
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        // Pausing the editor mirrors the settings activity covering it.
        editor.pause();
        return (ActivityTabSettings) AppStartTest.start(intent);
    }

    /** A button known by its text */
    static void clickText(Activity activity, int text) {
        CameraScreenTest.byText(activity, text).performClick();
    }

    /** Opens a tab: starts the activity it hosts (Robolectric's TabHost keeps tabs as specs) */
    static Activity tab(ActivityTabSettings tabs, String tag) throws Exception {
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // Two shadows are used: the TabHost's shadow finds the spec by its tag, and the spec's
        // shadow gives the content intent, which is started as its own activity.
        return AppStartTest.start(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
    }
}
