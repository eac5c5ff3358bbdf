/*
 * Shows the installed app's version on the About screen. On both create and resume it hides the
 * action bar, applies the chosen language, inflates the layout and fills the version line from the
 * package manager.
 */
package cz.briralix.artisticcamera;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cz.briralix.artisticcamera.settings.Settings;

// ============================================================================
// --- About: application name and version (third settings tab) ---------------------------------
// ============================================================================
public class ActivityAbout extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide top bar ...
        if(getSupportActionBar() != null)
        {
            // getSupportActionBar returns null when the theme has no action bar, hence the check.
            getSupportActionBar().hide();
        }

        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_about);

        setScreen();
    }


    // ---------------------------------------------------------------------------------------------
    // ... onResume - called when activity resumed
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // As in the sibling tabs: a language chosen in the language tab shows here after the
        // layout is inflated again.
        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_about);

        setScreen();
    }


    // ... setScreen - show the version name of the installed package
    private void setScreen()
    {
        try
        {
            // Flags 0 ask only for the basic package info, which already carries versionName; the
            // lookup is for this app's own package.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure the version view keeps the text from the layout.
            e.printStackTrace();
        }
    }
}
