/*
 * Brightens an image toward light tones by passing each channel, or one gray value, through a
 * 256-entry table that lifts dark values and squeezes the range upward. The table is built from
 * the intensity setting, either in the four-argument constructor or at the start of
 * process(intensity, BW). generateHighKey reads input pixels in an index range and writes the
 * results to the same indices of the output array. Work runs either in three internal threads or
 * in ranges supplied by the caller through the thread interface; the second way needs the
 * four-argument constructor.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;

/**
 * Image processor for filter High Key.
 *
 */
public class FilterHighKey implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

    /**
     * Both arrays are held by reference and must have at least mPixelsCount entries.
     */
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private int mPixelsCount;

    // LookUpTable used as a color transfer function
    private int[] mLookUpTable;
    /**
     * Maps a channel value to a channel value; mLookUpTable holds the same values packed as opaque
     * gray colors for black and white output.
     */
    private int[] mLookUpTableRGB;

    private EnumIntensity3 mIntensity;
    private boolean mBW;

    // Processing threads
    public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;

    /**
     * True only after the four-argument constructor, the one that builds the tables up front.
     */
    private boolean mCommonProcess;

    /**
     * Constructor
     * @param inputArray Input pixels
     * @param outputArray Output pixels
     * @param pixelsCount Pixels count
     */
    public FilterHighKey(int[] inputArray, int[] outputArray, int pixelsCount) {
        this.mPixelsCount = pixelsCount;
        this.mWorkingInputPixels = inputArray;
        this.mWorkingOutputPixels = outputArray;
        this.mCommonProcess = false;
    }

    /**
     * Constructor
     * @param inputArray Input pixels
     * @param outputArray Output pixels
     * @param pixelsCount Pixels count
     * @param parameters Filter parameters
     */
    public FilterHighKey(int[] inputArray, int[] outputArray, int pixelsCount, FilterParameters parameters) {
        this.mPixelsCount = pixelsCount;
        this.mWorkingInputPixels = inputArray;
        this.mWorkingOutputPixels = outputArray;
        this.mIntensity = parameters.mIntensity3;
        this.mBW = parameters.mBW;
        this.mCommonProcess = true;
        // Built here so that processFilterInThreads can run without process() ever being called.
        generateLookUpTable();
    }

    /**
     * Process filter
     * @param parameters Parameters
     */
    @Override
    public void process(FilterParameters parameters) {
        // With stored parameters, the argument is ignored and the constructor's settings are used.
        if(!mCommonProcess) {
            process(parameters.mIntensity3, parameters.mBW);
        }
        else {
            process(mIntensity, mBW);
        }
    }

    /**
     * Process high key
     * @param intensity Filter intensity
     * @param BW Produce black and white output
     */
    public void process(EnumIntensity3 intensity, boolean BW) {
        this.mIntensity = intensity;
        this.mBW = BW;

        // Must come before the threads start, since every thread reads the tables.
        generateLookUpTable();

        // Process in three threads
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For 10 pixels the ranges are [0,3), [3,6) and [6,10); the last range takes the
                // remainder.
                generateHighKey(0, mPixelsCount/3);
                mThreadDone_1 = true;
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                generateHighKey(mPixelsCount/3, (mPixelsCount/3)*2);
                mThreadDone_2 = true;
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                generateHighKey((mPixelsCount/3)*2, mPixelsCount);
                mThreadDone_3 = true;
            }
        }).start();
        // Blocks the caller by spinning on the volatile flags until all three ranges are written.
        while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)) {}
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if(!mCommonProcess) {
            Log.e("FilterHighKey", "Common process not enabled!");
        }
    }

    @Override
    public void processFilterInThreads(int indexStart, int indexEnd) {
        // Without common process the tables may never have been built, so no pixels are touched.
        if(!mCommonProcess) {
            Log.e("FilterHighKey", "Common process not enabled!");
            return;
        }
        generateHighKey(indexStart, indexEnd);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!mCommonProcess) {
            Log.e("FilterHighKey", "Common process not enabled!");
        }
    }

    /**
     * Generate high key in certain array range
     * @param startIndex First pixel index (inclusive)
     * @param endIndex Last pixel index (exclusive)
     */
    private void generateHighKey(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            int pixel = mWorkingInputPixels[i];
            if (mBW) {
                // Weights 0.22, 0.69 and 0.09 give the gray level, which is clamped so it stays a
                // valid table index.
                int grayValue = ColorFilter.convertToGrayIntensity(pixel, 0.22f, 0.69f, 0.09f);
                grayValue = Math.max(grayValue, 0);
                grayValue = Math.min(grayValue, 255);
                mWorkingOutputPixels[i] = mLookUpTable[grayValue];
            } else {
                int red = ColorFilter.getRedComponent(pixel);
                int green = ColorFilter.getGreenComponent(pixel);
                int blue = ColorFilter.getBlueComponent(pixel);

                red = Math.max(red, 0);
                red = Math.min(red, 255);
                green = Math.max(green, 0);
                green = Math.min(green, 255);
                blue = Math.max(blue, 0);
                blue = Math.min(blue, 255);

                // Each channel goes through the same table, and Color.rgb makes the pixel opaque,
                // so input alpha is lost.
                mWorkingOutputPixels[i] = Color.rgb(mLookUpTableRGB[red], mLookUpTableRGB[green], mLookUpTableRGB[blue]);
            }
        }
    }

    /**
     * Generate LUT
     */
    private void generateLookUpTable() {
        mLookUpTable = new int[256];
        mLookUpTableRGB = new int[256];

        for(int i = 0; i < 256; i++) {
            float temp = i;
            // A null intensity throws here, so the three-argument constructor needs
            // process(intensity, BW) before any table is built.
            switch (mIntensity) {
                case LOW:
                    temp = (temp + 48.0f) / 1.185f;
                    break;
                // Any value other than LOW or HIGH takes this curve: 0 maps to 68 and 255 to 251.
                default:
                    temp = (temp + 96.0f) / 1.395f;
                    break;
                // 0 maps to 86 and 255 to 247, the brightest shadows and narrowest range of the
                // three; for LOW, 0 maps to 40 and 255 to 255.
                case HIGH:
                    temp = (temp + 136.0f) / 1.58f;
            }
            // The cast truncates, so 96/1.395 = 68.8 becomes 68.
            int value = (int) temp;

            value = Math.min(value, 255);
            value = Math.max(value, 0);
            mLookUpTable[i] = Color.rgb(value, value, value);
            mLookUpTableRGB[i] = value;
        }
    }
}
