package cz.briralix.artisticcamera.filters;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;

/**
 * XRay picture filter class.
 *
 */
public class FilterXRay implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

    // External pixels array
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    /**
     * The arrays are indexed flat, so every range in this class is pixel indices, not rows.
     */
    private int mPixelsCount;   // width * height

    // Thread status
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * Constructor for filter.
     * @param inputPixels     - Source pixels
     * @param outputPixels    - Result pixels
     * @param pixelsCount     - Total count of pixels to process
     */
    public FilterXRay(int[] inputPixels, int[] outputPixels, int pixelsCount) {
        mPixelsCount = pixelsCount;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;
    }

    /**
     * Filter processing using multi-thread. Using processing with custom input/output array.
     * Using three threads.
     * @param parameters         - filter parameters, not used for this filter
     */
    @Override
    public void process(FilterParameters parameters) {
        // The flags are reset before any worker starts, so the wait loop cannot return on flags
        // from an earlier call.
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Thread #1 - Count for first part
        new Thread(new Runnable() {
            public void run() {
                // The pixels are split into integer thirds, and the last range ends at
                // mPixelsCount so the remainder is covered.
                xRay(0, mPixelsCount / 3);
                mThreadDone_1 = true;           // Inform Main thread about end of processing
            }
        }).start();

        // Thread #2 - Count for second part
        new Thread(new Runnable() {
            public void run() {
                xRay(mPixelsCount / 3, mPixelsCount / 3 * 2);
                mThreadDone_2 = true;           // Inform Main thread about end of processing
            }
        }).start();

        // Thread #3 - Count for last part
        new Thread(new Runnable() {
            public void run() {
                xRay(mPixelsCount / 3 * 2, mPixelsCount);
                mThreadDone_3 = true;           // Inform Main thread about end of processing
            }
        }).start();

        // Wait for all parts
        while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {
            // Wait for all threads
        }
    }

    @Override
    public void processFilterInThreadsPreProcess() {
    }

    @Override
    public void processFilterInThreads(int startThread, int endThread) {
        xRay(startThread, endThread);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
    }

    /**
     * XRay filter process.
     * @param startThread       - thread related variable
     * @param endThread         - thread related variable
     */
    private void xRay(int startThread, int endThread) {
        double newIntensity_f;
        int oldIntensity_i;
        // Starting at 1 means the ratio below never divides by zero, even when a range inverts to
        // all black.
        int maxIntensity = 1;

        // Process pixels by one
        for (int i = startThread; i < endThread; i++) {
            // Get old pixel color
            int p = mWorkingInputPixels[i];
            // Invert color and count its weighted intensity
            mWorkingOutputPixels[i] = ColorFilter.inverseColor(p, false);
            int intensity = ColorFilter.convertToGrayIntensity(mWorkingOutputPixels[i], 0.25f, 0.6f, 0.15f);
            // Find maximal intensity
            if (intensity > maxIntensity) {
                maxIntensity = intensity;
            }
        }
        // Ratio between maximum intensity and 255 pixel scale (floating-point division)
        double ratioFloat = 255.0 / maxIntensity;

        // Process every pixel to give maximal brightness
        for (int x = startThread; x < endThread; x++) {
            // Get old pixel color
            int p = mWorkingOutputPixels[x];
            // Divide original color to separate bytes
            int r = ColorFilter.getRedComponent(p);
            int g = ColorFilter.getGreenComponent(p);
            int b = ColorFilter.getBlueComponent(p);

            // Count weighted intensity
            newIntensity_f = r * 0.25 + g * 0.6 + b * 0.15;

            newIntensity_f = newIntensity_f * ratioFloat;
            
            // Make picture more high contrast to more or less effectively emulate the grainy X-Ray film
            newIntensity_f = newIntensity_f - 1.15 * (255 - newIntensity_f);
            // Cut if necessary
            oldIntensity_i = (int) Math.max(Math.min(newIntensity_f, 255), 0);
            // Color the whole pixel by one brightness
            mWorkingOutputPixels[x] = Color.rgb(oldIntensity_i, oldIntensity_i, oldIntensity_i);

        }
    }
}
