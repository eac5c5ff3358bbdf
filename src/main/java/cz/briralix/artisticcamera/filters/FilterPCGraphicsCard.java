/*
 * Renders an image as blocky low-colour art with a fixed palette. Variants 1 and 2 map the average
 * intensity of each square cell onto a short colour ramp, with checkerboard half-steps. Variants 3
 * to 5 average each cell's RGB and pick the nearest entry of a 16-, 64- or 256-entry palette.
 * process() runs preProcess, splits the rows into three threads and spins until all three flags
 * are set. The interface methods let an outside scheduler run preProcess once and then
 * graphicsCard per band, which works only for objects built with FilterParameters. preProcess
 * writes mPixelSize, the two PixelOperation wrappers and the channel tables, and every band reads
 * them.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.HSV;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Map;

/**
 * Graphics card filter.
 * <p/>
 * Draw picture like a picture on cga, ega or vga
 */
public class FilterPCGraphicsCard implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    /** Width. */
    private int mWidth;
    /** Height. */
    private int mHeight;
    /**
     * Selects the rendering branch in graphicsCard: 1 and 2 use intensity ramps, 3, 4 and 5 use
     * palettes, and any other value writes nothing to the output.
     */
    private int mVariant;

    /** Pixel size. */
    private int mPixelSize;
    /** Size of image. */
    private int mPixelsCount;
    /** Pointer to input pixels. */
    private int[] mWorkingInputPixels;
    /** Pointer to output pixel. */
    private int[] mWorkingOutputPixels;

    /**
     * Created in preProcess over the current input and output arrays, so graphicsCard can only run
     * after preProcess has been called at least once.
     */
    private PixelOperation mPixelOperationIn = null;
    private PixelOperation mPixelOperationOut = null;

    /**
     * Volatile so the spin loop in process sees each worker thread's write of true without further
     * synchronisation.
     */
    public volatile boolean mThreadDone_1=false;
    public volatile boolean mThreadDone_2=false;
    public volatile boolean mThreadDone_3=false;

    /**
     * Opaque ARGB palette of 16 entries used by variant 3 through getColorPalette.
     */
    private final int[] ega16 = {0xff000000, 0xff0000aa, 0xff00aa00, 0xff00aaaa,
            0xffaa0000, 0xffaa00aa, 0xffaa5500, 0xffaaaaaa,
            0xff555555, 0xff5555ff, 0xff55ff55, 0xff55ffff,
            0xffff5555, 0xffff55ff, 0xffffff55, 0xffffffff};

    /**
     * Opaque ARGB palette of 64 entries used by variant 4; the search walks all 64 indices unless
     * it stops early.
     */
    private final int[] ega64 = {0xff000000, 0xff0000aa, 0xff00aa00, 0xff00aaaa,
            0xffaa0000, 0xffaa00aa, 0xffaaaaaa, 0xffaaaaaa,
            0xff000055, 0xff0000ff, 0xff00aa55, 0xff00aaff,
            0xffaa0055, 0xffaa00ff, 0xffaaaa55, 0xffaaaaff,
            0xff005500, 0xff0055aa, 0xff00ff00, 0xff00ffaa,
            0xffaa5500, 0xffaa55aa, 0xffaaff00, 0xffaa55ff,
            0xff005555, 0xff0055ff, 0xff00ff55, 0xff00ffff,
            0xffaa5555, 0xffaa55ff, 0xffaaff55, 0xffaaffff,
            0xff550000, 0xff5500aa, 0xff55aa00, 0xff55aaaa,
            0xffff0000, 0xffff00aa, 0xffffaa00, 0xffffaaaa,
            0xff550055, 0xff5500ff, 0xff55aa55, 0xff55aaff,
            0xffff0055, 0xffff00ff, 0xffffaa55, 0xffffaaff,
            0xff555500, 0xff5555aa, 0xff55ff00, 0xff55ffaa,
            0xffff5500, 0xffff55aa, 0xffffff00, 0xffffffaa,
            0xff555555, 0xff5555ff, 0xff55ff55, 0xff55ffff,
            0xffff5555, 0xffff55ff, 0xffffff55, 0xffffffff};

    /**
     * Palette for variant 5, read at indices 0 to 255; preProcess splits it into per-channel
     * tables and getColorPalette returns entries from it.
     */
    private final int[] vga = {0xff000000, 0xff0000aa, 0xff00aa00, 0xff00aaaa,
            0xffaa0000, 0xffaa00aa, 0xffaa5500, 0xffaaaaaa,
            0xff555555, 0xff5555ff, 0xff55ff55, 0xff55ffff,
            0xffff5555, 0xffff55ff, 0xffffff55, 0xffffffff,
            0xff000000, 0xff141414, 0xff202020, 0xff2c2c2c,
            0xff383838, 0xff454545, 0xff515151, 0xff616161,
            0xff717171, 0xff828282, 0xff929292, 0xffa2a2a2,
            0xffb6b6b6, 0xffcbcbcb, 0xffe3e3e3, 0xffffffff,
            0xff0000ff, 0xff4100ff, 0xff7d00ff, 0xffbe00ff,
            0xffff00ff, 0xffff00be, 0xffff007d, 0xffff0041,
            0xffff0000, 0xffff4100, 0xffff7d00, 0xffffbe00,
            0xffffff00, 0xffbeff00, 0xff7dff00, 0xff41ff00,
            0xff00ff00, 0xff00ff41, 0xff00ff7d, 0xff00ffbe,
            0xff00ffff, 0xff00beff, 0xff007dff, 0xff0041ff,
            0xff7d7dff, 0xff9e7dff, 0xffbe7dff, 0xffdf7dff,
            0xffff7dff, 0xffff7ddf, 0xffff7dbe, 0xffff7d9e,
            0xffff7d7d, 0xffff9e7d, 0xffffbe7d, 0xffffdf7d,
            0xffffff7d, 0xffdfff7d, 0xffbeff7d, 0xff9eff7d,
            0xff7dff7d, 0xff7dff9e, 0xff7dffbe, 0xff7dffdf,
            0xff7dffff, 0xff7ddfff, 0xff7dbeff, 0xff7d9eff,
            0xffb6b6ff, 0xffc7b6ff, 0xffdbb6ff, 0xffebb6ff,
            0xffffb6ff, 0xffffb6eb, 0xffffb6db, 0xffffb6c7,
            0xffffb6b6, 0xffffc7b6, 0xffffdbb6, 0xffffebb6,
            0xffffffb6, 0xffebffb6, 0xffdbffb6, 0xffc7ffb6,
            0xffb6dfb6, 0xffb6ffc7, 0xffb6ffdb, 0xffb6ffeb,
            0xffb6ffff, 0xffb6ebff, 0xffb6dbff, 0xffb6c7ff,
            0xff000071, 0xff1c0071, 0xff380071, 0xff550071,
            0xff710071, 0xff710055, 0xff710038, 0xff71001c,
            0xff710000, 0xff711c00, 0xff713800, 0xff715500,
            0xff717100, 0xff557100, 0xff387100, 0xff1c7100,
            0xff007100, 0xff00711c, 0xff007138, 0xff007155,
            0xff007171, 0xff005571, 0xff003871, 0xff001c71,
            0xff383871, 0xff453871, 0xff553871, 0xff613871,
            0xff713871, 0xff713861, 0xff713855, 0xff713845,
            0xff713838, 0xff714538, 0xff715538, 0xff716138,
            0xff717138, 0xff617138, 0xff557138, 0xff457138,
            0xff387138, 0xff387145, 0xff387155, 0xff387161,
            0xff387171, 0xff386171, 0xff385571, 0xff384571,
            0xff515171, 0xff595171, 0xff615171, 0xff695171,
            0xff715171, 0xff715169, 0xff715161, 0xff715159,
            0xff715151, 0xff715951, 0xff716151, 0xff716951,
            0xff717151, 0xff697151, 0xff617151, 0xff597151,
            0xff517151, 0xff517159, 0xff517161, 0xff517169,
            0xff517171, 0xff516971, 0xff516171, 0xff515971,
            0xff000041, 0xff100041, 0xff200041, 0xff300041,
            0xff410041, 0xff410030, 0xff410020, 0xff410010,
            0xff410000, 0xff411000, 0xff412000, 0xff413000,
            0xff414100, 0xff304100, 0xff204100, 0xff104100,
            0xff004100, 0xff004110, 0xff004120, 0xff004130,
            0xff004141, 0xff003041, 0xff002041, 0xff001041,
            0xff202041, 0xff282041, 0xff302041, 0xff382041,
            0xff412041, 0xff412038, 0xff412030, 0xff412028,
            0xff412020, 0xff412820, 0xff413020, 0xff413820,
            0xff414120, 0xff384120, 0xff304120, 0xff284120,
            0xff204120, 0xff204128, 0xff204130, 0xff204138,
            0xff204141, 0xff203841, 0xff203041, 0xff202841,
            0xff2c2c41, 0xff302c41, 0xff342c41, 0xff3c2c41,
            0xff412c41, 0xff412c3c, 0xff412c34, 0xff412c30,
            0xff412c2c, 0xff41302c, 0xff41342c, 0xff413c2c,
            0xff41412c, 0xff3c412c, 0xff34412c, 0xff30412c,
            0xff2c412c, 0xff2c4130, 0xff2c4134, 0xff2c413c,
            0xff2c4141, 0xff2c3c41, 0xff2c3441, 0xff2c3041,
            0xff1a1a1a, 0xff323232, 0xff4b4b4b, 0xff676767,
            0xff888888, 0xffa8a8a8, 0xffd1d1d1, 0xffe9e9e9};

    /**
     * Constructor.
     * @param inputPixels input pixels
     * @param outputPixels pixels
     * @param width width of image
     * @param height height of image
     */
    public FilterPCGraphicsCard(int[] inputPixels, int[] outputPixels, int width, int height) {
        // With this constructor mSize and mVariant stay 0 and mCommonProcess is false, so
        // parameters must come with each process call and the threaded interface methods only log
        // an error.
        mWidth = width;
        mHeight = height;

        mPixelsCount = mWidth * mHeight;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        // False here means process(FilterParameters) reads its argument instead of stored values.
        mCommonProcess=false;
    }

    /**
     * Constructor.
     * @param inputPixels input pixels
     * @param outputPixels pixels
     * @param width width of image
     * @param height height of image
     * @param filterParameters pixel size and variant used by the common process
     */
    public FilterPCGraphicsCard(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters filterParameters) {
        mWidth = width;
        mHeight = height;

        mPixelsCount = mWidth * mHeight;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        // Stored as the raw selector (2, 3 or other); preProcess turns it into the real block
        // size.
        mSize = filterParameters.mPixelSize;
        mVariant = filterParameters.mVariant;

        // Enables the FilterThreadProcessSimpleInterface path and makes process(FilterParameters)
        // ignore its argument in favour of these stored values.
        mCommonProcess=true;
    }

    /**
     * Raw pixel-size selector kept for the common process; it is not a pixel count.
     */
    private int mSize;

    private boolean mCommonProcess;
    /**
     * Process the filter.
     * @param filterParameters filter parameters
     */
    public void process(FilterParameters filterParameters) {
        // For objects built with the short constructor the argument supplies size and variant;
        // otherwise the argument is ignored. Both paths use preview scaling (fullSize false).
        if(!mCommonProcess) {
            process(filterParameters.mPixelSize, filterParameters.mVariant, false);
        } else {
            process(mSize, mVariant, false);
        }
    }

    /**
     * Process the filter.
     * @param pixelSize size of pixel
     * @param variant variant of processing
     * @param fullSize whether the image is processed in full size
     */
    public void process(final int pixelSize, final int variant, boolean fullSize) {
        // Reset before starting, or a second run would see the true values from the first run and
        // return before the new threads finish.
        mThreadDone_1=false;
        mThreadDone_2=false;
        mThreadDone_3=false;
        // Must finish before any thread starts, because each band reads mPixelSize, the wrappers
        // and, for variant 5, the channel tables.
        preProcess(pixelSize, variant, fullSize);

        // Splits rows into thirds: for height 900 the bands are 0 to 300, 300 to 600 and 600 to
        // 900, before graphicsCard snaps the inner limits to block multiples.
        Thread thread1 = new Thread(new Runnable() {
            public void run() {
                graphicsCard(pixelSize, variant, 0, mHeight / 3);
                mThreadDone_1=true;
            }
        });

        thread1.start();

        Thread thread2 = new Thread(new Runnable() {
            public void run() {
                graphicsCard(pixelSize, variant, mHeight / 3, (mHeight / 3) * 2);
                mThreadDone_2=true;
            }
        });

        thread2.start();

        Thread thread3 = new Thread(new Runnable() {
            public void run() {
                // Ends at mHeight rather than three thirds, so rows lost to integer division go to
                // the last band; height 901 gives 600 to 901.
                graphicsCard(pixelSize, variant, (mHeight / 3) * 2, mHeight);
                mThreadDone_3=true;
            }
        });

        thread3.start();

        // Returns only once all three flags are true; the threads are never joined, so the calling
        // thread keeps spinning until the slowest band is done.
        while(!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {

        }
    }

    /* (non-Javadoc)
                             * @see cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface#processFilterInThreadsPreProcess()
                             */
    @Override
    public void processFilterInThreadsPreProcess() {

        // Without stored parameters nothing is prepared, and processFilterInThreads will also
        // return at its own guard.
        if(!mCommonProcess) {
            Log.e("FilterPCGraphicsCard", "Common process not enabled!");
            return;
        }
        // Always uses preview scaling, so the block size here is multiplied by the preview
        // divider.
        preProcess(mSize, mVariant, false);
    }

    /* (non-Javadoc)
                             * @see cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface#processFilterInThreads(int, int)
                             */
    @Override
    public void processFilterInThreads(int startHeight, int endHeight) {

        // The caller picks the band limits; graphicsCard aligns inner limits to block multiples,
        // so adjacent bands given the same boundary still meet exactly.
        if(!mCommonProcess) {
            Log.e("FilterPCGraphicsCard", "Common process not enabled!");
            return;
        }

        // Relies on processFilterInThreadsPreProcess having run first to set mPixelSize and the
        // wrappers.
        graphicsCard(mSize, mVariant, startHeight, endHeight);
    }

    /* (non-Javadoc)
                             * @see cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface#processFilterInThreadsPostProcess()
                             */
    @Override
    public void processFilterInThreadsPostProcess() {

        // Nothing needs finishing after the bands; only the guard runs.
        if(!mCommonProcess) {
            Log.e("FilterPCGraphicsCard", "Common process not enabled!");
            return;
        }
    }

    /**
     * Pre process any specific global variables needed for filtering
     * @param pixelSize size of pixel
     * @param variant variant of processing
     */
    private void preProcess(int pixelSize, int variant, boolean fullSize) {
        // Channel tables are built only for variant 5, the only branch that reads them; other
        // variants leave them as they were.
        if(variant == 5) {
            vga_red = new int[256];
            vga_green = new int[256];
            vga_blue = new int[256];

            for(int i=0;i<256;i++) {
                int c=vga[i];

                // Masks and shifts the packed colour; for example 0xff123456 gives red 0x12, green
                // 0x34 and blue 0x56, with alpha dropped.
                vga_red[i] = (c & 0x00ff0000) >> 16;
                vga_green[i] = (c & 0x0000ff00) >> 8;
                vga_blue[i] = (c & 0x000000ff);
            }
        }

        //Default size is 2
        switch(pixelSize)
        {
            // Maps the selector to a base block size: 2 becomes 3, 3 becomes 4, and any other
            // value, including 0 and 1, becomes 2.
            case 2: mPixelSize = 3;
                break;
            case 3: mPixelSize = 4;
                break;
            default: mPixelSize = 2;
                break;
        }

        if(!fullSize) {
            // For previews the block grows by the divider, so a selector of 3 with a divider of 2
            // gives blocks of 8 pixels.
            mPixelSize = mPixelSize * Image.getInstance().getPreviewDivider(EnumPreviewSize.HALF);
        }

        // Rebuilt on every preProcess so the wrappers always cover the arrays and dimensions held
        // by this object.
        mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
        mPixelOperationOut = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
    }

    /**
     * Paints one horizontal band of the output from the input in square cells; the pixelSize
     * argument is not read, since the cell size comes from mPixelSize.
     */
    private void graphicsCard(int pixelSize, int variant, int startHeight, int endHeight) {
        int srcWidth = mWidth;

        int x, y;
        int v;

        // Alignment unit of four base blocks; with mPixelSize 3 it is 12, so a band start of 333
        // snaps down to 324.
        int size = mPixelSize * 4;

        //Align inner band limits to multiples of the block size
        if(startHeight > 0)
            startHeight = (startHeight / size) * size;

        // The final band's end is left at mHeight so the bottom rows are still covered; both
        // neighbours compute the same snapped value for a shared boundary.
        if(endHeight < mHeight)
            endHeight = (endHeight / size) * size;

        // Both wrappers must report a linear array, or the band returns without writing anything.
        if(!mPixelOperationIn.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }

        if(!mPixelOperationOut.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }

        // Cells here are twice the block size, so each cell holds four quarter-squares that the
        // half-steps below can colour separately.
        if((variant == 1) || (variant == 2))
        {
            int l_size = mPixelSize * 2;
            for (y = startHeight; y < endHeight; y+=l_size) {
                for (x = 0; x < srcWidth; x+=l_size) {
                    //Iterate over 2x2 pixel data
                    v = mPixelOperationIn.getSafeIntensityColor_LinearArray(x, y, l_size, l_size);

                    // Seven intensity levels across four colours. Solid levels fill the cell; the
                    // in-between levels fill it with the lower colour and then paint the
                    // bottom-left and top-right quarters with the next colour. For example v = 100
                    // falls in 75 to 109 and gives a solid cell of the second colour.
                    if(variant == 2) {
                        if(v<40)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xff000000);
                        else if(v<75) {
                            // Order matters: the full fill must come first, because the two
                            // quarter fills overwrite part of it.
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xff000000);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xffff5555);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xffff5555);
                        }
                        else if(v<110)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xffff5555);
                        else if(v<145) {
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xffff5555);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xff55ff55);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xff55ff55);
                        }
                        else if(v<180)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xff55ff55);
                        else if(v<215) {
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xff55ff55);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xffffff55);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xffffff55);
                        }
                        else
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xffffff55);
                    }

                    // Same thresholds and checkerboard pattern as variant 2, using a different
                    // four-colour ramp.
                    if(variant == 1) {
                        if(v<40)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xff000000);
                        else if(v<75) {
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xff000000);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xffff55ff);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xffff55ff);
                        }
                        else if(v<110)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xffff55ff);
                        else if(v<145) {
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xffff55ff);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xff55ffff);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xff55ffff);
                        }
                        else if(v<180)
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xff55ffff);
                        else if(v<215) {
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, 0xff55ffff);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y + mPixelSize, mPixelSize, mPixelSize, 0xffffffff);
                            mPixelOperationOut.setSafeRectangle_LinearArray(x + mPixelSize, y, mPixelSize, mPixelSize, 0xffffffff);
                        }
                        else
                            mPixelOperationOut.setSafeRectangle_LinearArray(x, y,l_size, l_size,0xffffffff);
                    }
                }
            }
        } else if((variant == 3) || (variant == 4) || (variant == 5) ) {
            // Each cell here is one block, filled with a single palette colour chosen from its
            // average RGB.
            int l_size = mPixelSize;
            int color = 0;
            for (y = startHeight; y < endHeight; y+=l_size) {
                for (x = 0; x < srcWidth; x+=l_size) {

                    // Variant 3 searches 16 entries, 4 searches 64 and 5 searches 256; the
                    // matching palette size is passed as the selector.
                    if(variant == 3)
                        color = getColorPalette(mPixelOperationIn, x, y, l_size, 16);

                    if(variant == 4)
                        color = getColorPalette(mPixelOperationIn, x, y, l_size, 64);

                    if(variant == 5)
                        color = getColorPalette(mPixelOperationIn, x, y, l_size, 256);

                    // If getColorPalette returns 0 (non-linear array or unknown palette), the cell
                    // is written as 0.
                    mPixelOperationOut.setSafeRectangle_LinearArray(x, y, l_size, l_size, color);
                }
            }
        }
    }

    /**
     * Averages the RGB of a size-by-size block, then returns the chosen palette entry for the
     * selector 16, 64 or 256; any other selector returns 0.
     */
    private int getColorPalette(PixelOperation pixelOperation, int x, int y, int size, int palette) {
        int size_x = size;
        int size_y = size;
        int x_start = x;
        int y_start = y;

        int size_area = size_x * size_y;

        int c_r, c_g, c_b;
        c_r=c_g=c_b = 0;

        // Returns 0 without touching pixels if the wrapper is not linear.
        if(!pixelOperation.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return 0;
        }

        //Get avg. color value
        for (int y_work = 0; y_work < size_y; y_work++) {
            for (int x_work = 0; x_work < size_x; x_work++) {
                int c;
                // Reads through the wrapper's safe accessor, so cells at the right or bottom edge
                // are read the way PixelOperation handles those coordinates.
                c = pixelOperation.getSafePixel_LinearArray(x_start + x_work, y_start + y_work);

                c_r += (c & 0x00ff0000) >> 16;
                c_g += (c & 0x0000ff00) >> 8;
                c_b += (c & 0x000000ff);
            }
        }

        // Integer division truncates: red values 10, 11, 12 and 13 over a 2 by 2 block sum to 46
        // and average to 11.
        c_r = c_r / size_area;
        c_g = c_g / size_area;
        c_b = c_b / size_area;

        int best_i = 0;
        int color_dist;

        // Plain squared RGB distance; a strict less-than keeps the earlier index on ties.
        if(palette == 16) {
            //Find best match
            int best_dist = Integer.MAX_VALUE;
            for (int i = 0; i < 16; i++) {
                color_dist = getColorDistance(ega16[i], c_r, c_g, c_b);

                if (color_dist < best_dist) {
                    best_dist = color_dist;
                    best_i = i;
                }

                // Stops at the first entry closer than 8, which may not be the closest entry
                // overall.
                if (best_dist < 8)
                    break;
            }
        }

        if(palette == 64) {
            //Find best match
            int best_dist = Integer.MAX_VALUE;
            for (int i = 0; i < 64; i++) {
                color_dist = getColorDistance(ega64[i], c_r, c_g, c_b);

                if (color_dist < best_dist) {
                    best_dist = color_dist;
                    best_i = i;
                }

                // Stops at the first entry closer than 5 in the 64-entry search.
                if (best_dist < 5)
                    break;
            }
        }

        if(palette == 256) {
            //Find best match
            int best_dist = Integer.MAX_VALUE;
            for (int i = 0; i < 256; i++) {
                // Uses the weighted, cut-off distance. If every entry is rejected, best_dist stays
                // at Integer.MAX_VALUE and best_i stays 0.
                color_dist = getColorDistance(vga_red[i], vga_green[i], vga_blue[i], c_r, c_g, c_b, true);

                if (color_dist < best_dist) {
                    best_dist = color_dist;
                    best_i = i;
                }

                // Looser early stop than the 16- and 64-entry searches: any distance below 50 ends
                // the search.
                if (best_dist < 50)
                    break;
            }
        }

        // best_i is always within range for the selected palette because each search writes only
        // indices from its own loop.
        if(palette == 16)
            return ega16[best_i];

        if(palette == 64)
            return ega64[best_i];

        if(palette == 256)
            return vga[best_i];

        return 0;
    }

    private int[] vga_red;
    private int[] vga_green;
    private int[] vga_blue;

    /**
     * Compares a palette colour (c1) with an averaged colour (c2). A channel where the palette
     * value exceeds the average by more than 35 returns Integer.MAX_VALUE. Otherwise it returns a
     * weighted sum of squares. Example: palette (200,100,50) against (190,110,40) gives
     * differences 10, -10 and 10; red is the dominant channel, so the weights are 1, 2, 2 and the
     * result is 100+200+200 = 500.
     */
    private int getColorDistance(int c1_r, int c1_g, int c1_b, int c2_r, int c2_g, int c2_b, boolean pow) {
        int c_r, c_g, c_b;
        long result;

        c_r = c1_r - c2_r;
        c_g = c1_g - c2_g;
        c_b = c1_b - c2_b;

        final float threshold = 35f;

        // Only positive differences are tested, so a palette channel lower than the average by any
        // amount passes this check.
        if((float)c_r > threshold)
            return Integer.MAX_VALUE;

        if((float)c_g > threshold)
            return Integer.MAX_VALUE;

        if((float)c_b > threshold)
            return Integer.MAX_VALUE;

        int r_w = 1;
        int g_w = 1;
        int b_w = 1;

        // Weights the palette colour's dominant channel at 1 and the others at 2. Ties go to red
        // first, then green; when pow is false all weights stay 1.
        if(pow) {
            int max = Math.max(c1_r, Math.max(c1_g, c1_b));

            if (c1_r == max) {
                r_w = 1;
                g_w = 2;
                b_w = 2;
            }
            else if (c1_g == max) {
                r_w = 2;
                g_w = 1;
                b_w = 2;
            }
            else {
                r_w = 2;
                g_w = 2;
                b_w = 1;
            }
        }

        // Each term is at most 2*255*255, so the sum fits in an int before it is widened to long.
        result = (r_w * (c_r * c_r)) + (g_w * (c_g * c_g)) + (b_w * (c_b * c_b));

        //Inhibit overflow
        if(result>Integer.MAX_VALUE)
            result = Integer.MAX_VALUE;

        return (int)result;
    }

    /**
     * Maps each block to the nearest point of mCube in HSV and writes that point back as RGB.
     * mCube, mCubeSize and mCubeMap are set only by createVGAFirstCube, and mPixelSize and the
     * wrappers only by preProcess, so both must run first.
     */
    private void processVGAPlus(int startHeight, int endHeight) {
        HSV hsv = new HSV();

        ColorSpaceHSV hsv_done = new ColorSpaceHSV();

        Log.e("FilterPCGraphicsCard", "Cube Size "+String.valueOf(mCubeSize));

        int color;
        int best_dist;
        int dist;
        int best_i;

        for (int y = startHeight; y < endHeight; y+=mPixelSize) {

            for (int x = 0; x < mWidth; x+=mPixelSize) {

                // The value returned for the block is passed to RGBtoHSV as a packed colour.
                color = mPixelOperationIn.getSafeIntensityColor_LinearArray(x, y, mPixelSize, mPixelSize);

                hsv_done.RGBtoHSV(color, hsv);

                best_dist = Integer.MAX_VALUE;
                best_i = 0;

                // Stops at the first point closer than 250, otherwise keeps the smallest distance,
                // with ties going to the earlier index.
                for(int i=0;i<mCubeSize;i++) {
                    dist = getHSVDistance(mCube[i], hsv);

                    if(dist < best_dist) {
                        best_dist = dist;
                        best_i = i;
                    }

                    //Is close enough?
                    if(dist < 250)
                        break;
                }

                // Counts how many blocks chose each cube point; the counts build up across calls
                // until createVGAFirstCube replaces the array.
                mCubeMap[best_i]++;
                hsv_done.setHue(mCube[best_i].hue);
                // Cube saturation is stored on a 0 to 255 scale, while ColorSpaceHSV takes it as a
                // fraction, as getHSVDistance's multiply by 255 shows.
                hsv_done.setSaturation(mCube[best_i].saturation / 255f);
                hsv_done.setValue(mCube[best_i].value);

                color = hsv_done.getRGBfromHSV();
                mPixelOperationOut.setSafeRectangle_LinearArray(x, y, mPixelSize, mPixelSize, color);
            }
        }
    }

    private class Hue
    {
    }

    private class Saturation
    {
    }

    private class Intensity extends HSVData
    {
        private Map<Integer, Hue> data;
    }

    /**
     * Holds a range that isIn treats as open below and closed above: with range 0 to 5, isIn(5) is
     * true and isIn(0) is false.
     */
    private class HSVData {
        private int mMin;
        private int mMax;

        public boolean isIn(int value) {
            if(value > mMin && value <= mMax) {
                return true;
            }

            return false;
        }

        public void setRange(int min, int max) {
            mMin = min;
            mMax = max;
        }
    }

    /**
     * One candidate colour: hue in degrees (0 to 330 in steps of 30) and saturation and value on a
     * 0 to 255 scale, as createVGAFirstCube fills them.
     */
    private class HSVPoint {
        public int hue;
        public int saturation;
        public int value;

        HSVPoint(int hue, int saturation, int value) {
            this.hue = hue;
            this.value = value;
            this.saturation = saturation;
        }

        public void set(int hue, int saturation, int value) {
            this.hue = hue;
            this.value = value;
            this.saturation = saturation;
        }

    }

    //Ranges
    private final int S_HUE = 360;
    private final int S_SATURATION = 256;
    private final int S_VALUE = 128;

    /**
     * Candidate colours for processVGAPlus; only the first mCubeSize entries are used.
     */
    private HSVPoint[] mCube;
    private int mCubeMap[];
    private int mCubeSize;
    private int mHue[];
    private int mSaturation[];
    private int mValue[];

    /**
     * Fills 2 extremes, 6 greys, 24 dark colours and 72 bright colours, which is exactly the 104
     * allocated slots. Greys step 36 from 38 to 218. Dark colours use 12 hues with saturation 127
     * or 255 at value 85. Bright colours use 12 hues, saturation 85, 170 or 255, and value 170 or
     * 255.
     */
    private void createVGAFirstCube() {
        //Greyscale 8 levels
        mCube = new HSVPoint[104];

        mCube[0] = new HSVPoint(0, 0, 0);
        mCube[1] = new HSVPoint(0, 0, 255);

        int index = 2;
        for(int i=0;i<6;i++) {
            mCube[index] = new HSVPoint(0, 0, 38+36*i);

            index++;
        }

        for(int hue=0; hue < 12; hue++) {
            for(int s=0;s<2;s++) {
                mCube[index] = new HSVPoint(hue * 30, 127 + 128 * s, 85);

                index++;
            }
        }

        for(int hue=0; hue < 12; hue++) {
            for(int s=0;s<3;s++) {
                for(int v=0;v<2;v++) {
                    mCube[index] = new HSVPoint(hue * 30, 85 + 85 * s, 170 + 85 *v);

                    index++;
                }
            }
        }

        // index is 104 here, so the hit counter is sized to match every filled slot.
        mCubeSize=index;
        mCubeMap=new int[mCubeSize];
    }

    /**
     * Squared distance in HSV with hue in degrees and saturation scaled to 0 to 255. For inputs
     * with saturation below 0.05 the hue term becomes the point's own hue, so hue-0 points cost
     * nothing on hue. Example: point (30,255,85) against hue 20, saturation 0.8, value 100 gives
     * 10, 51 and -15, so 100+2601+225 = 2926.
     */
    private int getHSVDistance(HSVPoint point, HSV in) {
        long result;

        int h;
        int s;
        int v;

        if(in.getSaturation()<0.05f) {
            h = point.hue;
        } else {
            h = point.hue - in.getHue();
        }
        s = point.saturation - (int)(in.getSaturation()*255);
        v = point.value - in.getValue();

        // Logs the components and the total on every call, once for each cube point examined per
        // block.
        Log.e("FilterPCGraphicsCard", "HSV "+String.valueOf(h)+" "+String.valueOf(s)+" "+String.valueOf(v));

        result = (h*h)+(s*s)+(v*v);

        Log.e("FilterPCGraphicsCard", "HSV distance "+String.valueOf(result));

        //Inhibit overflow
        if(result>Integer.MAX_VALUE)
            result = Integer.MAX_VALUE;

        return (int)result;
    }

    /**
     * Plain squared RGB distance between a packed palette colour and an averaged colour; for
     * example channels (16,32,48) against (20,30,40) give -4, 2 and 8, so 16+4+64 = 84.
     */
    private int getColorDistance(int c, int c_r, int c_g, int c_b) {
        int r,g,b;
        long result;

        r = ((c & 0x00ff0000) >> 16)-c_r;
        g = ((c & 0x0000ff00) >> 8)-c_g;
        b = (c & 0x000000ff)-c_b;

        result = (r*r)+(g*g)+(b*b);

        //Inhibit overflow
        if(result>Integer.MAX_VALUE)
            result = Integer.MAX_VALUE;

        return (int)result;
    }
}
