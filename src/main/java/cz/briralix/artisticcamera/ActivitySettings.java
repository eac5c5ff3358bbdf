/*
 * Shows the app's stored preferences as radio buttons and check boxes, and writes each change back
 * to the shared Settings singleton. The layout is inflated after Settings.updateLanguage in both
 * onCreate and onResume, and setScreen then copies the stored values into the widgets. The click
 * handlers are named in the layout and take the clicked View. Most of them change one value and
 * call storeSettings right away, so there is no separate save step. A few options need
 * Version.isFull(); without it the handler puts the radio buttons back and shows a toast instead
 * of storing anything.
 */
package cz.briralix.artisticcamera;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cz.briralix.artisticcamera.datatypes.EnumAspectRatio;
import cz.briralix.artisticcamera.datatypes.EnumFileFormat;
import cz.briralix.artisticcamera.datatypes.EnumFileQuality;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.version.Version;

import java.util.List;

/**
 * User settings.
 *
 */
public class ActivitySettings extends AppCompatActivity {

    public ActivitySettings() {
        super();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // updateLanguage is called before setContentView, so any locale it applies is already in
        // place when the layout's strings are resolved.
        Settings.getInstance().updateLanguage(this);
        setContentView(R.layout.activity_settings);

        // setScreen looks up widgets by id, so it has to run after setContentView; if it ran
        // before, every findViewById would return null.
        setScreen();
    }

    @Override
    public void onResume() {
        // Android calls onResume after onCreate and again each time this screen returns to the
        // foreground. So the layout is inflated again with the current language, and all widgets
        // are refilled from Settings, including changes made on other screens.
        super.onResume();

        // update language
        Settings.getInstance().updateLanguage(this);
        setContentView(R.layout.activity_settings);

        setScreen();
    }



    public void settingsLoadAdjustDialogOnClicked(View view) {
    }

    public void settingsShowDirFavoritesOnClicked(View view) {
    }

    /**
     * Megapixel suffix for a resolution, e.g. " (1.9M)". From 6 megapixels up only whole megapixels are shown.
     */
    private String formatMPixels(int width, int height) {
        // Whole megapixels, counting 1024 × 1024 = 1048576 pixels per megapixel and truncating at
        // each integer division. For 1920 × 1080 = 2073600 pixels this gives 1.
        int mpixels_i = width * height;
        mpixels_i /= 1024;
        mpixels_i /= 1024;
        // tenths of a megapixel
        float mpixels_f = ((float)width * (float)height) / 104857.6f;
        int mpixels_f_int = (int)mpixels_f;
        mpixels_f_int %= 10;

        String str;

        // For 3264 × 2448 = 7990272 pixels, mpixels_i is 7, so only " (7M)" is shown and the
        // tenths digit is dropped.
        if (mpixels_i >= 6) {
            str = " (" + String.valueOf(mpixels_i) + "M)";
        }
        else {
            str = " (" + String.valueOf(mpixels_i) + "." + String.valueOf(mpixels_f_int) + "M)";
        }

        return str;
    }

    /**
     * define, that preview image is for 1:1 crop
     */
    public void settingsAspectRatio1OnClicked(View view) {
        // The checked radio already shows the new choice, so the handler only stores it and does
        // not call setScreen.
        Settings.getInstance().setCameraAspectRation(EnumAspectRatio.AR_1_1);
        Settings.getInstance().storeSettings();
    }

    /**
     * define, that preview image is for origin crop
     * @param view
     */
    public void settingsAspectRatioOriginalOnClicked(View view) {
        Settings.getInstance().setCameraAspectRation(EnumAspectRatio.ORIGINAL);
        Settings.getInstance().storeSettings();
    }

    /** don't launch camera at app startup */
    public void settingsNoCameraStartOnClicked(View view) {
        // The check box means "start the camera" while the stored flag means "no camera start", so
        // the value is inverted here. setScreen inverts it the same way when it fills the screen.
        CheckBox settings_no_camera_start = (CheckBox)findViewById(R.id.settings_no_camera_start);
        Settings.getInstance().setNoCameraStart(!settings_no_camera_start.isChecked());
        Settings.getInstance().storeSettings();
    }

