package cz.briralix.artisticcamera;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.FilterProcessTask;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.FavoriteFilter;
import cz.briralix.artisticcamera.settings.Settings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Main screen: a grid lists either the main menu or one filter group, and a tap on an entry runs a
 * menu action or applies that filter's default parameters and shows its controls.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Used as the Context for every Intent started from the grid's click listener.
     */
    private ActivityMain mActivity = null;
    private FilterParameters mFilterParameters;
    /**
     * Set from mFilterParameters after a filter's defaults are applied, so both start each
     * selection with equal values.
     */
    private FilterParameters mViewParameters;
    /**
     * Trim rectangle corners are inclusive pixel coordinates; a new trim starts at (0,0) and
     * (width-1,height-1).
     */
    private int mTrimX1;
    private int mTrimY1;
    private int mTrimX2;
    private int mTrimY2;
    private MainVisibilityControl mParamVisibilityControl;
    /**
     * While set, grid taps do nothing except MAIN_HELP.
     */
    private boolean mLock = false;
    private ArrayList<EnumFilters> mSelectedFilters;
    private GridView mFiltersGridView;
    private ArrayAdapterFilter mFiltersAdapter;
    private int mShorterSide;
    private Random mRnd;
    /**
     * NONE means no filter is active; it is reset on every accepted grid tap and set again only
     * for TRIM or a real filter.
     */
    private EnumFilters mActualFilter = EnumFilters.NONE;
    /**
     * Replaced by the filter's default intensity ratio each time a filter is selected.
     */
    private float mBlendRatio = 1.0f;

    /**
     * Rebuilds mSelectedFilters for one group and replaces the grid's adapter and click listener.
     * A group with no case here, NONE included, gives an empty list.
     */
    private void setupFilters(final EnumFilters group, boolean emptyhide){
        mSelectedFilters = new ArrayList<EnumFilters>();
        switch (group){
            case GROUP_MAIN: {
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_CAMERA);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_OPEN_IMAGE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_OPEN_VIDEO);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SAVE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SHARE);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_SETTINGS);
                MenuAddFilter(mSelectedFilters,EnumFilters.MAIN_HELP);
                break;
            }
            case GROUP_FAVORITE: {
                // Favorites are ordered by FavoriteFilter's own sort order, and at most
                // getFavoriteFilters() leading entries are checked. Entries with a zero count are
                // skipped but still use up a slot, so the grid can show fewer favorites than that
                // limit.
                if (Settings.getInstance().getFilterCountList() != null) {
                    List<FavoriteFilter> favs = Settings.getInstance().getFilterCountList();
                    if (favs.size() > 0) {
                        Collections.sort(favs);
                        for (int i = 0; (i < favs.size()) && (i < Settings.getInstance().getFavoriteFilters()); i++) {
                            if (favs.get(i).getCount() > 0) {
                                // The favorite stores the filter as an enum ordinal, so reordering
                                // EnumFilters changes which filter a stored favorite maps to.
                                MenuAddFilter(mSelectedFilters, EnumFilters.values()[favs.get(i).getFilter()]);
                            }
                        }
                    }
                }
                break;
            }
            case GROUP_MODERN: {
                MenuAddFilter(mSelectedFilters,EnumFilters.SILHOUETTE);
                MenuAddFilter(mSelectedFilters,EnumFilters.BLUE_METAL);
                MenuAddFilter(mSelectedFilters,EnumFilters.DAWN);
                MenuAddFilter(mSelectedFilters,EnumFilters.FLARE);
                MenuAddFilter(mSelectedFilters,EnumFilters.RAIN);
                break;
            }
            case GROUP_COLOR: {
                MenuAddFilter(mSelectedFilters,EnumFilters.VINTAGE);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLOR_NEO);
                MenuAddFilter(mSelectedFilters,EnumFilters.DUO_CHROME);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLORIZE_BW);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLOR_SHIFT);
                MenuAddFilter(mSelectedFilters,EnumFilters.SEPIA);
                MenuAddFilter(mSelectedFilters,EnumFilters.MONOCHROME);
                MenuAddFilter(mSelectedFilters,EnumFilters.COLD);
                break;
            }
            case GROUP_ARTISTIC: {
                MenuAddFilter(mSelectedFilters,EnumFilters.IMPRESSIONISM);
                MenuAddFilter(mSelectedFilters,EnumFilters.PENCIL);
                MenuAddFilter(mSelectedFilters,EnumFilters.CHARCOAL);
                MenuAddFilter(mSelectedFilters,EnumFilters.WATERCOLOR);
                MenuAddFilter(mSelectedFilters,EnumFilters.CARTOON);
                MenuAddFilter(mSelectedFilters,EnumFilters.POP_ART);
                MenuAddFilter(mSelectedFilters,EnumFilters.COMICS);
                MenuAddFilter(mSelectedFilters,EnumFilters.POINTILLISM);
                MenuAddFilter(mSelectedFilters,EnumFilters.AIRBRUSH);
                break;
            }
            case GROUP_BASIC: {
                MenuAddFilter(mSelectedFilters,EnumFilters.CONTRAST);
                MenuAddFilter(mSelectedFilters,EnumFilters.BRIGHTNESS);
                MenuAddFilter(mSelectedFilters,EnumFilters.SATURATION);
                MenuAddFilter(mSelectedFilters,EnumFilters.SPEECH_BUBBLE);
                MenuAddFilter(mSelectedFilters,EnumFilters.DRAW);
                MenuAddFilter(mSelectedFilters,EnumFilters.INVERT);
                MenuAddFilter(mSelectedFilters,EnumFilters.BLUR);
                MenuAddFilter(mSelectedFilters,EnumFilters.FADEOUT);
                MenuAddFilter(mSelectedFilters,EnumFilters.TRIM);
                MenuAddFilter(mSelectedFilters,EnumFilters.MIRROR);
                break;
            }
            case GROUP_STRUCTURE: {
                MenuAddFilter(mSelectedFilters,EnumFilters.MORPH);
                MenuAddFilter(mSelectedFilters,EnumFilters.NEWSPAPERS);
                MenuAddFilter(mSelectedFilters,EnumFilters.RASTERIZE);
                MenuAddFilter(mSelectedFilters,EnumFilters.GAME_CONSOLE);
                MenuAddFilter(mSelectedFilters,EnumFilters.OLD_GRAPHICS_CARD);
                MenuAddFilter(mSelectedFilters,EnumFilters.DITHER);
                MenuAddFilter(mSelectedFilters,EnumFilters.CRT_TV);
                MenuAddFilter(mSelectedFilters,EnumFilters.CANVAS);
                MenuAddFilter(mSelectedFilters,EnumFilters.PAPER);
                MenuAddFilter(mSelectedFilters,EnumFilters.PIXELATE);
                MenuAddFilter(mSelectedFilters,EnumFilters.INTERLACE);
                MenuAddFilter(mSelectedFilters,EnumFilters.ASCII);
                break;
            }
            case GROUP_PHOTO: {
                MenuAddFilter(mSelectedFilters,EnumFilters.BW_PHOTO);
                MenuAddFilter(mSelectedFilters,EnumFilters.OLD_PHOTOGRAPHY);
                MenuAddFilter(mSelectedFilters,EnumFilters.BW_COLOR_FILTERS);
                MenuAddFilter(mSelectedFilters,EnumFilters.PHOTO_LOWKEY);
                MenuAddFilter(mSelectedFilters,EnumFilters.PHOTO_HIGHKEY);
                MenuAddFilter(mSelectedFilters,EnumFilters.X_PROCESS);
                MenuAddFilter(mSelectedFilters,EnumFilters.LIGHT_LEAK);
                MenuAddFilter(mSelectedFilters,EnumFilters.CHROMATIC_ABERRATION);
                MenuAddFilter(mSelectedFilters,EnumFilters.CYANOTYPE);
                MenuAddFilter(mSelectedFilters,EnumFilters.X_RAY);
                MenuAddFilter(mSelectedFilters,EnumFilters.VIGNETTE);
                break;
            }

        }

        // For NONE the layout's visibility is left as it is, so clearing the list does not hide
        // it.
        if (group != EnumFilters.NONE){
            LinearLayout ll = (LinearLayout) findViewById(R.id.filters_main_layout);
            ll.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every call, so the grid always shows the list built just
        // above.
        mFiltersAdapter = new ArrayAdapterFilter(getBaseContext(), mSelectedFilters);
        mFiltersGridView = (GridView)findViewById (R.id.filters_gridview);
        // modify filter list adapter only for portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.filters_gridview_layout);
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            params.width = mFiltersGridView.getColumnWidth() * mSelectedFilters.size();
            ll.setLayoutParams(params);
            mFiltersGridView.setNumColumns(mSelectedFilters.size());
        }
        mFiltersGridView.setAdapter(mFiltersAdapter);
        mFiltersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the list the current adapter was built from, since both are
                // replaced together.
                EnumFilters filter = mSelectedFilters.get(position);
                // help is reachable even while locked or processing video
                if ((!mLock && (!Settings.getInstance().isVideoProcessRunning())&&((Image.getInstance().getBitmap() != null)||(filter == EnumFilters.MAIN_OPEN_IMAGE)||(filter == EnumFilters.MAIN_OPEN_VIDEO)||(filter == EnumFilters.MAIN_CAMERA)||(filter == EnumFilters.MAIN_SETTINGS)))||(filter == EnumFilters.MAIN_HELP)) {
                        final ImageButton colorWheelButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel);
                        final ImageButton colorWheelPastelButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel_pastel);
                        final ImageButton colorWheelMetalButton = (ImageButton) findViewById(R.id.main_filter_param_color_wheel_metal);
                        final ImageButton colorRGBButton = (ImageButton) findViewById(R.id.main_filter_param_rgb);
                        final ImageButton colorBWButton = (ImageButton) findViewById(R.id.main_filter_param_bw);
                        final ImageButton penRoundButton = (ImageButton) findViewById(R.id.main_filter_param_round);
                        final ImageButton colorInvertButton = (ImageButton) findViewById(R.id.main_filter_param_positive);
                        final ImageButton colorWarmButton = (ImageButton) findViewById(R.id.main_filter_param_warm);
                        final ImageButton contrastHighButton = (ImageButton) findViewById(R.id.main_filter_param_contrast_high);
                        final ImageButton brightnessHighButton = (ImageButton) findViewById(R.id.main_filter_param_bright_high);
                        final ImageButton saturationHighButton = (ImageButton) findViewById(R.id.main_filter_param_saturation_high);
                        final ImageButton mirrorHButton = (ImageButton) findViewById(R.id.main_filter_param_mirror_h);
                        final ImageButton regenerateButton = (ImageButton) findViewById(R.id.main_filter_param_regenerate);
                        final ImageButton pointCloseButton = (ImageButton) findViewById(R.id.main_filter_param_point_close);
                        final ImageButton paperWhiteButton = (ImageButton) findViewById(R.id.main_filter_param_paper_white);

                        // Every previous filter's controls are hidden first, so each case below
                        // only has to show its own.
                        hideAllFilterParameters();
                        // Stays NONE through the switch below, so every parameter control is set
                        // up while mActualFilter is NONE. It is assigned the chosen filter only
                        // afterwards.
                        mActualFilter = EnumFilters.NONE;


                        // Sets per-filter defaults in the shared mFilterParameters and shows the
                        // matching buttons. Fields a case does not set keep whatever the previous
                        // selection left.
                        switch (filter) {
                            // main menu
                            case MAIN_CAMERA: {
                                // This checks DataContainer's video flag, separate from the
                                // Settings flag already tested in the tap condition.
                                if (!DataContainer.getInstance().isVideoProcessRunning()) {
                                    Intent intent = new Intent(mActivity, ActivityCamera.class);
                                    startActivity(intent);
                                }
                                break;
                            }
                            case MAIN_OPEN_IMAGE: {
                                loadImageProcess();
                                break;
                            }
                            case MAIN_SAVE: {
                                saveProcess();
                                break;
                            }
                            case MAIN_SHARE: {
                                shareProcess();
                                break;
                            }
                            case MAIN_OPEN_VIDEO: {
                                loadVideoProcess();
                                break;
                            }
                            case MAIN_SETTINGS: {
                                if (!DataContainer.getInstance().isVideoProcessRunning()) {
                                    Intent intent = new Intent(mActivity, ActivityTabSettings.class);
                                    startActivity(intent);
                                }
                                break;
                            }
                            case MAIN_HELP: {
                                // Help opens with no further check, matching the tap condition
                                // that always lets it through.
                                Intent intent = new Intent(mActivity, ActivityHelp.class);
                                startActivity(intent);
                                break;
                            }
                            case AIRBRUSH: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case BLUE_METAL: {
                                colorWheelMetalButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case BW_PHOTO: {
                                // Defaults to variant 2 of 4, which sets the range the variant
                                // control offers.
                                mFilterParameters.mVariant = 2;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsISO();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case DUO_CHROME:  {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mInvert = false;
                                colorInvertButton.setVisibility(View.VISIBLE);
                                colorWheelButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case OLD_PHOTOGRAPHY:  {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case BW_COLOR_FILTERS: {
                                mFilterParameters.mColorFilter = 1;
                                mParamVisibilityControl.controlColorFilter(true, mFilterParameters.mColorFilter);
                                break;
                            }
                            case PHOTO_LOWKEY: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case PHOTO_HIGHKEY: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case X_PROCESS: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case LIGHT_LEAK: {
                                regenerateButton.setVisibility(View.VISIBLE);
                                // Intensity is set here without showing the intensity control.
                                mFilterParameters.mIntensity3 = EnumIntensity3.LOW;
                                colorWheelPastelButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case CHROMATIC_ABERRATION: {
                                regenerateButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mAberrationMode = EnumChromaticAberrationMode.RADIAL;
                                mParamVisibilityControl.controlAberationDirection(true, mFilterParameters.mAberrationMode);
                                break;
                            }
                            case CYANOTYPE: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case VIGNETTE: {
                                // Intensity is fixed at HIGH with no intensity control shown.
                                // BLUR, FADEOUT and INTERLACE do the same.
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case DAWN: {
                                break;
                            }
                            case PAINTING: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case FLARE: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case RAIN: {
                                break;
                            }
                            case IMPRESSIONISM: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true, mFilterParameters.mBrushSize, mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.MEDIUM;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 3;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                mFilterParameters.mModification = 1;
                                // The maximum and the label set are configured before
                                // controlModification, so the control shows with this range.
                                mParamVisibilityControl.setModificationMax(4);
                                mParamVisibilityControl.setModificationImpressionism();
                                mParamVisibilityControl.controlModification(true,mFilterParameters.mModification,mActualFilter);
                                break;
                            }
                            case ASCII: {
                                mFilterParameters.mASCIIVariant = 2;
                                mParamVisibilityControl.controlASCII(true,mFilterParameters.mASCIIVariant);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mInvert = false;
                                break;
                            }
                            case PENCIL: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.LONG;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 4;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                // nextInt(44) returns 0..43, so the stroke direction is a random
                                // value from 12 to 55 inclusive, drawn again on every selection.
                                mFilterParameters.mStrokeDirection = 12 + mRnd.nextInt(90-46);
                                mFilterParameters.mRound = true;
                                penRoundButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mInvert = false;
                                paperWhiteButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case CHARCOAL: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case WATERCOLOR: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mStrokeLength = EnumStrokeLength.LONG;
                                mParamVisibilityControl.controlBrushStrokeLength(true,mFilterParameters.mStrokeLength,mActualFilter);
                                mFilterParameters.mStrokeCount = 4;
                                mParamVisibilityControl.controlBrushStrokeCount(true,mFilterParameters.mStrokeCount,mActualFilter);
                                mFilterParameters.mModification = 1;
                                // Watercolor offers two modifications, while impressionism offers
                                // four.
                                mParamVisibilityControl.setModificationMax(2);
                                mParamVisibilityControl.setModificationWatersolor();
                                mParamVisibilityControl.controlModification(true,mFilterParameters.mModification,mActualFilter);
                                break;
                            }
                            case SILHOUETTE: {
                                colorWheelButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case VINTAGE: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                mFilterParameters.mVintageVariant = 1;
                                mParamVisibilityControl.controlVintageFilter(true, mFilterParameters.mVintageVariant);
                                break;
                            }
                            case COLORIZE_BW: {
                                // Only this filter uses the color layout. It is made visible here
                                // because the button list above does not include it.
                                LinearLayout layoutColors = (LinearLayout) findViewById(R.id.main_filter_param_colors);
                                layoutColors.setVisibility(View.VISIBLE);
                                mFilterParameters.mColorMask = 0x80;
                                mParamVisibilityControl.controlColoringFilter(true, mFilterParameters.mColorMask);
                                break;
                            }
                            case COLOR_SHIFT: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsAdd();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case CARTOON: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.LOW;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                break;
                            }
                            case POINTILLISM: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                mFilterParameters.mBW = false;
                                colorRGBButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mPointClose = true;
                                pointCloseButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case COLD: {
                                mFilterParameters.mWarm = true;
                                colorWarmButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);

                                break;
                            }
                            case SEPIA: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case MONOCHROME: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                colorWheelButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case COLOR_NEO: {
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                mFilterParameters.mNeoVariant = 1;
                                mParamVisibilityControl.controlNeoFilter(true, mFilterParameters.mNeoVariant);
                                break;
                            }
                            case COMICS: {
                                break;
                            }
                            case POP_ART: {
                                mFilterParameters.mBrushSize = 2;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                // Keeps the pop-art variant from an earlier selection, and uses 1
                                // only when none has been chosen yet.
                                if (mFilterParameters.mPopArtVariant == 0) {
                                    mFilterParameters.mPopArtVariant = 1;
                                }
                                mParamVisibilityControl.controlPopArtButtons(true,mFilterParameters.mPopArtVariant);
                                break;
                            }
                            case GAME_CONSOLE: {
                                // GAME_CONSOLE and OLD_GRAPHICS_CARD share the pixel size default
                                // but differ in variant: 1 of 3 and 4 of 5.
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(3);
                                mParamVisibilityControl.setVersionAsGeneration();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case OLD_GRAPHICS_CARD: {
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                mFilterParameters.mVariant = 4;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsGraphicsCard();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case DITHER: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                break;
                            }
                            case CRT_TV: {
                                mFilterParameters.mVariant = 2;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsTV();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case CANVAS: {
                                mFilterParameters.mPixelSize = 2;
                                mParamVisibilityControl.controlPixelSize(true,mFilterParameters.mPixelSize,mActualFilter);
                                break;
                            }
                            case PAPER: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(5);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case PIXELATE: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                                mParamVisibilityControl.controlIntensity(true, mFilterParameters.mIntensity3, mActualFilter);
                                break;
                            }
                            case INTERLACE: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case NEWSPAPERS: {
                                mFilterParameters.mBrushSize = 3;
                                mParamVisibilityControl.controlBrushSize(true,mFilterParameters.mBrushSize,mActualFilter);
                                break;
                            }
                            case RASTERIZE: {
                                mFilterParameters.mVariant = 1;
                                mParamVisibilityControl.setVersionMax(4);
                                mParamVisibilityControl.setVersionAsVersion();
                                mParamVisibilityControl.controlVariant(true, mFilterParameters.mVariant, mActualFilter);
                                break;
                            }
                            case BLUR: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case INVERT: {
                                mFilterParameters.mBW = true;
                                colorBWButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case FADEOUT: {
                                mFilterParameters.mIntensity3 = EnumIntensity3.HIGH;
                                break;
                            }
                            case MORPH: {
                                break;
                            }
                            case BRIGHTNESS: {
                                mFilterParameters.mBrightnessHigh = true;
                                brightnessHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case CONTRAST: {
                                mFilterParameters.mContrastHigh = true;
                                contrastHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case SATURATION: {
                                mFilterParameters.mSaturationHigh = true;
                                saturationHighButton.setVisibility(View.VISIBLE);
                                mFilterParameters.mHighlightsShadows = 3;
                                mParamVisibilityControl.controlHighlightsShadows(true,mFilterParameters.mHighlightsShadows);
                                break;
                            }
                            case MIRROR: {
                                mFilterParameters.mMirrorH = true;
                                mirrorHButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            case TRIM: {
                                break;
                            }

                            default: break;
                        }

                        // Taken after the defaults are written, so the preview parameters match
                        // the freshly set filter parameters.
                        mViewParameters.copyFrom(mFilterParameters);

                        // Second pass: routes the tap once the parameters are in place.
                        switch (filter) {
                            case MAIN_CAMERA:
                            case MAIN_OPEN_IMAGE:
                            case MAIN_OPEN_VIDEO:
                            case MAIN_SAVE:
                            case MAIN_SHARE:
                            case MAIN_SETTINGS:
                            case MAIN_HELP: {
                                // After any menu action the grid is emptied through
                                // setupFilters(NONE), and the main menu is rebuilt by
                                // setupMainMenu.
                                Settings.getInstance().resetNotSelected();
                                setupMainMenu();
                                setupFilters(EnumFilters.NONE,false);
                                break;
                            }
                            default: {
                                // Every non-menu entry first clears the locked state.
                                resetLocked();
                                // Trim handles its own preview and does not go through
                                // createFilter or runFilter.
                                if (filter == EnumFilters.TRIM){
                                    hideFilters();
                                    mActualFilter = filter;
                                    hideAll();
                                    showFilter();

                                    // Starts with the whole image selected. For example, a 640x480
                                    // image gives corners (0,0) and (639,479) and a shorter side
                                    // of 480.
                                    mTrimX1 = 0;
                                    mTrimY1 = 0;
                                    mTrimX2 = Image.getInstance().getWidth()-1;
                                    mTrimY2 = Image.getInstance().getHeight()-1;
                                    if (Image.getInstance().getWidth()>Image.getInstance().getHeight()) {
                                        mShorterSide = Image.getInstance().getHeight();
                                    } else {
                                        mShorterSide = Image.getInstance().getWidth();
                                    }
                                    // The trim filter is created before processTrim uses the
                                    // initial rectangle.
                                    FilterProcessImage.getInstance().createTrimFilter();
                                    FilterProcessImage.getInstance().processTrim(mTrimX1,mTrimY1,mTrimX2,mTrimY2,mShorterSide);
                                    ImageView imageView = (ImageView) findViewById(R.id.filter_main_preview);
                                    // Shows the full-size processed bitmap produced by
                                    // processTrim.
                                    imageView.setImageBitmap(Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL));

                                } else if ((filter == EnumFilters.MORPH)||(filter == EnumFilters.SPEECH_BUBBLE)||(filter == EnumFilters.DRAW)) {
                                    // These filters are edited in a separate activity. The running
                                    // light process is cancelled before it starts.
                                    cancelProcessLite();
                                    Intent intent = new Intent(mActivity, ActivityFilterExtra.class);
                                    // The filter is passed as its ordinal under "intFilter", so
                                    // that activity depends on the same enum order.
                                    intent.putExtra("intFilter", filter.ordinal() );
                                    // Request code 32 comes back with this activity's result.
                                    startActivityForResult(intent, 32);
                                } else {
                                    // Only entries ordered before FILTERS_END are applied as
                                    // filters, so the position of FILTERS_END in the enum decides
                                    // what counts as a filter. Other entries reaching this point
                                    // do nothing.
                                    if (EnumFilters.getOrdinal(filter) < EnumFilters.getOrdinal(EnumFilters.FILTERS_END)) {
                                        // show help - first run
                                        if (!Settings.getInstance().isMainMenuInfo()) {
                                            RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.filter_main_first_start);
                                            infoLayout.setVisibility(View.VISIBLE);
                                            Settings.getInstance().setMainMenuInfo(true);
                                            Settings.getInstance().storeSettings();
                                        }

                                        // mActualFilter must be set before hideAll and showFilter,
                                        // and before the default blend ratio is looked up for it.
                                        mActualFilter = filter;
                                        hideAll();
                                        showFilter();
                                        mBlendRatio = FilterUtilities.filterDefaultIntensityRatio(mActualFilter);
                                        // The task holds the parameters just set by the first
                                        // switch.
                                        FilterProcessTask filterTask = new FilterProcessTask(mActualFilter, true, mFilterParameters);
                                        // runFilter is called only when createFilter reports no
                                        // error. On an error the filter screen is still shown, but
                                        // nothing is processed.
                                        if (FilterProcessImage.getInstance().createFilter(filterTask) == EnumRetError.NONE){
                                            runFilter();
                                        }
                                    }
                                }
                                break;
                            }


                        }
                }
            }

        });
    }

}
