/*
 * Inverts pixel colors with ColorFilter.inverseColor, using a mode flag set by mBW, and writes the
 * result into the output buffer. process(FilterParameters) always reads the BW flag from its
 * argument and runs three worker threads. process() and processFilterInThreads use the flag stored
 * at construction and refuse to run unless the parameterized constructor was used. Each entry
 * point writes each index in its range exactly once, reading only the matching input index.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;

public class FilterNegative implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private boolean mBW;

    private int mPixelsCount;
    private boolean commonProcess;

    /**
     * Completion flags, one per worker slice, cleared before launch and set when a slice finishes.
     * volatile makes the waiting loop observe them.
     */
    public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;

    public FilterNegative(int[] inputPixel, int [] outputPixels, int pixelsCount) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        commonProcess = false;
    }

    public FilterNegative(int[] inputPixel, int [] outputPixels, int pixelsCount, FilterParameters filterParameters) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        mBW = filterParameters.mBW;

        commonProcess = true;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        // Overwrites the stored flag with the argument's value even on a parameterized instance,
        // so later ranged calls use this value too.
        mBW = filterParameters.mBW;

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // The slices are 0..count/3, count/3..2*(count/3) and the remainder. For 7 pixels that is
        // 0..2, 2..4 and 4..7.
        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(mPixelsCount / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        }).start();

        // Spins until all three workers report done, so the caller sees a complete output array.
        while (true) {
            if(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)
                break;
        }
    }

    /**
     * Same three-slice run as above, but keeps the BW flag from construction.
     */
    public void process() {
        if(!commonProcess) {
            Log.e("FilterNegative", "Common process not enabled!");
            return;
        }

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                negative(mPixelsCount / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        }).start();

        while (true) {
            if(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)
                break;
        }
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if(!commonProcess) {
            Log.e("FilterNegative", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int startIndex, int stopIndex) {
        if(!commonProcess) {
            Log.e("FilterNegative", "Common process not enabled!");
            return;
        }

        negative(startIndex, stopIndex);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!commonProcess) {
            Log.e("FilterNegative", "Common process not enabled!");
        }
    }

    private void negative(int startPosition, int stopPosition) {
        for (int index = startPosition; index < stopPosition; index++) {
            int original = mWorkingInputPixels[index];

            // The second argument to inverseColor is false in BW mode and true otherwise.
            if(mBW)
                mWorkingOutputPixels[index] = ColorFilter.inverseColor(original, false);
            else
                mWorkingOutputPixels[index] = ColorFilter.inverseColor(original, true);
        }
    }
}
