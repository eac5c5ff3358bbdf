/*
 * Turns an ARGB frame into a grainy black-and-white image whose grain and contrast grow with an
 * ISO level from 1 to 4; any other level behaves like 2. A shared grain buffer is filled with
 * random gray values. The grain is then blurred with a 3x3 kernel and blended with its
 * point-mirrored pixel into the output array. Each output pixel is then replaced by a
 * contrast-stretched luminance of the input, pulled toward that grain value when the two differ
 * enough. process runs every stage over three row bands on its own threads, while the row-range
 * callbacks of a thread scheduler need the constructor that takes parameters, and a frame counter
 * decides when the grain is rebuilt instead of reused.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterBWPhoto implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

    // The noise texture is regenerated only every NOISE_RATIO frames
    private static int NOISE_RATIO = 5;
    /**
     * Source ARGB frame, row-major with mWidth pixels per row; only photoContrastNoise reads it.
     */
    private int[] mWorkingInputPixels;
    /**
     * Holds the blurred grain as plain gray values between photoGauss and photoContrastNoise, then
     * the final gray ARGB pixels, so for any pixel the blur must be written before the contrast
     * step reads it.
     */
    private int[] mWorkingOutputPixels;
    private int mWidth;
    private int mHeight;
    /**
     * Grain is rebuilt when this counter is a multiple of NOISE_RATIO; it starts at 0, so the
     * first frame fills the grain before anything blurs it.
     */
    private int mNoiseGeneration;
    /**
     * One gray value per pixel, kept across frames so frames without a rebuild reuse the last
     * grain.
     */
    private int[] mTemporaryPixels = null;
    private int mPixelsCount;
    /**
     * Completion flags of the three workers of one stage; volatile so the spinning caller sees
     * each worker's write.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;
    /**
     * Set false when the grain buffer cannot be allocated; both processing paths then return
     * without touching the output.
     */
    private boolean mInitialized = true;
    /**
     * True only for the constructor with parameters; it chooses whether process uses the fixed
     * mISO and whether the scheduler callbacks run at all.
     */
    private boolean mCommonProcess;
    /**
     * The plain constructor leaves this at 0.
     */
    private int mISO;

    public FilterBWPhoto(int[] workingInputPixels, int[] workingOutputPixels, int width, int height) {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;
        // Sizes the grain buffer from mWidth and mHeight, so both must be set first.
        constructorSetup();
        mCommonProcess = false;
    }

    public FilterBWPhoto(int[] workingInputPixels, int[] workingOutputPixels, int width, int height, FilterParameters params) {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;
        constructorSetup();
        // Later calls to process ignore their params and keep this level.
        mISO = params.mVariant;
        mCommonProcess = true;
    }

    private void constructorSetup() {
        mPixelsCount = mWidth * mHeight;
        try {
            mTemporaryPixels = new int[mPixelsCount];
        }
        catch (OutOfMemoryError e) {
            mInitialized = false;
            mTemporaryPixels = null;
        }
        mNoiseGeneration = 0;
    }

    @Override
    public void process(FilterParameters params) {
        if (!mCommonProcess) {
            processThread(params.mVariant, false);
        }
        else {
            processThread(mISO, false);
        }
        // processThread already advances the counter, so each call moves it by two; as two and
        // NOISE_RATIO share no factor, grain is still rebuilt on every fifth call, at counts 0,
        // 10, 20 and so on.
        mNoiseGeneration++;
    }

    /**
     * Each stage starts only after all three bands of the previous one finish, because the blur
     * reads grain rows from other bands (neighbours and the mirrored pixel) and the contrast step
     * reads the blurred values.
     */
    public void processThread(final int ISO, final boolean preview) {

        if (!mInitialized) return;

        Thread thread1;
        Thread thread2;
        Thread thread3;

        // The first two grain bands reach two rows past their third so the 2-row blocks meet the
        // next band: with a height of 10, bands 0..5, 3..8 and 6..10 fill rows 0-3, 3-6 and 6-9,
        // while a first band ending at 3 would fill only rows 0-1.
        if (mNoiseGeneration % NOISE_RATIO == 0) {
            mThreadDone_1 = false;
            mThreadDone_2 = false;
            mThreadDone_3 = false;
            thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    photoNoise(ISO, preview, 0, mHeight / 3 + 2);
                    mThreadDone_1 = true;
                }
            });
            thread1.start();
            thread2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    photoNoise(ISO, preview, mHeight / 3, mHeight / 3 * 2 + 2);
                    mThreadDone_2 = true;
                }
            });
            thread2.start();
            thread3 = new Thread(new Runnable() {
                @Override
                public void run() {
                    photoNoise(ISO, preview, mHeight / 3 * 2, mHeight);
                    mThreadDone_3 = true;
                }
            });
            thread3.start();
            // Busy-wait until all three workers are finished
            while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);
        }
        // Blur bands do not overlap, since each writes only its own output rows.
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;
        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoGauss(ISO, 0, mHeight / 3);
                mThreadDone_1 = true;
            }
        });
        thread1.start();
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoGauss(ISO, mHeight / 3, mHeight / 3 * 2);
                mThreadDone_2 = true;
            }
        });
        thread2.start();
        thread3 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoGauss(ISO, mHeight / 3 * 2, mHeight);
                mThreadDone_3 = true;
            }
        });
        thread3.start();
        while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);



        // Each pixel here uses only its own input and blurred value.
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;
        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoContrastNoise(ISO, 0, mHeight / 3);
                mThreadDone_1 = true;
            }
        });
        thread1.start();
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoContrastNoise(ISO, mHeight / 3, mHeight / 3 * 2);
                mThreadDone_2 = true;
            }
        });
        thread2.start();
        thread3 = new Thread(new Runnable() {
            @Override
            public void run() {
                photoContrastNoise(ISO, mHeight / 3 * 2, mHeight);
                mThreadDone_3 = true;
            }
        });
        thread3.start();
        while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);
        mNoiseGeneration++;
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        // Only logs; nothing is set up before the bands run.
        if (!mCommonProcess) Log.e("FilterBWPhoto", "Common process not enabled!");

    }

    @Override
    public void processFilterInThreads(int workingRangeStart, int workingRangeStop) {
        // Without the fixed level the band is left unprocessed.
        if (!mCommonProcess) {
            Log.e("FilterBWPhoto", "Common process not enabled!");
            return;
        }

        if (!mInitialized) return;

        // Bands after the first start their grain two rows early, overlapping the previous band,
        // so the 2-row blocks also cover boundary rows that the previous band's last step may not
        // reach.
        if (mNoiseGeneration % NOISE_RATIO == 0) {
            if (workingRangeStart > 0) {
                photoNoise(mISO, false, workingRangeStart - 2, workingRangeStop);
            }
            else {
                photoNoise(mISO, false, workingRangeStart, workingRangeStop);
            }
        }

        photoGauss(mISO, workingRangeStart, workingRangeStop);
        photoContrastNoise(mISO, workingRangeStart, workingRangeStop);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if (!mCommonProcess) {
            Log.e("FilterBWPhoto", "Common process not enabled!");
            return;
        }
        // Advanced once per frame after all bands, so every band of a frame agrees on whether
        // grain was rebuilt.
        mNoiseGeneration++;
    }

    /**
     * Each draw from 0..99 falls into a dark band, a bright band or the middle, and a higher ISO
     * widens both extremes: at ISO 1 the divisor is 13, so draws 0-12 give 5-11, 13-25 give
     * 206-212 and the rest 103-176; at ISO 4 the divisor is 22 and 44 of 100 draws land in an
     * extreme.
     */
    private void photoNoise(int ISO, boolean preview, int from, int to) {
        int mod = 6;
        switch (ISO) {
            case 1: {
                mod = 3;
                break;
            }
            case 2: {
                mod = 6;
                break;
            }
            case 3: {
                mod = 9;
                break;
            }
            case 4: {
                mod = 12;
                break;
            }
            default: {
                mod = 6;
                break;
            }
        }

        // A fresh Random per call, so concurrent bands do not share one generator.
        Random rand = new Random();
        int gr = 0;
        // Preview gives every pixel its own draw.
        if (preview) {
            for (int y = from; y < to; y++) {
                for (int x = 0; x < mWidth; x++) {
                    gr = rand.nextInt(100);
                    int band = gr / (10 + mod);
                    switch (band) {
                        case 0: {
                            gr = gr / 2 + 5;
                            break;
                        }
                        case 1: {
                            gr = gr / 2 + 200;
                            break;
                        }
                        default:gr += 77;
                    }
                    mTemporaryPixels[x + (mWidth * y)] = gr;
                }
            }
        }
        else {
            // Fill 2x2 blocks with slightly varied values of one random sample
            for (int y = from; y < to - 1; y+=2) {
                // With an odd width the last column is not written here and keeps its earlier
                // grain value.
                for (int x = 0; x < mWidth - 1; x+=2) {
                    gr = rand.nextInt(100);
                    int band = gr / (10 + mod);
                    switch (band) {
                        case 0: {
                            gr = gr / 2 + 5;
                            break;
                        }
                        case 1: {
                            gr = gr / 2 + 200;
                            break;
                        }
                        default:gr += 77;
                    }

                    // The offsets +2, -5, +5 and -3 keep the four block pixels close but unequal;
                    // block values stay within 0..226.
                    mTemporaryPixels[x + (mWidth * y)] = gr + 2;
                    mTemporaryPixels[x + 1 + (mWidth * y)] = gr - 5;
                    mTemporaryPixels[x + (mWidth * (y + 1))] = gr + 5;
                    mTemporaryPixels[x + 1 + (mWidth * (y + 1))] = gr - 3;

                }
            }
        }
    }

    /**
     * Blends the 1-2-1 blurred grain (kernel sum 16) with the grain pixel mirrored through the
     * image centre, the blur's share rising with ISO from 40 to 70 percent; at ISO 1 with all
     * neighbours 100 and the mirrored pixel 200, 100 * 40 + 200 * 60 = 16000, and dividing by 100
     * gives 160.
     */
    private void photoGauss(int ISO, int from, int to) {
        int targetWeight = 50;
        int sourceWeight = 50;
        switch (ISO) {
            case 1: {
                sourceWeight = 40;
                targetWeight = 60;
                break;
            }
            case 2: {
                sourceWeight = 50;
                targetWeight = 50;
                break;
            }
            case 3: {
                sourceWeight = 60;
                targetWeight = 40;
                break;
            }
            case 4: {
                sourceWeight = 70;
                targetWeight = 30;
                break;
            }
            default: {
                targetWeight = 50;
                sourceWeight = 50;
                break;
            }
        }

        PixelOperation operation = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
        // If the check fails, this band's output rows keep their previous contents and the
        // contrast step still runs on them.
        if (!operation.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }

        // 3x3 Gaussian blur of the noise blended with the point-mirrored noise pixel
        for (int y = from; y < to; y++) {
            for (int x = 0; x < mWidth; x++) {
                // The blurred sum is divided by 16 and truncated before weighting; the mirrored
                // term is added before the final division by 100.
                mWorkingOutputPixels[x + (y * mWidth)] =
                        ((4 * operation.getSafePixel_LinearArray(x, y) +
                        2 * operation.getSafePixel_LinearArray(x - 1, y) +
                        2 * operation.getSafePixel_LinearArray(x + 1, y) +
                        2 * operation.getSafePixel_LinearArray(x, y - 1) +
                        2 * operation.getSafePixel_LinearArray(x, y + 1) +
                        1 * operation.getSafePixel_LinearArray(x - 1, y - 1) +
                        1 * operation.getSafePixel_LinearArray(x + 1, y - 1) +
                        1 * operation.getSafePixel_LinearArray(x - 1, y + 1) +
                        1 * operation.getSafePixel_LinearArray(x + 1, y + 1)) / 16 * sourceWeight +
                        operation.getSafePixel_LinearArray(mWidth - x - 1 , mHeight - y - 1) * targetWeight) / 100;
            }
        }
    }



    /**
     * Luminance uses weights 0.22, 0.69 and 0.09, summing to 1, and is stretched by a line that
     * steepens with ISO; only where it differs from the blurred grain by more than a threshold is
     * it pulled toward the grain, so close values show no grain.
     */
    private void photoContrastNoise(int ISO, int from, int to) {

        for (int y = from; y < to; y++) {
            for (int x = 0; x < mWidth; x++) {
                int sourceRGB = mWorkingInputPixels[x + (y * mWidth)];
                float red = ColorFilter.getRedComponent(sourceRGB);
                float green = ColorFilter.getGreenComponent(sourceRGB);
                float blue = ColorFilter.getBlueComponent(sourceRGB);
                int gs = (int) (red * .22 + green * .69 + blue * .09);

                int val = 0;
                // The lines cross val = gs near 140, 124, 126 and 127, darkening below and
                // brightening above; thresholds fall and grain weights rise with ISO. At ISO 2, gs
                // 100 and grain 160: val = 121 - 26 = 95, the gap 65 exceeds 26, so val becomes
                // 0.8 * 95 + 0.2 * 160 = 108.
                switch (ISO) {
                    case 1: {
                        val = (int) (1.05 * ((float)gs)) - 7;
                        if (Math.abs(val - mWorkingOutputPixels[x + y * mWidth]) > 29) {
                            val = (int) (0.88 * ((float)val) + 0.12 * ((float)mWorkingOutputPixels[x + y * mWidth]));
                        }
                        break;
                    }
                    case 2: {
                        val = (int) (1.21 * ((float)gs)) - 26;
                        if (Math.abs(val - mWorkingOutputPixels[x + y * mWidth]) > 26) {
                            val = (int) (0.8 * ((float)val) + 0.2 * ((float)mWorkingOutputPixels[x + y * mWidth]));
                        }
                        break;
                    }
                    case 3: {
                        val = (int) (1.5 * ((float)gs)) - 63;
                        if (Math.abs(val - mWorkingOutputPixels[x + y * mWidth]) > 23) {
                            val = (int) (0.71 * ((float)val) + 0.29 * ((float)mWorkingOutputPixels[x + y * mWidth]));
                        }
                        break;
                    }
                    case 4: {
                        val = (int) (1.9 * ((float)gs)) - 114;
                        if (Math.abs(val - mWorkingOutputPixels[x + y * mWidth]) > 20) {
                            val = (int) (0.61 * ((float)val) + 0.39 * ((float)mWorkingOutputPixels[x + y * mWidth]));
                        }
                        break;
                    }
                    default: {
                        val = (int) (1.21 * ((float)gs)) - 26;
                        if (Math.abs(val - mWorkingOutputPixels[x + y * mWidth]) > 26) {
                            val = (int) (0.8 * ((float)val) + 0.2 * ((float)mWorkingOutputPixels[x + y * mWidth]));
                        }
                        break;
                    }
                }

                // The stretch can leave 0..255, for example ISO 4 gives -114 for a gs of 0 and 370
                // for a gs of 255.
                int finalVal = Math.min(val, 255);
                finalVal = Math.max(finalVal, 0);
                // Alpha 255 with the same value in red, green and blue.
                mWorkingOutputPixels[x + y * mWidth] = (255 << 24) | (finalVal << 16) | (finalVal << 8) | (finalVal << 0);
            }
        }
    }
}
