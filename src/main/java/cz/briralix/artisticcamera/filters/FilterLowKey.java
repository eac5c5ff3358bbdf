/*
 * Darkens an image by remapping brightness through a 256-entry curve that pushes low and middle
 * values to black while keeping 255 at 255. Two tables are built from the same curve for the
 * chosen EnumIntensity3 level. The gray table is used in BW mode after a histogram-based stretch,
 * and the per-channel table is used in color mode. Work runs either in three internal threads via
 * process, or in caller-supplied index ranges via processFilterInThreads. The second path needs
 * the constructor that takes FilterParameters.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;

public class FilterLowKey implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private EnumIntensity3 mIntensity;
    private boolean mBW;

    private int mPixelsCount;
    private boolean mCommonProcess;

    /**
     * Both tables are indexed 0..255. mLookUpTable holds opaque gray colors for BW output, and
     * mLookUpTableRGB holds the plain channel value for color output.
     */
    private int[] mLookUpTable;
    private int[] mLookUpTableRGB;

    /**
     * Set to false before the three workers start and to true by each worker when its slice is
     * done. They are volatile so the waiting loop in process sees the workers' writes.
     */
    public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;

    public FilterLowKey(int[] inputPixel, int [] outputPixels, int pixelsCount) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        mCommonProcess = false;
    }

    /**
     * Snapshots the intensity and BW flag and builds the tables now, so processFilterInThreads can
     * run at once without a prior process call.
     */
    public FilterLowKey(int[] inputPixel, int [] outputPixels, int pixelsCount, FilterParameters filterParameters) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        mIntensity = filterParameters.mIntensity3;
        mBW = filterParameters.mBW;

        mCommonProcess = true;

        generateLookUpTable();
    }

    @Override
    public void process(FilterParameters filterParameters) {
        // An instance built without parameters takes its settings from the argument on each call.
        // A parameterized instance ignores the argument and reuses the settings from construction.
        if(!mCommonProcess)
            process(filterParameters.mIntensity3, filterParameters.mBW);
        else
            process(this.mIntensity, this.mBW);
    }

    // Individual process - using threads
    public void process(EnumIntensity3 newIntensity, boolean newBW) {
        mIntensity = newIntensity;
        mBW = newBW;
        // The tables depend on mIntensity, so they are rebuilt before any worker reads them.
        generateLookUpTable();

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Splits the pixels into three contiguous slices, and the last one takes the remainder.
        // For 10 pixels the slices are 0..3, 3..6 and 6..10. The bounds are written as count/3 and
        // count/3*2, so neighbouring slices meet exactly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                generateLowKey(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                generateLowKey(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                generateLowKey(mPixelsCount / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        }).start();

        // Spins until all three flags are true, so the output array is complete when process
        // returns.
        while (true) {
            if(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)
                break;
        }
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if(!mCommonProcess) {
            Log.e("FilterLowKey", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int startIndex, int stopIndex) {
        if(!mCommonProcess) {
            Log.e("FilterLowKey", "Common process not enabled!");
            return;
        }

        generateLowKey(startIndex, stopIndex);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!mCommonProcess) {
            Log.e("FilterLowKey", "Common process not enabled!");
        }
    }

    private void generateLowKey(int startIndex, int stopIndex) {
        // The histogram is built from the whole input, not just this slice, so every slice uses
        // the same scale.
        if (!Image.getInstance().getHistogram().isValidRGB())
            Image.getInstance().getHistogram().createRGB(mWorkingInputPixels, mPixelsCount);
        // Stretches gray intensity so the brightest gray in the image reaches 255. For example, a
        // maximum of 200 gives a scale of 1.275.
        double scale = 255.0f / Image.getInstance().getHistogram().getMaxBWIntensity();

        for (int index = startIndex; index < stopIndex; index++) {
            int currentPixel = mWorkingInputPixels[index];

            if (mBW) {
                // Weighted gray (0.22 R, 0.69 G, 0.09 B) times the scale, clamped to 0..255 so it
                // is a valid table index.
                int intensity = Math.min(Math.max((int) (ColorFilter.convertToGrayIntensity(currentPixel,
                        0.22f, 0.69f, 0.09f) * scale), 0), 255);

                mWorkingOutputPixels[index] = mLookUpTable[intensity];
            } else {
                // Each channel is taken from its byte of the packed ARGB int and passed through
                // the same curve. The clamps keep each index inside the 256-entry table. Color.rgb
                // writes an opaque result.
                int r = (currentPixel & 0x00FF0000) >> 16;
                int r_map = Math.min(Math.max(r, 0), 255);
                int g = (currentPixel & 0x0000FF00) >> 8;
                int g_map = Math.min(Math.max(g, 0), 255);
                int b = currentPixel & 0x000000FF;
                int b_map = Math.min(Math.max(b, 0), 255);

                mWorkingOutputPixels[index] = Color.rgb(
                        mLookUpTableRGB[r_map],
                        mLookUpTableRGB[g_map],
                        mLookUpTableRGB[b_map]);
            }
        }
    }

    private void generateLookUpTable() {
        mLookUpTable = new int[256];
        mLookUpTableRGB = new int[256];
        for (int index = 0; index < 256; index++) {
            int val;
            switch (mIntensity) {
                case LOW:
                    // The curve is index minus a share of its distance from 255, clamped to
                    // 0..255. In LOW, index 200 gives 200 - 55/1.45 = 162, and index 100 gives
                    // about -6.9, which becomes 0.
                    val = Math.max(Math.min((int) (index - (255.0f - index) / 1.45f), 255), 0);
                    mLookUpTable[index] = Color.rgb(val, val, val);
                    mLookUpTableRGB[index] = val;
                    break;
                case HIGH:
                    // HIGH multiplies the distance instead of dividing it, so it darkens most:
                    // index 200 gives 200 - 63.25 = 136. The default case uses /1.15, so index 200
                    // gives 152.
                    val = Math.max(Math.min((int) (index - (255.0f - index) * 1.15f), 255), 0);
                    mLookUpTableRGB[index] = val;
                    mLookUpTable[index] = Color.rgb(val, val, val);
                    break;
                default:
                    val = Math.max(Math.min((int) (index - (255.0f - index) / 1.15f), 255), 0);
                    mLookUpTable[index] = Color.rgb(val, val, val);
                    mLookUpTableRGB[index] = val;
                    break;
            }
        }
    }
}
