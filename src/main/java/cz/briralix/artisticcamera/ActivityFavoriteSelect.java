/*
 * Shows the filters that are not yet favourites in a grid and returns the tapped one to the
 * caller. onResume excludes each filter whose usage count in Settings reaches FILTER_MIN, removes
 * those from a fixed list and binds the rest to the grid. A tap sets the filter's ordinal as the
 * activity result code and finishes. ActivityFavoriteShow starts this screen with
 * startActivityForResult and reads that code as the new favourite.
 */
package cz.briralix.artisticcamera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.ArrayList;
import java.util.Collections;

/*
============================================================================
// --- Display selectable list of filters in grid layout  ----------------------------------------
============================================================================
*/
public class ActivityFavoriteSelect extends AppCompatActivity
{
    /**
     * Counts at or above this mark a filter as a favourite; ActivityFavoriteShow lists favourites
     * with the same value, so the two screens split the filters cleanly only while both constants
     * match.
     */
    private final int FILTER_MIN = 10000000;        // filter minimal usage count
    /**
     * Both lists are rebuilt on every onResume, so changes in Settings show up when the screen
     * returns to the front.
     */
    private ArrayList<EnumFilters> mExcludedFilters;// excluded filters
    private ArrayList<EnumFilters> mSupportedFilters;// supported filters
    /**
     * Set to this in onCreate so the click listener can finish the activity.
     */
    private Activity mActivity = null;              // activity to finish when filter selected


    /*
    ---------------------------------------------------------------------------------------------
    // ... onCreate - called when activity start, GUI is prepared here
    ---------------------------------------------------------------------------------------------
    */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hide top bar ...
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        Settings.getInstance().updateLanguage(this);

        setContentView(R.layout.activity_favorites_select);

        getIntent();

