/*
 * Flips an image by handing both pixel buffers and the dimensions to BasicFilters.mirror, with the
 * direction chosen by mMirrorH.
 */
package cz.briralix.artisticcamera.filters;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;

public class FilterMirror implements FilterProcessInterface {
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    private int mWidth, mHeight;
    private boolean mCommonProcess;

    public FilterMirror(int[] inputPixels, int[] outputPixels, int width, int height) {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        mCommonProcess = false;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        // The shown constructor sets mCommonProcess to false, so this branch runs for such
        // instances. Any other instance produces no output.
        if(!mCommonProcess)
            BasicFilters.mirror(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, filterParameters.mMirrorH);
    }
}
