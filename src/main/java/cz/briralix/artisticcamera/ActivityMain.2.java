package cz.briralix.artisticcamera;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.version.Version;

/**
 * Handlers for the parameter buttons of the main screen. They all follow one pattern. Clicking the
 * option that is already selected collapses the row back to 0 or NONE and does not re-run the
 * filter. Clicking another option shows only that option, and the filter runs again only if the
 * new value differs from the last applied one.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Values the filter was last run with. A handler calls runFilter only when its view value
     * differs from the matching field here.
     */
    private FilterParameters mFilterParameters;
    private MainVisibilityControl mParamVisibilityControl;
    /**
     * Values currently selected in the parameter rows. Here 0 or NONE means no choice is pinned,
     * while mFilterParameters still holds the last applied value.
     */
    private FilterParameters mViewParameters;
    /**
     * While true, every click handler below returns without changing any state.
     */
    private boolean mLock = false;
    private EnumFilters mActualFilter = EnumFilters.NONE;
    /**
     * Free-version flags. The size handlers recompute them right before calling setWatermark.
     */
    private boolean mLockedBrushSize = false;
    private boolean mLockedPixelSize = false;

    /**
     * The deselect branch leaves mFilterParameters unchanged, so the image keeps variant 1.
     * Example: with variant 1 applied, a click on 1 sets the view to 0 while the filter stays at
     * 1. A second click on 1 sets the view back to 1, which equals the filter value, so runFilter
     * is not called.
     */
    public void filterMainParamVintage1OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==1){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                // The row is first called with false and 0, then with true and the chosen variant.
                // Every option handler in this class uses the same two-call order.
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 1);
                mViewParameters.mVintageVariant = 1;
                // The view value was assigned just above, so the comparison is against the last
                // applied variant. Selecting the variant that is already applied only changes
                // which buttons are visible.
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as variant 1, for value 2.
     */
    public void filterMainParamVintage2OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==2){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 2);
                mViewParameters.mVintageVariant = 2;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as variant 1, for value 3.
     */
    public void filterMainParamVintage3OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==3){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 3);
                mViewParameters.mVintageVariant = 3;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as variant 1, for value 4.
     */
    public void filterMainParamVintage4OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==4){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 4);
                mViewParameters.mVintageVariant = 4;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as variant 1, for value 5.
     */
    public void filterMainParamVintage5OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mVintageVariant==5){
                mParamVisibilityControl.controlVintageFilter(true, 0);
                mViewParameters.mVintageVariant = 0;
            }else {
                mParamVisibilityControl.controlVintageFilter(false, 0);
                mParamVisibilityControl.controlVintageFilter(true, 5);
                mViewParameters.mVintageVariant = 5;
                if(mViewParameters.mVintageVariant!=mFilterParameters.mVintageVariant) {
                    mFilterParameters.mVintageVariant = mViewParameters.mVintageVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Neo variants use the same select and collapse toggle as the vintage ones, on mNeoVariant and
     * controlNeoFilter. Collapsing to 0 keeps the applied Neo variant.
     */
    public void filterMainParamNeo1OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==1){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 1);
                mViewParameters.mNeoVariant = 1;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as Neo variant 1, for value 2.
     */
    public void filterMainParamNeo2OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==2){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 2);
                mViewParameters.mNeoVariant = 2;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as Neo variant 1, for value 3.
     */
    public void filterMainParamNeo3OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==3){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 3);
                mViewParameters.mNeoVariant = 3;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as Neo variant 1, for value 4.
     */
    public void filterMainParamNeo4OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==4){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 4);
                mViewParameters.mNeoVariant = 4;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same toggle as Neo variant 1, for value 5.
     */
    public void filterMainParamNeo5OnClicked(View v) {
        if(!mLock) {
            hideFilters();
            if(mViewParameters.mNeoVariant==5){
                mParamVisibilityControl.controlNeoFilter(true, 0);
                mViewParameters.mNeoVariant = 0;
            }else {
                mParamVisibilityControl.controlNeoFilter(false, 0);
                mParamVisibilityControl.controlNeoFilter(true, 5);
                mViewParameters.mNeoVariant = 5;
                if(mViewParameters.mNeoVariant!=mFilterParameters.mNeoVariant) {
                    mFilterParameters.mNeoVariant = mViewParameters.mNeoVariant;
                    runFilter();
                }
            }
        }
    }

    /**
     * This two-state toggle has no collapsed state. Each click swaps which button is visible, and
     * mPointClose follows that button.
     */
    public void filterMainParamPointSplitCloseOnClicked(View v) {
        if(!mLock) {
            hideFilters();
            // Unlike the other handlers, this one calls showActualFilterParameters on every click,
            // not only when deselecting.
            showActualFilterParameters();
            ImageButton ibSplit = findViewById(R.id.main_filter_param_point_split);
            ImageButton ibClose = findViewById(R.id.main_filter_param_point_close);
            // The current state is read from the split button's visibility, not from
            // mViewParameters. The button visibility and mPointClose must therefore stay in step,
            // or the toggle will invert.
            if(ibSplit.getVisibility()==View.VISIBLE){
                ibSplit.setVisibility(View.GONE);
                ibClose.setVisibility(View.VISIBLE);
                mViewParameters.mPointClose = true;
            }else {
                ibSplit.setVisibility(View.VISIBLE);
                ibClose.setVisibility(View.GONE);
                mViewParameters.mPointClose = false;
            }
            // Checked on both branches, so every click that flips the value re-runs the filter.
            if(mViewParameters.mPointClose!=mFilterParameters.mPointClose) {
                mFilterParameters.mPointClose = mViewParameters.mPointClose;
                runFilter();
            }
        }
    }

    /**
     * Only the deselect branch calls showActualFilterParameters. The select branch relies on
     * controlIntensity alone. Collapsing to NONE keeps the applied intensity.
     */
    public void filterMainParamIntensityLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.LOW) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.LOW, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.LOW;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same intensity toggle, for MEDIUM.
     */
    public void filterMainParamIntensityMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.MEDIUM) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.MEDIUM, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.MEDIUM;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same intensity toggle, for HIGH.
     */
    public void filterMainParamIntensityHOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mIntensity3==EnumIntensity3.HIGH) {
                showActualFilterParameters();
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.NONE, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.NONE;
            }else{
                mParamVisibilityControl.controlIntensity(false, EnumIntensity3.NONE, mActualFilter);
                mParamVisibilityControl.controlIntensity(true, EnumIntensity3.HIGH, mActualFilter);
                mViewParameters.mIntensity3 = EnumIntensity3.HIGH;
                if(mViewParameters.mIntensity3!=mFilterParameters.mIntensity3) {
                    mFilterParameters.mIntensity3 = mViewParameters.mIntensity3;
                    runFilter();
                }
            }
        }
    }

    /**
     * In the free version, sizes 1 and 3 set mLockedPixelSize unless the current filter is CANVAS.
     * Size 2 always clears it. Deselecting leaves the flag as it was.
     */
    public void filterMainParamPixelSizeSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 1, mActualFilter);
                mViewParameters.mPixelSize = 1;
                // The flag is cleared first and then set again only for filters other than CANVAS.
                // The lock and setWatermark are refreshed even when the size equals the applied
                // one and no re-run follows.
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    if(mActualFilter != EnumFilters.CANVAS)
                        mLockedPixelSize = true;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Size 2 clears mLockedPixelSize in the free version for every filter.
     */
    public void filterMainParamPixelSizeMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 2, mActualFilter);
                mViewParameters.mPixelSize = 2;
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same lock rule as size 1: locked unless the filter is CANVAS.
     */
    public void filterMainParamPixelSizeLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mPixelSize==3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlPixelSize(true, 0, mActualFilter);
                mViewParameters.mPixelSize = 0;
            }else{
                mParamVisibilityControl.controlPixelSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlPixelSize(true, 3, mActualFilter);
                mViewParameters.mPixelSize = 3;
                if(Version.getInstance().isFree()){
                    mLockedPixelSize = false;
                    if(mActualFilter != EnumFilters.CANVAS)
                        mLockedPixelSize = true;
                    setWatermark();
                }
                if(mViewParameters.mPixelSize!=mFilterParameters.mPixelSize) {
                    mFilterParameters.mPixelSize = mViewParameters.mPixelSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Brush size in the free version: 1 always sets mLockedBrushSize, 2 and 3 clear it, and 4 sets
     * it unless the filter is NEWSPAPERS. Deselecting back to 0 leaves the flag unchanged.
     */
    public void filterMainParamBrushSizeESOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==1) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 1, mActualFilter);
                mViewParameters.mBrushSize = 1;
                // Size 1 locks for every filter, with no per-filter exception.
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = true;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Size 2 clears mLockedBrushSize in the free version.
     */
    public void filterMainParamBrushSizeSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==2) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 2, mActualFilter);
                mViewParameters.mBrushSize = 2;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Size 3 clears mLockedBrushSize in the free version.
     */
    public void filterMainParamBrushSizeMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==3) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 3, mActualFilter);
                mViewParameters.mBrushSize = 3;
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Size 4 follows the cleared-then-conditionally-set pattern of the pixel sizes, with
     * NEWSPAPERS as the exception.
     */
    public void filterMainParamBrushSizeLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mBrushSize==4) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushSize(true, 0, mActualFilter);
                mViewParameters.mBrushSize = 0;
            }else{
                mParamVisibilityControl.controlBrushSize(false, 0, mActualFilter);
                mParamVisibilityControl.controlBrushSize(true, 4, mActualFilter);
                mViewParameters.mBrushSize = 4;
                // The flag is recomputed before setWatermark and before the re-run check, so it is
                // refreshed even when size 4 is already applied.
                if(Version.getInstance().isFree()){
                    mLockedBrushSize = false;
                    if(mActualFilter != EnumFilters.NEWSPAPERS)
                        mLockedBrushSize = true;
                    setWatermark();
                }
                if(mViewParameters.mBrushSize!=mFilterParameters.mBrushSize) {
                    mFilterParameters.mBrushSize = mViewParameters.mBrushSize;
                    runFilter();
                }
            }
        }
    }

    /**
     * Stroke length has no free-version lock. Otherwise it follows the intensity pattern, and
     * collapsing to NONE keeps the applied length.
     */
    public void filterMainParamBrushStrokesLengthSOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.SHORT) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.SHORT, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.SHORT;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same stroke-length toggle, for MEDIUM.
     */
    public void filterMainParamBrushStrokesLengthMOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.MEDIUM) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.MEDIUM, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.MEDIUM;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }

    /**
     * Same stroke-length toggle, for LONG.
     */
    public void filterMainParamBrushStrokesLengthLOnClicked(View v) {
        if(!mLock){
            hideFilters();
            if(mViewParameters.mStrokeLength==EnumStrokeLength.LONG) {
                showActualFilterParameters();
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.NONE, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.NONE;
            }else{
                mParamVisibilityControl.controlBrushStrokeLength(false, EnumStrokeLength.NONE, mActualFilter);
                mParamVisibilityControl.controlBrushStrokeLength(true, EnumStrokeLength.LONG, mActualFilter);
                mViewParameters.mStrokeLength = EnumStrokeLength.LONG;
                if(mViewParameters.mStrokeLength!=mFilterParameters.mStrokeLength) {
                    mFilterParameters.mStrokeLength = mViewParameters.mStrokeLength;
                    runFilter();
                }
            }
        }
    }
}
