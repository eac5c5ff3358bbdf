/*
 * Reduces the image to a coarse, posterized mosaic with error diffusion. The input is sampled into
 * a grid of step×step blocks held as RGB values in mWorkingTmpPixels. Each block is converted to
 * HSV, its hue reduced by the HueReduce palette, and its value and saturation rounded to fixed
 * levels. The rounding error is spread to unvisited neighbours with Floyd–Steinberg weights.
 * Finally every block is painted back as a solid rectangle into the output array. constructPalette
 * must run before processDither, and process always calls it first.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.RGB;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.HueReduce;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterDither implements FilterProcessInterface {

    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private int mWidth;
    private int mHeight;

    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    /**
     * Block grid indexed [x][y] and sized width/2+1 by height/2+1, which covers every block index
     * because step is at least 4; e.g. width 1000 and step 4 use x indices up to 249 of 501.
     */
    private RGB[][] mWorkingTmpPixels;

    private EnumIntensity3 mIntensity;
    private int mPixelSize;

    private PixelOperation mPixelOperationOut;
    /**
     * Views over the caller's input and output arrays, built once in constructorSetup.
     */
    private PixelOperation mPixelOperationIn;

    private boolean mVideo;
    private HueReduce mHueReduce;
    private boolean mCommonProcess;

    /**
     * Intensity and pixel size come from each process(FilterParameters) call; no palette is built
     * until process runs.
     */
    public FilterDither(final int[] inputPixel, final int[] outputPixel, final int width, final int height) {

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixel;

        constructorSetup();

        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * Fixes intensity and pixel size from filterParameters for every later process call and builds
     * the matching palette.
     */
    public FilterDither(final int[] inputPixel, final int[] outputPixel, final int width, final int height,
                        final FilterParameters filterParameters, boolean video) {

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixel;

        constructorSetup();

        mIntensity = filterParameters.mIntensity3;
        mPixelSize = filterParameters.mPixelSize;

        mVideo = video;

        mCommonProcess = true;

        constructPalette(mIntensity);
    }


    /**
     * On OutOfMemoryError the block grid is left null.
     */
    private void constructorSetup() {
        try {
            mWorkingTmpPixels = new RGB[mWidth / 2 + 1][mHeight / 2 + 1];
        } catch (OutOfMemoryError e) {
            mWorkingTmpPixels = null;
        }

        mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
        mPixelOperationOut = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
    }

    /**
     * Only the plainly constructed instance takes intensity and pixel size from the call's
     * parameters; fast mode is off on this path.
     */
    @Override
    public void process(FilterParameters filterParameters) {
        if (!mCommonProcess) {
            process(filterParameters.mIntensity3, filterParameters.mPixelSize, false);
        } else {
            process(mIntensity, mPixelSize, false);
        }
    }

    // ///////////////////////////////////////////////
    // Dither Process
    // ///////////////////////////////////////////////
    public void process(final EnumIntensity3 intensity, final int pixelSize, boolean fastMode) {

        // Rebuilt on every call so the hue palette always matches the intensity used for the value
        // and saturation rounding.
        constructPalette(intensity);

        // Covers the whole image, so the start/end rounding in processDither leaves both bounds as
        // given.
        processDither(0, mHeight, intensity, pixelSize, fastMode);
    }

    private void processDither(final int startY, final int endY, final EnumIntensity3 intensity, final int pixelSize,
                               boolean fastMode) {

        int actualX, actualY;
        int actualColor;
        final ColorSpaceHSV colorHSV = new ColorSpaceHSV();
        int step;

        // pixelSize 1, 2 and 3 give blocks of 4, 6 and 8 pixels; any other value uses 6.
        switch (pixelSize) {
            case 1: {
                step = 4;
                break;
            }

            case 2: {
                step = 6;
                break;
            }

            case 3: {
                step = 8;
                break;
            }

            default: {
                step = 6;
                break;
            }
        }

        final int highStep = step * 4;

        int currentStartY = startY;
        int currentEndY = endY;
        // Bounds strictly inside the image are rounded down to a multiple of four blocks, e.g.
        // step 6 gives highStep 24 and startY 100 becomes 96; 0 and mHeight are kept.
        if (currentStartY > 0) {
            currentStartY = (currentStartY / highStep) * highStep;
        }
        if (currentEndY < mHeight) {
            currentEndY = (currentEndY / highStep) * highStep;
        }

        // Both arrays must pass checkLinearArray, otherwise the method logs and returns with the
        // output untouched.
        if (!mPixelOperationIn.checkLinearArray()) {
            // We have a problem... we didn't get linear array, process stopped
            Log.e("ERR", "Not linear array!");
            return;
        }

        if (!mPixelOperationOut.checkLinearArray()) {
            // We have a problem... we didn't get linear array, process stopped
            Log.e("ERR", "Not linear array!");
            return;
        }

        // One color per block, taken by getSafeColor_LinearArray over the step×step area at the
        // block's corner; partial blocks at the right and bottom edges are sampled too.
        for (actualY = currentStartY; actualY < currentEndY; actualY += step) {
            for (actualX = 0; actualX < mWidth; actualX += step) {
                actualColor = mPixelOperationIn.getSafeColor_LinearArray(actualX, actualY, step, step);
                mWorkingTmpPixels[actualX / step][actualY / step] = new RGB(actualColor);
            }
        }

        int newX = 0;
        int newY = currentStartY / step;

        int errX, errY;

        // Rows and columns stop at currentEndY/step and mWidth/step rounded down, so partial edge
        // blocks are not quantized and are written back as sampled.
        while (newY < (currentEndY / step)) {
            while (newX < (mWidth / step)) {
                // oldPixel already includes error pushed in from earlier blocks, so that error is
                // carried into quantError.
                final RGB oldPixel = mWorkingTmpPixels[newX][newY];
                colorHSV.setRGB(oldPixel.getRGB());

                mHueReduce.reduceHue(colorHSV);

                switch (intensity) {
                    case HIGH: {
                        colorHSV.setValue((colorHSV.getValue() + 28) / 64 * 64);
                        // Saturation is scaled to 0..255 and integer-divided, e.g. 0.5 gives 127 +
                        // 42 = 169, then 169/64*64 = 128, then 128/255 ≈ 0.50; LOW and the default
                        // use steps of 32 and 48.
                        colorHSV.setSaturation(((int) (colorHSV.getSaturation() * 255f) + 42) / 64 * 64 / 255f);
                        break;
                    }

                    case LOW: {
                        colorHSV.setValue((colorHSV.getValue() + 14) / 32 * 32);
                        colorHSV.setSaturation(((int) (colorHSV.getSaturation() * 255f) + 20) / 32 * 32 / 255f);
                        break;
                    }

                    default: {
                        colorHSV.setValue((colorHSV.getValue() + 22) / 48 * 48);
                        colorHSV.setSaturation(((int) (colorHSV.getSaturation() * 255f) + 30) / 48 * 48 / 255f);
                        break;
                    }
                }

                final int newPixel = colorHSV.getRGBfromHSV();
                final RGB changedPixel = new RGB(newPixel);
                mWorkingTmpPixels[newX][newY] = changedPixel;

                // Difference between the error-adjusted color and its rounded version, split among
                // neighbours below.
                final RGB quantError = oldPixel.sub(changedPixel);

                // Floyd–Steinberg weights: 7/16 to the right, 3/16 down-left, 5/16 down and 1/16
                // down-right. Each target is written only when it lies inside the quantized grid,
                // and all targets are blocks not yet visited in this row-major order.
                errX = newX + 1;
                errY = newY;
                if (errX < (mWidth / step)) {
                    mWorkingTmpPixels[errX][errY] = mWorkingTmpPixels[errX][errY].add(quantError.mul(0.4375f));
                }

                errX = newX - 1;
                errY = newY + 1;
                if ((errX >= 0) && (errY < (mHeight / step))) {
                    mWorkingTmpPixels[errX][errY] = mWorkingTmpPixels[errX][errY].add(quantError.mul(0.1875f));
                }

                errX = newX;
                errY = newY + 1;
                if (errY < (mHeight / step)) {
                    mWorkingTmpPixels[errX][errY] = mWorkingTmpPixels[errX][errY].add(quantError.mul(0.3125f));
                }

                errX = newX + 1;
                errY = newY + 1;
                if ((errX < (mWidth / step)) && (errY < (mHeight / step))) {
                    mWorkingTmpPixels[errX][errY] = mWorkingTmpPixels[errX][errY].add(quantError.mul(0.0625f));
                }

                newX++;
            }
            newX = 0;
            newY++;
        }

        // Paints every grid block, quantized or not, as a solid step×step rectangle into the
        // output array.
        for (actualY = currentStartY; actualY < currentEndY; actualY += step) {
            for (actualX = 0; actualX < mWidth; actualX += step) {
                actualColor = mWorkingTmpPixels[actualX / step][actualY / step].getRGB();
                mPixelOperationOut.setSafeRectangle_LinearArray(actualX, actualY, step, step, actualColor);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PROCESS:: Construct HueReduce object to be used for reducing colors in the image
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void constructPalette(final EnumIntensity3 intensity) {
        // HIGH lists 15 hues spaced 25 apart, except 75 to 90. LOW lists 24 hues every 15, and the
        // default lists 18 hues every 20. LOW therefore keeps the most hues.
        // A fresh list each time, so the palette holds only this intensity's hues.
        mHueReduce = new HueReduce(24);
        // Any intensity other than HIGH and LOW takes the default 20-degree list.
        switch (intensity) {
            case HIGH: {
                mHueReduce.addHue(0);
                mHueReduce.addHue(25);
                mHueReduce.addHue(50);
                mHueReduce.addHue(75);
                mHueReduce.addHue(90);
                mHueReduce.addHue(115);
                mHueReduce.addHue(140);
                mHueReduce.addHue(165);
                mHueReduce.addHue(190);
                mHueReduce.addHue(215);
                mHueReduce.addHue(240);
                mHueReduce.addHue(265);
                mHueReduce.addHue(290);
                mHueReduce.addHue(315);
                mHueReduce.addHue(340);
                break;
            }

            case LOW: {
                mHueReduce.addHue(0);
                mHueReduce.addHue(15);
                mHueReduce.addHue(30);
                mHueReduce.addHue(45);
                mHueReduce.addHue(60);
                mHueReduce.addHue(75);
                mHueReduce.addHue(90);
                mHueReduce.addHue(105);
                mHueReduce.addHue(120);
                mHueReduce.addHue(135);
                mHueReduce.addHue(150);
                mHueReduce.addHue(165);
                mHueReduce.addHue(180);
                mHueReduce.addHue(195);
                mHueReduce.addHue(210);
                mHueReduce.addHue(225);
                mHueReduce.addHue(240);
                mHueReduce.addHue(255);
                mHueReduce.addHue(270);
                mHueReduce.addHue(285);
                mHueReduce.addHue(300);
                mHueReduce.addHue(315);
                mHueReduce.addHue(330);
                mHueReduce.addHue(345);
                break;
            }

            default: {
                mHueReduce.addHue(0);
                mHueReduce.addHue(20);
                mHueReduce.addHue(40);
                mHueReduce.addHue(60);
                mHueReduce.addHue(80);
                mHueReduce.addHue(100);
                mHueReduce.addHue(120);
                mHueReduce.addHue(140);
                mHueReduce.addHue(160);
                mHueReduce.addHue(180);
                mHueReduce.addHue(200);
                mHueReduce.addHue(220);
                mHueReduce.addHue(240);
                mHueReduce.addHue(260);
                mHueReduce.addHue(280);
                mHueReduce.addHue(300);
                mHueReduce.addHue(320);
                mHueReduce.addHue(340);
                break;
            }
        }
    }

}
