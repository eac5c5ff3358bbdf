/*
 * Tints an image toward a single hue by converting each pixel to HSV, narrowing its hue around
 * mHue and boosting saturation by an amount set by the intensity level. It then converts back to
 * RGB and optionally blends with the original according to brightness. The highlights/shadows mode
 * selects whether the tint favors bright or dark areas. As with the other filters, work runs in
 * three internal threads via process, or in caller-supplied ranges via processFilterInThreads. The
 * second path needs the parameterized constructor.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterMonochrome implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    private int mHue;
    private EnumIntensity3 mIntensity;
    private int mHighlightsShadows;

    private int mPixelsCount;
    private boolean mCommonProcess;

    /**
     * Reset before the three workers start and set by each worker when finished. They are volatile
     * so the waiting loop sees the updates.
     */
    public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;

    public FilterMonochrome(int[] inputPixel, int [] outputPixels, int pixelsCount) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        mCommonProcess = false;
    }

    /**
     * Stores the hue, intensity and highlights/shadows mode so ranged processing can run without
     * calling process first.
     */
    public FilterMonochrome(int[] inputPixel, int [] outputPixels, int pixelsCount, FilterParameters filterParameters) {
        mPixelsCount = pixelsCount;

        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixels;

        mHue = filterParameters.mMonochromeHue;
        mIntensity = filterParameters.mIntensity3;
        mHighlightsShadows = filterParameters.mHighlightsShadows;

        mCommonProcess = true;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        // Unparameterized instances read settings from the argument on each call, while
        // parameterized ones reuse what the constructor stored.
        if(!mCommonProcess)
            process(filterParameters.mMonochromeHue, filterParameters.mIntensity3, filterParameters.mHighlightsShadows);
        else
            process(this.mHue, this.mIntensity, this.mHighlightsShadows);
    }

    // Individual process - using threads
    public void process(int hue, EnumIntensity3 intensity, int highlightShadow) {

        mHue = hue;
        mIntensity = intensity;

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Three contiguous slices cover 0..count/3, count/3..2*(count/3) and the rest, each in its
        // own thread. highlightShadow is passed through directly rather than read from a field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                monochrome(0, mPixelsCount / 3, highlightShadow);
                mThreadDone_1 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                monochrome(mPixelsCount / 3, mPixelsCount / 3 * 2, highlightShadow);
                mThreadDone_2 = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                monochrome(mPixelsCount / 3 * 2, mPixelsCount, highlightShadow);
                mThreadDone_3 = true;
            }
        }).start();

        // Busy-waits on the three volatile flags, so the output is fully written on return.
        while (true) {
            if(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)
                break;
        }
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if(!mCommonProcess) {
            Log.e("FilterMonochrome", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int startIndex, int stopIndex) {
        if(!mCommonProcess) {
            Log.e("FilterMonochrome", "Common process not enabled!");
            return;
        }

        monochrome(startIndex, stopIndex, mHighlightsShadows);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!mCommonProcess) {
            Log.e("FilterMonochrome", "Common process not enabled!");
        }
    }

    private void monochrome(int startPosition, int stopPosition, int highlightsShadows) {
        // Created per call, so each thread works on its own HSV scratch object.
        ColorSpaceHSV originalPixel = new ColorSpaceHSV();

        for (int index = startPosition; index < stopPosition; index++) {
            int currentPixel = mWorkingInputPixels[index];

            int r_orig = ColorFilter.getRedComponent(currentPixel);
            int g_orig = ColorFilter.getGreenComponent(currentPixel);
            int b_orig = ColorFilter.getBlueComponent(currentPixel);

            originalPixel.setRGB(r_orig, g_orig, b_orig);

            // Passes a window of one unit on each side of the selected hue.
            originalPixel.reduceHueRGB(mHue - 1, mHue + 1);

            // Saturation is raised by an offset and then scaled: LOW gives +0.2 and ×1.03, HIGH
            // gives +0.5 and ×1.12, and the default gives +0.35 and ×1.07.
            switch (mIntensity) {
                case LOW:
                    originalPixel.addSaturationRGB(0.2f);
                    originalPixel.multiplySaturationRGB(1.03f);
                    break;
                case HIGH:
                    originalPixel.addSaturationRGB(0.5f);
                    originalPixel.multiplySaturationRGB(1.12f);
                    break;
                default:
                    originalPixel.addSaturationRGB(0.35f);
                    originalPixel.multiplySaturationRGB(1.07f);
                    break;
            }
            originalPixel.convertToRGB();
            float val = originalPixel.getValue();

            int outR = originalPixel.getRed();
            int outG = originalPixel.getGreen();
            int outB = originalPixel.getBlue();

            // Modes 1, 2, 4 and 5 blend the original and tinted colors with a weight from the
            // value val, treated here as 0..255. Mode 2 uses val/255 and mode 4 mirrors it: val
            // 255 gives 1 and 0 respectively. Mode 1 uses (val-127)/128, so val 255 gives 1, val
            // 127 gives 0 and darker pixels go negative. Mode 5 is its mirror, (128-val)/128. Mode
            // 3 and any other value write the tinted color with no blending.
            switch (highlightsShadows) {
                case 1:
                    mWorkingOutputPixels[index] = ColorFilter.mix2Colors(
                            r_orig, g_orig, b_orig,
                            outR, outG, outB,
                            (val - 127.0f) / 128.0f);
                    break;
                case 2:
                    mWorkingOutputPixels[index] = ColorFilter.mix2Colors(
                            r_orig, g_orig, b_orig,
                            outR, outG, outB,
                            val / 255.0f);
                    break;
                case 4:
                    mWorkingOutputPixels[index] = ColorFilter.mix2Colors(
                            r_orig, g_orig, b_orig,
                            outR, outG, outB,
                            (255.0f - val) / 255.0f);
                    break;
                case 5:
                    mWorkingOutputPixels[index] = ColorFilter.mix2Colors(
                            r_orig, g_orig, b_orig,
                            outR, outG, outB,
                            (255.0f - val - 127.0f) / 128.0f);
                    break;
                case 3:
                default:
                    mWorkingOutputPixels[index] = Color.rgb(outR, outG, outB);
                    break;
            }
        }
    }
}
