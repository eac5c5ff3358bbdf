/*
 * Marks edges in a row-major int image by comparing Sobel-style gradient sums against a threshold.
 * The constructor wraps the input array in a PixelOperation. It sets mInitialized only when the
 * array is non-null, both dimensions are positive and checkLinearArray accepts it; otherwise every
 * public method returns early. process fills the caller's output array with one of two colors per
 * pixel. The findThreshold variants evaluate a single point, either as a yes/no test or, in the
 * bUp overload, as the largest or smallest of the four directional responses. Every method writes
 * its four responses into the shared mEdge fields, so those hold only the last point evaluated.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.utilities.PixelOperation;

/*
 * Edge detection filter using Sobel mask
 */

public class EdgeDetection_Sobel {
    /**
     * Both arrays are stored by reference: process reads the input through mPixelOp and writes
     * results straight into the caller's output array.
     */
    private int[] mWorkingInputPixels = null;
    private int[] mWorkingOutputPixels = null;
    /**
     * Row length used in the row-major index mWidth * y + x; width and height must both exceed 2
     * for process to visit any pixel.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set once, at the end of the constructor, and never changed afterwards; it does not cover the
     * output array, which process checks separately.
     */
    private boolean mInitialized = false;

    /**
     * Sampler over the input pixels; it is null when the array check fails, which keeps
     * mInitialized false.
     */
    private PixelOperation mPixelOp;

    /**
     * Initialize the class
     *
     * @param pixels Input pixel array
     * @param outPixels Output pixel array
     * @param width Image width
     * @param height Image height
     */
    public EdgeDetection_Sobel(int[] pixels, int[] outPixels, int width, int height) {
        // Initialize the filter
        mWorkingInputPixels = pixels;
        mWorkingOutputPixels = outPixels;
        mWidth = width;
        mHeight = height;

        // The sampler sees only the input array, so process never reads back what it has written
        // to the output.
        mPixelOp = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

        // In case input image data are not in linear format, notify user that operation is not possible
        if (!mPixelOp.checkLinearArray()) {
            Log.e("EdgeDetection_Sobel", "Not linear array!");
            // Dropping the sampler here makes the mInitialized test below come out false instead
            // of throwing later.
            mPixelOp = null;
        }

        // Indicate when initialized
        mInitialized = (mWorkingInputPixels != null) && (mWidth > 0) && (mHeight > 0) && (mPixelOp != null);
    }

    // Some working variables
    float mEdge1, mEdge2, mEdge3, mEdge4;

