/*
 * Produces a pixelated copy of an image held in linear int pixel arrays by coarsening it in
 * successive passes of growing block size. A first pass fills every 8×8 block with one color taken
 * from the input. Later passes of size 16 and, outside preview, 32 average four samples per block
 * and paint the whole block, but only where those samples are similar under a threshold set by the
 * intensity. A half-resolution layer map records which areas the next pass may touch. Passes chain
 * by recursion and stop early when under a tenth of the blocks change.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.Difference;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterPixelate implements FilterProcessInterface {

    private int     mHeight;
    private int     mWidth;
    /**
     * When false, process(FilterParameters) takes intensity and preview from the parameters; when
     * true, it uses mIntensity and always runs in preview mode.
     */
    private boolean mCommonProcess;
    /**
     * Cleared only when the layer map cannot be allocated; process then does nothing.
     */
    private boolean mInitialized = true;

    private EnumIntensity3 mIntensity;

    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    /**
     * Each cell holds twice the block size last painted over it, and later passes compare this
     * value against their own size.
     */
    private int[] mLayerPixels = null;

    private int mLayerMapWidth = 0;
    private int mLayerMapHeight = 0;

    public FilterPixelate (int[] inputPixels, int[] outputPixels, int width, int height){
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup();

        mCommonProcess = false;
    }

    public FilterPixelate (int[] inputPixels, int[] outputPixels, int width, int height, EnumIntensity3 intensity){
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup();

        mIntensity = intensity;
        mCommonProcess = true;
    }

    /**
     * Odd dimensions round down here, so the last image row or column has no layer cell, and
     * setLayerRectangle's bounds check skips it.
     */
    private void constructorSetup() {
        // Layer mapu vytvarime o polovicni sirce a vysce pro cely obrazek (viz pouzivaci algoritmus)
        mLayerMapWidth = mWidth / 2;
        mLayerMapHeight = mHeight / 2;

        try {
            mLayerPixels = new int[mLayerMapWidth * mLayerMapHeight];
        } catch (OutOfMemoryError e) {
            // The OutOfMemoryError is caught so the filter turns into a no-op instead of crashing.
            mInitialized = false;
            mLayerPixels = null;
        }
    }

    @Override
    public void process (FilterParameters fPar) {
        if (mCommonProcess == false){
            process(fPar.mIntensity3, fPar.mPreview);
        } else {
            process(mIntensity, true);
        }
    }

    public void process (EnumIntensity3 intensity, boolean preview) {
        if (!mInitialized)
            return;

        // The chain always starts at size 1, which selects the initial 8×8 pass.
        pixelate(intensity, 1, preview);
    }

    private void pixelate (EnumIntensity3 intensity, int size, boolean preview) {
        int red;
        int green;
        int blue;
        int similarCount;

        int c1, c2, c3, c4;

        int newPixelSize;

        int diffThresshold;

        // size je velikost pixelu v aktualnim pruchodu (1 pri prvnim, pak 16, 32, ...)
        // newPixelSize je velikost pixelu pro dalsi pruchod

        final int processedComplexityDivider = 8;
        int processedDivider;

        // Pass limit: preview stops once size reaches 32, so it runs sizes 1 and 16; full
        // processing also runs 32.
        if (preview) {
            processedDivider = 32;
        } else {
            processedDivider = 64;
        }

        if (size >= processedDivider)
            return;

        PixelOperation workingInput = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
        PixelOperation workingOutput = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
        PixelOperation layer = new PixelOperation(mLayerPixels, mLayerMapWidth, mLayerMapHeight);

        // The layer is half the image size, and the _Divider lookups below are called with image
        // coordinates.
        layer.setDivider(2);

        if (!workingInput.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }
        if (!workingOutput.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }
        if (!layer.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }

        if (size < 2) {
            // Inicializuj jenom rozptylem - o processedComplexityDivider je mensi pocet bloku
            for (int ir = 0 ; ir < mHeight; ir += processedComplexityDivider) {
                for (int ic = 0 ; ic < mWidth; ic += processedComplexityDivider) {
                    // With size 1 the target offset equals (ic, ir), so each 8×8 block is filled
                    // with the single color workingInput returns for that block.
                    workingOutput.setSafeRectangle_LinearArray(ic * size, ir * size, processedComplexityDivider, processedComplexityDivider, workingInput.getSafeColor_LinearArray(ic, ir, processedComplexityDivider, processedComplexityDivider));
                    // setLayerRectangle halves the 4×4 extent to 2×2 layer cells, so only the
                    // top-left quarter of each block is marked 16, the size of the next pass.
                    setLayerRectangle(ic, ir, processedComplexityDivider / 2, processedComplexityDivider / 2, processedComplexityDivider * 2);
                }
            }

            newPixelSize = processedComplexityDivider * 2;
        } else {

            int blockCount = 0;
            int processedCount = 0;

            switch (intensity){
                case LOW:
                    diffThresshold = 12;
                    break;
                case HIGH:
                    diffThresshold = 56;
                    break;
                default:
                    diffThresshold = 30;
                    break;
            }

            Difference d = new Difference(diffThresshold);

            // The strict bound leaves out the last block on each axis: with width 100 and size 16,
            // columns 0 to 80 are visited, so pixels 96 to 99 are not merged.
            for (int row = 0; row < mHeight - size; row += size) {
                for (int col = 0; col < mWidth - size; col += size) {

                    blockCount++;

                    // The samples are the top-left pixels of the four quadrants, e.g. for size 16:
                    // (col, row), (col+8, row), (col, row+8), (col+8, row+8).
                    c1 = workingInput.getSafePixel_LinearArray(col, row);
                    c2 = workingInput.getSafePixel_LinearArray(col + (size / 2), row);
                    c3 = workingInput.getSafePixel_LinearArray(col, row + (size / 2));
                    c4 = workingInput.getSafePixel_LinearArray(col + (size / 2), row + (size / 2));

                    // Sizes here are 16 or more, so this branch runs on every pass after the
                    // first.
                    if (size > 4) {

                        // Marks are 16 after the first pass and 32 after the size-16 pass, so a
                        // block is skipped unless the preceding pass marked all four sampled
                        // positions.
                        if ((layer.getSafePixel_LinearArray_Divider(col, row) < size) ||
                                (layer.getSafePixel_LinearArray_Divider(col, row + (size / 2)) < size) ||
                                (layer.getSafePixel_LinearArray_Divider(col + (size / 2), row) < size) ||
                                (layer.getSafePixel_LinearArray_Divider(col + (size / 2), row + (size / 2)) < size))
                            continue;

                        // similarCount counts dissimilar pairs among the six sample pairs; the
                        // block is merged only if at most one pair differs.
                        similarCount = 0;

                        // Je shoda aspon v N barvach 0 az 2
                        if (d.isSimilar(c1, c2) == false)
                            similarCount++;
                        // A single mismatch is tolerated, so a second one skips the block.
                        if (d.isSimilar(c1, c3) == false) {
                            similarCount++;
                            if (similarCount > 1)
                                continue;
                        }
                        if (d.isSimilar(c1, c4) == false) {
                            similarCount++;
                            if (similarCount > 1)
                                continue;
                        }
                        if (d.isSimilar(c2, c4) == false) {
                            similarCount++;
                            if (similarCount > 1)
                                continue;
                        }
                        if (d.isSimilar(c3, c4) == false) {
                            similarCount++;
                            if (similarCount > 1)
                                continue;
                        }
                        if (d.isSimilar(c2, c3) == false) {
                            similarCount++;
                            if (similarCount > 1)
                                continue;
                        }
                    }

                    // Each channel is the integer mean of the four samples, e.g. reds 10, 20, 30
                    // and 41 give 101 / 4 = 25; alpha is dropped, and Color.rgb makes the result
                    // opaque.
                    red = (((c1 & 0x00FF0000) >> 16) + ((c2 & 0x00FF0000) >> 16) + ((c3 & 0x00FF0000) >> 16) + ((c4 & 0x00FF0000) >> 16)) / 4;
                    green = (((c1 & 0x0000FF00) >> 8) + ((c2 & 0x0000FF00) >> 8) + ((c3 & 0x0000FF00) >> 8) + ((c4 & 0x0000FF00) >> 8)) / 4;
                    blue = ((c1 & 0x000000FF) + (c2 & 0x000000FF) + (c3 & 0x000000FF) + (c4 & 0x000000FF)) / 4;

                    workingOutput.setSafeRectangle_LinearArray(col, row, size, size, Color.rgb(red, green, blue));
                    // The mark equals the next pass's size, so that pass's layer check accepts
                    // this block.
                    setLayerRectangle(col, row, size, size, size * 2);

                    processedCount++;
                }
            }

            // Pokud se zpracovala mene nez desetina bloku, dalsi pruchod nema smysl
            if (processedCount < blockCount / 10)
                return;

            newPixelSize = size * 2;
        }

        // At most three passes do work, because size goes 1, 16, 32 and the next call returns at
        // the limit.
        pixelate(intensity, newPixelSize, preview);
    }

    /**
     * Halves origin and extent with integer division, e.g. (16, 16, 16, 16) covers cells 8 to 15
     * on both axes; cells outside the map are skipped.
     */
    private void setLayerRectangle (int x, int y, int width,  int height, int colorModulus) {

        int layerX = x / 2;
        int layerY = y / 2;
        int layerWidth = width / 2;
        int layerHeight = height / 2;

        for (int ir = layerY; ir < layerY + layerHeight; ir++){
            for (int ic = layerX; ic < layerX + layerWidth; ic++){

                if ((ic < 0) || (ic >= mLayerMapWidth) || (ir < 0) || (ir >= mLayerMapHeight))
                    continue;

                // colorModulus is stored unchanged; later passes read it as a size, not as a
                // color.
                mLayerPixels[(ir*mLayerMapWidth) + ic] = colorModulus;
            }
        }
    }

}
