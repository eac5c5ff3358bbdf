/*
 * Turns an image into a black-and-white tiled raster with dark edge lines. processThread first
 * reduces the input to a few colour levels and blurs it (for video it copies it) into the output
 * buffer. It then smooths that buffer in three row bands on worker threads, saves a grey copy in
 * the temporary buffer, and replaces each square tile of the output with a black/white pattern
 * chosen by the tile's dominant colour channel and its average intensity. A last three-band pass
 * paints black every pixel where the Sobel test on the grey copy fires. The pattern tables are
 * built once in the constructor, in either the small preview/video size or the large final size,
 * and the later steps must pick that same size.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.IntensityFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterRasterize implements FilterProcessInterface
{
    /**
     * Starts true and is cleared when the temporary buffer or the pattern tables cannot be
     * allocated; processThread then returns without touching the output.
     */
    private boolean mInitialized;
    private int mWidth;
    private int mHeight;
    /**
     * Equals width*height; it is the length every whole-buffer pass iterates over and the size of
     * the temporary buffer.
     */
    private int mPixelsCount;

    /**
     * Only set by the constructor that takes FilterParameters; process uses it instead of the
     * call's parameters when mCommonProcess is true.
     */
    private int mVariant;

    private int[] mWorkingInputPixels;
    /**
     * Receives the blurred input, is smoothed in place, is then overwritten tile by tile with
     * patterns and finally gets black edge pixels; it is also the source that the matrix and tile
     * steps read, so its contents change meaning between stages.
     */
    private int[] mWorkingOutputPixels;

    /**
     * Holds the level-reduced colours before the blur, then the grey copy that rasterizeEdges
     * reads; allocated with mPixelsCount entries in constructorSetup.
     */
    private int[] mTemporaryPixels;

    /**
     * When true, the blur is replaced by a plain copy, and the matrix and tile steps use the small
     * preview masks and the 3-pixel sampling regardless of the preview argument.
     */
    private boolean mVideo;
    /**
     * True only for the parameter constructor; it selects whether process uses the stored variant
     * or the one passed in.
     */
    private boolean mCommonProcess;

    /**
     * Tile side in pixels for preview and video; tiles are laid on a grid with this pitch.
     */
    private final int RASTER_MASK_SIZE_PREV = 7;
    /**
     * Number of intensity levels, and so of patterns, in each preview mask.
     */
    private final int RASTER_MASK_STEPS_PREV = 5;

    /**
     * Tile side and level count for full-size output; with 10 levels, 256/10 gives 25 intensity
     * units per level.
     */
    private final int RASTER_MASK_SIZE_FIN = 14;
    private final int RASTER_MASK_STEPS_FIN = 10;

    /**
     * Each mask is indexed [level][x][y], with level 0 the darkest pattern and level STEPS-1 the
     * lightest; setRasterRectangle reads it in the same x-before-y order. Only the set that
     * matches the constructor's preview flag is allocated, and the other set stays null.
     */
    private int[][][] mRasterMaskCross_Preview;
    private int[][][] mRasterMaskLineHLight_Preview;
    private int[][][] mRasterMaskLineHDark_Preview;
    private int[][][] mRasterMaskDiag1_Preview;
    private int[][][] mRasterMaskDiag2_Preview;
    private int[][][] mRasterMaskLineVDark_Preview;
    private int[][][] mRasterMaskDot1_Preview;
    private int[][][] mRasterMaskDot2_Preview;

    /**
     * Full-size counterparts of the preview masks: 10 levels of 14x14 pixels each.
     */
    private int[][][] mRasterMaskCross_Final;
    private int[][][] mRasterMaskLineHLight_Final;
    private int[][][] mRasterMaskLineHDark_Final;
    private int[][][] mRasterMaskDiag1_Final;
    private int[][][] mRasterMaskDiag2_Final;
    private int[][][] mRasterMaskLineVDark_Final;
    private int[][][] mRasterMaskDot1_Final;
    private int[][][] mRasterMaskDot2_Final;

    /**
     * Built from the input pixels at construction, so the intensity reduction reflects the image
     * that was in the buffer then.
     */
    private Histogram mHistogram;
    private IntensityFilter mIntensityFilter;

    /**
     * Builds the final-size masks. process passes the call's own variant here, and mVariant stays
     * 0.
     */
    public FilterRasterize( int[] inputPixels, int[] outputPixels, int w, int h )
    {
        mInitialized = true;
        mWidth = w;
        mHeight = h;
        mTemporaryPixels = null;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        // Must run after mWidth, mHeight and the buffers are set, because it sizes the temporary
        // buffer from them and builds the histogram from mWorkingInputPixels.
        constructorSetup( false );

        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * Video instances get the preview-size masks, which are the sizes rasterizeGreyRaster picks
     * when mVideo is true.
     */
    public FilterRasterize( int[] inputPixels, int[] outputPixels, int w, int h, FilterParameters params, boolean video  )
    {
        mInitialized = true;
        mWidth = w;
        mHeight = h;
        mTemporaryPixels = null;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup( video );

        mVideo = video;
        // params is dereferenced here, so it must be non-null; its variant is kept for every later
        // process call.
        mVariant = params.mVariant;
        mCommonProcess = true;
    }

    /**
     * The preview argument selects which mask set createRasterMap allocates. The histogram and
     * intensity filter are built even when allocation failed, leaving an object that processes
     * nothing.
     */
    private void constructorSetup( boolean preview )
    {
        mPixelsCount = mWidth * mHeight;

        try
        {
            // On OutOfMemoryError the flag is cleared and createRasterMap is skipped.
            mTemporaryPixels = new int[mPixelsCount];
        }
        catch( OutOfMemoryError e )
        {
            mInitialized = false;
            mTemporaryPixels = null;
        }

        if( mInitialized )
        {
            if( !createRasterMap( preview )) mInitialized = false;
        }

        mHistogram = new Histogram();
        mHistogram.createRGB( mWorkingInputPixels, mPixelsCount );

        mIntensityFilter = new IntensityFilter();
        // Configures the intensity reduction that setIntensityRasterMap applies to each tile; the
        // arguments are passed to IntensityFilter unchanged.
        mIntensityFilter.setupReduceIntensity( 5, 5, 36, 36, mHistogram );
    }

    /**
     * Always calls processThread with preview false, so the mask size is decided by mVideo alone.
     */
    @Override
    public void process( FilterParameters params )
    {
        if( !mCommonProcess ) processThread( params.mVariant, false );
        else                  processThread( mVariant, false);
    }

    /**
     * Runs synchronously and returns only after every worker of both passes has set its flag. The
     * steps must run in this order because each reads what the one before it wrote: reduce/blur
     * fills the output, the matrix pass smooths it, the grey raster saves a grey copy for the
     * edges and then overwrites the output with patterns, and the edge pass reads that grey copy.
     */
    public void processThread( final int variant, final boolean preview )
    {
        if( mInitialized )
        {
            // pre-process image
            rasterizeReduceColors();

            // region matrix
            mThreadDone_1 = false;
            // The flags are cleared before any worker starts, so the wait loop cannot see a value
            // left over from an earlier pass.
            mThreadDone_2 = false;
            mThreadDone_3 = false;
            // Rows are split into three bands. For h = 300 the bands are 0..100, 100..200 and
            // 200..300; for h = 301 the last band, 200..301, takes the extra row. Each band writes
            // only its own rows.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeMatrix( preview, 0, mHeight/3 );
                    mThreadDone_1 = true;
                }
            }).start();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeMatrix( preview, mHeight/3, (mHeight/3)*2 );
                    mThreadDone_2 = true;
                }
            }).start();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeMatrix( preview, (mHeight/3)*2, mHeight );
                    mThreadDone_3 = true;
                }
            }).start();

            // wait threads
            while( !mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3 ) {}

            // render raster to image
            rasterizeGreyRaster( variant, preview );

            // region edges
            mThreadDone_1 = false;
            // The edge pass reuses the same three flags, cleared again after the previous wait saw
            // all three set.
            mThreadDone_2 = false;
            mThreadDone_3 = false;
            // The edge bands use the same row split. rasterizeEdges reads only mTemporaryPixels
            // and writes black into the output, so the bands do not depend on one another.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeEdges( preview, 0, mHeight/3 );
                    mThreadDone_1 = true;
                }
            }).start();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeEdges( preview, mHeight/3, (mHeight/3)*2 );
                    mThreadDone_2 = true;
                }
            }).start();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    rasterizeEdges( preview, (mHeight/3)*2, mHeight );
                    mThreadDone_3 = true;
                }
            }).start();

            // wait threads
            while( !mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3 ){}
        }
    }

    /**
     * Set by the worker threads and polled in a busy loop by processThread; volatile so the
     * polling thread sees the workers' writes.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * Reduces the input to 4 levels into the temporary buffer. The blur (a plain copy for video)
     * then writes the output buffer, which rasterizeMatrix reads next.
     */
    private void rasterizeReduceColors()
    {
        // reduce colors
        new ColorFilter().colorLevelsReduction( mWorkingInputPixels, mTemporaryPixels, mPixelsCount, 4 );
        if( !mVideo ) new FilterBlur( mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight ).processThread(1, 2);
        else          System.arraycopy( mTemporaryPixels, 0, mWorkingOutputPixels, 0, mPixelsCount );
    }


    /**
     * Smooths rows [posY, height) of the output buffer in place. Each pixel is averaged with up to
     * four diagonal samples whose R, G and B each lie within 19 of the centre pixel, so samples
     * across a strong colour change are left out.
     */
    private void rasterizeMatrix( boolean preview, int posY, int height )
    {
        // PixelOperation reads the same output buffer that this pass writes into.
        PixelOperation inputOperation = new PixelOperation( mWorkingOutputPixels, mWidth, mHeight );
        // With region 3 and step 6 the only offsets are -3 and +3, so the loops visit the four
        // corners at (±3, ±3); full size uses region 4 and step 8, giving (±4, ±4).
        int region = 3;
        int step = 6;
        int pix;
        int sumR, sumG, sumB;
        int resR, resG, resB;
        int pixR, pixG, pixB;
        int regR,regG,regB;
        if( !preview && !mVideo )
        {
            region = 4;
            step = 8;
        }

        // The outer one-pixel frame is skipped: the first band starts at row 1, the last band
        // stops before the last row, and x runs from 1 to width-2.
        if( posY == 0 ) posY = 1;
        if( height == mHeight ) height = mHeight-1;

        // When the check fails, this band keeps the values the blur produced.
        if( !inputOperation.checkLinearArray() )
        {
            Log.e("FilterRasterize", "Not linear array!" );
            return;
        }

        for( int y=posY; y<height; y++ )
        {
            for( int x=1; x<mWidth-1; x++ )
            {
                pix = inputOperation.getSafePixel_LinearArray(x,y);
                regR = ColorFilter.getRedComponent( pix );
                regG = ColorFilter.getGreenComponent( pix );
                regB = ColorFilter.getBlueComponent( pix );
                sumR = regR;
                sumG = regG;
                sumB = regB;
                // Starts at 1 for the centre pixel, so the divisions below never divide by zero.
                int pixCount = 1;

                for( int dy=-region; dy<=region; dy+=step )
                    for( int dx=-region; dx<=region; dx+=step )
                    {
                        pix = inputOperation.getSafePixel_LinearArray(x+dx,y+dy);
                        pixR = ColorFilter.getRedComponent( pix );
                        pixG = ColorFilter.getGreenComponent( pix );
                        pixB = ColorFilter.getBlueComponent( pix );

                        // A sample counts only if all three channels differ by less than 20.
                        // Example: centre red 100 and sample reds 110, 115, 200 and 90, with close
                        // values in the other channels, give 100+110+115+90 = 415 over 4 pixels,
                        // so red becomes 103; the sample at 200 is ignored.
                        if( Math.abs( regR - pixR ) < 20 )
                            if( Math.abs( regG - pixG ) < 20 )
                                if( Math.abs( regB - pixB ) < 20 )
                                {
                                    sumR += pixR;
                                    sumG += pixG;
                                    sumB += pixB;
                                    pixCount++;
                                }
                    }

                resR = sumR / pixCount;
                resG = sumG / pixCount;
                resB = sumB / pixCount;

                // The clamps keep each channel in the 0..255 range that Color.rgb expects.
                resR = Math.min(resR,255);
                resG = Math.min(resG,255);
                resB = Math.min(resB,255);
                resR = Math.max(resR,0);
                resG = Math.max(resG,0);
                resB = Math.max(resB,0);

                // Color.rgb produces an opaque pixel.
                mWorkingOutputPixels[(y*mWidth) + x ] = Color.rgb( resR, resG, resB );
            }
        }
    }

    /**
     * Must run after the matrix pass and before the edge pass. It first saves a grey copy of the
     * smoothed output into mTemporaryPixels for rasterizeEdges, then tiles the output with
     * patterns, after which the output no longer holds the smoothed colours.
     */
    private void rasterizeGreyRaster( int matrixVariant, boolean preview )
    {
        // grey copy for edge detection
        int step = RASTER_MASK_SIZE_FIN;
        ColorFilter.convertToGrayIntensity( mWorkingOutputPixels, mTemporaryPixels, mPixelsCount, 0.25f, 0.55f, 0.20f );

        // The tile pitch equals the mask side, so tiles neither overlap nor leave gaps. Tiles at
        // the right and bottom borders are clipped by the bounds checks in setIntensityRasterMap
        // and setRasterRectangle.
        if( preview || mVideo ) step = RASTER_MASK_SIZE_PREV;

        for( int y=0; y<mHeight; y+=step )
            for( int x=0; x<mWidth; x+=step )
            {
                // Video always uses the preview mask set, the only set its constructor built.
                if( mVideo ) setIntensityRasterMap( matrixVariant, x, y, true );
                else         setIntensityRasterMap( matrixVariant, x, y, preview );
            }
    }

    /**
     * The Sobel filter reads only the grey copy, and every pixel where findThreshold returns true
     * at threshold 4.0 is painted black over the patterns. The step is 16 only when preview is
     * true, which process never passes.
     */
    private void rasterizeEdges( boolean preview, int posY, int height )
    {
        int step = 8;
        if( preview ) step = 16;

        // Skips the same one-pixel frame as rasterizeMatrix.
        if( posY == 0 ) posY = 1;
        if( height == mHeight ) height = mHeight-1;

        EdgeDetection_Sobel sobelFilter = new EdgeDetection_Sobel( mTemporaryPixels, null, mWidth, mHeight );
        float threshold = 4.0f;

        for( int y=posY; y<height; y++ )
        {
            for( int x=1; x<mWidth-1; x++ )
            {
                if( sobelFilter.findThreshold( x, y, step, threshold, 1 ) )
                {
                    mWorkingOutputPixels[(y*mWidth) + x ] = Color.rgb( 0, 0, 0 );
                }
            }
        }
    }

    /**
     * Fills one mask set, preview or final. For each mask value from 0 up, regLight = mask/2 and
     * regDarkV = (mask-1)/2 set how thick each shape grows; Java division truncates, so mask 0
     * gives 0 and 0, mask 3 gives 1 and 1, and mask 9 gives 4 and 4. Each pattern is stored at
     * index steps-1-mask, so higher masks, with thicker black shapes, land at lower levels. After
     * an OutOfMemoryError it drops every table and returns false.
     */
    private boolean createRasterMap( boolean preview )
    {
        int regLight;
        int regDarkV;

        int maskSize;
        int maskSteps;
        try
        {
            if( preview )
            {
                mRasterMaskCross_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskLineHLight_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskLineHDark_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskDiag1_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskDiag2_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskLineVDark_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskDot1_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
                mRasterMaskDot2_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
            }
            else
            {
                mRasterMaskCross_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskLineHLight_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskLineHDark_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskDiag1_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskDiag2_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskLineVDark_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskDot1_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
                mRasterMaskDot2_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
            }
        }
        catch( OutOfMemoryError e )
        {
            // All sixteen references are cleared, including those of the other size that were
            // never assigned.
            mInitialized = false;
            mRasterMaskCross_Preview = null;
            mRasterMaskLineHLight_Preview = null;
            mRasterMaskLineHDark_Preview = null;
            mRasterMaskDiag1_Preview = null;
            mRasterMaskDiag2_Preview = null;
            mRasterMaskLineVDark_Preview = null;
            mRasterMaskDot1_Preview = null;
            mRasterMaskDot2_Preview = null;

            mRasterMaskCross_Final = null;
            mRasterMaskLineHLight_Final = null;
            mRasterMaskLineHDark_Final = null;
            mRasterMaskDiag1_Final = null;
            mRasterMaskDiag2_Final = null;
            mRasterMaskLineVDark_Final = null;
            mRasterMaskDot1_Final = null;
            mRasterMaskDot2_Final = null;

            return false;
        }

        if( preview ) maskSize = RASTER_MASK_SIZE_PREV;
        else          maskSize = RASTER_MASK_SIZE_FIN;

        if( preview ) maskSteps = RASTER_MASK_STEPS_PREV;
        else          maskSteps = RASTER_MASK_STEPS_FIN;

        // preview mask
        if( preview )
        {
            // Preview loop over 5 mask values on 7x7 tiles.
            for( int mask=0; mask< RASTER_MASK_STEPS_PREV; mask++ )
            {
                regLight = mask / 2;
                regDarkV = (mask - 1) / 2;

                for( int y=0; y<maskSize; y++ )
                    for( int x=0; x<maskSize; x++ )
                    {
                        // Every pixel starts opaque white (0xffffffff), and the shapes below turn
                        // chosen pixels opaque black (0xff000000).
                        mRasterMaskCross_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineHLight_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineHDark_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDiag2_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineVDark_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDot2_Preview[maskSteps-1-mask][x][y] = 0xffffffff;

                        // set dots, each level also gets the dots of all lower levels
                        switch( mask )
                        {
                            // The cases fall through without a break, so mask k draws the dot rows
                            // of cases k down to 0. In preview x is below 7, so x%7 equals x. Each
                            // dot is two pixels, at x and x-1: column 2 covers pixels 1..2 and
                            // column 6 covers pixels 5..6. Mask 0 gets row 5 on the left and row 1
                            // on the right; mask 4 gets rows 1 to 5 on both sides.
                            case 4:
                                if( x%RASTER_MASK_SIZE_PREV == 2 && y == 1 ||
                                    x%RASTER_MASK_SIZE_PREV == RASTER_MASK_SIZE_PREV-1 && y == 5 )
                                {
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x-1][y] = 0xff000000;
                                }
                            case 3:
                                if( x%RASTER_MASK_SIZE_PREV == 2 && y == 2 ||
                                    x%RASTER_MASK_SIZE_PREV == RASTER_MASK_SIZE_PREV-1 && y == 4 )
                                {
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x-1][y] = 0xff000000;
                                }
                            case 2:
                                if( x%RASTER_MASK_SIZE_PREV == 2 && y == 3 ||
                                    x%RASTER_MASK_SIZE_PREV == RASTER_MASK_SIZE_PREV-1 && y == 3 )
                                {
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x-1][y] = 0xff000000;
                                }
                            case 1:
                                if( x%RASTER_MASK_SIZE_PREV == 2 && y == 4 ||
                                    x%RASTER_MASK_SIZE_PREV == RASTER_MASK_SIZE_PREV-1 && y == 2 )
                                {
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x-1][y] = 0xff000000;
                                }
                            case 0:
                                if( x%RASTER_MASK_SIZE_PREV == 2 && y == 5 ||
                                    x%RASTER_MASK_SIZE_PREV == RASTER_MASK_SIZE_PREV-1 && y == 1 )
                                {
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Preview[maskSteps-1-mask][x-1][y] = 0xff000000;
                                }

                            default: break;
                        }

                        // Preview draws the remaining shapes only for mask > 0. The cross blackens
                        // pixels with x in [y, y+regLight] or y in [x, x+regDarkV], a
                        // main-diagonal band that widens toward larger x by regLight and toward
                        // larger y by regDarkV. It adds the same band along the anti-diagonal,
                        // using size-1-y in place of y, so at mask 1, where both widths are 0, it
                        // is a one-pixel X. Diag1 uses only the main-diagonal band plus two corner
                        // fills.
                        if( mask > 0 )
                        {
                            // cross
                            if( x >= y && x <= y+regLight || y >= x && y <= x+regDarkV )
                                mRasterMaskCross_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            else if(x >= RASTER_MASK_SIZE_PREV -1-y && x <= RASTER_MASK_SIZE_PREV -1-y+regLight ||
                                    RASTER_MASK_SIZE_PREV -1-y >= x && RASTER_MASK_SIZE_PREV -1-y <= x+regDarkV )
                                mRasterMaskCross_Preview[maskSteps-1-mask][x][y] = 0xff000000;

                            // diag 1
                            if( x >= y && x <= y+regLight || y >= x && y <= x+regDarkV )
                                mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            else if( x < regLight && RASTER_MASK_SIZE_PREV -1-y < regLight )
                            {
                                // Corner at x = 0, y = size-1: column 0 is black, and other pixels
                                // turn black only when (x+1)*(size-y) < regLight². With regLight 2
                                // (mask 4) this covers x 0..1 and y 5..6: (1,6) gives 2*1 = 2 < 4
                                // and turns black, while (1,5) gives 2*2 = 4 and stays white.
                                if( x == 0 ) mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                    if( (x+1) * (RASTER_MASK_SIZE_PREV -1-y+1) < (regLight*regLight) )
                                        mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            }
                            else if( y < regDarkV && RASTER_MASK_SIZE_PREV -1-x < regDarkV )
                            {
                                // The opposite corner, at x = size-1, y = 0, uses regDarkV: row 0
                                // is black, and other pixels turn black only when (y+1)*(size-x) <
                                // regDarkV².
                                if( y == 0 ) mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                if( (y+1) * (RASTER_MASK_SIZE_PREV -1-x+1) < (regDarkV*regDarkV) )
                                    mRasterMaskDiag1_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            }

                            // diag 2
                            if( x >= RASTER_MASK_SIZE_PREV -1-y && x <= RASTER_MASK_SIZE_PREV -1-y+regLight || RASTER_MASK_SIZE_PREV -1-y >= x && RASTER_MASK_SIZE_PREV -1-y <= x+regDarkV )
                                mRasterMaskDiag2_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            else if(x < regLight && y < regLight && !(x != 0 && ((x+1) * (y+1)) >= regLight*regLight ) )
                                mRasterMaskDiag2_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            else if( RASTER_MASK_SIZE_PREV -1-y < regDarkV && RASTER_MASK_SIZE_PREV -1-x < regDarkV )
                            {
                                // Diag2 has two corner fills. Near (0,0) it uses regLight: x = 0
                                // or (x+1)*(y+1) < regLight² turns black. Near (size-1, size-1) it
                                // uses regDarkV: the last row is black, and other pixels turn
                                // black only when (size-y)*(size-x) < regDarkV².
                                if( y == RASTER_MASK_SIZE_PREV -1 ) mRasterMaskDiag2_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                if( (RASTER_MASK_SIZE_PREV -1-y+1) * (RASTER_MASK_SIZE_PREV -1-x+1) < (regDarkV*regDarkV) )
                                    mRasterMaskDiag2_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                            }

                            // light horizontal line
                            int pos = RASTER_MASK_SIZE_PREV /2 - regDarkV;
                            // The light horizontal band spans rows size/2-regDarkV to
                            // size/2+regLight. In preview size/2 is 3, so mask 1 gives row 3 alone
                            // and mask 4 gives rows 2..5.
                            if( y >= pos && y <= RASTER_MASK_SIZE_PREV /2 + regLight )
                                mRasterMaskLineHLight_Preview[maskSteps-1-mask][x][y] = 0xff000000;

                            // dark horizontal line
                            pos--;
                            // The dark bands start one row earlier and end one row later than the
                            // light band, so mask 1 gives rows 2..4. The vertical band applies the
                            // same range to x, using the already decremented pos.
                            if( y >= pos && y <= RASTER_MASK_SIZE_PREV /2 + regLight + 1 )
                                mRasterMaskLineHDark_Preview[maskSteps-1-mask][x][y] = 0xff000000;

                            // dark vertical line
                            if( x >= pos && x <= RASTER_MASK_SIZE_PREV /2 + regLight + 1 )
                                mRasterMaskLineVDark_Preview[maskSteps-1-mask][x][y] = 0xff000000;
                        }
                    }
            }
        }
        else
        // final mask
        {
            // The final loop applies the same formulas to 14x14 tiles with 10 levels, but it draws
            // the shapes for mask 0 as well, so even the lightest level (index 9) holds a thin X,
            // diagonals and lines.
            for( int mask=0; mask< RASTER_MASK_STEPS_FIN; mask++ )
            {
                regLight = mask / 2;
                regDarkV = (mask - 1) / 2;

                for( int y=0; y<maskSize; y++ )
                    for( int x=0; x<maskSize; x++ )
                    {
                        mRasterMaskCross_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineHLight_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineHDark_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDiag2_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskLineVDark_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xffffffff;
                        mRasterMaskDot2_Final[maskSteps-1-mask][x][y] = 0xffffffff;

                        // set dots, each level also gets the dots of all lower levels
                        switch( mask )
                        {
                            // Falls through like the preview switch and ends with a break after
                            // case 0. Dots are four pixels wide, x-3..x, so column 5 covers pixels
                            // 2..5 and column 12 covers 9..12. Case 0 alone draws two rows on each
                            // side: rows 11 and 12 on the left, rows 2 and 1 on the right. Each
                            // higher case adds one more row, so mask 9 covers rows 2..12 on the
                            // left and 1..11 on the right.
                            case 9:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 2 ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 11 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 8:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 3 ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 10 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 7:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 4   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 9 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 6:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 5   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 8 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 5:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 6   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 7 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 4:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 7   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 6 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 3:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 8   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 5 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 2:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 9   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 4 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 1:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 10   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 3 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                            case 0:
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 11   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 2 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                                if( x%RASTER_MASK_SIZE_FIN == 5 && y == 12   ||
                                    x%RASTER_MASK_SIZE_FIN == RASTER_MASK_SIZE_FIN-2 && y == 1 )
                                {
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-1][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-2][y] = 0xff000000;
                                    mRasterMaskDot1_Final[maskSteps-1-mask][x-3][y] = 0xff000000;
                                }
                                break;
                            default: break;
                        }

                        // Always true, so the shapes are drawn for every mask. At mask 0 both
                        // widths are 0, and the cross is the one-pixel X where x == y or x ==
                        // 13-y.
                        if( mask >= 0 )
                        {
                            // cross
                            if( x >= y && x <= y+regLight || y >= x && y <= x+regDarkV )
                                mRasterMaskCross_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            else if(x >= RASTER_MASK_SIZE_FIN -1-y && x <= RASTER_MASK_SIZE_FIN -1-y+regLight ||
                                    RASTER_MASK_SIZE_FIN -1-y >= x && RASTER_MASK_SIZE_FIN -1-y <= x+regDarkV )
                                mRasterMaskCross_Final[maskSteps-1-mask][x][y] = 0xff000000;

                            // diag 1
                            if( x >= y && x <= y+regLight || y >= x && y <= x+regDarkV )
                                mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            else if( x < regLight && RASTER_MASK_SIZE_FIN -1-y < regLight )
                            {
                                // The same corner fill as the preview Diag1, with size 14.
                                if( x == 0 ) mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                if( (x+1) * (RASTER_MASK_SIZE_FIN -1-y+1) < (regLight*regLight) )
                                    mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            }
                            else if( y < regDarkV && RASTER_MASK_SIZE_FIN -1-x < regDarkV )
                            {
                                if( y == 0 ) mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                if( (y+1) * (RASTER_MASK_SIZE_FIN -1-x+1) < (regDarkV*regDarkV) )
                                    mRasterMaskDiag1_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            }

                            // diag 2
                            if( x >= RASTER_MASK_SIZE_FIN -1-y && x <= RASTER_MASK_SIZE_FIN -1-y+regLight || RASTER_MASK_SIZE_FIN -1-y >= x && RASTER_MASK_SIZE_FIN -1-y <= x+regDarkV )
                                mRasterMaskDiag2_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            else if(x < regLight && y < regLight && !(x != 0 && ((x+1) * (y+1)) >= regLight*regLight ) )
                                mRasterMaskDiag2_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            else if( RASTER_MASK_SIZE_FIN -1-y < regDarkV && RASTER_MASK_SIZE_FIN -1-x < regDarkV )
                            {
                                if( y == RASTER_MASK_SIZE_FIN -1 ) mRasterMaskDiag2_Final[maskSteps-1-mask][x][y] = 0xff000000;
                                else
                                if( (RASTER_MASK_SIZE_FIN -1-y+1) * (RASTER_MASK_SIZE_FIN -1-x+1) < (regDarkV*regDarkV) )
                                    mRasterMaskDiag2_Final[maskSteps-1-mask][x][y] = 0xff000000;
                            }

                            // light horizontal line
                            int pos = RASTER_MASK_SIZE_FIN /2 - regDarkV;
                            // Here size/2 is 7. Mask 0 gives row 7 alone for the light band and
                            // rows 6..8 for the dark ones; mask 9 (pos 3, regLight 4) gives rows
                            // 3..11 light and 2..12 dark.
                            if( y >= pos && y <= RASTER_MASK_SIZE_FIN /2 + regLight )
                                mRasterMaskLineHLight_Final[maskSteps-1-mask][x][y] = 0xff000000;

                            // dark horizontal line
                            pos--;
                            if( y >= pos && y <= RASTER_MASK_SIZE_FIN /2 + regLight + 1 )
                                mRasterMaskLineHDark_Final[maskSteps-1-mask][x][y] = 0xff000000;

                            // dark vertical line
                            if( x >= pos && x <= RASTER_MASK_SIZE_FIN /2 + regLight + 1 )
                                mRasterMaskLineVDark_Final[maskSteps-1-mask][x][y] = 0xff000000;
                        }
                    }
            }
        }

        return true;
    }

    /**
     * Chooses the pattern for the tile at (posX, posY). It averages the tile's weighted intensity,
     * reduces it with mIntensityFilter, maps the result to a level, and picks one of three masks
     * by whichever channel sum is largest.
     */
    private void setIntensityRasterMap( int matrixVariant, int posX, int posY, boolean preview )
    {
        int[][][] regMatrix1;
        int[][][] regMatrix2;
        int[][][] regMatrix3;

        // Variants 2, 3 and 4 select matrices B, C and D, and every other value, including 0 and
        // 1, falls to matrix A. Each matrix lists the masks for red-, green- and blue-dominant
        // tiles, in that order.
        switch( matrixVariant )
        {
            // matrix B
            case 2:
                if( preview )
                {
                    regMatrix1 = mRasterMaskCross_Preview;
                    regMatrix2 = mRasterMaskLineHLight_Preview;
                    regMatrix3 = mRasterMaskDot1_Preview;
                }
                else
                {
                    regMatrix1 = mRasterMaskCross_Final;
                    regMatrix2 = mRasterMaskLineHLight_Final;
                    regMatrix3 = mRasterMaskDot1_Final;
                }
                break;

            // matrix C
            case 3:
                if( preview )
                {
                    regMatrix1 = mRasterMaskLineHDark_Preview;
                    regMatrix2 = mRasterMaskLineVDark_Preview;
                    regMatrix3 = mRasterMaskCross_Preview;
                }
                else
                {
                    regMatrix1 = mRasterMaskLineHDark_Final;
                    regMatrix2 = mRasterMaskLineVDark_Final;
                    regMatrix3 = mRasterMaskCross_Final;
                }
                break;

            // matrix D
            case 4:
                if( preview )
                {
                    regMatrix1 = mRasterMaskDot1_Preview;
                    regMatrix2 = mRasterMaskLineHDark_Preview;
                    regMatrix3 = mRasterMaskDiag1_Preview;
                }
                else
                {
                    regMatrix1 = mRasterMaskDot1_Final;
                    regMatrix2 = mRasterMaskLineHDark_Final;
                    regMatrix3 = mRasterMaskDiag1_Final;
                }
                break;

            // matrix A
            default:
                if( preview )
                {
                    regMatrix1 = mRasterMaskDiag1_Preview;
                    regMatrix2 = mRasterMaskDiag2_Preview;
                    regMatrix3 = mRasterMaskLineHLight_Preview;
                }
                else
                {
                    regMatrix1 = mRasterMaskDiag1_Final;
                    regMatrix2 = mRasterMaskDiag2_Final;
                    regMatrix3 = mRasterMaskLineHLight_Final;
                }
                break;
        }

        int rasterSteps;
        int rasterRegions;

        // rasterRegions is the tile side and rasterSteps the level count for the chosen size.
        if( preview )
        {
            rasterRegions = RASTER_MASK_SIZE_PREV;
            rasterSteps = RASTER_MASK_STEPS_PREV;
        }
        else
        {
            rasterRegions = RASTER_MASK_SIZE_FIN;
            rasterSteps = RASTER_MASK_STEPS_FIN;
        }

        int redCntr = 0;
        int greenCntr = 0;
        int blueCntr = 0;
        int memCntr = 0;

        int red,green,blue;
        int intensity = 0;

        // Only pixels inside the image are counted, so border tiles average over their visible
        // part. posX and posY always lie inside the image, so at least one pixel is counted and
        // memCntr is never zero.
        for( int y=posY; y<posY+rasterRegions; y++ )
            for( int x=posX; x<posX+rasterRegions; x++ )
            {
                // check for outside array values
                if( x < 0 || x >= mWidth || y < 0 || y >= mHeight ) continue;

                red = ColorFilter.getRedComponent( mWorkingOutputPixels[(y*mWidth) + x ] );
                green = ColorFilter.getGreenComponent( mWorkingOutputPixels[(y*mWidth) + x ] );
                blue = ColorFilter.getBlueComponent( mWorkingOutputPixels[(y*mWidth) + x ] );

                redCntr+=red;
                greenCntr+=green;
                blueCntr+=blue;

                // The weights here are 0.30/0.50/0.20, not the 0.25/0.55/0.20 that
                // rasterizeGreyRaster uses for the grey copy.
                intensity+= (int)(red * 0.30f + green * 0.50f + blue * 0.20f);
                memCntr++;
            }

        // get dominant channel value
        int reg;

        // Ties go to red, then green, because the checks below test red first; blue wins only when
        // it is strictly larger than both.
        int max = Math.max(redCntr, blueCntr);
        reg=Math.max( max, greenCntr );

        // get average intensity
        intensity = intensity / memCntr;

        // reduce intensity levels
        intensity = mIntensityFilter.getReduceIntensity( intensity );

        intensity = Math.min(intensity,255);
        intensity = Math.max(intensity,0);
        // 256/rasterSteps is 51 for preview and 25 for final, so idx runs 0..5 or 0..10, one past
        // the last level, and setRasterRectangle clamps it. Final example: intensity 130 gives
        // 130/25 = 5; intensity 255 gives 10, clamped to 9, the lightest pattern; intensity 0
        // gives level 0, the darkest.
        int idx = intensity / (256/rasterSteps);


        // The preview and final branches differ only in the tile side they pass.
        if( preview )
        {
            if( reg == redCntr ) setRasterRectangle( regMatrix1, RASTER_MASK_SIZE_PREV, rasterSteps, posX, posY, idx, preview );
            else if( reg == greenCntr ) setRasterRectangle( regMatrix2, RASTER_MASK_SIZE_PREV, rasterSteps, posX, posY, idx, preview );
            else setRasterRectangle( regMatrix3, RASTER_MASK_SIZE_PREV, rasterSteps, posX, posY, idx, preview );
        }
        else
        {
            if( reg == redCntr ) setRasterRectangle( regMatrix1, RASTER_MASK_SIZE_FIN, rasterSteps, posX, posY, idx, preview );
            else if( reg == greenCntr ) setRasterRectangle( regMatrix2, RASTER_MASK_SIZE_FIN, rasterSteps, posX, posY, idx, preview );
            else setRasterRectangle( regMatrix3, RASTER_MASK_SIZE_FIN, rasterSteps, posX, posY, idx, preview );
        }
    }

    /**
     * Copies one mask level into the tile and skips pixels outside the image; raster is indexed
     * [level][x][y] relative to the tile origin. Both branches do the same work.
     */
    private void setRasterRectangle( int[][][] raster, int rasterRegions, int rasterSteps, int posX, int posY, int level, boolean preview )
    {
        if( preview )
        {
            // level reaches rasterSteps when the intensity is high enough (255 in both sizes), so
            // it is pulled back to the last, lightest level.
            if( level >= rasterSteps ) level = rasterSteps-1;

            for( int y=posY; y<posY+rasterRegions; y++ )
                for( int x=posX; x<posX+rasterRegions; x++ )
                {
                    // check array values
                    if( x < 0 || x >= mWidth || y < 0 || y >= mHeight ) continue;

                    // Replaces the smoothed colour entirely with the pattern pixel, which is
                    // opaque black or white.
                    mWorkingOutputPixels[(y*mWidth) + x ] = raster[level][x-posX][y-posY];
                }
        }
        else
        {
            if( level >= rasterSteps ) level = rasterSteps-1;

            for( int y=posY; y<posY+rasterRegions; y++ )
                for( int x=posX; x<posX+rasterRegions; x++ )
                {
                    // check array values
                    if( x < 0 || x >= mWidth || y < 0 || y >= mHeight ) continue;

                    mWorkingOutputPixels[(y*mWidth) + x ] = raster[level][x-posX][y-posY];
                }
        }
    }
}