    /** capture image by touch */
    public void settingsTouchCaptureOnClicked(View view) {
        CheckBox settings_touch_capture = (CheckBox)findViewById(R.id.settings_touch_capture);
        // Unlike the camera-start box, the check state is stored as is.
        Settings.getInstance().setTouchCapture(settings_touch_capture.isChecked());
        Settings.getInstance().storeSettings();
    }

    /** shutter sound  */
    public void settingsShutterSoundOnClicked(View view) {
        CheckBox settings_touch_capture = (CheckBox)findViewById(R.id.settings_shutter_sound);
        Settings.getInstance().setShutterSound(settings_touch_capture.isChecked());
        Settings.getInstance().storeSettings();
    }

    /** rear camera resolution 1  */
    public void settingsResolution1OnClicked(View view) {
        // The list can be null, and setScreen then hides these options. The size check keeps
        // get(0) from throwing on an empty list. The warning toast sits outside the size check, so
        // it appears whenever the list exists.
        if (Settings.getInstance().getCameraResolutionList() != null) {

            if (Settings.getInstance().getCameraResolutionList().size() > 0) {
                int w = Settings.getInstance().getCameraResolutionList().get(0).x;
                int h = Settings.getInstance().getCameraResolutionList().get(0).y;
                Settings.getInstance().setCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }

            Toast toast = Toast.makeText(this, R.string.hi_res_warning, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /** rear camera resolution 2  */
    public void settingsResolution2OnClicked(View view) {
        // The rear handlers 1 to 5 use list indices 0 to 4, and each one is guarded by size() >
        // index. Only the first one shows a warning toast.
        if (Settings.getInstance().getCameraResolutionList() != null) {

            if (Settings.getInstance().getCameraResolutionList().size() > 1) {
                int w = Settings.getInstance().getCameraResolutionList().get(1).x;
                int h = Settings.getInstance().getCameraResolutionList().get(1).y;
                Settings.getInstance().setCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }

        }
    }

    /** rear camera resolution 3  */
    public void settingsResolution3OnClicked(View view) {
        if (Settings.getInstance().getCameraResolutionList() != null) {

            if (Settings.getInstance().getCameraResolutionList().size() > 2) {
                int w = Settings.getInstance().getCameraResolutionList().get(2).x;
                int h = Settings.getInstance().getCameraResolutionList().get(2).y;
                Settings.getInstance().setCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }

        }
    }

    /** rear camera resolution 4  */
    public void settingsResolution4OnClicked(View view) {
        if (Settings.getInstance().getCameraResolutionList() != null) {

            if (Settings.getInstance().getCameraResolutionList().size() > 3) {
                int w = Settings.getInstance().getCameraResolutionList().get(3).x;
                int h = Settings.getInstance().getCameraResolutionList().get(3).y;
                Settings.getInstance().setCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }
        }
    }

    /** rear camera resolution 5  */
    public void settingsResolution5OnClicked(View view) {
        if (Settings.getInstance().getCameraResolutionList() != null) {

            if (Settings.getInstance().getCameraResolutionList().size() > 4) {
                int w = Settings.getInstance().getCameraResolutionList().get(4).x;
                int h = Settings.getInstance().getCameraResolutionList().get(4).y;
                Settings.getInstance().setCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }
        }
    }

    /** front camera resolution 1 */
    public void settingsResolutionFront1OnClicked(View view) {
        // Same pattern for the front camera, using its own list and the front setter. Indices 0
        // and 1 map to the two front radio buttons.
        if (Settings.getInstance().getFrontCameraResolutionList() != null) {

            if (Settings.getInstance().getFrontCameraResolutionList().size() > 0) {
                int w = Settings.getInstance().getFrontCameraResolutionList().get(0).x;
                int h = Settings.getInstance().getFrontCameraResolutionList().get(0).y;
                Settings.getInstance().setFrontCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }
        }
    }

    /** front camera resolution 2 */
    public void settingsResolutionFront2OnClicked(View view) {
        if (Settings.getInstance().getFrontCameraResolutionList() != null) {

            if (Settings.getInstance().getFrontCameraResolutionList().size() > 1) {
                int w = Settings.getInstance().getFrontCameraResolutionList().get(1).x;
                int h = Settings.getInstance().getFrontCameraResolutionList().get(1).y;
                Settings.getInstance().setFrontCameraResolution(w, h);
                Settings.getInstance().storeSettings();
            }
        }
    }

    /** file format - JPG */
    public void settingsFormatJPGOnClicked(View view) {
        // JPG turns the three quality radio buttons back on. PNG turns them off, and setScreen
        // does the same when a stored PNG format is loaded.
        Settings.getInstance().setFileFormat(EnumFileFormat.JPG);
        Settings.getInstance().storeSettings();

        RadioButton fileQualityHigh = (RadioButton)findViewById(R.id.settings_quality_high);
        fileQualityHigh.setEnabled(true);
        RadioButton fileQualityMedium = (RadioButton)findViewById(R.id.settings_quality_medium);
        fileQualityMedium.setEnabled(true);
        RadioButton fileQualityLow = (RadioButton)findViewById(R.id.settings_quality_low);
        fileQualityLow.setEnabled(true);
    }

    /** file format - PNG */
    public void settingsFormatPNGOnClicked(View view) {
        // PNG can only be chosen in the full version. Otherwise nothing is stored and the screen
        // is put back to JPG.
        if (Version.getInstance().isFull()) {
            Settings.getInstance().setFileFormat(EnumFileFormat.PNG);
            Settings.getInstance().storeSettings();

            RadioButton fileQualityHigh = (RadioButton)findViewById(R.id.settings_quality_high);
            fileQualityHigh.setEnabled(false);
            RadioButton fileQualityMedium = (RadioButton)findViewById(R.id.settings_quality_medium);
            fileQualityMedium.setEnabled(false);
            RadioButton fileQualityLow = (RadioButton)findViewById(R.id.settings_quality_low);
            fileQualityLow.setEnabled(false);
        }
        else {
            // By the time the handler runs, the click has already checked PNG, so both radio
            // buttons are set by hand to show the stored JPG again.
            RadioButton fileFormatPng = (RadioButton)findViewById(R.id.settings_format_png);
            fileFormatPng.setChecked(false);
            RadioButton fileFormatJpg = (RadioButton)findViewById(R.id.settings_format_jpg);
            fileFormatJpg.setChecked(true);

            Toast toast = Toast.makeText(this, R.string.not_available, Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /** high file quality */
    public void settingsQualityHighOnClicked(View view) {
        // High quality is also limited to the full version. Otherwise nothing is stored and the
        // selection moves to medium. Medium and low below have no such check.
        if (Version.getInstance().isFull()) {
            Settings.getInstance().setFileQuality(EnumFileQuality.HIGH);
            Settings.getInstance().storeSettings();
        }
        else {
            RadioButton fileQualityHigh = (RadioButton)findViewById(R.id.settings_quality_high);
            fileQualityHigh.setChecked(false);
            RadioButton fileQualityMedium = (RadioButton)findViewById(R.id.settings_quality_medium);
            fileQualityMedium.setChecked(true);

            Toast toast = Toast.makeText(this, R.string.not_available, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /** medium file quality */
    public void settingsQualityMediumOnClicked(View view) {
        Settings.getInstance().setFileQuality(EnumFileQuality.MEDIUM);
        Settings.getInstance().storeSettings();
    }

    /** low file quality */
    public void settingsQualityLowOnClicked(View view) {
        Settings.getInstance().setFileQuality(EnumFileQuality.LOW);
        Settings.getInstance().storeSettings();
    }

    /** show 4 favorite filters  */
    public void settingsFavorite4OnClicked(View view) {
        // The six count buttons are split over two RadioGroups. Each handler clears the group it
        // does not belong to, so that only one count looks selected. The values 4, 9 and 15 clear
        // group2, and 6, 12 and 18 clear group1.
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group2);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(4);
        Settings.getInstance().storeSettings();
    }

    /** show 6 favorite filters  */
    public void settingsFavorite6OnClicked(View view) {
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group1);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(6);
        Settings.getInstance().storeSettings();
    }

    /** show 9 favorite filters  */
    public void settingsFavorite9OnClicked(View view) {
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group2);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(9);
        Settings.getInstance().storeSettings();
    }

    /** show 12 favorite filters  */
    public void settingsFavorite12OnClicked(View view) {
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group1);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(12);
        Settings.getInstance().storeSettings();
    }

    /** show 15 favorite filters  */
    public void settingsFavorite15OnClicked(View view) {
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group2);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(15);
        Settings.getInstance().storeSettings();
    }

    /** show 18 favorite filters  */
    public void settingsFavorite18OnClicked(View view) {
        RadioGroup group = (RadioGroup)findViewById(R.id.settings_favorite_group1);
        group.clearCheck();
        Settings.getInstance().setFavoriteFilters(18);
        Settings.getInstance().storeSettings();
    }

    /** setup favorites filters */
    public void settingsSetupFavoritesOnClicked(View view) {
        // Opens the favorites screen. When the user comes back, onResume refreshes this screen.
        Intent intent = new Intent(ActivitySettings.this, ActivityFavoriteShow.class);
        startActivity(intent);
    }

    /** reset favorites filters  */
    public void settingsResetOnClicked(View view) {
        // The current favorites are cleared before the defaults are set, and the result is saved
        // with storeFavorites rather than storeSettings.
        Settings.getInstance().resetFavoriteFilters();
        Settings.getInstance().setDefaultFavoriteFilters();
        Settings.getInstance().storeFavorites();
    }


    /** hide add selection layer */
    public void settingsHideAddSelectionLayerOnClicked(View view) {
        CheckBox settings_hide_add_selection_layer = (CheckBox)findViewById(R.id.settings_hide_add_selection_layer);
        Settings.getInstance().setHideAddSelectionLayer(settings_hide_add_selection_layer.isChecked());
        Settings.getInstance().storeSettings();
    }


    /**
     * After the defaults are restored and stored, setScreen redraws every widget, because the
     * checked states on screen no longer match Settings.
     */
    public void settingsDefaultOnClicked(View view) {
        Settings.getInstance().setDefaultSettings();
        Settings.getInstance().storeSettings();
        setScreen();
    }


    /**
     * Fills every widget from Settings.getInstance(). It needs the layout to be inflated first,
     * and it is called from onCreate, onResume and settingsDefaultOnClicked.
     */
    private void setScreen() {
        switch (Settings.getInstance().getCameraAspectRatio()) {
            case ORIGINAL: {
                RadioButton settings_aspect_ratio_original = (RadioButton)findViewById(R.id.settings_aspect_ratio_original);
                settings_aspect_ratio_original.setChecked(true);
                break;
            }
            case AR_1_1: {
                RadioButton settings_aspect_ratio_1_1 = (RadioButton)findViewById(R.id.settings_aspect_ratio_1_1);
                settings_aspect_ratio_1_1.setChecked(true);
                break;
            }
        }

        // Inverted mapping: a stored no-camera-start value of true unchecks the box.
        CheckBox settings_no_camera_start = (CheckBox)findViewById(R.id.settings_no_camera_start);
        if (Settings.getInstance().isNoCameraStart()) {
            settings_no_camera_start.setChecked(false);
        }
        else {
            settings_no_camera_start.setChecked(true);
        }

        CheckBox settings_touch_capture = (CheckBox)findViewById(R.id.settings_touch_capture);
        if (Settings.getInstance().isTouchCapture()) {
            settings_touch_capture.setChecked(true);
        }
        else {
            settings_touch_capture.setChecked(false);
        }

        CheckBox settings_shutter_sound = (CheckBox)findViewById(R.id.settings_shutter_sound);
        if (Settings.getInstance().isShutterSound()) {
            settings_shutter_sound.setChecked(true);
        }
        else {
            settings_shutter_sound.setChecked(false);
        }

        // camera resolution
        List<Point> resolutions = Settings.getInstance().getCameraResolutionList();
        // Rear radio buttons 2 and 3 are hidden first and only shown again for list entries that
        // exist, so a list with one entry shows one button. Radio buttons 4 and 5 are not changed
        // here.
        RadioButton settings_resolution_1_radio = (RadioButton)findViewById(R.id.settings_resolution_1);
        RadioButton settings_resolution_2_radio = (RadioButton)findViewById(R.id.settings_resolution_2);
        settings_resolution_2_radio.setVisibility(View.GONE);
        RadioButton settings_resolution_3_radio = (RadioButton)findViewById(R.id.settings_resolution_3);
        settings_resolution_3_radio.setVisibility(View.GONE);
        if (resolutions != null) {

            // The switch only covers indices 0 to 2, so any further entries in the list get no
            // button on this screen.
            for (int i = 0; i < resolutions.size(); i++) {
                switch (i) {
                    case 0: {
                        settings_resolution_1_radio.setText(String.valueOf(resolutions.get(i).x) + ":" + String.valueOf(resolutions.get(i).y) + formatMPixels(resolutions.get(i).x, resolutions.get(i).y));
                        settings_resolution_1_radio.setVisibility(View.VISIBLE);

                        // A radio button is checked only when both the stored width and height
                        // equal the entry. If no entry matches, no rear resolution button is
                        // checked.
                        if ((Settings.getInstance().getCameraResolutionWidth() == resolutions.get(i).x) && (Settings.getInstance().getCameraResolutionHeight() == resolutions.get(i).y)) {
                            settings_resolution_1_radio.setChecked(true);
                        }
                        break;
                    }
                    case 1: {
                        settings_resolution_2_radio.setText(String.valueOf(resolutions.get(i).x) + ":" + String.valueOf(resolutions.get(i).y) + formatMPixels(resolutions.get(i).x, resolutions.get(i).y));
                        settings_resolution_2_radio.setVisibility(View.VISIBLE);

                        if ((Settings.getInstance().getCameraResolutionWidth() == resolutions.get(i).x) && (Settings.getInstance().getCameraResolutionHeight() == resolutions.get(i).y)) {
                            settings_resolution_2_radio.setChecked(true);
                        }
                        break;
                    }
                    case 2: {
                        settings_resolution_3_radio.setText(String.valueOf(resolutions.get(i).x) + ":" + String.valueOf(resolutions.get(i).y) + formatMPixels(resolutions.get(i).x, resolutions.get(i).y));
                        settings_resolution_3_radio.setVisibility(View.VISIBLE);

                        if ((Settings.getInstance().getCameraResolutionWidth() == resolutions.get(i).x) && (Settings.getInstance().getCameraResolutionHeight() == resolutions.get(i).y)) {
                            settings_resolution_3_radio.setChecked(true);
                        }
                        break;
                    }
                }
            }
        }
        else {  // hide resolution options
            // With no list, the heading and the first radio button are hidden as well. Buttons 2
            // and 3 were already hidden above.
            TextView settings_resolution_text = (TextView)findViewById(R.id.settings_resolution_text);
            settings_resolution_text.setVisibility(View.GONE);
            RadioButton settings_resolution_1 = (RadioButton)findViewById(R.id.settings_resolution_1);
            settings_resolution_1.setVisibility(View.GONE);
        }

        // front camera resolution
        List<Point> frontResolutions = Settings.getInstance().getFrontCameraResolutionList();
        RadioButton settings_front_resolution_1_radio = (RadioButton)findViewById(R.id.settings_front_resolution_1);
        RadioButton settings_front_resolution_2_radio = (RadioButton)findViewById(R.id.settings_front_resolution_2);
        // Front camera: the same steps with two radio buttons. A list with one entry shows only
        // the first, and entries past index 1 are ignored.
        settings_front_resolution_2_radio.setVisibility(View.GONE);
        if (frontResolutions != null) {
            for (int i = 0; i < frontResolutions.size(); i++) {
                switch (i) {
                    case 0: {
                        settings_front_resolution_1_radio.setText(String.valueOf(frontResolutions.get(i).x) + ":" + String.valueOf(frontResolutions.get(i).y) + formatMPixels(frontResolutions.get(i).x, frontResolutions.get(i).y));
                        settings_front_resolution_1_radio.setVisibility(View.VISIBLE);

                        if ((Settings.getInstance().getFrontCameraResolutionWidth() == frontResolutions.get(i).x) && (Settings.getInstance().getFrontCameraResolutionHeight() == frontResolutions.get(i).y)) {
                            settings_front_resolution_1_radio.setChecked(true);
                        }
                        break;
                    }
                    case 1: {
                        settings_front_resolution_2_radio.setText(String.valueOf(frontResolutions.get(i).x) + ":" + String.valueOf(frontResolutions.get(i).y) + formatMPixels(frontResolutions.get(i).x, frontResolutions.get(i).y));
                        settings_front_resolution_2_radio.setVisibility(View.VISIBLE);

                        if ((Settings.getInstance().getFrontCameraResolutionWidth() == frontResolutions.get(i).x) && (Settings.getInstance().getFrontCameraResolutionHeight() == frontResolutions.get(i).y)) {
                            settings_front_resolution_2_radio.setChecked(true);
                        }
                        break;
                    }
                }
            }
        }
        else {  // hide resolution options
            TextView settings_front_resolution_text = (TextView)findViewById(R.id.settings_front_resolution_text);
            settings_front_resolution_text.setVisibility(View.GONE);
            RadioButton settings_front_resolution_1 = (RadioButton)findViewById(R.id.settings_front_resolution_1);
            settings_front_resolution_1.setVisibility(View.GONE);
        }

        // file format
        switch (Settings.getInstance().getFileFormat()) {
            // Loading the format also enables or disables the quality radio buttons, the same way
            // the JPG and PNG click handlers do.
            case JPG: {
                ((RadioButton) findViewById(R.id.settings_format_jpg)).setChecked(true);
                ((RadioButton) findViewById(R.id.settings_quality_high)).setEnabled(true);
                ((RadioButton) findViewById(R.id.settings_quality_medium)).setEnabled(true);
                ((RadioButton) findViewById(R.id.settings_quality_low)).setEnabled(true);
                break;
            }
            case PNG: {
                ((RadioButton) findViewById(R.id.settings_format_png)).setChecked(true);
                ((RadioButton) findViewById(R.id.settings_quality_high)).setEnabled(false);
                ((RadioButton) findViewById(R.id.settings_quality_medium)).setEnabled(false);
                ((RadioButton) findViewById(R.id.settings_quality_low)).setEnabled(false);
                break;
            }
        }

        // file quality
        switch (Settings.getInstance().getFileQuality()) {
            // The quality button is checked even when PNG has disabled it, so it shows the stored
            // value again if JPG is chosen later.
            case HIGH: {
                ((RadioButton) findViewById(R.id.settings_quality_high)).setChecked(true);
                break;
            }
            case MEDIUM: {
                ((RadioButton) findViewById(R.id.settings_quality_medium)).setChecked(true);
                break;
            }
            case LOW: {
                ((RadioButton) findViewById(R.id.settings_quality_low)).setChecked(true);
                break;
            }
        }

        // Only 4, 6, 9, 12, 15 and 18 have buttons, so any other count leaves none checked. Their
        // two groups are cleared first, as the click handlers clear the other one.
        ((RadioGroup) findViewById(R.id.settings_favorite_group1)).clearCheck();
        ((RadioGroup) findViewById(R.id.settings_favorite_group2)).clearCheck();
        int favorite_filters_i = Settings.getInstance().getFavoriteFilters();
        switch (favorite_filters_i) {
            case 4: {
                ((RadioButton) findViewById(R.id.settings_favorite_4)).setChecked(true);
                break;
            }
            case 6: {
                ((RadioButton) findViewById(R.id.settings_favorite_6)).setChecked(true);
                break;
            }
            case 9: {
                ((RadioButton) findViewById(R.id.settings_favorite_9)).setChecked(true);
                break;
            }
            case 12: {
                ((RadioButton) findViewById(R.id.settings_favorite_12)).setChecked(true);
                break;
            }
            case 15: {
                ((RadioButton) findViewById(R.id.settings_favorite_15)).setChecked(true);
                break;
            }
            case 18: {
                ((RadioButton) findViewById(R.id.settings_favorite_18)).setChecked(true);
                break;
            }
        }

        // The check state copies the stored flag directly, with no inversion.
        CheckBox settings_hide_add_selection_layer = (CheckBox)findViewById(R.id.settings_hide_add_selection_layer);
        settings_hide_add_selection_layer.setChecked(Settings.getInstance().isHideAddSelectionLayer());
     }
}
