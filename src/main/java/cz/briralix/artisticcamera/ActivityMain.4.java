package cz.briralix.artisticcamera;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.version.Version;

/**
 * Dashboard click handlers. Each one changes mViewParameters first, then copies the value into
 * mFilterParameters and calls runFilter only when the two differ, so a click that leaves a value
 * unchanged does not filter again. Every handler returns at once while mLock is set.
 */
public class ActivityMain extends AppCompatActivity {

    // global locks
    private boolean mLock = false;

    // currently selected filter
    private EnumFilters mActualFilter = EnumFilters.NONE;

    // parameters shown on the dashboard; compared with the filter parameters before filtering
    private FilterParameters mViewParameters;

    // parameters used when the filter runs
    private FilterParameters mFilterParameters;

    /**
     * Hue read from Settings for the current filter just before the color wheel opens. It is set
     * only for the five hue filters.
     */
    private int mColorWheelReq;

    // set when the selected modification is locked in the free version
    private boolean mLockedModification = false;

    // controls which parameters should be visible
    private MainVisibilityControl mParamVisibilityControl;

    /**
     * Two-state toggle. The visible button shows the current state, so a click hides it, shows the
     * other one and stores the opposite value. This handler and the RGB/BW handler call
     * showActualFilterParameters; the saturation, brightness, contrast and mirror handlers do not.
     */
    public void filterMainParamWarmColdOnClicked(View v) {

        /*
         *	Shows/hides warm x cold parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();
        showActualFilterParameters();

        ImageButton bw_warm = (ImageButton) findViewById(R.id.main_filter_param_warm);
        ImageButton bw_cold = (ImageButton) findViewById(R.id.main_filter_param_cold);

        // A visible warm button means the image is warm now. This click switches to cold and sets
        // mWarm to false.
        if (bw_warm.getVisibility() == View.VISIBLE) {
            bw_warm.setVisibility(View.GONE);
            bw_cold.setVisibility(View.VISIBLE);
            mViewParameters.mWarm = false;

        } else {
            bw_warm.setVisibility(View.VISIBLE);
            bw_cold.setVisibility(View.GONE);
            mViewParameters.mWarm = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mWarm != mFilterParameters.mWarm) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mWarm = mViewParameters.mWarm;
            // mFilterParameters is updated before runFilter so the filter uses the new value.
            runFilter();
        }
    }


    public void filterMainParamSaturationOnClicked(View v) {

        /*
         *	Shows/hides  Saturation High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_saturation_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_saturation_low);

        // A visible high button means high now, so the click switches to low. Brightness and
        // contrast follow the same rule.
        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mSaturationHigh = false;

        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mSaturationHigh = true;
        }	//Compare to filter parameters...
        if (mViewParameters.mSaturationHigh != mFilterParameters.mSaturationHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mSaturationHigh = mViewParameters.mSaturationHigh;
            runFilter();
        }
    }


    public void filterMainParamBrightOnClicked(View v) {

        /*
         *	Shows/hides Brightness High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_bright_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_bright_low);

        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mBrightnessHigh = false;

        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mBrightnessHigh = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mBrightnessHigh != mFilterParameters.mBrightnessHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mBrightnessHigh = mViewParameters.mBrightnessHigh;
            runFilter();
        }
    }


    public void filterMainParamContrastOnClicked(View v) {

        /*
         *	Shows/hides Contrast High x Low parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bw_high = (ImageButton) findViewById(R.id.main_filter_param_contrast_high);
        ImageButton bw_low = (ImageButton) findViewById(R.id.main_filter_param_contrast_low);

        if (bw_high.getVisibility() == View.VISIBLE) {
            bw_high.setVisibility(View.GONE);
            bw_low.setVisibility(View.VISIBLE);
            mViewParameters.mContrastHigh = false;
        } else {
            bw_high.setVisibility(View.VISIBLE);
            bw_low.setVisibility(View.GONE);
            mViewParameters.mContrastHigh = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mContrastHigh != mFilterParameters.mContrastHigh) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mContrastHigh = mViewParameters.mContrastHigh;
            runFilter();
        }

    }


    public void filterMainParamMirrorOnClicked(View v) {

        /*
         *	Shows/hides Mirror Horizontal x Vertical parameter on main dashboard
         */

        if (mLock) return;

        hideFilters();

        ImageButton bm_mirrorH = (ImageButton) findViewById(R.id.main_filter_param_mirror_h);
        ImageButton bm_mirrorV = (ImageButton) findViewById(R.id.main_filter_param_mirror_v);

        // A visible horizontal button means mMirrorH is true now, so the click switches to
        // vertical.
        if (bm_mirrorH.getVisibility() == View.VISIBLE) {
            bm_mirrorH.setVisibility(View.GONE);
            bm_mirrorV.setVisibility(View.VISIBLE);
            mViewParameters.mMirrorH = false;

        } else {
            bm_mirrorH.setVisibility(View.VISIBLE);
            bm_mirrorV.setVisibility(View.GONE);
            mViewParameters.mMirrorH = true;
        }

        //Compare to filter parameters...
        if (mViewParameters.mMirrorH != mFilterParameters.mMirrorH) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mMirrorH = mViewParameters.mMirrorH;
            runFilter();
        }
    }

    public void filterMainParamRGB_BWOnClicked(View v) {

        /*
         *	Shows/hides BW x RGB parameter on main dashboard
         */


        if (mLock) return;

        hideFilters();
        showActualFilterParameters();

        ImageButton bw_rgb = (ImageButton) findViewById(R.id.main_filter_param_rgb);
        ImageButton bw_bw = (ImageButton) findViewById(R.id.main_filter_param_bw);

        // A visible RGB button means colour now, so the click switches to black and white and sets
        // mBW to true.
        if (bw_rgb.getVisibility() == View.VISIBLE) {
            bw_rgb.setVisibility(View.GONE);
            bw_bw.setVisibility(View.VISIBLE);
            mViewParameters.mBW = true;

            //Special for ASCII with white paper
            if (mActualFilter == EnumFilters.ASCII) {
                //Interaction with "White paper" if ASCII filtering
                ImageButton wPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
                // Only ASCII has paper buttons. Entering BW shows white paper when mInvert is
                // false and black paper when it is true.
                ImageButton bPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_black);

                //Show the paper button matching the current invert setting
                if (!mFilterParameters.mInvert)
                    wPaper.setVisibility(View.VISIBLE);
                else
                    bPaper.setVisibility(View.VISIBLE);
            }

        } else {
            bw_rgb.setVisibility(View.VISIBLE);
            bw_bw.setVisibility(View.GONE);
            mViewParameters.mBW = false;

            //Special for ASCII with white paper
            if (mActualFilter == EnumFilters.ASCII) {
                //Interaction with "White paper" if ASCII filtering
                ImageButton wPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
                ImageButton bPaper = (ImageButton) findViewById(R.id.main_filter_param_paper_black);

                // Leaving BW hides both paper buttons, whatever mInvert holds.
                wPaper.setVisibility(View.GONE);
                bPaper.setVisibility(View.GONE);
            }
        }

        //Compare to filter parameters...
        if (mViewParameters.mBW != mFilterParameters.mBW) {
            //.. modify filtering parameters and run filtering
            mFilterParameters.mBW = mViewParameters.mBW;
            runFilter();
        }
    }

    //Shows/hides High intensity parameter on main dashboard
    public void filterMainParamIntensityHighlightsOnClicked(View v) {

        if (mLock) return;

        hideFilters();

        // mHighlightsShadows holds one choice out of 0 to 5: 0 none, 1 highlights, 2 low
        // highlights, 3 all, 4 low shadows, 5 shadows. Clicking the active button sets it back to
        // 0 in the view parameters only. mFilterParameters is left as it was and no filter runs.
        if (mViewParameters.mHighlightsShadows == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            // The index passed here must equal the value stored on the next line, or the
            // highlighted button and the parameter disagree.
            mParamVisibilityControl.controlHighlightsShadows(true, 1);
            mViewParameters.mHighlightsShadows = 1;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Low Highlights intensity parameter on main dashboard
    public void filterMainParamIntensityHighlightsLowOnClicked(View v) {

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 2);
            mViewParameters.mHighlightsShadows = 2;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides All light parts parameter on main dashboard
    public void filterMainParamIntensityAllOnClicked(View v) {

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 3);
            mViewParameters.mHighlightsShadows = 3;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Low Shadows intensity parameter on main dashboard
    public void filterMainParamIntensityShadowsLowOnClicked(View v) {

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 4);
            mViewParameters.mHighlightsShadows = 4;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }

    //Shows/hides Shadows intensity parameter on main dashboard
    public void filterMainParamIntensityShadowsOnClicked(View v) {

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mHighlightsShadows == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlHighlightsShadows(true, 0);
            mViewParameters.mHighlightsShadows = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlHighlightsShadows(false, 0);
            mParamVisibilityControl.controlHighlightsShadows(true, 5);
            mViewParameters.mHighlightsShadows = 5;

            //Compare to filter parameters...
            if (mViewParameters.mHighlightsShadows != mFilterParameters.mHighlightsShadows) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mHighlightsShadows = mViewParameters.mHighlightsShadows;
                runFilter();
            }
        }
    }


    //Shows/hides Modification button 1 parameter on main dashboard
    public void filterMainParamMod1OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */
        if (mLock) return;

        hideFilters();

        // mModification follows the same scheme with values 0 to 5, where 0 means none. What each
        // value does depends on mActualFilter, which is passed to every controlModification call.
        // Deselecting leaves mFilterParameters, mLockedModification and the watermark as they
        // were.
        if (mViewParameters.mModification == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 1, mActualFilter);

            mViewParameters.mModification = 1;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                // In the free version modification 1 is never locked. The flag is cleared so that
                // a lock from an earlier choice does not carry over.
                mLockedModification = false;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 2 parameter on main dashboard
    public void filterMainParamMod2OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mModification == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 2, mActualFilter);

            mViewParameters.mModification = 2;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                // Cleared first so that a lock from an earlier choice does not carry over. In the
                // free version modification 2 is locked for IMPRESSIONISM and WATERCOLOR only.
                mLockedModification = false;
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;
                if (mActualFilter == EnumFilters.WATERCOLOR) mLockedModification = true;

                // setWatermark runs only after the flag has its final value for this selection.
                setWatermark();

            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 3 parameter on main dashboard
    public void filterMainParamMod3OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mModification == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 3, mActualFilter);

            mViewParameters.mModification = 3;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                // In the free version modification 3 is locked for IMPRESSIONISM only.
                mLockedModification = false;
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;

                setWatermark();
            }

            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 4 parameter on main dashboard
    public void filterMainParamMod4OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mModification == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 4, mActualFilter);

            mViewParameters.mModification = 4;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                mLockedModification = false;
                // In the free version modification 4 is locked for IMPRESSIONISM only.
                if (mActualFilter == EnumFilters.IMPRESSIONISM) mLockedModification = true;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Modification button 5 parameter on main dashboard
    public void filterMainParamMod5OnClicked(View v) {

        /*
         * modification - the function is specified by single filter
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mModification == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlModification(true, 0, mActualFilter);
            mViewParameters.mModification = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlModification(false, 0, mActualFilter);
            mParamVisibilityControl.controlModification(true, 5, mActualFilter);

            mViewParameters.mModification = 5;

            //If free version... Check button for permitted modification
            if (Version.getInstance().isFree()) {
                // Like modification 1, modification 5 is never locked in the free version.
                mLockedModification = false;

                setWatermark();
            }


            //Compare to filter parameters...
            if (mViewParameters.mModification != mFilterParameters.mModification) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mModification = mViewParameters.mModification;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 1 parameter on main dashboard
    public void filterMainParamVariant1OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        // mVariant uses values 0 to 6, where 0 means none. Unlike modifications, no variant is
        // checked against the free version.
        if (mViewParameters.mVariant == 1) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            // The index passed here must equal the value stored below it.
            mParamVisibilityControl.controlVariant(true, 1, mActualFilter);

            mViewParameters.mVariant = 1;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 2 parameter on main dashboard
    public void filterMainParamVariant2OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mVariant == 2) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 2, mActualFilter);

            mViewParameters.mVariant = 2;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 3 parameter on main dashboard
    public void filterMainParamVariant3OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mVariant == 3) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 3, mActualFilter);

            mViewParameters.mVariant = 3;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 4 parameter on main dashboard
    public void filterMainParamVariant4OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mVariant == 4) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 4, mActualFilter);

            mViewParameters.mVariant = 4;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 5 parameter on main dashboard
    public void filterMainParamVariant5OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mVariant == 5) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 5, mActualFilter);

            mViewParameters.mVariant = 5;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows/hides Variant button 6 parameter on main dashboard
    public void filterMainParamVariant6OnClicked(View v) {

        /*
         * Variant buttons
         */

        if (mLock) return;

        hideFilters();

        if (mViewParameters.mVariant == 6) {
            //This one is active => disable
            showActualFilterParameters();
            mParamVisibilityControl.controlVariant(true, 0, mActualFilter);
            mViewParameters.mVariant = 0;

        } else {
            //Disable others switch this one
            mParamVisibilityControl.controlVariant(false, 0, mActualFilter);
            mParamVisibilityControl.controlVariant(true, 6, mActualFilter);

            mViewParameters.mVariant = 6;

            //Compare to filter parameters...
            if (mViewParameters.mVariant != mFilterParameters.mVariant) {
                //.. modify filtering parameters and run filtering
                mFilterParameters.mVariant = mViewParameters.mVariant;
                runFilter();
            }
        }
    }

    //Shows the color wheel chooser
    public void filterMainParamColorWheelOnClicked(View v) {

        /*
         * Open the wheel chooser for filters that use a hue
         */

        if (mLock) return;

        hideFilters();
        showActualFilterParameters();

        // Only these five filters have a stored hue. For any other filter mColorWheelReq keeps
        // whatever value it held before.
        if (mActualFilter == EnumFilters.MONOCHROME) {
            mColorWheelReq = Settings.getInstance().getMonochromeFilterHue();
        } else if (mActualFilter == EnumFilters.DUO_CHROME) {
            mColorWheelReq = Settings.getInstance().getDuoFilterHue();
        } else if (mActualFilter == EnumFilters.SILHOUETTE) {
            mColorWheelReq = Settings.getInstance().getSilhouetteHue();
        } else if (mActualFilter == EnumFilters.LIGHT_LEAK) {
            mColorWheelReq = Settings.getInstance().getLightLeakHue();
        } else if (mActualFilter == EnumFilters.BLUE_METAL) {
            mColorWheelReq = Settings.getInstance().getMetalicHue();
        }


        // This list must match the chain above. A filter that reads a hue there but is missing
        // here never opens the wheel. For any other filter this click only refreshes the
        // dashboard.
        if ((mActualFilter == EnumFilters.MONOCHROME) || (mActualFilter == EnumFilters.DUO_CHROME)
                || (mActualFilter == EnumFilters.SILHOUETTE) || (mActualFilter == EnumFilters.LIGHT_LEAK)
                || (mActualFilter == EnumFilters.BLUE_METAL)) {
            Intent intent = new Intent(this, ActivityColorWheel.class);
            // The filter is sent as its ordinal, so the receiver has to map it back through
            // EnumFilters.values(). Reordering the enum constants changes the number that is sent.
            intent.putExtra("intFilter", mActualFilter.ordinal());
            // The chosen hue comes back through onActivityResult with request code 31, so the
            // result handler must test for this same number.
            startActivityForResult(intent, 31);
        }
    }

    //Refreshes view
    public void filterMainRegenerateOnClicked(View v) {

        if (mLock) return;

        hideFilters();
        showActualFilterParameters();
        // Runs the filter even when view and filter parameters already match, unlike the parameter
        // handlers.
        runFilter();
    }

}