        mActivity = this;
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... onResume - called when activity resumed
    ---------------------------------------------------------------------------------------------
    */
    @Override
    public void onResume()
    {
        super.onResume();

        mSupportedFilters = new ArrayList<EnumFilters>();
        mExcludedFilters = new ArrayList<EnumFilters>();

        // A null or empty count list leaves nothing excluded, so every filter in the fixed list is
        // offered.
        if((Settings.getInstance().getFilterCountList() != null) && (Settings.getInstance().getFilterCountList().size() > 0))
        {
            // Sorting does not change which filters are excluded; only each count is tested
            // against the threshold.
            Collections.sort(Settings.getInstance().getFilterCountList());
            for(int i=0; i < Settings.getInstance().getFilterCountList().size(); i++)
            {
                if(Settings.getInstance().getFilterCountList().get(i).getCount() >= FILTER_MIN)
                {
                    // getFilter is used as an index into EnumFilters.values(), so it must be a
                    // valid ordinal or the lookup throws.
                    mExcludedFilters.add(EnumFilters.values()[Settings.getInstance().getFilterCountList().get(i).getFilter()]);
                }
            }
        }

        // The order of these additions is the order of tiles in the grid, grouped by kind; FAV_ADD
        // and NONE are never offered.
        mSupportedFilters.add(EnumFilters.IMPRESSIONISM);
        mSupportedFilters.add(EnumFilters.PENCIL);
        mSupportedFilters.add(EnumFilters.CHARCOAL);
        mSupportedFilters.add(EnumFilters.CARTOON);
        mSupportedFilters.add(EnumFilters.WATERCOLOR);
        mSupportedFilters.add(EnumFilters.POP_ART);
        mSupportedFilters.add(EnumFilters.PAINTING);
        mSupportedFilters.add(EnumFilters.COMICS);
        mSupportedFilters.add(EnumFilters.POINTILLISM);
        mSupportedFilters.add(EnumFilters.AIRBRUSH);
        mSupportedFilters.add(EnumFilters.VINTAGE);

        mSupportedFilters.add(EnumFilters.COLOR_NEO);
        mSupportedFilters.add(EnumFilters.DUO_CHROME);
        mSupportedFilters.add(EnumFilters.COLORIZE_BW);
        mSupportedFilters.add(EnumFilters.COLOR_SHIFT);
        mSupportedFilters.add(EnumFilters.SEPIA);
        mSupportedFilters.add(EnumFilters.MONOCHROME);
        mSupportedFilters.add(EnumFilters.COLD);
        mSupportedFilters.add(EnumFilters.BW_PHOTO);
        mSupportedFilters.add(EnumFilters.OLD_PHOTOGRAPHY);
        mSupportedFilters.add(EnumFilters.BW_COLOR_FILTERS);
        mSupportedFilters.add(EnumFilters.PHOTO_LOWKEY);
        mSupportedFilters.add(EnumFilters.PHOTO_HIGHKEY);

        mSupportedFilters.add(EnumFilters.X_PROCESS);
        mSupportedFilters.add(EnumFilters.LIGHT_LEAK);
        mSupportedFilters.add(EnumFilters.CHROMATIC_ABERRATION);
        mSupportedFilters.add(EnumFilters.CYANOTYPE);
        mSupportedFilters.add(EnumFilters.X_RAY);
        mSupportedFilters.add(EnumFilters.VIGNETTE);
        mSupportedFilters.add(EnumFilters.MORPH);

        mSupportedFilters.add(EnumFilters.NEWSPAPERS);
        mSupportedFilters.add(EnumFilters.RASTERIZE);
        mSupportedFilters.add(EnumFilters.GAME_CONSOLE);
        mSupportedFilters.add(EnumFilters.OLD_GRAPHICS_CARD);
        mSupportedFilters.add(EnumFilters.DITHER);
        mSupportedFilters.add(EnumFilters.CANVAS);
        mSupportedFilters.add(EnumFilters.PAPER);
        mSupportedFilters.add(EnumFilters.CRT_TV);
        mSupportedFilters.add(EnumFilters.PIXELATE);
        mSupportedFilters.add(EnumFilters.INTERLACE);
        mSupportedFilters.add(EnumFilters.ASCII);

        mSupportedFilters.add(EnumFilters.SILHOUETTE);
        mSupportedFilters.add(EnumFilters.BLUE_METAL);
        mSupportedFilters.add(EnumFilters.DAWN);
        mSupportedFilters.add(EnumFilters.FLARE);
        mSupportedFilters.add(EnumFilters.RAIN);


        mSupportedFilters.add(EnumFilters.CONTRAST);
        mSupportedFilters.add(EnumFilters.BRIGHTNESS);
        mSupportedFilters.add(EnumFilters.SATURATION);

        mSupportedFilters.add(EnumFilters.SPEECH_BUBBLE);
        mSupportedFilters.add(EnumFilters.DRAW);

        mSupportedFilters.add(EnumFilters.INVERT);
        mSupportedFilters.add(EnumFilters.BLUR);
        mSupportedFilters.add(EnumFilters.FADEOUT);
        mSupportedFilters.add(EnumFilters.TRIM);
        mSupportedFilters.add(EnumFilters.SCALE);
        mSupportedFilters.add(EnumFilters.MIRROR);

        // Remove filters in exclusive list ...
        for(int i=0; i < mExcludedFilters.size(); i++)
        {
            // remove(Object) drops the first match only; a filter listed twice in the exclusions
            // is harmless because the second contains check fails.
            if(mSupportedFilters.contains(mExcludedFilters.get(i)))
            {
                mSupportedFilters.remove(mExcludedFilters.get(i));
            }
        }

        //set adapter
        ArrayAdapterFilter adapterFilters = new ArrayAdapterFilter(getBaseContext(), mSupportedFilters);
        final GridView gridview = (GridView)findViewById(R.id.fav_select_gridview);
        // The adapter reads mSupportedFilters, so grid positions equal the list indexes the
        // listener below looks up.
        gridview.setAdapter(adapterFilters);

        // Return selected filter to calling activity ...
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                EnumFilters filter = mSupportedFilters.get(position);
                // The result code carries the filter ordinal instead of RESULT_OK. RESULT_CANCELED
                // is 0 and RESULT_OK is -1, so the caller accepts only positive codes; a back
                // press returns 0 and adds nothing.
                setResult(EnumFilters.getOrdinal(filter));
                mActivity.finish();
            }
        });
    }
}
