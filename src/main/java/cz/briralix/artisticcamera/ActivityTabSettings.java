/*
 * Sets up a tabbed container whose three tabs host the settings, language and about screens. Each
 * tab runs its activity through an Intent, and its indicator is an icon with no text. The tabs
 * appear in the order they are added, so the settings tab comes first and is the one shown when
 * the container opens.
 */
package cz.briralix.artisticcamera;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Settings and related screens.
 *
 */
public class ActivityTabSettings extends TabActivity {


    public ActivityTabSettings () {
        super();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_tab_settings);

        // TabActivity needs the layout to hold a TabHost with the platform id tabhost. Without it,
        // this lookup returns null.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // define settings screen
        TabHost.TabSpec photospec = tabHost.newTabSpec("Settings");

        // The empty label leaves only the drawable on the tab indicator.
        photospec.setIndicator("", getResources().getDrawable(R.drawable.tab_selector_settings));
        Intent photosIntent = new Intent(this, ActivitySettings.class);
        photospec.setContent(photosIntent);

        // define language screen
        TabHost.TabSpec languagespec = tabHost.newTabSpec("Language");

        languagespec.setIndicator("", getResources().getDrawable(R.drawable.tab_selector_language));
        Intent languageIntent = new Intent(this, ActivityLanguage.class);
        languagespec.setContent(languageIntent);

        // define about screen
        TabHost.TabSpec aboutspec = tabHost.newTabSpec("About");

        aboutspec.setIndicator("", getResources().getDrawable(R.drawable.tab_selector_about));
        Intent aboutIntent = new Intent(this, ActivityAbout.class);
        aboutspec.setContent(aboutIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(photospec); // Adding settings tab
        tabHost.addTab(languagespec); // Adding language tab
        tabHost.addTab(aboutspec); // Adding about tab
    }


}