    /**
     * Writes edgeColor where any of the four directional responses at a pixel exceeds
     * edgeThreshold, else backgroundColor. The responses form two mirrored pairs: mEdge3 is mEdge1
     * with every sign flipped, and mEdge4 is mEdge2 likewise. For a non-negative threshold the
     * test therefore means |horizontal| > t or |vertical| > t. The center pixel has weight zero in
     * every sum. Example: with mask_radius 1, right-hand samples each 10 above the left-hand ones
     * and magnitude 16, mEdge1 = (2*10+10+10)/16 = 2.5, so threshold 2 marks an edge and threshold
     * 3 does not.
     */
    public void process(float edgeThreshold, float magnitude, int mask_radius, int backgroundColor, int edgeColor) {
        if (!mInitialized) {
            Log.e("EdgeDetection", "[process] Filter is not initialized!");
            return;
        }
        // If output array is not set up
        if (mWorkingOutputPixels == null) {
            Log.e("EdgeDetection", "[process] Output array is not set!");
            return;
        }

        // Set fixed magnitude if it is zero
        if (magnitude == 0.0f) magnitude = 16.0f;

        // Rows 0 and mHeight-1 are skipped whatever mask_radius is, so those output rows keep the
        // caller's contents. Samples at a mask_radius reaching outside the image go through the
        // getSafe accessor. A magnitude of 0 was replaced by 16 above, so the float divisions give
        // finite values instead of infinity or NaN.
        for (int y=1; y<mHeight-1; y++) {
            // Columns 0 and mWidth-1 are skipped the same way; each interior index mWidth * y + x
            // is written exactly once per call.
            for (int x=1; x<mWidth-1; x++) {
                // Edge 1 (horizontal gradient)
                mEdge1 =(     -2 *mPixelOp.getSafePixel_LinearArray(x - mask_radius, y)
                            + 2 *mPixelOp.getSafePixel_LinearArray(x + mask_radius, y)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x - mask_radius, y - mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x + mask_radius, y - mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x - mask_radius, y + mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x + mask_radius, y + mask_radius))
                            / magnitude;

                // Edge 2 (vertical gradient)
                mEdge2 =(     -2 * mPixelOp.getSafePixel_LinearArray(x, y - mask_radius)
                            + 2 * mPixelOp.getSafePixel_LinearArray(x, y + mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x - mask_radius, y - mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x + mask_radius, y - mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x - mask_radius, y + mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x + mask_radius, y + mask_radius))
                            / magnitude;

                // Edge 3 (horizontal gradient, reversed)
                mEdge3 =(     2 * mPixelOp.getSafePixel_LinearArray(x - mask_radius, y)
                            + -2 * mPixelOp.getSafePixel_LinearArray(x + mask_radius, y)
                            + mPixelOp.getSafePixel_LinearArray(x - mask_radius, y - mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x + mask_radius, y - mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x - mask_radius, y + mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x + mask_radius, y + mask_radius))
                            / magnitude;

                // Edge 4 (vertical gradient, reversed)
                mEdge4 =(    2 * mPixelOp.getSafePixel_LinearArray(x, y - mask_radius)
                            + -2 * mPixelOp.getSafePixel_LinearArray(x, y + mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x - mask_radius, y - mask_radius)
                            + mPixelOp.getSafePixel_LinearArray(x + mask_radius, y - mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x - mask_radius, y + mask_radius)
                            + -1 * mPixelOp.getSafePixel_LinearArray(x + mask_radius, y + mask_radius))
                            / magnitude;

                // Add the pixel to the new image
                if ((mEdge1 > edgeThreshold) || (mEdge2 > edgeThreshold) || (mEdge3 > edgeThreshold) || (mEdge4 > edgeThreshold))
                    mWorkingOutputPixels[mWidth * y + x] = edgeColor;
                else
                    mWorkingOutputPixels[mWidth * y + x] = backgroundColor;
            }
        }
    }

    /**
     * Runs the same four sums as process, but at a single point, and reports whether any exceeds
     * edgeThreshold. Unlike process it accepts border points and needs no output array. It returns
     * false when not initialized, which callers cannot tell apart from "no edge".
     */
    public boolean findThreshold(int pointX, int pointY, float edgeThreshold, float magnitude, int mask_radius) {
        if (!mInitialized) return false;
        // Set fixed magnitude if it is zero
        if (magnitude == 0.0f) magnitude = 16.0f;

        // Calculate derivates using One Dimension Array
        mEdge1 =(     -2 *mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY)
                + 2 *mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        // Vertical pair: the row above is weighted negative and the row below positive, with
        // double weight in the center column.
        mEdge2 =(     -2 * mPixelOp.getSafePixel_LinearArray(pointX, pointY - mask_radius)
                + 2 * mPixelOp.getSafePixel_LinearArray(pointX, pointY + mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        // Exact sign-mirror of mEdge1, so exactly one of the two is positive unless both are zero.
        mEdge3 =(     2 * mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY)
                + -2 * mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY)
                + mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        // Exact sign-mirror of mEdge2.
        mEdge4 =(    2 * mPixelOp.getSafePixel_LinearArray(pointX, pointY - mask_radius)
                + -2 * mPixelOp.getSafePixel_LinearArray(pointX, pointY + mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafePixel_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        // The comparison is strict: a response equal to edgeThreshold does not count as an edge.
        return (mEdge1 > edgeThreshold) || (mEdge2 > edgeThreshold) || (mEdge3 > edgeThreshold) || (mEdge4 > edgeThreshold);
    }

    /**
     * Identical to findThreshold except that every sample comes from getSafeIntensity_LinearArray
     * instead of getSafePixel_LinearArray, so the threshold is compared against sums of those
     * values.
     */
    public boolean findThresholdColor(int pointX, int pointY, float edgeThreshold, float magnitude, int mask_radius) {
        if (!mInitialized) return false;
        // Set fixed magnitude if it is zero
        if (magnitude == 0.0f) magnitude = 16.0f;

        // Calculate derivates using One Dimension Array
        mEdge1 =(     -2 *mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY)
                + 2 *mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge2 =(     -2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY - mask_radius)
                + 2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge3 =(     2 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY)
                + -2 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge4 =(    2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY - mask_radius)
                + -2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        // Same decision rule as findThreshold, applied to the intensity sums.
        return (mEdge1 > edgeThreshold) || (mEdge2 > edgeThreshold) || (mEdge3 > edgeThreshold) || (mEdge4 > edgeThreshold);
    }

    /**
     * Returns one point's strongest response when bUp is true, or its weakest when false, using
     * the same intensity samples as the other findThresholdColor. Because the responses come in
     * mirrored pairs, the result is plus or minus max(|mEdge1|, |mEdge2|). Example: mEdge1 = 3 and
     * mEdge2 = -1 give mEdge3 = -3 and mEdge4 = 1, so bUp returns 3 and otherwise -3. Returns 0
     * when not initialized.
     */
    public float findThresholdColor(int pointX, int pointY, float magnitude, int mask_radius, boolean bUp) {
        float threshold;

        if (!mInitialized) return 0.0f;

        // Set fixed magnitude if it is zero
        if (magnitude == 0.0f) magnitude = 16.0f;

        // Calculate derivates using One Dimension Array
        mEdge1 =(     -2 *mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY)
                + 2 *mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge2 =(     -2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY - mask_radius)
                + 2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge3 =(     2 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY)
                + -2 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        mEdge4 =(    2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY - mask_radius)
                + -2 * mPixelOp.getSafeIntensity_LinearArray(pointX, pointY + mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY - mask_radius)
                + mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY - mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX - mask_radius, pointY + mask_radius)
                + -1 * mPixelOp.getSafeIntensity_LinearArray(pointX + mask_radius, pointY + mask_radius))
                / magnitude;

        if (bUp) {
            threshold = Math.max(mEdge1, Math.max(mEdge2, Math.max(mEdge3, mEdge4)));
        } else {
            threshold = Math.min(mEdge1, Math.min(mEdge2, Math.min(mEdge3, mEdge4)));
        }

        return threshold;
    }
}
