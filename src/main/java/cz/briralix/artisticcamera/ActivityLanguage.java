/*
 * Lets the user choose the interface language from radio buttons. Each click handler writes one
 * EnumLanguage value into Settings, checks its own button and persists the settings with store(),
 * while setScreen checks the button matching the stored language. onResume applies the language
 * again, inflates the layout anew and calls setScreen, so coming back to this screen shows its
 * texts in the chosen language.
 */
package cz.briralix.artisticcamera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

import cz.briralix.artisticcamera.datatypes.EnumLanguage;
import cz.briralix.artisticcamera.settings.Settings;

// ============================================================================
// --- Select GUI language settings --------------------------------------------------------------
// ============================================================================
public class ActivityLanguage extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide top bar ...
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        // The language is applied before setContentView so the layout's texts inflate in the
        // chosen locale.
        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_language);

        setScreen();
    }


    // ---------------------------------------------------------------------------------------------
    // ... onResume - called when activity resumed
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // onResume also runs right after onCreate, so on first start the language is applied and
        // the layout inflated twice; inflating again here is what picks up a language changed
        // since the last visit.
        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_language);

        // A fresh layout has no button checked, so setScreen must run after each setContentView.
        setScreen();
    }


    // Language ------------------------------------------------------------------------------------

    // ... onClick_LanguageRadioButton_Phone - Event onClick on platform language
    public void onClick_LanguageRadioButton_Phone(View view)
    {
        // The texts on this screen are not reloaded here; they change the next time onResume runs.
        Settings.getInstance().setLanguage(EnumLanguage.PHONE);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_phone);
        radioButton.setChecked(true);

        // store is called on every click, so the choice is written at once rather than when the
        // screen is left.
        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_English - Event onClick on English language
    public void onClick_LanguageRadioButton_English(View view)
    {
        // Same steps as the phone handler, for English.
        Settings.getInstance().setLanguage(EnumLanguage.ENGLISH);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_english);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_German - Event onClick on German language
    public void onClick_LanguageRadioButton_German(View view)
    {
        // Same steps as the phone handler, for German.
        Settings.getInstance().setLanguage(EnumLanguage.GERMAN);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_german);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_Czech - Event onClick on Czech language
    public void onClick_LanguageRadioButton_Czech(View view)
    {
        // Same steps as the phone handler, for Czech.
        Settings.getInstance().setLanguage(EnumLanguage.CZECH);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_czech);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_Slovak - Event onClick on Slovak language
    public void onClick_LanguageRadioButton_Slovak(View view)
    {
        // Same steps as the phone handler, for Slovak.
        Settings.getInstance().setLanguage(EnumLanguage.SLOVAK);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_slovak);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_Polish - Event onClick on Polish language
    public void onClick_LanguageRadioButton_Polish(View view)
    {
        // Same steps as the phone handler, for Polish.
        Settings.getInstance().setLanguage(EnumLanguage.POLISH);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_polish);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_Spain - Event onClick on Spanish language
    public void onClick_LanguageRadioButton_Spain(View view)
    {
        // Same steps as the phone handler, using the SPAIN value.
        Settings.getInstance().setLanguage(EnumLanguage.SPAIN);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_spain);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... onClick_LanguageRadioButton_Portuguese - Event onClick on Portuguese language
    public void onClick_LanguageRadioButton_Portuguese(View view)
    {
        // Same steps as the phone handler, for Portuguese.
        Settings.getInstance().setLanguage(EnumLanguage.PORTUGUESE);

        RadioButton radioButton = (RadioButton) findViewById(R.id.language_radio_button_portuguese);
        radioButton.setChecked(true);

        Settings.getInstance().store();
    }


    // ... setScreen - check the radio button of the selected language
    private void setScreen()
    {
        RadioButton radioButton;
        EnumLanguage language = Settings.getInstance().getLanguage();

        // A null language makes this switch throw, because Java dereferences the enum to pick a
        // case.
        switch(language)
        {
            case PHONE:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_phone);
                radioButton.setChecked(true);
                break;

            case ENGLISH:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_english);
                radioButton.setChecked(true);
                break;

            case GERMAN:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_german);
                radioButton.setChecked(true);
                break;

            case CZECH:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_czech);
                radioButton.setChecked(true);
                break;

            case SLOVAK:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_slovak);
                radioButton.setChecked(true);
                break;

            case POLISH:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_polish);
                radioButton.setChecked(true);
                break;

            case SPAIN:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_spain);
                radioButton.setChecked(true);
                break;

            case PORTUGUESE:
                radioButton = (RadioButton) findViewById(R.id.language_radio_button_portuguese);
                radioButton.setChecked(true);
                break;

            // Any EnumLanguage value without its own case leaves every button unchecked.
            default:
                break;
        }
    }
}
