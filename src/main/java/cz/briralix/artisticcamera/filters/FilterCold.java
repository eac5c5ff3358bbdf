/*
 * Applies a warm or cold tint to a flat ARGB pixel array and writes each result to the same index
 * of a second array. Each pixel's channels are remixed by fixed weights, raised by a constant
 * offset and blended back with the original channel. The result can then be blended with the
 * untinted pixel, weighted by its HSV value. process splits the pixels into three ranges, runs
 * each on its own thread and spins on volatile flags until all are done. The thread-interface
 * methods do the same work on caller-chosen ranges, but only when the settings were fixed at
 * construction.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterCold implements FilterProcessInterface , FilterThreadProcessSimpleInterface {

    private int mWorkingInputPixels[];
    private int mWorkingOutputPixels[];

    private int mPixelsCount;

    /**
     * Set false by processThread before its workers start and true by each worker when its range
     * is done; volatile so the spinning caller sees those writes.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private boolean mWarm;
    private int mHighlightsShadows;

    /**
     * True only with the constructor taking FilterParameters. It selects where process reads its
     * settings, and without it the thread-interface methods only log an error.
     */
    private boolean mCommonProcess;

    public FilterCold(int[] workingInputPixels, int[] workingOutputPixels,
                      int pixelsCount) {

        mPixelsCount = pixelsCount;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;

        mCommonProcess = false;
    }

    public FilterCold(final int workingInputPixels[], final int workingOutputPixels[], int pixelsCount, FilterParameters parameters) {

        mPixelsCount = pixelsCount;
        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;

        mWarm = parameters.mWarm;
        mHighlightsShadows = parameters.mHighlightsShadows;

        mCommonProcess = true;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        if (!mCommonProcess)
            processThread(filterParameters.mWarm, filterParameters.mHighlightsShadows);
        else
            processThread(mWarm, mHighlightsShadows);
    }

    /**
     * Ranges use integer division, so the last thread takes the remainder: for 10 pixels they are
     * 0–3, 3–6 and 6–10. The ranges don't overlap, so no two threads write the same output index.
     */
    public void processThread(final boolean warm, final int highlightsShadows) {
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        new Thread(new Runnable() {
            public void run() {
                temperature(warm,highlightsShadows, 0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                temperature(warm,highlightsShadows, mPixelsCount / 3, (mPixelsCount / 3) * 2);
                mThreadDone_2 = true;
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                temperature(warm,highlightsShadows, (mPixelsCount / 3) * 2, mPixelsCount);
                mThreadDone_3 = true;
            }
        }).start();

        // Wait for all threads
        while (mThreadDone_1 == false || mThreadDone_2 == false || mThreadDone_3 == false) {
        }
    }

    @Override
    public void processFilterInThreadsPreProcess()
    {
        if (!mCommonProcess)
            Log.e("FilterCold", "Common process not enabled!");
    }

    @Override
    public void processFilterInThreads(int startY, int endY)
    {
        if (!mCommonProcess)
            Log.e("FilterCold", "Common process not enabled!");
        else
            temperature(mWarm, mHighlightsShadows, startY, endY);
    }

    @Override
    public void processFilterInThreadsPostProcess()
    {
        if (!mCommonProcess)
            Log.e("FilterCold", "Common process not enabled!");
    }
    
    /**
     * Reads only mWorkingInputPixels and writes only mWorkingOutputPixels, so concurrent calls on
     * separate ranges never see each other's results; endPixel is exclusive.
     */
    private void temperature(boolean warm, int highlightsShadows, int startPixel, int endPixel) {
        ColorSpaceHSV colorspacehsv = new ColorSpaceHSV();

        int fr, fg, fb;
        for (int c = startPixel; c < endPixel; c++) {
            int tempColor = mWorkingInputPixels[c];
            float defaultRedComp = ColorFilter.getRedComponent(tempColor);
            float defaultGreenComp = ColorFilter.getGreenComponent(tempColor);
            float defaultBlueComp = ColorFilter.getBlueComponent(tempColor);
            // The tinted channel is truncated to an integer before it is blended with the original channel
            if (warm) {
                // Black (0,0,0) gives red int(38.25) = 38, times 0.51 = 19, green 13 and blue 9, a
                // warm lift of the shadows; white gives red 375 before the clamp.
                fr = (int) (((int) (((0.4 * defaultBlueComp + 0.55 * defaultGreenComp + 1.15 * defaultRedComp) * 0.95) + 38.25)) * 0.51 + defaultRedComp * 0.38);
                fg = (int) (((int) (((0.25 * defaultBlueComp + 0.3 * defaultGreenComp + 0.65 * defaultRedComp) * 0.85) + 27)) * 0.51 + defaultGreenComp * 0.38);
                fb = (int) (((int) (((0.15 * defaultBlueComp + 0.15 * defaultGreenComp + 0.4 * defaultRedComp) * 0.85) + 18)) * 0.51 + defaultBlueComp * 0.38);
            } else {
                // Black gives red 49 * 0.57 = 27, green 26 and blue 23, a cool lift of the
                // shadows.
                fr = (int) (((int) (((0.25 * defaultRedComp + 0.25 * defaultGreenComp + 0.79 * defaultBlueComp) * 0.75) + 49.6)) * 0.57 + defaultRedComp * 0.42);
                fg = (int) (((int) (((0.35 * defaultRedComp + 0.35 * defaultGreenComp + 0.88 * defaultBlueComp) * 0.76) + 46.4)) * 0.57 + defaultGreenComp * 0.42);
                fb = (int) (((int) (((0.45 * defaultRedComp + 0.55 * defaultGreenComp + 1.05 * defaultBlueComp) * 0.78) + 41.85)) * 0.57 + defaultBlueComp * 0.42);
            }
            // Only the upper bound is clamped; with non-negative channels every term is
            // non-negative, so no result falls below zero.
            fr = Math.min(fr, 255);
            fg = Math.min(fg, 255);
            fb = Math.min(fb, 255);

            colorspacehsv.setRGB((int)defaultRedComp, (int)defaultGreenComp, (int) defaultBlueComp);
            float value = colorspacehsv.getValue();

            // Modes 1 and 5 weight by (value-127)/128 and (128-value)/128, negative on the far
            // side of 127; value 191 gives 0.5 and -0.5. Modes 2 and 4 use value/255 and its
            // complement. Any other mode writes the tinted pixel unblended.
            switch (highlightsShadows) {
                default:
                    mWorkingOutputPixels[c] = Color.rgb(fr, fg, fb);
                    break;
                case 1:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, fr, fg, fb, (value - 127.0f) / (255 - 127.0f));
                    break;
                case 2:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, fr, fg, fb, (value) / (255.0f));
                    break;
                case 4:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, fr, fg, fb, (255.0f - value) / (255.0f));
                    break;
                case 5:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, fr, fg, fb, (255.0f - value - 127.0f) / (255 - 127.0f));
                    break;
            }
        }
    }


}
