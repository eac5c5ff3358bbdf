/*
 * Finds edges in a packed ARGB image by the Canny method and paints them into an output array. The
 * constructor smooths the luminance, takes gradients and thins them into an edge map, all once.
 * Each process call then runs hysteresis over that map with the current thresholds, direction mask
 * and minimum length, and paints discs of the edge colour. The edge map and the queue buffer are
 * shared by these steps. process restores the map after marking it, so thresholds can change
 * between calls without recomputing.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

/*
 * Edge detection filter using Canny method
 */

public class EdgeDetection_Canny {
    /** Magnitudes are stored as fixed point with this many steps per threshold unit */
    private static final int MAGNITUDE_STEPS = 1024;
    /** Sign bit of a map entry, set on the pixels the running pass has already reached */
    private static final int VISITED = 0x80000000;

    /**
     * May be the input array itself; process is the only writer.
     */
    private int[] mWorkingOutputPixels = null;
    /**
     * Thinned gradient map, one entry per pixel: the magnitude in MAGNITUDE_STEPS shifted left by
     * two, with the gradient direction 0..3 in the low two bits. Zero off the edge ridges and on
     * the outer one-pixel frame.
     */
    private int[] mEdgeMap = null;
    /** Queue of the pixels reached by the running pass */
    private int[] mQueue = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Chains with fewer pixels are skipped, so 0 or 1 paints every chain.
     */
    private int mMinEdgeLength = 0;
    /**
     * Defaults in the units of setLowThreshold, used until the setters change them.
     */
    private float mLowThreshold = 2.5f;
    private float mHighThreshold = 7.5f;
    /**
     * False when the input is missing, a size is not positive or the working buffers could not be
     * allocated; process then does nothing.
     */
    private boolean mInitialized = false;

    /**
     * Initialize the class and compute the gradients of the input once. Later process calls only
     * read the stored gradients, so the output may be the input array itself and earlier passes do
     * not change what later passes find.
     *
     * @param pixels Input pixel array (packed ARGB, read only here)
     * @param outPixels Output pixel array, only edge pixels are painted
     * @param edgeMap Optional buffer of width * height ints for the edge map, allocated when null
     * @param tmpPixels Optional working buffer of width * height ints, allocated when null. Its
     *                  contents are overwritten.
     * @param width Image width
     * @param height Image height
     * @param minEdgeLength Minimum edge chain length in pixels: connected edges found by the
     *                      hysteresis with fewer pixels are not painted
     */
    public EdgeDetection_Canny(int[] pixels, int[] outPixels, int[] edgeMap, int[] tmpPixels,
                               int width, int height, int minEdgeLength) {
        mWorkingOutputPixels = outPixels;
        mWidth = width;
        mHeight = height;
        mMinEdgeLength = minEdgeLength;

        if ((pixels == null) || (mWidth <= 0) || (mHeight <= 0)) {
            Log.e("EdgeDetection_Canny", "No input image!");
            return;
        }

        try {
            int count = mWidth * mHeight;
            // Caller buffers are used as they are, so they must hold at least width * height ints.
            mEdgeMap = (edgeMap != null) ? edgeMap : new int[count];
            // The queue buffer also serves as scratch for the blur and the gradient in
            // computeEdgeMap.
            mQueue = (tmpPixels != null) ? tmpPixels : new int[count];
            computeEdgeMap(pixels);
            mInitialized = true;
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            mEdgeMap = null;
            mQueue = null;
        }
    }

    /**
     * Magnitude a weak edge pixel needs to extend an edge. Units: sigma times the luminance
     * (0..255) step per pixel of the smoothed image, divided by 4. A sharp step from black to
     * white gives about 25, a sharp step of 64 levels about 6, and sigma grows with the image so
     * a value means the same at preview and full size.
     */
    public void setLowThreshold(float threshold) {
        mLowThreshold = threshold;
    }

    /** Magnitude an edge needs to start, in the units of setLowThreshold. */
    public void setHighThreshold(float threshold) {
        mHighThreshold = threshold;
    }

