/*
 * Applies an animated CRT-television look to one frame: it reads an input pixel array and writes
 * the result into a separate output array of the same width and height, both accessed through
 * PixelOperation. Variants 1 to 4 each pick a band pattern of per-channel multipliers, applied in
 * small rectangles. Variants 1 to 3 then add a sine-shaped brightness ripple across the scan
 * direction and finish with a noisy dark vignette. The rotated flag swaps rows and columns
 * throughout, and the stored wave phase moves after every process call, so successive frames show
 * a travelling ripple.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterCrtTV implements FilterProcessInterface {

    private int mWidth;
    private int mHeight;
    /**
     * Both arrays are laid out row by row with mWidth * mHeight entries; crtTV wraps them in
     * PixelOperation on every call and writes only through the output wrapper.
     */
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    /**
     * Starting phase in radians of the brightness ripple, random in [0, 6); only process changes
     * it, so one frame's ripple is continuous down the image.
     */
    private float mStartAngle;

    private boolean mRotated;
    private int mVariant;
    /**
     * Selects where the variant comes from: false means each process call's parameters decide,
     * true means the value captured by the second constructor is used.
     */
    private boolean mCommonProcess;

    /**
     * With this constructor mRotated stays false and the variant is read from every process call.
     */
    public FilterCrtTV(int[] pixels, int[] outPixels, int width, int height){

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = pixels;
        mWorkingOutputPixels = outPixels;
        mStartAngle = new Random().nextFloat() * 6.0f;
        mRotated = false;
        mCommonProcess = false;

    }

    /**
     * Fixes rotation and variant at construction; later process calls ignore the variant in their
     * parameters.
     */
    public FilterCrtTV(int[] pixels, int[] outPixels, int width, int height, FilterParameters params){

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = pixels;
        mWorkingOutputPixels = outPixels;
        mStartAngle = new Random().nextFloat() * 6.0f;
        mRotated = params.mRotatedContext;
        mVariant = params.mVariant;
        mCommonProcess = true;

    }

    @Override
    public void process(FilterParameters params) {
        // crtTV is always called with preview set to false here, so inside it previewCoeff is 2.
        if (!mCommonProcess) {
            crtTV(params.mVariant, false);
        } else {
            crtTV(mVariant, false);
        }

        // Moving the phase back by 0.2 rad per frame makes the ripple drift between frames; crtTV
        // itself works on a local copy and leaves the field unchanged.
        mStartAngle -= 0.2f;
    }

    /**
     * Runs in up to three passes over the output: banded multipliers, then colour shift plus
     * ripple (variants 1 to 3), then the vignette (variants 1 to 3). Any variant outside 1 to 4
     * writes nothing.
     */
    private void crtTV(int variant, boolean preview) {

        int i, j;


        Random colorGenerator = new Random();

        int YStep;
        int XStep;
        int operationX;
        int operationY;
        int stripe;
        float variantCoeff;

        int rPixel;
        int gPixel;
        int bPixel;

        // Holds one ripple offset per scan line, indexed by row normally or by column when
        // rotated, which is why its length follows that axis.
        int[] offsetValues;
        if (mRotated) {
            offsetValues = new int[mWidth];
        }
        else {
            offsetValues = new int[mHeight];
        }

        int previewCoeff;
        float startAngle;

        // previewCoeff doubles every step and band width when not previewing, so each band pass
        // handles 2-pixel-wide lines.
        if (preview) previewCoeff = 1;
        else previewCoeff = 2;

        // A local copy lets the per-line phase advance without touching mStartAngle.
        startAngle = mStartAngle;

        PixelOperation jobInput = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
        PixelOperation jobOutput = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);

        // If either array fails the wrapper's check the frame is left unprocessed.
        if (!jobInput.checkLinearArray()) {
            Log.e("ERR","Not linear array!");
            return;
        }
        if (!jobOutput.checkLinearArray()) {
            Log.e("ERR","Not linear array!");
            return;
        }

        if (variant == 1) {        //Crt TV -- first variant

            variantCoeff = 0.65f;
            float addAngle = 0.036f;

            // The phase grows by 0.036 / 2 = 0.018 rad per line, so a 1080-line frame spans about
            // 19.4 rad, roughly three ripple periods. Truncation keeps offsets in -15..15.
            for (i = 0; i < offsetValues.length; i++) {
                offsetValues[i] = (int)(Math.sin(startAngle) * 15);
                startAngle += (addAngle / previewCoeff);
            }

            // Not rotated, each rectangle is 20 pixels wide and 2 rows tall; rotated, it is 2
            // columns wide and 20 rows tall.
            if (mRotated) { XStep = 1; YStep = 10; }
            else { XStep = 10; YStep = 1; }

            for (j=0; j < mHeight; j += YStep * previewCoeff) {
                for (i=0; i < mWidth; i += XStep * previewCoeff) {

                    //Stripe position across the scan direction
                    if (mRotated) operationX = i;
                    else operationX = j;
                    // With previewCoeff 2 the band index is always even, so j % 10 is one of 0, 2,
                    // 4, 6, 8 and exactly one branch matches. For example, rows 2–3 get the 1.4
                    // factor and rows 6–7 get 0.7, and the pattern repeats every 10 rows.
                    stripe = operationX % (5 * previewCoeff);
                    if (stripe == 0) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.0f, 1.0f, 1.0f);
                    } else if (stripe == previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.4f, 1.4f, 1.4f);
                    } else if (stripe == 2 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.15f, 1.15f, 1.15f);
                    } else if (stripe == 3 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.7f, 0.7f, 0.7f);
                    } else if (stripe == 4 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.8f, 0.8f, 0.8f);
                    }
                }
            }

            //Colors filter:
            for (j=0; j < mHeight; j++) {
                for (i=0; i < mWidth; i++) {
                    //Color filter:
                    int pixel = jobOutput.getSafePixel_LinearArray(i, j);
                    // Each channel is compressed to 65% and lifted by a per-channel constant. For
                    // red 200: 200 * 0.65 + 30.8 = 160.8, which becomes 160; a ripple offset of
                    // -12 then gives 148.
                    rPixel = (int)((((pixel & 0x00FF0000) >> 16)) * variantCoeff + 30.8f);
                    gPixel = (int)(((pixel & 0x0000FF00) >> 8)  * variantCoeff + 29.05f);
                    bPixel = (int)((pixel & 0x000000FF)  * variantCoeff + 19.25f);

                    // Rotated frames scan by column, so the ripple is indexed by x instead of y.
                    if (mRotated) {
                        rPixel += offsetValues[i];
                        gPixel += offsetValues[i];
                        bPixel += offsetValues[i];
                    }
                    else {
                        rPixel += offsetValues[j];
                        gPixel += offsetValues[j];
                        bPixel += offsetValues[j];
                    }

                    // Clamping is needed because the lift plus an offset of up to 15 can push a
                    // channel past 255, and a negative offset can push a dark channel below 0.
                    if (rPixel > 255) rPixel = 255;
                    if (gPixel > 255) gPixel = 255;
                    if (bPixel > 255) bPixel = 255;
                    if (rPixel < 0) rPixel = 0;
                    if (gPixel < 0) gPixel = 0;
                    if (bPixel < 0) bPixel = 0;
                    jobOutput.setSafePixel_LinearArray(i, j, Color.rgb(rPixel, gPixel, bPixel));
                }
            }

        }
        else if (variant == 2) {   //Crt TV - second variant

            variantCoeff = 0.85f;
            float addAngle = 0.02f;

            // Uses a slower phase step, 0.01 rad per line after the divide, so 1080 lines cover
            // about 10.8 rad. The amplitude is larger, giving offsets in -20..20.
            for (i = 0; i < offsetValues.length; i++) {
                offsetValues[i] = (int)(Math.sin(startAngle) * 20);
                startAngle += (addAngle / previewCoeff);
            }

            // Rectangles here are 10 by 2 pixels, or 2 by 10 when rotated.
            if (mRotated) { XStep = 1; YStep = 5; }
            else { XStep = 5; YStep = 1; }

            for (j=0; j < mHeight; j += YStep * previewCoeff) {
                for (i=0; i < mWidth; i +=  XStep * previewCoeff) {

                    if (mRotated) operationX = i;
                    else operationX = j;
                    stripe = operationX % (5 * previewCoeff);
                    if (stripe == 0) {
                        // In the first three bands one channel is boosted by a fresh random
                        // amount, adding up to 0.2 per rectangle: red reaches 1.0–1.2, green
                        // 1.2–1.4, blue 1.0–1.2. This gives flickering colour lines.
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.0f + colorGenerator.nextFloat() / 5.0f, 0.95f, 0.95f);
                    } else if (stripe == previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.1f, 1.2f + colorGenerator.nextFloat() / 5.0f, 1.1f);
                    } else if (stripe == 2 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.95f, 0.95f, 1.0f + colorGenerator.nextFloat() / 5.0f);
                    } else if (stripe == 3 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.8f, 0.8f, 0.9f);
                    } else if (stripe == 4 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.9f, 0.8f, 0.8f);
                    }
                }
            }


            for (j=0; j < mHeight; j++) {
                for (i=0; i < mWidth; i++) {

                    int pixel = jobOutput.getSafePixel_LinearArray(i, j);
                    // Milder compression (85%) with smaller lifts; red 200 becomes 200 * 0.85 +
                    // 8.4 = 178.4, which becomes 178 before the ripple.
                    rPixel = (int)((((pixel & 0x00FF0000) >> 16)) * variantCoeff  + 8.400001f);
                    gPixel = (int)(((pixel & 0x0000FF00) >> 8)  * variantCoeff  + 11.400001f);
                    bPixel = (int)((pixel & 0x000000FF)  * variantCoeff  + 13.35f);


                    if (mRotated) {
                        rPixel += offsetValues[i];
                        gPixel += offsetValues[i];
                        bPixel += offsetValues[i];
                    }
                    else {
                        rPixel += offsetValues[j];
                        gPixel += offsetValues[j];
                        bPixel += offsetValues[j];
                    }

                    if (rPixel > 255) rPixel = 255;
                    if (gPixel > 255) gPixel = 255;
                    if (bPixel > 255) bPixel = 255;
                    if (rPixel < 0) rPixel = 0;
                    if (gPixel < 0) gPixel = 0;
                    if (bPixel < 0) bPixel = 0;
                    jobOutput.setSafePixel_LinearArray(i, j, Color.rgb(rPixel, gPixel, bPixel));
                }
            }

        }
        else if (variant == 3) {   //Crt TV - third variant

            float addAngle = 0.01f;

            // The phase advances 0.005 rad per line, so 1080 lines span 5.4 rad, less than one
            // full period. The amplitude gives offsets in -16..16.
            for (i = 0; i < offsetValues.length; i++) {
                offsetValues[i] = (int)(Math.sin(startAngle) * 16);
                startAngle += (addAngle / previewCoeff);
            }

            // Rectangles are 2 wide by 6 tall, or 6 by 2 when rotated.
            if (mRotated) { XStep = 3; YStep = 1; }
            else { XStep = 1; YStep = 3; }

            for (j=0; j < mHeight; j += YStep * previewCoeff) {
                for (i=0; i < mWidth; i +=  XStep * previewCoeff) {

                    // Unlike variants 1 and 2, the bands here follow the other axis: columns when
                    // not rotated. This gives repeating red, green and blue stripes across x,
                    // every 10 pixels.
                    if (mRotated) operationX = j;
                    else operationX = i;
                    stripe = operationX % (5 * previewCoeff);
                    if (stripe == 0) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.2f + colorGenerator.nextFloat() / 3.0f, 0.85f, 0.85f);
                    } else if (stripe == previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.85f, 1.1f + colorGenerator.nextFloat() / 3.0f, 0.85f);
                    } else if (stripe == 2 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.85f, 0.85f, 1.2f + colorGenerator.nextFloat() / 3.0f);
                    } else if (stripe == 3 * previewCoeff) {
                        // The two dark bands get one shared random shift of up to 0.125, added to
                        // all three factors so the band stays close to neutral.
                        float shift = colorGenerator.nextFloat() / 8.0f;
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.8f + shift, 0.80f + shift, 0.85f + shift);
                    } else if (stripe == 4 * previewCoeff) {
                        float shift = colorGenerator.nextFloat() / 8.0f;
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.85f + shift, 0.80f + shift, 0.80f + shift);
                    }
                }
            }

            for (j=0; j < mHeight; j++) {
                for (i=0; i < mWidth; i++) {

                    int pixel = jobOutput.getSafePixel_LinearArray(i, j);
                    // No compression or lift in this variant; only the ripple offset is added
                    // before clamping.
                    rPixel = (pixel & 0x00FF0000) >> 16;
                    gPixel = (pixel & 0x0000FF00) >> 8;
                    bPixel = pixel & 0x000000FF;

                    if (mRotated) {
                        rPixel += offsetValues[i];
                        gPixel += offsetValues[i];
                        bPixel += offsetValues[i];
                    }
                    else {
                        rPixel += offsetValues[j];
                        gPixel += offsetValues[j];
                        bPixel += offsetValues[j];
                    }

                    if (rPixel > 255) rPixel = 255;
                    if (gPixel > 255) gPixel = 255;
                    if (bPixel > 255) bPixel = 255;
                    if (rPixel < 0) rPixel = 0;
                    if (gPixel < 0) gPixel = 0;
                    if (bPixel < 0) bPixel = 0;

                    jobOutput.setSafePixel_LinearArray(i, j, Color.rgb(rPixel, gPixel, bPixel));

                }
            }
        }
        else if (variant == 4) {    //Crt TV - fourth variant

            // Variant 4 uses 2 by 2 cells, no ripple, no colour pass and no vignette.
            YStep = 1;
            XStep = 1;

            for (j=0; j < mHeight; j += YStep * previewCoeff) {
                for (i=0; i < mWidth; i +=  XStep * previewCoeff) {

                    if (mRotated) { operationX = j; operationY = i; }
                    else { operationX = i; operationY = j; }
                    // A 4-band cycle of 8 pixels: red, green, blue, then a random darken of
                    // 0.7–0.825.
                    stripe = operationX % (4 * previewCoeff);
                    if (stripe == 0) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 1.2f + colorGenerator.nextFloat() / 4.0f, 0.9f, 0.9f);
                    } else if (stripe == previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.9f, 1.1f + colorGenerator.nextFloat() / 4.0f, 0.9f);
                    } else if (stripe == 2 * previewCoeff) {
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, 0.9f, 0.9f, 1.2f + colorGenerator.nextFloat() / 4.0f);
                    } else if (stripe == 3 * previewCoeff) {
                        float darken = 0.7f + colorGenerator.nextFloat() / 8.0f;
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, darken, darken, darken);
                    }
                    // Independently, every fifth 2-pixel line along the other axis (positions 8–9
                    // of each 10) gets a second multiply call for the same cell, with a random
                    // 0.80–0.90 factor.
                    if (operationY % (5 * previewCoeff) == 4 * previewCoeff) {
                        float darken = 0.80f + colorGenerator.nextFloat() / 10.0f;
                        jobOutput.multiplySafeRectangle_LinearArray(jobInput, i, j, XStep * previewCoeff, YStep * previewCoeff, darken, darken, darken);
                    }
                }
            }
        }

        // The vignette reads the output written by the earlier passes and rewrites every pixel.
        if (variant == 1 || variant == 2 || variant == 3) {
            //Black corner (half transparent)
            int center_x;
            int center_y;
            int radius_inner;
            int radius_outer;
            int radius_ref;

            center_x = mWidth / 2;
            center_y = mHeight / 2;

            // The inner radius scales with the half-size of the axis that the image orientation
            // reports as long, not with the array's own shape.
            if (Image.getInstance().getOrientation() == EnumOrientation.LANDSCAPE) {
                radius_ref = center_x;
            } else {
                radius_ref = center_y;
            }


            if (variant == 1) {     //First variant settings
                radius_inner = (int) (radius_ref * 0.50f);
                // The outer radius is measured from the half-diagonal. For 1920x1080 in landscape:
                // the centre is (960, 540), so the inner radius is 480; the half-diagonal is about
                // 1101.4, and 1.05 times that gives an outer radius of 1156.
                radius_outer = (int) ( (float)Math.sqrt(center_x * center_x + center_y * center_y) * 1.05f );
            } else if (variant == 2) { //Second variant settings
                radius_inner = (int) (radius_ref * 0.575f);
                radius_outer = (int) ( (float)Math.sqrt(center_x * center_x + center_y * center_y) * 1.45f );
            } else {    //Third variant settings
                radius_inner = (int) (radius_ref * 0.65f);
                radius_outer = (int) ( (float)Math.sqrt(center_x * center_x + center_y * center_y) * 1.85f );
            }


            for (j = 0; j < mHeight; j++) {
                for (i = 0; i < mWidth; i++) {

                    float distanceX = Math.abs(i - center_x);
                    float distanceY = Math.abs(j - center_y);
                    float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);

                    int pixel = jobOutput.getSafePixel_LinearArray(i, j);

                    // Pixels up to the inner radius keep their value. The outer 5% of that disc is
                    // a ragged rim.
                    if (distance <= radius_inner) {     //Show inner image
                        if (distance > radius_inner * 0.95) {
                            // About one rim pixel in ten, since nextInt(10) == 1, is dimmed to
                            // 95%, which breaks up the circle's edge.
                            if (colorGenerator.nextInt(10) == 1) {
                                int rColor = ColorFilter.getRedComponent(pixel);
                                int gColor = ColorFilter.getGreenComponent(pixel);
                                int bColor = ColorFilter.getBlueComponent(pixel);
                                // Compound assignment on an int truncates, so 200 * 0.95 stores
                                // 190 and 255 becomes 242.
                                rColor *= 0.95;
                                gColor *= 0.95;
                                bColor *= 0.95;
                                jobOutput.setSafePixel_LinearArray(i, j, Color.rgb(rColor, gColor, bColor));
                                continue;
                            } else {
                                jobOutput.setSafePixel_LinearArray(i, j, pixel);
                                continue;
                            }
                        }
                        else {
                            jobOutput.setSafePixel_LinearArray(i, j, pixel);
                            continue;
                        }
                    } else if (distance >= radius_outer) {   //Black outside the outer circle
                        jobOutput.setSafePixel_LinearArray(i, j, Color.BLACK);
                        continue;
                    }

                    //Pixel is between inner/outer circle. Transparency is based on distance from inner circle to outer circle:
                    float transparency_level;
                    // Darkening grows linearly from the inner to the outer radius, minus up to 0.1
                    // of noise. In the 1920x1080 variant 1 example, distance 818 gives (818 - 480)
                    // / 676 = 0.5; with noise 0.05 that is 0.45, and scaling by 0.95 gives about
                    // 0.43.
                    transparency_level = ((distance - radius_inner) / (radius_outer - radius_inner)) - colorGenerator.nextFloat() / 10.0f;
                    if (variant == 1) { transparency_level *= 0.95f; }
                    else if (variant == 2) { transparency_level *= 0.78f; }
                    else transparency_level *= 0.65f;

                    // Noise can push the level below 0 near the inner circle, so it is clamped to
                    // [0, 1].
                    transparency_level = Math.min(Math.max(transparency_level, 0.0f), 1.0f);


                    float rColor = (float) ColorFilter.getRedComponent(pixel);
                    float gColor = (float) ColorFilter.getGreenComponent(pixel);
                    float bColor = (float) ColorFilter.getBlueComponent(pixel);
                    // Channels are multiplied by 1 minus the level; in the example above, red 200
                    // becomes about 200 * 0.57 = 114.
                    rColor = rColor * (1.0f - transparency_level);
                    gColor = gColor * (1.0f - transparency_level);
                    bColor = bColor * (1.0f - transparency_level);
                    rColor = (rColor > 255) ? 255 : rColor;
                    gColor = (gColor > 255) ? 255 : gColor;
                    bColor = (bColor > 255) ? 255 : bColor;
                    rColor = Math.max(rColor, 0);
                    gColor = Math.max(gColor, 0);
                    bColor = Math.max(bColor, 0);

                    jobOutput.setSafePixel_LinearArray(i, j, Color.rgb((int) rColor, (int) gColor, (int) bColor));
                }
            }
        }
    }

}
