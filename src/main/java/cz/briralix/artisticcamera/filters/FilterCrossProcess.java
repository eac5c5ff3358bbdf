/*
 * Gives an ARGB pixel array a cross-processed look. Each channel is scaled and shifted by an
 * offset tied to the pixel's HSV value. Red then goes through a sine-shaped curve, green is
 * boosted, and blue is compressed and lifted. The result can be blended with the original by
 * brightness. process runs three threads over thirds of the array and spins on volatile flags
 * until all finish, while processFilterInThreads works on one range and needs the constructor that
 * takes FilterParameters.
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

public class FilterCrossProcess implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int mPixelsCount;
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private EnumIntensity3 mIntensity;
    /**
     * Same codes as the switch in crossProcess: 1, 2, 4 and 5 blend by value, and anything else
     * writes the graded color.
     */
    private int mHighlightsShadows;
    /**
     * False for the three-argument constructor; process still runs then, but the per-range hooks
     * only log.
     */
    private boolean mCommonProcess;

    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;


    public FilterCrossProcess(int[] inputPixels, int[] outputPixels, int pixelsCount){
        mPixelsCount = pixelsCount;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;
        mCommonProcess = false;
    }

    public FilterCrossProcess(int[] inputPixels, int[] outputPixels, int pixelsCount, FilterParameters filterParameters){
        mPixelsCount = pixelsCount;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;
        mIntensity = filterParameters.mIntensity3;
        mHighlightsShadows = filterParameters.mHighlightsShadows;
        mCommonProcess = true;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        if (!mCommonProcess){
            mHighlightsShadows = filterParameters.mHighlightsShadows;
            process();
            return;
        }

        process();
    }

    public void process() {
        // start threads
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        Thread thread_1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Integer division splits 10 pixels as 0..3, 3..6 and 6..10, with the remainder in
                // the last range.
                crossProcess(0, mPixelsCount / 3);
                mThreadDone_1 = true;
            }
        });
        thread_1.start();
        Thread thread_2 = new Thread(new Runnable() {
            @Override
            public void run() {
                crossProcess(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;
            }
        });
        thread_2.start();
        Thread thread_3 = new Thread(new Runnable() {
            @Override
            public void run() {
                crossProcess(mPixelsCount / 3 * 2, mPixelsCount);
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
            Log.e("FilterCrossProcess", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int start, int stop) {
        if (!mCommonProcess){
            Log.e("FilterCrossProcess", "Common process not enabled!");
            return;
        }

        crossProcess(start, stop);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if (!mCommonProcess){
            Log.e("FilterCrossProcess", "Common process not enabled!");
        }
    }

    private void crossProcess(int start, int stop) {

        int r, g, b, rOut, gOut, bOut;
        ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();

        float v;

        float alpha;
        for (int i = start; i < stop; i++) {

            int inputColor = mWorkingInputPixels[i];

            r = ColorFilter.getRedComponent(inputColor);
            g = ColorFilter.getGreenComponent(inputColor);
            b = ColorFilter.getBlueComponent(inputColor);


            colorSpaceHSV.setRGB(r, g, b);
            // get value
            v = colorSpaceHSV.getValue();

            // l4 works out to 0.07 * (v - (255 - v) / 1.3), which is about -13.7 at v = 0, crosses
            // zero near v = 110.9 and reaches 17.85 at v = 255, so dark pixels are pulled down and
            // bright ones lifted.
            float l1 = 255f - v;
            float l2 = l1 / 1.3f;
            float l3 = v - l2;

            float l4 = l3 * 0.07f;

            float rIn = r;
            float gIn = g;
            float bIn = b;

            float gain;
            // Every channel is scaled to 93% before the offset is added.
            gain = 93f / 100f;

            float rGain = rIn * gain + l4;
            float gGain = gIn * gain + l4;
            float bGain = l4 + gain * bIn;

            // sine-shaped tone curve on the red channel
            int rCurve;
            // Gains of 225 or more go straight to 255; below that red is multiplied by 1 -
            // sin(1.232 * gain degrees) / k, with k = 3.3 under 147 and 4.8 from 147 up.
            if (rGain < 225f){

                double angle = 1.232f * rGain;
                if (rGain < 147f){
                    rCurve = (int) (rGain * (Math.sin(Math.toRadians(angle)) / -3.3f + 1.0));
                } else {
                    rCurve = (int) (rGain * (Math.sin(Math.toRadians(angle)) / -4.8f + 1.0));
                }

            } else {
                rCurve = 255;
            }

            // Worked for a black pixel: all gains are about -13.7, giving red -23 and green -16,
            // both clamped to 0, and blue -8 + 45 = 37, so black becomes (0, 0, 37).
            rOut = Math.max(Math.min((int)(rCurve * 1.1) - 8, 255), 0);
            gOut = Math.max(Math.min((int)(gGain * 1.21), 255), 0);
            bOut = Math.max(Math.min((int)(bGain * 0.65) + 45, 255), 0);

            switch (mHighlightsShadows) {
                case 1:
                    // v = 255 gives 1, v = 127 gives 0, and darker pixels get a negative weight.
                    alpha = (v - 127f) / 128f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(rIn, gIn, bIn, rOut, gOut, bOut, alpha);
                    break;
                case 2:
                    alpha = v / 255f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(rIn, gIn, bIn, rOut, gOut, bOut, alpha);
                    break;
                case 4:
                    // l1 is 255 - v, so cases 4 and 5 mirror cases 2 and 1, with weight 1 at v =
                    // 0.
                    alpha = l1 / 255f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(rIn, gIn, bIn, rOut, gOut, bOut, alpha);
                    break;
                case 5:
                    alpha = (l1 - 127f) / 128f;
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(rIn, gIn, bIn, rOut, gOut, bOut, alpha);
                    break;
                default:
                    // Modes 0, 3 and unlisted numbers take the graded color at full strength.
                    mWorkingOutputPixels[i] = Color.rgb(rOut, gOut, bOut);
                    break;
            }
        }

    }
}
