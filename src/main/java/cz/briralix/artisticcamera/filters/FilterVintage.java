/*
 * Tints an ARGB pixel array with one of five vintage looks and then lays a tinted vignette around
 * a randomly jittered center. The constructors store the shared input and output arrays, the size
 * and the center; the second one also fixes the variant and the highlight mode. process either
 * starts three row-band threads and spins on volatile flags, or an outside scheduler calls the
 * three processFilterInThreads hooks with its own row ranges. Each band runs vintage, which first
 * writes the toned color into the output array and then reads that output back to blend the
 * vignette, so both passes for a row happen inside one call.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

import java.util.Random;

/**
 * Vintage Filter class.
 *
 */
public class FilterVintage implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

    // Shared variables
    private int mWidth, mHeight; // Size of work area
    /**
     * Set once in a constructor, within a few pixels of the image middle; the vignette measures
     * every distance from this point.
     */
    int mCenterX;                // Circle center - horizontal
    int mCenterY;                // Circle center - vertical
    /**
     * Set only by the parameterized constructor: 1 sepia, 2 yellow, 3 blue, 4 green, 5 lomo. Any
     * other value leaves the output array unwritten.
     */
    private int mVariant;        // Vignette variant (filter color)
    /**
     * Selects how the vignette color is blended back with the toned color: 1, 2, 4 and 5 pick a
     * weighting, and anything else writes the vignette color directly.
     */
    private int mHighlightsShadows;
    /**
     * True only after the parameterized constructor. It makes process use the stored variant and
     * mode, and it is the only case in which the thread hooks do any work.
     */
    private boolean mCommonProcess;

    // External pixels array
    private int[] mWorkingInputPixels;
    /**
     * Written twice per pixel: first with the toned color, then overwritten with the vignette
     * result.
     */
    private int[] mWorkingOutputPixels;

    // LUT for colors
    private int[] mLookUpTableRGB;

    // Thread status
    public volatile boolean mThreadDone_1;
    /**
     * Each worker thread sets its own flag when its band is done; volatile lets the spinning
     * caller see the write.
     */
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * Constructor for filter.
     * @param inputPixels     - source Bitmap pixels
     * @param outputPixels    - result Bitmap pixels
     */
    public FilterVintage(int[] inputPixels, int[] outputPixels, int width, int height) {
        int randomTriggerSize;
        int randomAreaSize;
        Random rand = new Random();

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        // Size of the random shift of the circle center
        randomTriggerSize = (int) (Math.min(mWidth, mHeight) * 0.025f);
        // nextInt(randomAreaSize) returns 0..2T-1, so the center shifts by -T..T-1. Example:
        // 1000x800 gives T = (int)(800*0.025) = 20, so mCenterX falls in 480..519. If the smaller
        // side is under 40 pixels, T is 0, and Random.nextInt(0) throws IllegalArgumentException.
        randomAreaSize = randomTriggerSize * 2;

        // Generate LookUp table for vintage effect
        generateLookUpTable();

        // Randomly set center of circle
        mCenterX = mWidth / 2 + rand.nextInt(randomAreaSize) - randomTriggerSize;
        mCenterY = mHeight / 2 + rand.nextInt(randomAreaSize) - randomTriggerSize;
        // With false, process takes the variant and mode from each call's parameters instead of
        // stored fields.
        mCommonProcess = false;
    }

    /**
     * Constructor for filter with common process parameters.
     * @param inputPixels     - source Bitmap pixels
     * @param outputPixels    - result Bitmap pixels
     */
    public FilterVintage(int[] inputPixels, int[] outputPixels, int width, int height,
            FilterParameters parameters) {
        int randomTriggerSize;
        int randomAreaSize;
        Random rand = new Random();

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        // Size of the random shift of the circle center
        randomTriggerSize = (int) (Math.min(mWidth, mHeight) * 0.025f);
        randomAreaSize = randomTriggerSize * 2;

        // Generate LookUp table for vintage effect
        generateLookUpTable();

        // Randomly set center of circle
        mCenterX = mWidth / 2 + rand.nextInt(randomAreaSize) - randomTriggerSize;
        mCenterY = mHeight / 2 + rand.nextInt(randomAreaSize) - randomTriggerSize;
        // parameters must be non-null here, because its fields are read directly.
        mVariant = parameters.mVintageVariant;
        mHighlightsShadows = parameters.mHighlightsShadows;
        mCommonProcess = true;
    }

    /**
     * Filter processing using multi-thread. Using processing with custom input/output array.
     * Using three threads.
     * @param params     - filter parameters
     */
    @Override
    public void process(FilterParameters params) {
        // The stored values win once the common-process constructor was used; otherwise this
        // call's parameters decide.
        if(!mCommonProcess) {
            process(params.mVintageVariant, params.mHighlightsShadows);
        } else {
            process(mVariant, mHighlightsShadows);
        }
    }

    /**
     * Filter processing using multi-thread. Using processing with custom input/output array.
     * Using three threads.
     * @param variant            - vintage variant
     * @param highlightsShadows  - highlights/shadows preserving mode
     */
    public void process(final int variant, final int highlightsShadows) {
        // Flags must be cleared before the threads start, or a true left from an earlier run would
        // end the wait below too early.
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Thread #1 - area the top part of the picture
        new Thread(new Runnable() {
            public void run() {
                vintage(variant, 0, mHeight / 3, highlightsShadows);
                mThreadDone_1 = true;
            }
        }).start();

        // Thread #2 - area the middle part of the picture
        new Thread(new Runnable() {
            public void run() {
                // Bands are half-open row ranges. For a height of 1000 they are 0..333, 333..666
                // and 666..1000, so the last band takes the remainder rows.
                vintage(variant, mHeight / 3, mHeight / 3 * 2, highlightsShadows);
                mThreadDone_2 = true;
            }
        }).start();

        // Thread #3 - area the bottom part of the picture
        new Thread(new Runnable() {
            public void run() {
                vintage(variant, mHeight / 3 * 2, mHeight, highlightsShadows);
                mThreadDone_3 = true;
            }
        }).start();

        // Wait for all parts
        while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {
            // Wait for all threads
        }
    }

    /**
     * There is nothing to prepare; the hook only logs when the filter was built without common
     * parameters.
     */
    @Override
    public void processFilterInThreadsPreProcess() {
        if(!mCommonProcess)
            Log.e("FilterVintage", "Common process not enabled!");
    }

    /**
     * startThread and endThread are row indices, as a half-open range. Without common parameters,
     * no pixel is written.
     */
    @Override
    public void processFilterInThreads(int startThread, int endThread) {
        if(!mCommonProcess)
            Log.e("FilterVintage", "Common process not enabled!");
        else
            vintage(mVariant, startThread, endThread, mHighlightsShadows);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!mCommonProcess)
            Log.e("FilterVintage", "Common process not enabled!");
    }

    /**
     * Vintage picture processing process.
     * @param variant           - sepia/yellow/blue/green/lomo
     * @param startThread       - thread related variable
     * @param endThread         - thread related variable
     * @param highlightsShadows - highlights/shadows preserving mode
     */
    private void vintage(int variant, int startThread, int endThread, int highlightsShadows) {
        // Works only on rows startThread to endThread-1. It reads the input array in the first
        // pass and the output array in the second, so several calls on disjoint bands touch
        // disjoint pixels.
        int i, j;
        float distance;         // Distance between pixel and the middle of picture
        // These defaults and tintColor = 0 hold only if a variant loop never runs. The branches
        // overwrite them inside the loops.
        int circleRadius = 100; // Radius of tinted circle
        int borderRadius = 200; // Outer radius of tint border
        int tintColor = 0;         
        int avgColor[] = {0,0,0};
        float gray;
        // A fresh generator per call, so concurrent bands do not share one Random.
        Random rand = new Random();
        // Holds the larger of the two center coordinates. Example: center (500,400) gives 500, so
        // a sepia circleRadius is (int)(500*0.40) = 200.
        float smallerHalfSize = Math.max(mCenterX, mCenterY);
        int p;
        float filterAlpha;
        float incomingBlue;
        float filteredR, filteredG, filteredB;
        float incomingRed, incomingGreen;

        // One HSV helper per call; setRGB below changes its state, so concurrent bands must not
        // share it.
        ColorSpaceHSV cs = new ColorSpaceHSV();
        
        Log.i("FilterVintage", "[vintage]");

        // Each branch repeats the same steps with its own constants: gray-based contrast shift,
        // channel matrix, blend with a lifted tone, then a saturation factor.
        if(variant == 1) { // Sepia
            float sepiaDepth = 30;
            
            // Create filtered picture
            for (j = startThread; j < endThread; j++) {
                // Process pixels by one
                for (i = 0; i < mWidth; i++) {
                    // Row-major index: column i of row j.
                    p = mWorkingInputPixels[i + j * mWidth];
                    // Alpha is dropped; only the three color bytes are used.
                    incomingRed = (p & 0x00FF0000) >> 16;
                    incomingGreen = (p & 0x0000FF00) >> 8;
                    incomingBlue = (float)(p & 0x000000FF);
                    
                    gray = ColorFilter.convertToGrayIntensity(incomingRed, incomingGreen, incomingBlue, 
                            0.3f, 0.55f, 0.15f);
                    
                    // The result is negative for dark pixels and positive for bright ones; it
                    // crosses zero near gray 110.9. Example: gray 0 gives -196.2*0.16 = -31.4,
                    // gray 200 gives 157.7*0.16 = 25.2, gray 255 gives 40.8.
                    filterAlpha = (gray-(255-gray)/1.3f)*0.16f;
                    
                    // Scaling by 0.84 and adding the shift raises contrast around mid gray. Values
                    // can fall below 0 for dark pixels.
                    filteredR = incomingRed*0.84f + filterAlpha;
                    filteredG = incomingGreen*0.84f + filterAlpha;
                    filteredB = incomingBlue*0.84f + filterAlpha;
                    
                    // A 3x3 channel mix. Each row's weights sum above 1, so results can exceed
                    // 255.
                    int newRed = (int)(0.533*filteredR+0.649*filteredG+0.169*filteredB);
                    int newGreen = (int)(0.329*filteredR+0.726*filteredG+0.148*filteredB);
                    int newBlue = (int)(0.252*filteredR+0.414*filteredG+0.271*filteredB);
                    
                    // sepiaDepth 30 keeps 30% of the matrix result and 70% of a lifted tone.
                    // Example: filteredR 100 gives (int)(75+53.25) = 128, contributing 89.6.
                    newRed = (int)(newRed*(sepiaDepth/100.0f) + (int)(filteredR*0.75f+53.25f)*(1-(sepiaDepth/100.0f)));
                    newGreen = (int)(newGreen*(sepiaDepth/100.0f) + (int)(filteredG*0.75f+49)*(1-(sepiaDepth/100.0f)));
                    newBlue = (int)(newBlue*(sepiaDepth/100.0f) + (int)(filteredB*0.75f+4)*(1-(sepiaDepth/100.0f)));
                    
                    // Passes 0.55 as the saturation factor for the toned color.
                    mWorkingOutputPixels[i + j * mWidth] = cs.multiplySaturationRGB(
                            newRed, newGreen, newBlue, 0.55f);
                            
                    // Outer radius
                    tintColor = -13948357;
                    // Both radii depend only on the center, so every iteration gives the same
                    // values, which the vignette pass below uses.
                    circleRadius = (int)(smallerHalfSize * 0.40f);
                    // The distance from the center to pixel (0,0), scaled. Example: center
                    // (500,400) gives sqrt(410000) = 640.3, then 800 after *1.25.
                    borderRadius = (int)((float)Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY) * 1.25f);
                }
            }
            
        } else if(variant == 5) { // Lomo
            // A smaller contrast shift than sepia (0.07 against 0.16), paired with a 0.93 scale
            // below.
            float strength = 0.07f;
            
            // Create filtered picture
            for (j = startThread; j < endThread; j++) {
                // Process pixels by one
                for (i = 0; i < mWidth; i++) {
                    p = mWorkingInputPixels[i + j * mWidth];
                    incomingRed = (p & 0x00FF0000) >> 16;
                    incomingGreen = (p & 0x0000FF00) >> 8;
                    incomingBlue = (float)(p & 0x000000FF);
                    
                    gray = ColorFilter.convertToGrayIntensity(incomingRed, incomingGreen, incomingBlue, 
                            0.3f, 0.55f, 0.15f);
                    
                    filterAlpha = (gray-(255-gray)/1.3f)*strength;
                    
                    filteredR = incomingRed*0.93f + filterAlpha;
                    filteredG = incomingGreen*0.93f + filterAlpha;
                    filteredB = incomingBlue*0.93f + filterAlpha;
                    
                    int newRed = (int)(0.533*filteredR+0.649*filteredG+0.169*filteredB);
                    int newGreen = (int)(0.329*filteredR+0.726*filteredG+0.148*filteredB);
                    int newBlue = (int)(0.252*filteredR+0.414*filteredG+0.271*filteredB);
                    
                    // Keeps 70% of the lifted matrix result and 30% of the contrast-shifted
                    // channel.
                    newRed = (int)((int)(newRed*0.8f + 22.4f)*0.7f + filteredR*0.3f);
                    newGreen = (int)((int)(newGreen*0.8f + 21.2f)*0.7f + filteredG*0.3f);
                    newBlue = (int)((int)(newBlue*0.8f + 15.400001f)*0.7f + filteredB*0.3f);
                    mWorkingOutputPixels[i + j * mWidth] = cs.multiplySaturationRGB(
                            newRed, newGreen, newBlue, 0.5f);
                            
                    // Outer radius
                    tintColor = -11135231;
                    circleRadius = (int)(smallerHalfSize * 0.40f);
                    borderRadius = (int)((float)Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY) * 1.55f);
                }
            }
            
        } else if(variant == 3) { // Blue
            float strength = 0.08f;
            
            // Create filtered picture
            for (j = startThread; j < endThread; j++) {
                // Process pixels by one
                for (i = 0; i < mWidth; i++) {
                    p = mWorkingInputPixels[i + j * mWidth];
                    incomingRed = (p & 0x00FF0000) >> 16;
                    incomingGreen = (p & 0x0000FF00) >> 8;
                    incomingBlue = (float)(p & 0x000000FF);
                    
                    gray = ColorFilter.convertToGrayIntensity(incomingRed, incomingGreen, incomingBlue, 
                            0.3f, 0.55f, 0.15f);
                    
                    filterAlpha = (gray-(255-gray)/1.3f)*strength;
                    
                    filteredR = incomingRed*0.92f + filterAlpha;
                    filteredG = incomingGreen*0.92f + filterAlpha;
                    filteredB = incomingBlue*0.92f + filterAlpha;
                    
                    // The same matrix as sepia and lomo, but with float constants instead of
                    // double.
                    int newRed = (int)(0.533f*filteredR+0.649f*filteredG+0.169f*filteredB);
                    int newGreen = (int)(0.329f*filteredR+0.726f*filteredG+0.148f*filteredB);
                    int newBlue = (int)(0.252f*filteredR+0.414f*filteredG+0.271f*filteredB);
                    
                    newRed = (int)((int)(newRed*0.7f + 24.0f)*0.7f + filteredR*0.2f);
                    // Green keeps more of the original channel (0.55) than red (0.2) or blue
                    // (0.15) do.
                    newGreen = (int)((int)(newGreen*0.7f + 21.0f)*0.45f + filteredG*0.55f);
                    newBlue = (int)((int)(newBlue*0.7f + 16.2f)*0.75f + filteredB*0.15f);

                    mWorkingOutputPixels[i + j * mWidth] = cs.multiplySaturationRGB(
                            newRed, newGreen, newBlue, 0.55f);
                            
                    // Outer radius
                    tintColor = -12967168;
                    // A wider clear circle than sepia or lomo: 62% of smallerHalfSize.
                    circleRadius = (int)(smallerHalfSize * 0.62f);
                    borderRadius = (int)((float)Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY) * 1.3f);
                }
            }
            
        } else if(variant == 4) { // Green
            float strength = 0.09f;
            
            // Create filtered picture
            for (j = startThread; j < endThread; j++) {
                // Process pixels by one
                for (i = 0; i < mWidth; i++) {
                    p = mWorkingInputPixels[i + j * mWidth];
                    incomingRed = (p & 0x00FF0000) >> 16;
                    incomingGreen = (p & 0x0000FF00) >> 8;
                    incomingBlue = (float)(p & 0x000000FF);
                    
                    gray = ColorFilter.convertToGrayIntensity(incomingRed, incomingGreen, incomingBlue, 
                            0.3f, 0.55f, 0.15f);
                    
                    filterAlpha = (gray-(255-gray)/1.3f)*strength;
                    
                    filteredR = incomingRed*0.91f + filterAlpha;
                    filteredG = incomingGreen*0.91f + filterAlpha;
                    filteredB = incomingBlue*0.91f + filterAlpha;
                    
                    // The green variant uses its own matrix, with its first two rows shifted from
                    // the sepia weights.
                    int newRed = (int)(0.433f*filteredR+0.649f*filteredG+0.269f*filteredB);
                    int newGreen = (int)(0.329f*filteredR+0.626f*filteredG+0.248f*filteredB);
                    int newBlue = (int)(0.252f*filteredR+0.414f*filteredG+0.271f*filteredB);
                    
                    // The weights sum below 1 for red and green, which darkens those channels
                    // relative to blue.
                    newRed = (int)((int)(newRed*0.8f + 23.2f)*0.5f + filteredR*0.25f);
                    newGreen = (int)((int)(newGreen*0.8f + 30.4f)*0.6f + filteredG*0.15f);
                    newBlue = (int)((int)(newBlue*0.8f + 44.0f)*0.35f + filteredB*0.65f);
                            
                    mWorkingOutputPixels[i + j * mWidth] = cs.multiplySaturationRGB(
                            newRed, newGreen, newBlue, 0.5f);
                            
                    // Outer radius
                    tintColor = -13820085;
                    circleRadius = (int)(smallerHalfSize * 0.58f);
                    borderRadius = (int)((float)Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY) * 1.35f);
                }
            }
            
        } else if(variant == 2) { // Yellow
            // The strongest contrast shift of all the variants.
            float strength = 0.14f;
            // Create filtered picture
            for (j = startThread; j < endThread; j++) {
                // Process pixels by one
                for (i = 0; i < mWidth; i++) {
                    p = mWorkingInputPixels[i + j * mWidth];
                    incomingRed = (p & 0x00FF0000) >> 16;
                    incomingGreen = (p & 0x0000FF00) >> 8;
                    incomingBlue = (float)(p & 0x000000FF);
                    
                    gray = ColorFilter.convertToGrayIntensity(incomingRed, incomingGreen, incomingBlue, 
                            0.3f, 0.55f, 0.15f);
                    
                    filterAlpha = (gray-(255-gray)/1.3f)*strength;
                    
                    filteredR = incomingRed*0.86f + filterAlpha;
                    filteredG = incomingGreen*0.86f + filterAlpha;
                    filteredB = incomingBlue*0.86f + filterAlpha;
                    
                    int newRed = (int)(0.433*filteredR+0.749*filteredG+0.169*filteredB);
                    int newGreen = (int)(0.329*filteredR+0.726*filteredG+0.148*filteredB);
                    int newBlue = (int)(0.252*filteredR+0.514*filteredG+0.171*filteredB);
                    
                    // The order is reversed from the other variants: 30% matrix result plus 70% of
                    // the channel halved and offset.
                    newRed = (int)(newRed*0.3f + (int)(filteredR*0.5f + 70.0f)*0.7f);
                    newGreen = (int)(newGreen*0.3f + (int)(filteredG*0.5f + 48.5f)*0.7f);
                    newBlue = (int)(newBlue*0.3f + (int)(filteredB*0.5f + 61.5f)*0.7f);
                            
                    mWorkingOutputPixels[i + j * mWidth] = cs.multiplySaturationRGB(
                            newRed, newGreen, newBlue, 0.65f);
                            
                    // Outer radius
                    tintColor = -13493218;
                    // A clear circle of 55% of smallerHalfSize, with border scale 1.25.
                    circleRadius = (int)(smallerHalfSize * 0.55f);
                    borderRadius = (int)((float)Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY) * 1.25f);
                }
            }
        }

        // If one of the colored filters is used - compose tinted vignette
        if ((variant == 5) || (variant == 2) ||
                (variant == 3) || (variant == 4) ||
                (variant == 1)) {
            
            // Unpacks the variant's tint into RGB bytes; alpha is dropped.
            avgColor[0] = (tintColor & 0x00FF0000) >> 16;
            avgColor[1] = (tintColor & 0x0000FF00) >> 8;
            avgColor[2] = tintColor & 0x000000FF;
            
            // Process whole picture row by row
            for (i = startThread; i < endThread; i++) {
                // In this pass i is the row and j the column, the reverse of the first pass.
                for (j = 0; j < mWidth; j++) {
                    int[] newColor = {0,0,0};
                    
                    // Now we deal with vignette. First, 
                    // calculate the distance between pixel and center 
                    // of the picture
                    float a = (float) Math.abs(j - mCenterX);
                    // Distances are taken from the jittered center, not the image middle.
                    float b = (float) Math.abs(i - mCenterY);

                    // Calculate the distance between pixel and center of the picture
                    distance = (float) Math.sqrt(a * a + b * b);

                    // Reads the first-pass result for this same row, written earlier in this call.
                    p = mWorkingOutputPixels[j + i * mWidth];
                    int colorR = (p & 0x00FF0000) >> 16;
                    int colorG = (p & 0x0000FF00) >> 8;
                    int colorB = (p & 0x000000FF);
                    
                    // Randomly color only few pixels depending on radius
                    if ((distance <= circleRadius) &&
                        (distance > circleRadius * 0.75) &&
                        (rand.nextInt(7) == 1)) {
                        // In the outer quarter of the clear circle, about one pixel in seven gets
                        // a 5% tint. With radius 200, that is distances from 150 up to 200.
                        newColor[0] = (int) (colorR * 0.95f + avgColor[0] * 0.05f);
                        newColor[1] = (int) (colorG * 0.95f + avgColor[1] * 0.05f);
                        newColor[2] = (int) (colorB * 0.95f + avgColor[2] * 0.05f);
                    } else if (distance <= circleRadius)  {
                        // Inside the visible circle - without effect
                        newColor[0] = colorR;
                        // The rest of the clear circle keeps the toned color unchanged.
                        newColor[1] = colorG;
                        newColor[2] = colorB;                        
                    // Outside circle add only given color
                    } else if (distance >= borderRadius) {   
                        // Outside the visible circle apply tint color
                        newColor[0] = avgColor[0];
                        // At or beyond borderRadius, the pixel becomes the tint itself.
                        newColor[1] = avgColor[1];
                        newColor[2] = avgColor[2];                  
                    } else {
                        // Between inner circle and outer circle 
                        // apply strength of tint color based on distance
                        
                        float moveFactor = Math.min((Math.max((distance - circleRadius) / 
                                (borderRadius - circleRadius) - rand.nextFloat() / 10, 0)), 1);
                        
                        // Assign new colors
                        newColor[0] = (int) (colorR * (1 - moveFactor) + avgColor[0] * moveFactor);
                        // moveFactor rises linearly from circleRadius to borderRadius, less up to
                        // 0.1 of noise, clamped to 0..1. Example: radius 200, border 800, distance
                        // 500 gives 0.5, minus noise, so 0.4 to 0.5. This branch needs
                        // circleRadius < distance < borderRadius, so the divisor is positive.
                        newColor[1] = (int) (colorG * (1 - moveFactor) + avgColor[1] * moveFactor);
                        newColor[2] = (int) (colorB * (1 - moveFactor) + avgColor[2] * moveFactor);
                    }

                    // Clamp to valid color range
                    newColor[0] = Math.min(newColor[0], 255);
                    // The clamp matters mainly for the random-ring and gradient blends, whose
                    // inputs come from an unclamped first pass.
                    newColor[1] = Math.min(newColor[1], 255);
                    newColor[2] = Math.min(newColor[2], 255);
                    newColor[0] = Math.max(newColor[0], 0);
                    newColor[1] = Math.max(newColor[1], 0);
                    newColor[2] = Math.max(newColor[2], 0);

                    // Old here means the toned first-pass color, not the input pixel.
                    int oldR = ColorFilter.getRedComponent(p);
                    int oldG = ColorFilter.getGreenComponent(p);
                    int oldB = ColorFilter.getBlueComponent(p);
                    
                    cs.setRGB(oldR, oldG, oldB);
                    // The formulas below treat this value as spanning 0..255.
                    float brightness = cs.getValue();
                    
                    switch(highlightsShadows) {
                        // Color.rgb makes the pixel fully opaque; input alpha is not carried over.
                        default: // Preserve none
                            mWorkingOutputPixels[j + i * mWidth] = Color.rgb(newColor[0], newColor[1], newColor[2]);
                            break;
                        // The weight rises with brightness: 0 for black, 1 for white.
                        case 2: // Preserve highlights
                            mWorkingOutputPixels[j + i * mWidth] =
                                    ColorFilter.mix2Colors(oldR, oldG, oldB,
                                            newColor[0], newColor[1], newColor[2],
                                            brightness / 255 );
                            break;
                        // The weight is negative below brightness 127. Example: 63 gives -0.5, 255
                        // gives 1.0.
                        case 1: // Preserve medium
                            mWorkingOutputPixels[j + i * mWidth] =
                                    ColorFilter.mix2Colors(oldR, oldG, oldB,
                                            newColor[0], newColor[1], newColor[2],
                                            (brightness - 127) / 128);
                            break;
                        // The weight falls with brightness: 1 for black, 0 for white.
                        case 4: // Preserve shadows
                            mWorkingOutputPixels[j + i * mWidth] =
                                    ColorFilter.mix2Colors(oldR, oldG, oldB,
                                            newColor[0], newColor[1], newColor[2],
                                            (255 - brightness) / 255 );
                            break;
                        // Equals (128 - brightness)/128: 1 at 0, 0 at 128, negative above 128.
                        case 5: // Preserve deep shadows
                            mWorkingOutputPixels[j + i * mWidth] =
                                    ColorFilter.mix2Colors(oldR, oldG, oldB,
                                            newColor[0], newColor[1], newColor[2],
                                            (255 - brightness - 127) / 128);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills 256 entries with i*1.3 - 72, clamped to 0..255. Examples: 55 gives (int)71.5 - 72 =
     * -1, stored as 0; 100 gives 58; 252 gives 327 - 72 = 255.
     */
    private void generateLookUpTable() {
        mLookUpTableRGB = new int[256];
        int increment = 0;
        for (int i = 0; i < 256; i++) {
           increment = (int) (i * 1.3f);
           increment -= 72;
           increment = Math.min(increment, 255);
           increment = Math.max(increment, 0);
           mLookUpTableRGB[i] = increment;
        }
    }
}
