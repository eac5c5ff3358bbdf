/*
 * Boosts or damps the saturation of every input pixel and writes the result to the output array,
 * optionally blending it with the original according to brightness. Both process methods split the
 * pixel range into three parts, run saturation on three new threads, and spin until each thread
 * has set its volatile done flag, so they return only after every output pixel is written.
 * processFilterInThreads lets an outside driver pass its own ranges instead, but only for
 * instances built with FilterParameters; the pre and post hooks do no work beyond that check.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterSaturation implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

    /**
     * Each is set by its worker thread after its range is finished; volatile makes the write
     * visible to the waiting loop in process.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private int mPixelsCount;
    private int[] mWorkingInputPixels = null;
    private int[] mWorkingOutputPixels = null;

    /**
     * true scales saturation by 1.47, false by 0.55.
     */
    private boolean mHigh;

    /**
     * Selects how the adjusted color is blended with the original in saturation.
     */
    private int mHighlightsShadows;

    /**
     * Set only by the constructor that takes FilterParameters; process() and the thread hooks
     * refuse to run without it.
     */
    private boolean commonProcess;

    public FilterSaturation(int[] workingInputPixels, int[] workingOutputPixels,  int pixels_count) {
        mPixelsCount = pixels_count;
        this.mWorkingInputPixels = workingInputPixels;
        this.mWorkingOutputPixels = workingOutputPixels;
        commonProcess = false;
    }

    public FilterSaturation(int[] workingInputPixels, int[] workingOutputPixels,  int pixels_count, FilterParameters fp) {
        mPixelsCount = pixels_count;
        this.mWorkingInputPixels = workingInputPixels;
        this.mWorkingOutputPixels = workingOutputPixels;
        mHigh = fp.mSaturationHigh;
        mHighlightsShadows = fp.mHighlightsShadows;
        commonProcess = true;
    }

    /**
     * Overwrites the stored mode and blend setting from the argument on every call, whichever
     * constructor was used.
     */
    @Override
    public void process(FilterParameters filterParameters) {

        mHigh = filterParameters.mSaturationHigh;
        mHighlightsShadows = filterParameters.mHighlightsShadows;

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Ranges come from integer division, with the last taking the remainder: for 10 pixels
        // they are [0, 3), [3, 6) and [6, 10). The ranges never overlap, so the threads write
        // distinct output entries.
        Thread th_1 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation(0, (mPixelsCount / 3));
                mThreadDone_1 = true;
            }
        });

        th_1.start();

        Thread th_2 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation((mPixelsCount / 3), (mPixelsCount / 3) * 2);
                mThreadDone_2 = true;
            }
        });

        th_2.start();

        Thread th_3 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation((mPixelsCount / 3) * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        });

        th_3.start();

        // Busy-waits on the three flags rather than joining the threads.
        while(!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {}
    }

    /**
     * Same three-thread split as process(FilterParameters), but with the settings stored at
     * construction.
     */
    public void process(){

        if(!commonProcess) {
            Log.e("FilterSaturation", "Common process not enabled!");
            return;
        }

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        Thread th_1 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation(0, (mPixelsCount / 3));
                mThreadDone_1 = true;
            }
        });

        th_1.start();

        Thread th_2 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation((mPixelsCount / 3), (mPixelsCount / 3) * 2);
                mThreadDone_2 = true;
            }
        });

        th_2.start();

        Thread th_3 = new Thread(new Runnable() {
            @Override
            public void run() {
                saturation((mPixelsCount / 3) * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        });

        th_3.start();

        while(!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {}
    }

    @Override
    public void processFilterInThreadsPreProcess() {

        if(!commonProcess) {
            Log.e("FilterSaturation", "Common process not enabled!");
            return;
        }

    }

    /**
     * Entry point for an external thread driver; handles only the range [start, end).
     */
    @Override
    public void processFilterInThreads(int start, int end) {
        if(!commonProcess) {
            Log.e("FilterSaturation", "Common process not enabled!");
            return;
        }

        saturation(start, end);
    }

    @Override
    public void processFilterInThreadsPostProcess() {

        if(!commonProcess) {
            Log.e("FilterSaturation", "Common process not enabled!");
            return;
        }
    }

    /**
     * Processes pixels in [start, end) with its own ColorSpaceHSV, since the converter holds the
     * current pixel between setRGB and the getters.
     */
    private void saturation(int start, int end) {

        int r,g,b;

        float value;

        ColorSpaceHSV csHSV = new ColorSpaceHSV();

        int color;

        int red, green, blue;

        for(int i = start; i < end; i++) {
            color = mWorkingInputPixels[i];

            r = ColorFilter.getRedComponent(color);
            g = ColorFilter.getGreenComponent(color);
            b = ColorFilter.getBlueComponent(color);

            csHSV.setRGB(r,g,b);

            // Brightness is read before the saturation change and drives the blend weight below.
            value = csHSV.getValue();

            if(mHigh) {
                csHSV.multiplySaturationRGB(1.47f);
            } else {
                csHSV.multiplySaturationRGB(0.55f);
            }

            csHSV.convertToRGB();

            red = csHSV.getRed();
            green = csHSV.getGreen();
            blue = csHSV.getBlue();

            // Blend weights from value: 1 uses (value - 127) / 128, e.g. 1.0 at 255 and 0 at 127;
            // 2 uses value / 255; 4 uses (255 - value) / 255; 5 uses (128 - value) / 128, e.g. 1.0
            // at 0 and 0 at 128. Any other setting writes the adjusted color unblended.
            switch(mHighlightsShadows) {
                case 1:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r,g,b,red,green,blue,((value - 127.0f) / 128.0f));
                    break;
                case 2:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r,g,b,red,green,blue,((value) / 255.0f));
                    break;
                case 4:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r,g,b,red,green,blue,((255.0f - value) / 255.0f));
                    break;
                case 5:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r,g,b,red,green,blue,((255.0f - value - 127f) / 128.0f));
                    break;
                default:
                    mWorkingOutputPixels[i] = Color.rgb(red,green,blue);
                    break;
            }

        }
    }
}
