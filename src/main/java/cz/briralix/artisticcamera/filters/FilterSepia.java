/*
 * Tints an ARGB pixel array with sepia, reading mWorkingInputPixels and writing the same indices
 * of mWorkingOutputPixels. Construction samples the input once to get a colour coefficient that
 * shifts each intensity's blend slightly toward the original colour. The three-argument
 * constructor selects standalone mode, where process splits the array across three threads and
 * waits for them. The FilterParameters constructor selects common mode, where an outside caller
 * runs the pre-process, range and post-process hooks with the stored intensity and
 * highlights/shadows mode. Both paths end in sepia.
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

import java.util.Random;

public class FilterSepia implements FilterProcessInterface, FilterThreadProcessSimpleInterface
{
    /**
     * Pixels processed; a range covers indices 0 to mPixelsCount-1 of both arrays.
     */
    private int mPixelsCount;
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private EnumIntensity3 mIntensity = EnumIntensity3.HIGH;

    /**
     * m3 is the coefficient used by LOW, m2 three quarters of it for MEDIUM, m1 half of it for
     * HIGH, all between 0 and 0.03.
     */
    private float mRedGreenCoefficient_m1 = 0.0f;
    private float mRedGreenCoefficient_m2 = 0.0f;
    private float mRedGreenCoefficient_m3 = 0.0f;

    /**
     * False for the three-argument constructor and true for the FilterParameters one; the three
     * thread hooks only filter when true.
     */
    private boolean mCommonProcess;

    /**
     * Filled only by generateLookUpTable and read only by sepiaTEST; null until that has run.
     */
    private int[] mLookUpTable;
    private int[] mLookUpTableR;
    private int[] mLookUpTableG;
    private int[] mLookUpTableB;

    /**
     * Each worker sets its flag when done; volatile makes the write visible to the spinning caller
     * and also publishes that worker's output writes.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;



    /**
     * The input must hold at least three pixels, or the coefficient's long division by
     * mPixelsCount / 3 throws ArithmeticException.
     */
    public FilterSepia(int[] aWorkingInputPixels, int[] aWorkingOutputPixels, int aWorkingInputPixelsLength)
    {
        mPixelsCount = aWorkingInputPixelsLength;
        mWorkingInputPixels = aWorkingInputPixels;
        mWorkingOutputPixels = aWorkingOutputPixels;

        // Must follow the assignments above, since the sampling reads mPixelsCount and
        // mWorkingInputPixels.
        mRedGreenCoefficient_m3 = checkRedGreenCoefficient();

        mRedGreenCoefficient_m2 = mRedGreenCoefficient_m3 / 4f * 3f;
        mRedGreenCoefficient_m1 = mRedGreenCoefficient_m3 / 4f * 2f;
        mCommonProcess = false;
    }

    public FilterSepia(int[] aInputPixels, int[] aOutputPixels, int aWorkingInputPixelsLength, FilterParameters aParams)
    {
        mPixelsCount = aWorkingInputPixelsLength;
        mWorkingInputPixels = aInputPixels;
        mWorkingOutputPixels = aOutputPixels;

        mRedGreenCoefficient_m3 = checkRedGreenCoefficient();

        mRedGreenCoefficient_m2 = mRedGreenCoefficient_m3 / 4f * 3f;
        mRedGreenCoefficient_m1 = mRedGreenCoefficient_m3 / 4f * 2f;
        // aParams must be non-null; its intensity and mode are fixed here and reused by every
        // processFilterInThreads call.
        mIntensity = aParams.mIntensity3;
        mHighlightsShadows = aParams.mHighlightsShadows;
        mCommonProcess = true;
    }

    @Override
    public void process(FilterParameters aFilterParameters)
    {
        // Standalone mode takes the mode from each call's parameters, while common mode ignores
        // the argument and uses the value saved at construction.
        if(mCommonProcess == false)
        {
            process(aFilterParameters.mHighlightsShadows);
        }
        else
        {
            process(mHighlightsShadows);
        }
    }

    /**
     * Written only by the FilterParameters constructor.
     */
    private int mHighlightsShadows;

    /**
     * Blocks the calling thread until all three workers finish; every worker uses HIGH intensity
     * whatever mIntensity holds.
     */
    public void process(final int highlightsShadows)
    {
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // For 10 pixels the ranges are 0 to 3, 3 to 6 and 6 to 10, so the last worker takes the
        // remainder of the integer division.
        new Thread(new Runnable() {
            public void run() {
                sepia(0, mPixelsCount / 3, EnumIntensity3.HIGH, highlightsShadows);
                mThreadDone_1 = true;
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                sepia(mPixelsCount / 3, mPixelsCount / 3 * 2, EnumIntensity3.HIGH, highlightsShadows);
                mThreadDone_2 = true;
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                sepia((mPixelsCount / 3) * 2, mPixelsCount, EnumIntensity3.HIGH, highlightsShadows);
                mThreadDone_3 = true;
            }
        }).start();
        // Busy-wait until all three worker threads are done
        while ((mThreadDone_1 == false) || (mThreadDone_2 == false) || (mThreadDone_3 == false))
        {

        }
    }

    @Override
    public void processFilterInThreadsPreProcess()
    {
        if(mCommonProcess == false)
        {
            Log.e("FilterSepia", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int aFrom, int aTo)
    {
        if(mCommonProcess == false)
        {
            Log.e("FilterSepia", "Common process not enabled!");
        }
        else
        {
            sepia(aFrom, aTo, mIntensity, mHighlightsShadows);
        }
    }

    @Override
    public void processFilterInThreadsPostProcess()
    {
        if(mCommonProcess == false)
        {
            Log.e("FilterSepia", "Common process not enabled!");
        }
    }

    /**
     * Each pixel goes through a weighted channel mix for the chosen intensity, then a blend back
     * toward the input channel. The result is optionally mixed with the original by the pixel's
     * HSV value.
     */
    private void sepia(int aPixelStart, int aPixelEnd, EnumIntensity3 aIntensity, int highlightsShadows)
    {
        ColorSpaceHSV lColor = new ColorSpaceHSV();
        for(int i = aPixelStart; i < aPixelEnd; i++)
        {
            int lCurrentPixel = mWorkingInputPixels[i];

            float lRi = ColorFilter.getRedComponent(lCurrentPixel);
            float lGi = ColorFilter.getGreenComponent(lCurrentPixel);
            float lBi = ColorFilter.getBlueComponent(lCurrentPixel);

            int lRed;
            int lGreen;
            int lBlue;

            // For grey (100,100,100) and m1 = 0.006628, HIGH gives mixed red 135, then
            // 135*0.873372 + 100*0.076628, which truncates to 125.
            switch (aIntensity) {
                case LOW:
                    lRed = (int)(lRi*0.433 + lGi*0.749 + lBi*0.169);
                    lGreen = (int)(lRi*0.329 + lGi*0.726 + lBi*0.148);
                    lBlue = (int)(lRi*0.252 + lGi*0.514 + lBi*0.171);

                    // The two weights sum to 0.99 here, 0.97 for MEDIUM and 0.95 for HIGH, and
                    // adding the coefficient moves weight from the mixed value to the input
                    // channel.
                    lRed = Math.min((int)(lRed*(0.78-mRedGreenCoefficient_m3) + lRi*( 0.21+mRedGreenCoefficient_m3 )), 255);
                    lGreen = Math.min((int)(lGreen*(0.78-mRedGreenCoefficient_m3) + lGi*( 0.21+mRedGreenCoefficient_m3 )), 255);
                    lBlue = Math.min((int)(lBlue*(0.79-mRedGreenCoefficient_m3) + lBi*( 0.2+mRedGreenCoefficient_m3 )), 255);
                    break;

                case MEDIUM:
                default:
                    lRed = (int)(lRi*0.413 + lGi*0.759 + lBi*0.179);
                    lGreen = (int)(lRi*0.339 + lGi*0.706 + lBi*0.158);
                    lBlue = (int)(lRi*0.262 + lGi*0.524 + lBi*0.151);

                    lRed = Math.min((int)(lRed*(0.83-mRedGreenCoefficient_m2) + lRi*( 0.14+mRedGreenCoefficient_m2 )), 255);
                    lGreen = Math.min((int)(lGreen*(0.83-mRedGreenCoefficient_m2) + lGi*( 0.14+mRedGreenCoefficient_m2 )), 255);
                    lBlue = Math.min((int)(lBlue*(0.84-mRedGreenCoefficient_m2) + lBi*( 0.13+mRedGreenCoefficient_m2 )), 255);
                    break;
                case HIGH:
                    lRed = (int)(lRi*0.393 + lGi*0.769 + lBi*0.189);
                    lGreen = (int)(lRi*0.349 + lGi*0.686 + lBi*0.168);
                    lBlue = (int)(lRi*0.272 + lGi*0.534 + lBi*0.131);

                    lRed = Math.min((int)(lRed*(0.88-mRedGreenCoefficient_m1) + lRi*( 0.07+mRedGreenCoefficient_m1 )), 255);
                    lGreen = Math.min((int)(lGreen*(0.88-mRedGreenCoefficient_m1) + lGi*( 0.07+mRedGreenCoefficient_m1 )), 255);
                    lBlue = Math.min((int)(lBlue*(0.89-mRedGreenCoefficient_m1) + lBi*( 0.06+mRedGreenCoefficient_m1 )), 255);
                    break;
            }

            // Clamp to 255
            lRed = Math.min(lRed, 255);
            lGreen = Math.min(lGreen, 255);
            lBlue = Math.min(lBlue, 255);

            // The value comes from the input pixel rather than the sepia result, so the blend
            // weight depends on the original brightness.
            lColor.setRGB((int)lRi, (int)lGi, (int)lBi);
            int lValue = lColor.getValue();
            // Blend the sepia tone with the original color, weighted by the pixel's brightness
            switch (highlightsShadows)
            {
                // With value 191, mode 1 gives weight 0.5; for values below 127 it gives a
                // negative weight.
                case 1:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(lRi, lGi, lBi, lRed, lGreen, lBlue, (lValue-127f)/128.0f);
                    break;
                case 2:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(lRi, lGi, lBi, lRed, lGreen, lBlue, (float)lValue/255.0f);
                    break;
                // Mode 5 simplifies to (128 - value) / 128, which is 1.0 at value 0 and negative
                // above 128.
                case 4:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(lRi, lGi, lBi, lRed, lGreen, lBlue, (255f-lValue)/255f);
                    break;
                case 5:
                    mWorkingOutputPixels[i] = ColorFilter.mix2Colors(lRi, lGi, lBi, lRed, lGreen, lBlue, (255f-lValue-127f)/128f);
                    break;
                // Any mode other than 1, 2, 4 or 5 writes the pure sepia colour.
                default:
                    mWorkingOutputPixels[i] = Color.rgb(lRed, lGreen, lBlue);
                    break;
            }
        }
    }

    /**
     * Averages red, green and blue over every third pixel and divides (red + green) / 1.5 by blue,
     * each plus one. The ratio is clamped to 0..3 and scaled by 1/100.
     */
    private float checkRedGreenCoefficient()
    {
        long lRed = 0;
        long lGreen = 0;
        long lBlue = 0;

        // Sample every third pixel
        int lDivideRatio = 3;
        for(int i = 0; i < mPixelsCount; i=i+lDivideRatio)
        {
            int lColor = mWorkingInputPixels[i];
            lRed = lRed + ((lColor& 0xFF0000) >> 16);
            lGreen = lGreen + ((lColor & 0xFF00) >> 8);
            lBlue = lBlue + (lColor & 0xFF);
        }

        // Divides by the floor of mPixelsCount / 3, though the loop samples the ceiling, so the
        // averages can run slightly high.
        lRed = lRed / (mPixelsCount / lDivideRatio);
        lGreen = lGreen / (mPixelsCount / lDivideRatio);
        lBlue = lBlue / (mPixelsCount / lDivideRatio);

        // Ratio of average red and green to average blue, clamped to 0..3 and scaled down
        double lFactor = (double)(lRed + lGreen) / 1.5;
        // Averages of 128 each give 171 / 129 = 1.3256, returned as 0.013256.
        float lBlueCoFactor = (float)((int)lFactor + 1) / (float)((int)lBlue + 1);
        lBlueCoFactor = Math.max(lBlueCoFactor, 0.0f);
        lBlueCoFactor = Math.min(lBlueCoFactor, 3.0f);
        lBlueCoFactor = lBlueCoFactor / 100f;
        return lBlueCoFactor;
    }

    /**
     * Relies on generateLookUpTable having run. The HSV remap written first is replaced by the
     * per-channel table result, which is what remains in the output.
     */
    private void sepiaTEST(int aPixelStart, int aPixelEnd, EnumIntensity3 aIntensity)
    {
        ColorSpaceHSV lColor = new ColorSpaceHSV();
        for(int i = aPixelStart; i < aPixelEnd; i++)
        {
            int lCurrentPixel = mWorkingInputPixels[i];
            lColor.setRGB(lCurrentPixel);

            lColor.setValue(mLookUpTable[lColor.getValue()]);
            mWorkingOutputPixels[i] = lColor.getRGBfromHSV();

            int lRed = mLookUpTableR[((lCurrentPixel & 0xFF0000) >> 16)];
            int lGreen = mLookUpTableG[((lCurrentPixel & 0xFF00) >> 8)];
            int lBlue = mLookUpTableB[(lCurrentPixel & 0xFF)];
            mWorkingOutputPixels[i] = Color.rgb(lRed, lGreen, lBlue);
        }
    }

    /**
     * Each table maps a 0..255 channel or value to a clamped 0..255 output.
     */
    private void generateLookUpTable()
    {
        mLookUpTable = new int[256];
        mLookUpTableR = new int[256];
        mLookUpTableG = new int[256];
        mLookUpTableB = new int[256];

        Random lRand = new Random();
        // Lookup tables: the input value is the index, the stored value is the new color

        // Brightness (value)
        for(int i = 0; i < 256; i++)
        {
            // Indices 0 to 113 map to 0, 128 maps to 26 and 255 stays 255.
            mLookUpTable[i] = Math.max(Math.min((int) (i - (255.0f - i) / 1.25f), 255),  0);
        }

        // Per color
        for(int i = 0; i < 256; i++)
        {
            // Index 0 computes -181 and clamps to 0; index 255 computes 295 and clamps to 255.
            mLookUpTableR[i] = Math.max(Math.min((int) (i - (255.0f - i) / 1.15f) + 40, 255),  0);
        }

        for(int i = 0; i < 256; i++)
        {

            lRand.nextInt(41);
            // Green is compressed into 30 at index 0 up to 194 at index 255.
            mLookUpTableG[i] = Math.max((int) Math.min((i / 1.55f + 30.0f), 255),  0);
        }
        for(int i = 0; i < 256; i++)
        {
            lRand.nextInt(41);
            // Blue is 0 for indices 0 to 51 (index 52 gives 1) and reaches the 255 clamp at 255.
            mLookUpTableB[i] = Math.max((int) Math.min(((i + (15f)) * 1.37f) - 90.0f, 255), 0);
        }
    }
}