    /**
     * Gaussian smoothing of the luminance, gradient by central differences and non-maximum
     * suppression into mEdgeMap. Both buffers hold the steps in between.
     */
    private void computeEdgeMap(int[] pixels) {
        int[] a = mQueue;
        int[] b = mEdgeMap;
        int x, y, i, k;

        // Sigma 1 up to 500 pixels on the short side, then growing with the image
        float sigma = Math.max(1.0f, Math.min(mWidth, mHeight) / 500.0f);
        // Two sigma each side: sigma 1 gives radius 2, and sigma 3 (a 1500 pixel short side) gives
        // radius 6.
        int radius = (int) Math.ceil(2.0f * sigma);
        int[] kernel = new int[2 * radius + 1];
        float total = 0.0f;
        for (k = -radius; k <= radius; k++) {
            total += (float) Math.exp(-k * k / (2.0f * sigma * sigma));
        }
        int sum = 0;
        // Worked for sigma 1: the raw weights 0.135, 0.607, 1, 0.607, 0.135 sum to 2.484. They
        // round to 14, 63, 103, 63, 14, which sum to 257, so the correction below makes the centre
        // 102.
        for (k = -radius; k <= radius; k++) {
            kernel[k + radius] = Math.round(256.0f * (float) Math.exp(-k * k / (2.0f * sigma * sigma)) / total);
            sum += kernel[k + radius];
        }
        // Weights sum to exactly 256
        kernel[radius] += 256 - sum;

        // Luminance 0..255
        for (i = 0; i < mWidth * mHeight; i++) {
            int c = pixels[i];
            // The integer weights 77, 150 and 29 sum to 256, so the shift gives 0..255 and white
            // maps to 255.
            b[i] = (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
        }

        // Horizontal pass into a (luminance * 256), borders repeat the last pixel
        for (y = 0; y < mHeight; y++) {
            int row = y * mWidth;
            for (x = 0; x < mWidth; x++) {
                sum = 0;
                for (k = -radius; k <= radius; k++) {
                    // Indices are clamped into the row, so the weights still total 256 at the
                    // borders.
                    sum += kernel[k + radius] * b[row + Math.max(0, Math.min(mWidth - 1, x + k))];
                }
                a[row + x] = sum;
            }
        }

        // Vertical pass back into b (still luminance * 256)
        for (y = 0; y < mHeight; y++) {
            for (x = 0; x < mWidth; x++) {
                sum = 0;
                for (k = -radius; k <= radius; k++) {
                    sum += kernel[k + radius] * a[Math.max(0, Math.min(mHeight - 1, y + k)) * mWidth + x];
                }
                // Each pass multiplies by 256; this shift removes one factor and leaves luminance
                // * 256, which keeps sub-level precision for the gradient.
                b[y * mWidth + x] = sum >> 8;
            }
        }

        // Gradient into a. Central differences are 512 times the luminance step per pixel, so
        // the magnitude in MAGNITUDE_STEPS is sigma * |g| * 1024 / (512 * 4) = sigma * |g| / 2.
        // Direction: 0 gradient along x, 1 along the diagonal x = y, 2 along y, 3 along x = -y.
        java.util.Arrays.fill(a, 0);
        // The loops skip the one-pixel frame, which therefore stays zero in both maps.
        for (y = 1; y < mHeight - 1; y++) {
            for (x = 1; x < mWidth - 1; x++) {
                i = y * mWidth + x;
                int gx = b[i + 1] - b[i - 1];
                int gy = b[i + mWidth] - b[i - mWidth];
                int ax = Math.abs(gx);
                int ay = Math.abs(gy);
                int direction;
                // A ratio of 2/5 separates the axis directions from the diagonals. gx 100 with gy
                // 30 gives direction 0, while gx 100 with gy -60 gives direction 3.
                if (ay * 5 <= ax * 2) {
                    direction = 0;
                } else if (ax * 5 <= ay * 2) {
                    direction = 2;
                } else if ((gx > 0) == (gy > 0)) {
                    direction = 1;
                } else {
                    direction = 3;
                }
                // For sigma 1 and a smoothed step of 10 levels per pixel, gx is 5120 and the
                // magnitude is 2560, exactly the default low threshold of 2.5 in MAGNITUDE_STEPS.
                int magnitude = (int) (sigma * Math.sqrt((double) gx * gx + (double) gy * gy) / 2.0);
                a[i] = (magnitude << 2) | direction;
            }
        }

        // Non-maximum suppression into b: keep a pixel only where its magnitude is the largest
        // across the edge (strictly above one neighbour so a flat ridge stays one pixel wide)
        int[] offsets = {1, mWidth + 1, mWidth, mWidth - 1};
        java.util.Arrays.fill(b, 0);
        for (y = 1; y < mHeight - 1; y++) {
            for (x = 1; x < mWidth - 1; x++) {
                i = y * mWidth + x;
                int magnitude = a[i] >> 2;
                // The offset follows the direction code, so the pixel is compared with its two
                // neighbours along its own gradient.
                int offset = offsets[a[i] & 3];
                if ((magnitude > (a[i + offset] >> 2)) && (magnitude >= (a[i - offset] >> 2))) {
                    b[i] = a[i];
                }
            }
        }
    }

    /**
     * Hysteresis with the current thresholds: every edge chain holding a pixel at or above the
     * high threshold grows over its 8-connected neighbours at or above the low threshold. Chains
     * of at least minEdgeLength pixels are painted with settings.mEdgeColor as discs of radius
     * settings.mEdgeRadius (the centre pixel counts as half a pixel, so 1 paints the edge pixel
     * alone). No other pixel is written.
     *
     * @param settings Edge color and radius; the other fields are not used
     * @param mode Bits 0..3 allow edges of gradient direction 0..3 (see computeEdgeMap), so 15
     *             keeps every direction. Higher bits are not used.
     */
    public void process(EdgeSettings settings, int mode) {
        if (!mInitialized || (mWorkingOutputPixels == null)) {
            Log.e("EdgeDetection_Canny", "[process] Not initialized!");
            return;
        }

        // Map entries compare directly, since the direction bits are below the magnitude
        final int low = Math.max(1, (int) (mLowThreshold * MAGNITUDE_STEPS)) << 2;
        // The max(1, ...) keeps both limits at 4 or more, so zero entries off the ridges and on
        // the frame never pass, even with a threshold of 0. With the defaults, low is 2560 << 2 =
        // 10240 and high is 7680 << 2 = 30720.
        final int high = Math.max(1, (int) (mHighThreshold * MAGNITUDE_STEPS)) << 2;
        final int[] map = mEdgeMap;
        final int[] queue = mQueue;
        final int[] neighbours = {-mWidth - 1, -mWidth, -mWidth + 1, -1, 1, mWidth - 1, mWidth, mWidth + 1};

        // Disc of offsets painted around each edge pixel
        int discRadius = (int) (settings.mEdgeRadius - 0.5f);
        // Radius 1 gives disc radius 0 and limit 0.25, which is the centre alone. Radius 2 gives
        // the full 3x3 block with limit 2.25. Radius 2.5 gives the 13 offsets within distance 2.
        float limit = (settings.mEdgeRadius - 0.5f) * (settings.mEdgeRadius - 0.5f);
        int[] discX = new int[(2 * discRadius + 1) * (2 * discRadius + 1)];
        int[] discY = new int[discX.length];
        int discCount = 0;
        for (int dy = -discRadius; dy <= discRadius; dy++) {
            for (int dx = -discRadius; dx <= discRadius; dx++) {
                if (dx * dx + dy * dy <= limit) {
                    discX[discCount] = dx;
                    discY[discCount++] = dy;
                }
            }
        }

        // queueEnd grows over all chains without a reset. Every pixel is queued at most once
        // because it is marked on entry, so width * height entries always suffice. The same list
        // drives the final clearing loop.
        int queueEnd = 0;
        for (int i = 0; i < map.length; i++) {
            // Visited entries are negative and fail the comparison
            if ((map[i] < high) || (((mode >> (map[i] & 3)) & 1) == 0)) continue;

            // Breadth-first over the chain. Map entries on the outer frame are zero, so queued
            // pixels are interior and all their neighbours lie inside the image.
            int start = queueEnd;
            // Marked as it is queued, so a pixel reached from two chain members is added only
            // once.
            map[i] |= VISITED;
            queue[queueEnd++] = i;
            for (int q = start; q < queueEnd; q++) {
                for (int offset : neighbours) {
                    int n = queue[q] + offset;
                    if ((map[n] >= low) && (((mode >> (map[n] & 3)) & 1) != 0)) {
                        map[n] |= VISITED;
                        queue[queueEnd++] = n;
                    }
                }
            }

            // A short chain stays marked, so its other pixels are not started again as new chains
            // in this pass.
            if (queueEnd - start < mMinEdgeLength) continue;

            for (int q = start; q < queueEnd; q++) {
                // The index goes back to column and row so the disc can be clipped at the image
                // sides.
                int x = queue[q] % mWidth;
                int y = queue[q] / mWidth;
                for (int d = 0; d < discCount; d++) {
                    int px = x + discX[d];
                    int py = y + discY[d];
                    if ((px >= 0) && (px < mWidth) && (py >= 0) && (py < mHeight)) {
                        mWorkingOutputPixels[py * mWidth + px] = settings.mEdgeColor;
                    }
                }
            }
        }

        // Clear the marks so the next pass starts afresh
        for (int q = 0; q < queueEnd; q++) {
            // Clearing the sign bit leaves the magnitude and direction bits untouched.
            map[queue[q]] &= ~VISITED;
        }
    }
}
