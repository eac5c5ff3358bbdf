/*
 * Applies a contrast curve to an ARGB pixel array. A 256-entry lookup table either stretches
 * channel values away from the midtones or compresses them toward the middle. Each pixel's mapped
 * color can then be blended with the original according to its HSV value. process splits the array
 * into three ranges on their own threads and spins until all finish. processFilterInThreads
 * handles one given range and depends on the table built by the constructor that takes
 * FilterParameters.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterContrast implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int mPixelsCount;
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    /**
     * Selects the blend in contrast: 1, 2, 4 and 5 pick a weighting by value, and any other number
     * writes the mapped color unblended.
     */
    private int mHighlightsShadows;
    private boolean mHigh;

    /**
     * True only after the constructor that takes FilterParameters, the only constructor that
     * builds mLookUpTable; process() and processFilterInThreads log and return without it.
     */
    private boolean mCommonProcess;
    private int[] mLookUpTable;

    /**
     * Set false before the workers start and true by each worker at the end of its range; volatile
     * so the waiting thread sees the workers' writes.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * Leaves mLookUpTable unbuilt, so only process(FilterParameters) does any work on an instance
     * made here.
     */
    public FilterContrast(int[] inputPixels, int[] outputPixels, int pixelsCount){
        mPixelsCount = pixelsCount;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;
        mCommonProcess = false;
    }

    public FilterContrast(int[] inputPixels, int[] outputPixels, int pixelsCount, FilterParameters filterParameters){
        mPixelsCount = pixelsCount;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;
        mHigh = filterParameters.mContrastHigh;
        mHighlightsShadows = filterParameters.mHighlightsShadows;
        mCommonProcess = true;
        generateLookUpTable();
    }

    @Override
    public void process(FilterParameters filterParameters) {
        // get common parameters
        mHigh = filterParameters.mContrastHigh;
        mHighlightsShadows = filterParameters.mHighlightsShadows;

        // generate lookup table
        generateLookUpTable();

        // start threads
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;
        Thread thread_1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ranges use integer division, so with 10 pixels the threads cover 0..3, 3..6 and
                // 6..10, and the last thread takes the remainder.
                contrast(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        });
        thread_1.start();
        Thread thread_2 = new Thread(new Runnable() {
            @Override
            public void run() {
                contrast(mPixelsCount  / 3, mPixelsCount  / 3 * 2);
                mThreadDone_2 = true;
            }
        });
        thread_2.start();
        Thread thread_3 = new Thread(new Runnable() {
            @Override
            public void run() {
                contrast(mPixelsCount  / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        });
        thread_3.start();

        // wait for all the threads to finish
        while ((!mThreadDone_1) || (!mThreadDone_2)|| (!mThreadDone_3));

    }

    /**
     * Same three-way split as process(FilterParameters), but reuses the table and settings fixed
     * in the constructor.
     */
    public void process() {
        // valid only if common parameters provided in constructor
        if (!mCommonProcess){
            Log.e("FilterContrast", "Common process not enabled!");
            return;
        }

        // start threads
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        Thread thread_1 = new Thread(new Runnable() {
            @Override
            public void run() {
                contrast(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        });
        thread_1.start();
        Thread thread_2 = new Thread(new Runnable() {
            @Override
            public void run() {
                contrast(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;
            }
        });
        thread_2.start();
        Thread thread_3 = new Thread(new Runnable() {
            @Override
            public void run() {
                contrast(mPixelsCount / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        });
        thread_3.start();

        // wait for all the threads to finish
        while ((!mThreadDone_1) || (!mThreadDone_2)|| (!mThreadDone_3));
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if (!mCommonProcess){
            Log.e("FilterContrast", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int start, int stop) {
        if (!mCommonProcess){
            Log.e("FilterContrast", "Common process not enabled!");
            return;
        }

        // do contrast
        contrast(start, stop);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if (!mCommonProcess){
            Log.e("FilterContrast", "Common process not enabled!");
        }
    }

    private void contrast(int start, int stop) {
        ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();

        float v;

        float alpha;
        for (int i = start; i < stop; i++) {

            int inputColor = mWorkingInputPixels[i];

            int r = ColorFilter.getRedComponent(inputColor);
            int g = ColorFilter.getGreenComponent(inputColor);
            int b = ColorFilter.getBlueComponent(inputColor);
            // Each channel is mapped separately through the same table, while the original r, g
            // and b are kept for the blend.
            int rOut = mLookUpTable[r];
            int gOut = mLookUpTable[g];
            int bOut = mLookUpTable[b];

            // get HSV
            colorSpaceHSV.setRGB(r, g, b);

            // get value
            v = colorSpaceHSV.getValue();

            // blend the adjusted color with the original depending on the highlights/shadows mode
            switch (mHighlightsShadows) {
                case 1:
                    // Worked: v = 255 gives 1, v = 127 gives 0 and v = 0 gives about -0.99, so the
                    // weight is non-negative only from the midpoint up.
                    alpha = (v - 127f) / 128f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rOut, gOut, bOut, alpha);
                    break;
                case 2:
                    alpha = v / 255f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rOut, gOut, bOut, alpha);
                    break;
                case 4:
                    // v = 0 gives 1 and v = 255 gives 0, the mirror of case 2.
                    alpha = (255f - v) / 255f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rOut, gOut, bOut, alpha);
                    break;
                case 5:
                    // Equals (128 - v) / 128: v = 0 gives 1, v = 128 gives 0 and brighter pixels
                    // go negative, the mirror of case 1.
                    alpha = (255f - v - 127f) / 128f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rOut, gOut, bOut, alpha);
                    break;
                default:
                    // Modes 0, 3 and any unlisted number use the mapped color at full strength.
                    mWorkingOutputPixels[i] = Color.rgb(rOut, gOut, bOut);
                    break;
            }
        }

    }

    private void generateLookUpTable(){
        mLookUpTable = new int[256];
        int index;
        for (int x = 0; x < 256; x++) {
            if (mHigh){
                // High contrast: x = 0 gives -38, clamped to 0, and x = 128 gives 122; inputs 0 to
                // 31 end at 0 and inputs 235 and up reach 255.
                index = ((int)(x * 1.25)) - 38;
            } else {
                // Low contrast: x = 0 gives 24, 128 gives 126 and 255 gives 228, so the output
                // narrows to 24..228.
                index = (int)(x * .8) + 24;
            }
            // Only the high-contrast branch can leave 0..255, and this clamp brings it back.
            index = Math.max(Math.min(index, 255), 0);
            mLookUpTable[x] = index;
        }
    }
}
