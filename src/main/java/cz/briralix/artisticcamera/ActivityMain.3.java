package cz.briralix.artisticcamera;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.version.Version;
import java.util.Random;

/**
 * Main screen activity. The parameter click handlers share one pattern. A click on the option
 * already chosen deselects it in the view; any other click selects it. The filter reruns only when
 * the chosen value differs from the one last applied.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Parameters last applied by runFilter. Handlers copy a value here from mViewParameters just
     * before calling runFilter, so for an applied value both objects hold the same thing.
     */
    private FilterParameters mFilterParameters;

    /**
     * Next filter parameters. When there is change in view this variable holds value which can be applied to filter
     */
    private FilterParameters mViewParameters;

    private MainVisibilityControl mParamVisibilityControl;

    /**
     * While true, every parameter click handler returns without changing views or parameters.
     */
    private boolean mLock = false;
    /**
     * Filter currently shown. The stroke count buttons, the pencil stroke direction and the free
     * negative lock all depend on it.
     */
    private EnumFilters mActualFilter = EnumFilters.NONE;

    /**
     * True only in the free version while the inverted look is chosen for PENCIL or DUO_CHROME.
     * setWatermark is called after each change to it.
     */
    private boolean mLockedNegative = false;
    /**
     * Must be set before the round/straight handler runs for PENCIL, since it is used there
     * without a null check.
     */
    private Random mRnd;

    /**
     * A second click on count 2 sets the view value to 0 but leaves mFilterParameters at 2. The
     * image keeps two strokes, and choosing 2 again later does not rerun the filter, because the
     * applied value already matches.
     */
    public void filterMainParamBrushStrokesCount2OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                // 0 marks that no count is chosen in the view. The applied count is left as it is.
                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 2, mActualFilter);

                mViewParameters.mStrokeCount = 2;
                // Skipping runFilter when the count is already applied avoids computing the same
                // image again.
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same as the count 2 handler, with the value 3.
     */
    public void filterMainParamBrushStrokesCount3OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 3, mActualFilter);

                mViewParameters.mStrokeCount = 3;
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same as the count 2 handler, with the value 4.
     */
    public void filterMainParamBrushStrokesCount4OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mStrokeCount == 4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeCount(true, 0, mActualFilter);

                mViewParameters.mStrokeCount = 0;
            } else {
                mParamVisibilityControl.controlBrushStrokeCount(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeCount(true, 4, mActualFilter);

                mViewParameters.mStrokeCount = 4;
                if (mViewParameters.mStrokeCount != mFilterParameters.mStrokeCount) {
                    mFilterParameters.mStrokeCount = mViewParameters.mStrokeCount;
                    runFilter();
                }
            }
        }
    }

    /**
     * ASCII variants 1 to 4 follow the stroke count pattern, with 0 in mASCIIVariant meaning none
     * is chosen in the view.
     */
    public void filterMainParamASCIISmallOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mASCIIVariant == 1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 1);

                mViewParameters.mASCIIVariant = 1;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamASCIIMediumOnClicked(View view) {
        if (!mLock) {

            hideFilters();

            if (mViewParameters.mASCIIVariant == 2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 2);

                mViewParameters.mASCIIVariant = 2;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamASCIIBigOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            if (mViewParameters.mASCIIVariant == 3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 3);

                mViewParameters.mASCIIVariant = 3;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamASCIIVarOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mASCIIVariant == 4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlASCII(true, 0);

                mViewParameters.mASCIIVariant = 0;
            } else {
                mParamVisibilityControl.controlASCII(false, 0);
                mParamVisibilityControl.controlASCII(true, 4);

                mViewParameters.mASCIIVariant = 4;
                if (mViewParameters.mASCIIVariant != mFilterParameters.mASCIIVariant) {
                    mFilterParameters.mASCIIVariant = mViewParameters.mASCIIVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Aberration direction buttons follow the same pattern, with EnumChromaticAberrationMode.NONE
     * in place of 0.
     */
    public void filterMainParamAberDirection1OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.RADIAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.RADIAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.RADIAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamAberDirection2OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.HORIZONTAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.HORIZONTAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.HORIZONTAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamAberDirection3OnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mAberrationMode == EnumChromaticAberrationMode.VERTICAL) {
                showActualFilterParameters();
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.NONE);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.NONE;
            } else {
                mParamVisibilityControl.controlAberationDirection(false, EnumChromaticAberrationMode.NONE);
                mParamVisibilityControl.controlAberationDirection(true, EnumChromaticAberrationMode.VERTICAL);

                mViewParameters.mAberrationMode = EnumChromaticAberrationMode.VERTICAL;
                if (mViewParameters.mAberrationMode != mFilterParameters.mAberrationMode) {
                    mFilterParameters.mAberrationMode = mViewParameters.mAberrationMode;
                    runFilter();
                }
            }
        }
    }

    /**
     * Pop art variants 1 to 5 follow the stroke count pattern. Unlike the stroke, ASCII and
     * aberration handlers, deselecting does not call showActualFilterParameters.
     */
    public void filterMainParamPopArtAOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 1) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 1);

                mViewParameters.mPopArtVariant = 1;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamPopArtBOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 2) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 2);

                mViewParameters.mPopArtVariant = 2;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamPopArtCOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 3) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 3);

                mViewParameters.mPopArtVariant = 3;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamPopArtDOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 4) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 4);

                mViewParameters.mPopArtVariant = 4;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }

    public void filterMainParamPopArtEOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mPopArtVariant == 5) {
                mParamVisibilityControl.controlPopArtButtons(true, 0);

                mViewParameters.mPopArtVariant = 0;
            } else {
                mParamVisibilityControl.controlPopArtButtons(false, 0);
                mParamVisibilityControl.controlPopArtButtons(true, 5);

                mViewParameters.mPopArtVariant = 5;
                if (mViewParameters.mPopArtVariant != mFilterParameters.mPopArtVariant) {
                    mFilterParameters.mPopArtVariant = mViewParameters.mPopArtVariant;
                    runFilter();
                }
            }
        }
    }


    /**
     * Colour filters 1 to 5 follow the pop art pattern, also without showActualFilterParameters on
     * deselect.
     */
    public void filterMainParamFilterRedOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 1) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 1);

                mViewParameters.mColorFilter = 1;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamFilterOrangeOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 2) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 2);

                mViewParameters.mColorFilter = 2;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamFilterYellowOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 3) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 3);

                mViewParameters.mColorFilter = 3;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamFilterGreenOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 4) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 4);

                mViewParameters.mColorFilter = 4;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    public void filterMainParamFilterBlueOnClicked(View view) {
        if (!mLock) {
            hideFilters();

            if (mViewParameters.mColorFilter == 5) {
                mParamVisibilityControl.controlColorFilter(true, 0);

                mViewParameters.mColorFilter = 0;
            } else {
                mParamVisibilityControl.controlColorFilter(false, 0);
                mParamVisibilityControl.controlColorFilter(true, 5);

                mViewParameters.mColorFilter = 5;
                if (mViewParameters.mColorFilter != mFilterParameters.mColorFilter) {
                    mFilterParameters.mColorFilter = mViewParameters.mColorFilter;
                    runFilter();
                }
            }
        }
    }


    /**
     * The visible button is the state. Exactly one of round and straight is expected to be
     * visible, and each click swaps them.
     */
    public void filterMainParamRoundStraightOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton round = (ImageButton) findViewById(R.id.main_filter_param_round);
            ImageButton straight = (ImageButton) findViewById(R.id.main_filter_param_straight);

            if (round.getVisibility() == View.VISIBLE) {
                round.setVisibility(View.GONE);
                straight.setVisibility(View.VISIBLE);
                mViewParameters.mRound = false;
                // Only PENCIL gets a new direction, and only when switching to straight strokes.
                // Switching back to round keeps the last direction.
                if (mActualFilter == EnumFilters.PENCIL) {
                    // pick a new random stroke direction for straight pencil strokes
                    mFilterParameters.mStrokeDirection = mRnd.nextInt(44) + 12;
                }
            } else {
                round.setVisibility(View.VISIBLE);
                straight.setVisibility(View.GONE);
                mViewParameters.mRound = true;
            }
            // Runs only if the round/straight choice differs from the applied one. A new stroke
            // direction on its own never triggers runFilter.
            if (mViewParameters.mRound != mFilterParameters.mRound) {
                mFilterParameters.mRound = mViewParameters.mRound;
                runFilter();
            }
        }
    }


    /**
     * Inversion toggle. A visible positive button means the image is not inverted.
     */
    public void filterMainParamBrightDarkBackOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton positive = (ImageButton) findViewById(R.id.main_filter_param_positive);
            ImageButton negative = (ImageButton) findViewById(R.id.main_filter_param_negative);
            ImageButton negativeLock = (ImageButton) findViewById(R.id.main_filter_param_negative_lock);

            if (positive.getVisibility() == View.VISIBLE) {
                positive.setVisibility(View.GONE);
                // mInvert becomes true and runFilter is called even when the locked negative
                // button is the one shown.
                mViewParameters.mInvert = true;

                if (Version.getInstance().isFree()) {
                    // In the free version, PENCIL and DUO_CHROME show the lock variant of the
                    // negative button instead of the plain one.
                    if (mActualFilter != EnumFilters.PENCIL && mActualFilter != EnumFilters.DUO_CHROME) {
                        negative.setVisibility(View.VISIBLE);
                        mLockedNegative = false;
                    } else {
                        negativeLock.setVisibility(View.VISIBLE);
                        mLockedNegative = true;
                    }
                    // Called after mLockedNegative is updated, so the watermark sees the new lock
                    // state.
                    setWatermark();
                } else {
                    // The full version always shows the plain negative button and leaves
                    // mLockedNegative unchanged.
                    negative.setVisibility(View.VISIBLE);
                }
            } else {
                positive.setVisibility(View.VISIBLE);
                negative.setVisibility(View.GONE);
                // Both negative buttons are hidden here, because either one may be the one
                // showing.
                negativeLock.setVisibility(View.GONE);
                mViewParameters.mInvert = false;

                if (Version.getInstance().isFree()) {
                    // Leaving the inverted look always clears the lock in the free version,
                    // whatever the filter.
                    mLockedNegative = false;
                    setWatermark();
                }
            }
            if (mViewParameters.mInvert != mFilterParameters.mInvert) {
                mFilterParameters.mInvert = mViewParameters.mInvert;
                runFilter();
            }
        }
    }

    /**
     * Same as the bright/dark handler, but for the paper white/black buttons. It writes the same
     * mInvert field, so both toggles share one applied value.
     */
    public void filterMainParamPaperWhiteBlackBackOnClicked(View view) {
        if (!mLock) {
            hideFilters();
            showActualFilterParameters();

            ImageButton positive = (ImageButton) findViewById(R.id.main_filter_param_paper_white);
            ImageButton negative = (ImageButton) findViewById(R.id.main_filter_param_paper_black);
            ImageButton negativeLock = (ImageButton) findViewById(R.id.main_filter_param_paper_black_lock);

            if (positive.getVisibility() == View.VISIBLE) {
                positive.setVisibility(View.GONE);
                mViewParameters.mInvert = true;

                if (Version.getInstance().isFree()) {
                    if (mActualFilter != EnumFilters.PENCIL && mActualFilter != EnumFilters.DUO_CHROME) {
                        negative.setVisibility(View.VISIBLE);
                        mLockedNegative = false;
                    } else {
                        negativeLock.setVisibility(View.VISIBLE);
                        mLockedNegative = true;
                    }
                    setWatermark();
                } else {
                    negative.setVisibility(View.VISIBLE);
                }
            } else {
                positive.setVisibility(View.VISIBLE);
                negative.setVisibility(View.GONE);
                negativeLock.setVisibility(View.GONE);
                mViewParameters.mInvert = false;

                if (Version.getInstance().isFree()) {
                    mLockedNegative = false;
                    setWatermark();
                }
            }

            if (mViewParameters.mInvert != mFilterParameters.mInvert) {
                mFilterParameters.mInvert = mViewParameters.mInvert;
                runFilter();
            }
        }
    }

}
