/*
 * Shows the user's favourite filters in a grid and lets the user add or remove one. Favourites are
 * filters whose usage count in Settings is at least FILTER_MIN, and an extra FAV_ADD tile appears
 * while there are fewer than the allowed number. Tapping a favourite zeroes its count and saves;
 * tapping FAV_ADD opens ActivityFavoriteSelect, and onActivityResult gives the returned filter a
 * count just below mFilterCurrentMin. onResume then rebuilds the grid from Settings.
 */
package cz.briralix.artisticcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.ArrayList;
import java.util.Collections;

/*
============================================================================
// --- Display favorites in grid layout   --------------------------------------------------------
============================================================================
*/
public class ActivityFavoriteShow extends AppCompatActivity
{
    ArrayAdapterFilter mAdapter;
    GridView mGridView;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private final int FILTER = 2;                           // id to identify activity call
    private final int FILTER_START = 90000000;              // start counter
    private final int FILTER_MIN = 10000000;                // filter minimal usage count
    private final int FILTER_DELTA = 50000;                 // filter counter delta after add from list
    private Activity mActivity = null;                      // this activity, used to start filter selection
    private ArrayList<EnumFilters> mSupportedFilters;       // supported filters
    /**
     * After onResume it holds the count of the last favourite in sorted order, or FILTER_START if
     * none qualify; each added filter takes a count FILTER_DELTA below it. Example: with no
     * favourites the first addition gets 90000000 - 50000 = 89950000, above FILTER_MIN.
     */
    private int mFilterCurrentMin = FILTER_START;           // set minimal usage counter for manually added filters ...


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

        setContentView(R.layout.activity_favorite_show);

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

        // Number of favourites found, compared with the allowed number to decide on the FAV_ADD
        // tile.
        int cnt = 0;

        if((Settings.getInstance().getFilterCountList() != null) && (Settings.getInstance().getFilterCountList().size() > 0))
        {
            Collections.sort(Settings.getInstance().getFilterCountList());
            for(int i=0; i < Settings.getInstance().getFilterCountList().size(); i++)
            {
                if(Settings.getInstance().getFilterCountList().get(i).getCount() >= FILTER_MIN)
                {
                    mSupportedFilters.add(EnumFilters.values()[Settings.getInstance().getFilterCountList().get(i).getFilter()]);
                    // Overwritten for each favourite, so the last one in sorted order sets the
                    // base for new additions.
                    mFilterCurrentMin = Settings.getInstance().getFilterCountList().get(i).getCount();
                    cnt++;
                }
            }
        }
        // The add tile is appended last and only while a free slot remains; at the limit it is
        // left out.
        if(cnt < Settings.getInstance().getFavoriteFilters())
        {
            mSupportedFilters.add(EnumFilters.FAV_ADD);
        }


        //set adapter
        mAdapter = new ArrayAdapterFilter(getBaseContext(), mSupportedFilters);
        mGridView = (GridView)findViewById(R.id.fav_show_gridview);
        mGridView.setAdapter(mAdapter);

        // Add new favorite or remove selected one ...
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                EnumFilters filter = mSupportedFilters.get(position);
                if(filter == EnumFilters.FAV_ADD)
                {
                    Intent intent = new Intent(mActivity, ActivityFavoriteSelect.class);
                    startActivityForResult(intent, FILTER);
                }
                else
                {
                    // remove(Object) takes out the tapped favourite by value, so the tiles after
                    // it shift one position left.
                    mSupportedFilters.remove(filter);

                    // A count of 0 is below FILTER_MIN, so the filter stops counting as a
                    // favourite and the select screen offers it again.
                    Settings.getInstance().setFilterCountItem(filter, 0);
                    Settings.getInstance().storeFavorites();

                    // Removing frees a slot, so the add tile is restored if it was left out at the
                    // limit.
                    if(mSupportedFilters.contains(EnumFilters.FAV_ADD) == false)
                    {
                        mSupportedFilters.add(EnumFilters.FAV_ADD);
                    }

                    // set grid view item
                    mAdapter.notifyDataSetChanged();
                    mGridView.invalidateViews();
                }
            }
        });
    }


    /*
    ---------------------------------------------------------------------------------------------
    // ... onActivityResult - called when result from sub activity is done
    ---------------------------------------------------------------------------------------------
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // See which child activity is calling us back
        switch (requestCode)
        {
            case FILTER:
                // Accepts only real filter ordinals: 0 (RESULT_CANCELED, also from a back press),
                // -1 (RESULT_OK) and FILTERS_END or above all fall outside.
                if((resultCode > 0) && (resultCode < EnumFilters.getOrdinal(EnumFilters.FILTERS_END)))
                {
                    Log.e("ActivityFavoriteShow", "[filter] " + String.valueOf(resultCode));
                    mFilterCurrentMin -= FILTER_DELTA;
                    // The platform delivers this result before onResume, so the grid rebuilt there
                    // already shows the new favourite.
                    Settings.getInstance().setFilterCountItem(EnumFilters.getEnum(resultCode), mFilterCurrentMin);
                    Settings.getInstance().storeFavorites();
                }
                break;
        }
    }
}
