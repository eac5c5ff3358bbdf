/*
 * Shows the static help layout with the action bar hidden, applying the chosen language before
 * each inflation in onCreate and again in onResume.
 */
package cz.briralix.artisticcamera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.briralix.artisticcamera.settings.Settings;

// ============================================================================
// --- Help text, opened from the main menu -----------------------------------------------------
// ============================================================================
public class ActivityHelp extends AppCompatActivity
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

        // Applied before setContentView, so the views inflated next take the chosen language.
        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_help);
    }


    // ---------------------------------------------------------------------------------------------
    // ... onResume - called when activity resumed
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // Reapplies the language, so the text follows a change made in the settings.
        Settings.getInstance().updateLanguage(this);

        // Inflating again replaces the views built in onCreate, so text shown earlier in another
        // language is not kept.
        setContentView(R.layout.activity_help);
    }
}
