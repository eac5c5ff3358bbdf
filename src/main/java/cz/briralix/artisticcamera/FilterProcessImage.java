/*
 * Runs the app's image filters as one shared instance and keeps the pixel buffers they work on.
 * initialize reads the image size from Image and prepares the input, output and temporary pixel
 * containers. createFilter copies the preview or the full bitmap into the input container and
 * builds the filter for the requested kind, and createTrimFilter copies the full bitmap without
 * building a filter. processImage fills the per-filter parameters, runs the filter and gathers its
 * result in the output container, then masks or copies that result into the temporary container
 * and hands it to Image; processImageWithNewMask repeats only the masking step. createFilter or
 * createTrimFilter must come first, because they set the used width, height and pixel count that
 * every later step relies on.
 */
package cz.briralix.artisticcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import cz.briralix.artisticcamera.data.InputPixelContainer;
import cz.briralix.artisticcamera.data.OutputPixelContainer;
import cz.briralix.artisticcamera.data.TmpPixelContainer;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.FilterProcessTask;
import cz.briralix.artisticcamera.filters.ChromaticAberrationLinear;
import cz.briralix.artisticcamera.filters.ChromaticAberrationRadial;
import cz.briralix.artisticcamera.filters.FilterASCII;
import cz.briralix.artisticcamera.filters.FilterAbstractBlueMetal;
import cz.briralix.artisticcamera.filters.FilterAbstractDawn;
import cz.briralix.artisticcamera.filters.FilterAbstractFlare;
import cz.briralix.artisticcamera.filters.FilterAbstractRain;
import cz.briralix.artisticcamera.filters.FilterAirbrush;
import cz.briralix.artisticcamera.filters.FilterBWColorFilters;
import cz.briralix.artisticcamera.filters.FilterBWPhoto;
import cz.briralix.artisticcamera.filters.FilterBitmapCombination;
import cz.briralix.artisticcamera.filters.FilterBlur;
import cz.briralix.artisticcamera.filters.FilterBrightness;
import cz.briralix.artisticcamera.filters.FilterCanvas;
import cz.briralix.artisticcamera.filters.FilterCartoon;
import cz.briralix.artisticcamera.filters.FilterCharcoal;
import cz.briralix.artisticcamera.filters.FilterChromaticAberration;
import cz.briralix.artisticcamera.filters.FilterCold;
import cz.briralix.artisticcamera.filters.FilterColorNeo;
import cz.briralix.artisticcamera.filters.FilterColorShift;
import cz.briralix.artisticcamera.filters.FilterColorize;
import cz.briralix.artisticcamera.filters.FilterComics;
import cz.briralix.artisticcamera.filters.FilterContrast;
import cz.briralix.artisticcamera.filters.FilterCrossProcess;
import cz.briralix.artisticcamera.filters.FilterCrtTV;
import cz.briralix.artisticcamera.filters.FilterCyanotype;
import cz.briralix.artisticcamera.filters.FilterDither;
import cz.briralix.artisticcamera.filters.FilterDuoChrome;
import cz.briralix.artisticcamera.filters.FilterFadeout;
import cz.briralix.artisticcamera.filters.FilterGameConsole;
import cz.briralix.artisticcamera.filters.FilterHighKey;
import cz.briralix.artisticcamera.filters.FilterImpressionism;
import cz.briralix.artisticcamera.filters.FilterInterlace;
import cz.briralix.artisticcamera.filters.FilterLightLeak;
import cz.briralix.artisticcamera.filters.FilterLowKey;
import cz.briralix.artisticcamera.filters.FilterMirror;
import cz.briralix.artisticcamera.filters.FilterMonochrome;
import cz.briralix.artisticcamera.filters.FilterNegative;
import cz.briralix.artisticcamera.filters.FilterNewspapers;
import cz.briralix.artisticcamera.filters.FilterOldPhoto;
import cz.briralix.artisticcamera.filters.FilterPCGraphicsCard;
import cz.briralix.artisticcamera.filters.FilterPaper;
import cz.briralix.artisticcamera.filters.FilterPencil;
import cz.briralix.artisticcamera.filters.FilterPixelate;
import cz.briralix.artisticcamera.filters.FilterPointillism;
import cz.briralix.artisticcamera.filters.FilterPopArt;
import cz.briralix.artisticcamera.filters.FilterRasterize;
import cz.briralix.artisticcamera.filters.FilterSaturation;
import cz.briralix.artisticcamera.filters.FilterSepia;
import cz.briralix.artisticcamera.filters.FilterSilhouette;
import cz.briralix.artisticcamera.filters.FilterVignette;
import cz.briralix.artisticcamera.filters.FilterVintage;
import cz.briralix.artisticcamera.filters.FilterWatercolor;
import cz.briralix.artisticcamera.filters.FilterXRay;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.Random;

/**
 * Class that holds reference to the input bitmap and
 * after create filter and start processing
 * it updates input bitmap with the result data.
 */
public class FilterProcessImage {

    /**
     * Full image size read from Image in initialize; the three containers are prepared for this
     * size even when only a smaller preview is loaded into them.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPixelsCount = 0;

    /**
     * True when the current filter writes its result into the output pixel array; false when it
     * draws into a processed bitmap, in which case processImage reads that bitmap's pixels back
     * into the output array.
     */
    private boolean mSetImageFromPixels = false;

    /**
     * Worker count worked out once in the constructor from the CPU core count.
     */
    private int mThreadNum = 1;

    /**
     * Filter built by the last createFilter call. It stays null for a kind the switch does not
     * handle or after reinitialize, and processImage then runs nothing.
     */
    FilterProcessInterface mFilter = null;

    /**
     * Flare direction drawn when a FLARE filter is created and passed into the parameters on every
     * processImage call, so reprocessing the same flare keeps the same direction.
     */
    private int mFlareDirection = -1;

    /**
     * Shared random source for the flare direction, the pop-art angle and the pop-art radius.
     */
    private Random mRnd = new Random();

    /**
     * Set only in initialize. Lazy re-initialization in the create and process methods passes this
     * stored activity back in, and some filters (canvas, cyanotype, dawn, old photo, paper, rain)
     * receive it directly.
     */
    private Activity mActivity;

    /**
     * Becomes true only after all three containers initialize without error. Each create and
     * process method checks it and calls initialize again when it is false.
     */
    private boolean mInitialized = false;

    /**
     * Filter kind that createFilter last built. processImage uses it to choose which parameters to
     * fill and to recompute the preview size, so it must match mFilter.
     */
    private EnumFilters mLastUsed = EnumFilters.NONE;

	/**
	 * Size of the pixel data actually loaded into the input container: the preview size or the
	 * full image size. It serves as the row stride and pixel count in every later read, blend and
	 * publish, including processImageWithNewMask and processTrim.
	 */
	private int mUsedWidth;
	private int mUsedHeight;
	private int mUsedPixelsCount;
	
	/**
	 * Created eagerly when the class loads, so the constructor reads Settings at that moment.
	 */
	private static FilterProcessImage mInstance = new FilterProcessImage();
	
	public static FilterProcessImage getInstance(){
		return mInstance;
	}
    /**
     * Constructor.
     */
    private FilterProcessImage(){
        // One core is left free. For example, 4 cores give 3 workers, while a single core gives 0,
        // which the next line raises to 1.
        mThreadNum = Settings.getInstance().getCPUCoreNum()-1;
        if (mThreadNum < 1){mThreadNum=1;}
    }


    /**
     * Prepares the containers for the current image size and returns MEMORY_01 as soon as one of
     * them fails. mInitialized then stays false, so the next create or process call tries again.
     */
    public EnumRetError initialize(Activity activity){
    	mActivity = activity;

        // Clears the filter kind so that processImage does not act on a kind chosen before
        // re-initialization.
        mLastUsed = EnumFilters.NONE;

        mWidth = Image.getInstance().getWidth();
        mHeight = Image.getInstance().getHeight();
        // For example, a 4000x3000 image gives 12,000,000 pixels per container.
        mPixelsCount = mWidth * mHeight;

        // Containers are set up in the order input, output, temporary, and a failure returns at
        // once without touching the ones after it.
        if (InputPixelContainer.getInstance().initialize(mWidth, mHeight) != EnumRetError.NONE){
            mInitialized = false;
            return EnumRetError.MEMORY_01;
        }

        if (OutputPixelContainer.getInstance().initialize(mWidth, mHeight) != EnumRetError.NONE){
            mInitialized = false;
            return EnumRetError.MEMORY_01;
        }

        if (TmpPixelContainer.getInstance().initialize(mWidth, mHeight) != EnumRetError.NONE){
            mInitialized = false;
            return EnumRetError.MEMORY_01;
        }

        mInitialized = true;

        return EnumRetError.NONE;
    }

    /**
     * Only marks the state stale and drops the filter. The next create or process call runs
     * initialize again with the stored activity and rereads the image size from Image.
     */
    public void reinitialize(){
        mInitialized = false;
        mLastUsed = EnumFilters.NONE;
        mFilter = null;
    }

    public EnumFilters getLastUsed(){
        return mLastUsed;
    }

    public int[] getInputPixels(){
        return InputPixelContainer.getInstance().getPixels();
    }

    public int[] getOutputPixels(){
        return OutputPixelContainer.getInstance().getPixels();
    }

    /**
     * Loads the pixels the filter will read, builds the filter object and records its kind.
     * processImage must be called afterwards to produce a result.
     */
    public EnumRetError createFilter(FilterProcessTask task){
    	EnumRetError err = EnumRetError.NONE;
        EnumFilters filter = task.getFilter();
        // Preview size is looked up per filter kind. It selects the preview bitmap loaded here and
        // the processed bitmap that drawing filters paint into.
        EnumPreviewSize previewSize = FilterUtilities.getFilterPreviewSize(filter);
        
        // Lazy initialization, which uses the activity stored by an earlier initialize call.
        if (!mInitialized) {
            err = initialize(mActivity);
            if (err != EnumRetError.NONE) {
                return err;
            }
        }

        // In preview mode the filter works on a smaller copy of the image, whose size depends on
        // the filter kind.
        if (task.isPreview()) {
            // Get preview size
        	Bitmap bitmap = Image.getInstance().getPreviewBitmap(previewSize);
        	// The preview dimensions become the used size, so the input array is filled row by row
        	// with a stride of the preview width and holds mUsedPixelsCount meaningful entries.
        	mUsedWidth = Image.getInstance().getPreviewWidth(previewSize);
        	mUsedHeight = Image.getInstance().getPreviewHeight(previewSize);

        	mUsedPixelsCount = mUsedWidth * mUsedHeight;
        	
        	// The parameters are marked as preview only when the preview size is not FULL.
        	// processImage uses this flag to pick the size again, so a FULL preview is processed
        	// and masked like a full-size run.
        	if (previewSize != EnumPreviewSize.FULL)
        	{task.getParameters().mPreview = true;}
        	else
        	{task.getParameters().mPreview = false;}
        	if (bitmap != null){
        		// Copies ARGB pixels from the bitmap's top-left corner into the start of the input
        		// array, with offset 0 and a stride equal to the used width.
        		bitmap.getPixels(InputPixelContainer.getInstance().getPixels(), 0, mUsedWidth, 0, 0, mUsedWidth, mUsedHeight);
        	} else {
        		// Returns before the old filter is released, so mFilter and mLastUsed keep their
        		// previous values.
        		return EnumRetError.MEMORY_02;
        	}
        } else {
        	// Get Image size
        	Log.e("ERR", "Not prev ");
        	// The full-size path always uses the whole source bitmap at the size recorded by
        	// initialize.
        	Bitmap bitmap = Image.getInstance().getBitmap();
        	mUsedWidth = mWidth;
        	mUsedHeight = mHeight;
        	mUsedPixelsCount = mUsedWidth * mUsedHeight;
        	// A full-size run is never a preview, so processImage will apply the selection masks.
        	task.getParameters().mPreview = false;

        	if (bitmap != null){
        		bitmap.getPixels(InputPixelContainer.getInstance().getPixels(), 0, mUsedWidth, 0, 0, mUsedWidth, mUsedHeight);
        	} else {
        		return EnumRetError.MEMORY_02;
        	}
        }

        // Release old filter
        mFilter = null;        
        // Starts false. Every case that passes the output pixel array to its filter sets it to
        // true, while the cases that pass a processed bitmap leave it false.
        mSetImageFromPixels = false;

        // NONE and any other kind without a case here leave mFilter null, but the kind is still
        // recorded and NONE is returned.
        switch (filter)
        {
            case AIRBRUSH:
                // Filters that need the image geometry receive both the width and the height; the
                // per-pixel filters further down receive only the pixel count.
                mFilter = new FilterAirbrush(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case ASCII:
                // Drawing filters paint into the processed bitmap for this preview size instead of
                // the output array, and processImage reads their result back from that bitmap.
                mFilter = new FilterASCII(InputPixelContainer.getInstance().getPixels(),
                                          Image.getInstance().getProcessedBitmap(previewSize),
                                          mUsedWidth,
                                          mUsedHeight);
            break;

            case BLUE_METAL:
                mFilter = new FilterAbstractBlueMetal(InputPixelContainer.getInstance().getPixels(),
                                                      Image.getInstance().getProcessedBitmap(previewSize),
                                                      mUsedWidth,
                                                      mUsedHeight);
            break;

            case BLUR:
                mFilter = new FilterBlur(InputPixelContainer.getInstance().getPixels(),
                                         OutputPixelContainer.getInstance().getPixels(),
                                         mUsedWidth,
                                         mUsedHeight);
                mSetImageFromPixels = true;
            break;


            case BRIGHTNESS:
                // A per-pixel filter, which needs only the number of pixels to walk over both
                // arrays.
                mFilter = new FilterBrightness(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case BW_COLOR_FILTERS:
                mFilter = new FilterBWColorFilters(InputPixelContainer.getInstance().getPixels(),
                                                   OutputPixelContainer.getInstance().getPixels(),
                                                   mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case BW_PHOTO:
                mFilter = new FilterBWPhoto(InputPixelContainer.getInstance().getPixels(),
                                            OutputPixelContainer.getInstance().getPixels(),
                                            mUsedWidth,
                                            mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case CANVAS:
                // Besides the pixel arrays, this filter receives the stored activity.
                mFilter = new FilterCanvas(InputPixelContainer.getInstance().getPixels(),
                                           OutputPixelContainer.getInstance().getPixels(),
                                           mUsedWidth,
                                           mUsedHeight,
                                           mActivity);
                mSetImageFromPixels = true;
            break;


            case CARTOON:
                mFilter = new FilterCartoon(InputPixelContainer.getInstance().getPixels(),
                                            OutputPixelContainer.getInstance().getPixels(),
                                            mUsedWidth,
                                            mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case COLD:
                mFilter = new FilterCold(InputPixelContainer.getInstance().getPixels(),
                                         OutputPixelContainer.getInstance().getPixels(),
                                         mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case COLOR_NEO:
                mFilter = new FilterColorNeo(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case COLOR_SHIFT:
                mFilter = new FilterColorShift(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case COMICS:
                mFilter = new FilterComics(InputPixelContainer.getInstance().getPixels(),
                                           OutputPixelContainer.getInstance().getPixels(),
                                           mUsedWidth,
                                           mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case COLORIZE_BW:
                mFilter = new FilterColorize(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case CONTRAST:
                mFilter = new FilterContrast(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case CRT_TV:
                mFilter = new FilterCrtTV(InputPixelContainer.getInstance().getPixels(),
                                          OutputPixelContainer.getInstance().getPixels(),
                                          mUsedWidth,
                                          mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case CYANOTYPE:
                mFilter = new FilterCyanotype(InputPixelContainer.getInstance().getPixels(),
                                              OutputPixelContainer.getInstance().getPixels(),
                                              mUsedWidth,
                                              mUsedHeight,
                                              mActivity);
                mSetImageFromPixels = true;
            break;

            case DAWN:
                mFilter = new FilterAbstractDawn(InputPixelContainer.getInstance().getPixels(),
                                                 Image.getInstance().getProcessedBitmap(previewSize),
                                                 mUsedWidth,
                                                 mUsedHeight,
                                                 mActivity);
            break;

            case DITHER:
                mFilter = new FilterDither(InputPixelContainer.getInstance().getPixels(),
                                           OutputPixelContainer.getInstance().getPixels(),
                                           mUsedWidth,
                                           mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case DUO_CHROME:
                mFilter = new FilterDuoChrome(InputPixelContainer.getInstance().getPixels(),
                                              OutputPixelContainer.getInstance().getPixels(),
                                              mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case FADEOUT:
                mFilter = new FilterFadeout(InputPixelContainer.getInstance().getPixels(),
                                            OutputPixelContainer.getInstance().getPixels(),
                                            mUsedWidth,
                                            mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case FLARE:
            	// nextInt(36) gives 0 to 35, so the direction falls between 20 and 55; it is drawn
            	// once per creation and not on each processing run.
            	mFlareDirection = mRnd.nextInt(36) + 20;
                mFilter = new FilterAbstractFlare(InputPixelContainer.getInstance().getPixels(),
                                                  Image.getInstance().getProcessedBitmap(previewSize),
                                                  mUsedWidth,
                                                  mUsedHeight);
            break;

            case GAME_CONSOLE:
                mFilter = new FilterGameConsole(InputPixelContainer.getInstance().getPixels(),
                                                OutputPixelContainer.getInstance().getPixels(),
                                                mUsedWidth,
                                                mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case CHARCOAL:
                mFilter = new FilterCharcoal(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case CHROMATIC_ABERRATION:
            	// Its deltas depend on the processing parameters, so they are set in processImage
            	// just before the filter runs, not here.
            	mFilter = new FilterChromaticAberration(InputPixelContainer.getInstance().getPixels(),
                        								OutputPixelContainer.getInstance().getPixels(),
                        								mUsedWidth,
                        								mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case IMPRESSIONISM:
                mFilter = new FilterImpressionism(InputPixelContainer.getInstance().getPixels(),
                                                  Image.getInstance().getProcessedBitmap(previewSize),
                                                  mUsedWidth,
                                                  mUsedHeight);
            break;

            case INTERLACE:
                mFilter = new  FilterInterlace(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedWidth,
                                               mUsedHeight);
                mSetImageFromPixels = true;
            break;
            
            case INVERT:
                mFilter = new  FilterNegative(InputPixelContainer.getInstance().getPixels(),
                                              OutputPixelContainer.getInstance().getPixels(),
                                              mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case LIGHT_LEAK:
                mFilter = new FilterLightLeak(InputPixelContainer.getInstance().getPixels(),
                                              OutputPixelContainer.getInstance().getPixels(),
                                              mUsedWidth,
                                              mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case MIRROR:
                mFilter = new FilterMirror(InputPixelContainer.getInstance().getPixels(),
                                           OutputPixelContainer.getInstance().getPixels(),
                                           mUsedWidth,
                                           mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case MONOCHROME:
                mFilter = new FilterMonochrome(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case NEWSPAPERS:
                mFilter = new FilterNewspapers(InputPixelContainer.getInstance().getPixels(),
                                               Image.getInstance().getProcessedBitmap(previewSize),
                                               mUsedWidth,
                                               mUsedHeight);
            break;

            case OLD_GRAPHICS_CARD:
                mFilter = new FilterPCGraphicsCard(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedWidth,
                                               mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case OLD_PHOTOGRAPHY:
                mFilter = new FilterOldPhoto(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight,
                                             mActivity);
                mSetImageFromPixels = true;
            break;

            case PAPER:
                mFilter = new FilterPaper(InputPixelContainer.getInstance().getPixels(),
                                          OutputPixelContainer.getInstance().getPixels(),
                                          mUsedWidth,
                                          mUsedHeight,
                                          mActivity);
                mSetImageFromPixels = true;
            break;

            case PENCIL:
                mFilter = new FilterPencil(InputPixelContainer.getInstance().getPixels(),
                                           Image.getInstance().getProcessedBitmap(previewSize),
                                           mUsedWidth,
                                           mUsedHeight);
            break;

            case PHOTO_HIGHKEY:
                mFilter = new FilterHighKey(InputPixelContainer.getInstance().getPixels(),
                                            OutputPixelContainer.getInstance().getPixels(),
                                            mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;


            case PHOTO_LOWKEY:
                mFilter = new FilterLowKey(InputPixelContainer.getInstance().getPixels(),
                                           OutputPixelContainer.getInstance().getPixels(),
                                           mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case PIXELATE:
                mFilter = new FilterPixelate(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case POINTILLISM:
                mFilter = new FilterPointillism(InputPixelContainer.getInstance().getPixels(),
                                                Image.getInstance().getProcessedBitmap(previewSize),
                                                mUsedWidth,
                                                mUsedHeight);
            break;

            case POP_ART:
                mFilter = new FilterPopArt(InputPixelContainer.getInstance().getPixels(),
                                           Image.getInstance().getProcessedBitmap(previewSize),
                                           mUsedWidth,
                                           mUsedHeight);
            break;

            case SATURATION:
                mFilter = new FilterSaturation(InputPixelContainer.getInstance().getPixels(),
                                               OutputPixelContainer.getInstance().getPixels(),
                                               mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case SEPIA:
                mFilter = new FilterSepia(InputPixelContainer.getInstance().getPixels(),
                                          OutputPixelContainer.getInstance().getPixels(),
                                          mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

            case RAIN:
                mFilter = new FilterAbstractRain(InputPixelContainer.getInstance().getPixels(),
                                                 Image.getInstance().getProcessedBitmap(previewSize),
                                                 mUsedWidth,
                                                 mUsedHeight,
                                                 mActivity);
            break;

            case SILHOUETTE:
                FilterSilhouette fSil = new  FilterSilhouette(InputPixelContainer.getInstance().getPixels(),
                                                              OutputPixelContainer.getInstance().getPixels(),
                                                              mUsedWidth,
                                                              mUsedHeight);
                // Unlike chromatic aberration, this filter gets its deltas right after
                // construction and before any processing call.
                fSil.setDeltas();
                mFilter = fSil;
                mSetImageFromPixels = true;
            break;

            case RASTERIZE:
                mFilter = new FilterRasterize(InputPixelContainer.getInstance().getPixels(),
                                              OutputPixelContainer.getInstance().getPixels(),
                                              mUsedWidth,
                                              mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case VIGNETTE:
                mFilter = new FilterVignette(InputPixelContainer.getInstance().getPixels(),
                                             OutputPixelContainer.getInstance().getPixels(),
                                             mUsedWidth,
                                             mUsedHeight);
                mSetImageFromPixels = true;
            break;


            case VINTAGE:
                mFilter = new FilterVintage(InputPixelContainer.getInstance().getPixels(),
                                            OutputPixelContainer.getInstance().getPixels(),
                                            mUsedWidth,
                                            mUsedHeight);
                mSetImageFromPixels = true;
            break;

            case WATERCOLOR:
                mFilter = new FilterWatercolor(InputPixelContainer.getInstance().getPixels(),
                                               Image.getInstance().getProcessedBitmap(previewSize),
                                               mUsedWidth,
                                               mUsedHeight);
            break;

            case X_PROCESS:
                mFilter = new FilterCrossProcess(InputPixelContainer.getInstance().getPixels(),
                                                 OutputPixelContainer.getInstance().getPixels(),
                                                 mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;


            case X_RAY:
                mFilter = new FilterXRay(InputPixelContainer.getInstance().getPixels(),
                                         OutputPixelContainer.getInstance().getPixels(),
                                         mUsedPixelsCount);
                mSetImageFromPixels = true;
            break;

        }

        // Recorded even when no case matched, so processImage sees this kind while mFilter is
        // null.
        mLastUsed = filter;

        return err;

    }


    /**
     * Loads the full image into the input container for processTrim and leaves mFilter and
     * mLastUsed unchanged. A null bitmap is not reported: the method still returns NONE and the
     * input keeps its earlier content.
     */
    public EnumRetError createTrimFilter(){
    	EnumRetError err = EnumRetError.NONE;
    	
	    if (!mInitialized) {
	        err = initialize(mActivity);
	        if (err != EnumRetError.NONE) {
	            return err;
	        }
	    }
    	
    	
    	// Get Image size
    	Bitmap bitmap = Image.getInstance().getBitmap();
    	// Trim always works at full size, so processTrim indexes the arrays with the full width.
    	mUsedWidth = mWidth;
    	mUsedHeight = mHeight;
    	mUsedPixelsCount = mUsedWidth * mUsedHeight;
    	
    	if (bitmap != null){
    		bitmap.getPixels(InputPixelContainer.getInstance().getPixels(), 0, mUsedWidth, 0, 0, mUsedWidth, mUsedHeight);
    	}
    
    	
    	return err;
    	
    }

    /**
     * Runs the filter built by createFilter with the given parameters, gathers the result in the
     * output container, places it, masked or copied, in the temporary container and publishes that
     * to Image.
     */
    public EnumRetError processImage(FilterParameters params){
        EnumRetError err = EnumRetError.NONE;
        
        EnumPreviewSize previewSize;

        // The preview size is recomputed from the recorded kind, so it matches the one
        // createFilter used, as long as mPreview still holds the value createFilter set.
        if (params.mPreview){
        	previewSize = FilterUtilities.getFilterPreviewSize(mLastUsed);
        }
        else{
        	previewSize = EnumPreviewSize.FULL;
        }

        Log.w("FilterProcessImage", "[processImage] - " + String.valueOf(mUsedWidth));

        if (!mInitialized) {
            err = initialize(mActivity);
            if (err != EnumRetError.NONE) {
                return err;
            }
        }

        // Without a filter, nothing is processed or published and the method returns NONE or the
        // initialization error.
        if (mFilter != null){

            // Per-filter values are filled right before each run, so a settings change takes
            // effect on the next call without building the filter again.
            switch (mLastUsed)
            {
                case DUO_CHROME:
                    params.mDuoHue = Settings.getInstance().getDuoFilterHue();
                break;

                case POP_ART:
                    // Gives a random angle of 4 to 68 degrees, in radians, on each call.
                    params.mAngle = getNewAngle(65, 4);
                    // The radius depends on the full image size and the brush size, with a random
                    // part; see getPopArtNewRadius.
                    params.mRadius = getPopArtNewRadius(params.mBrushSize);
                break;

                case FLARE:
                    // Reuses the direction drawn when the filter was created.
                    params.mFlareDirection = mFlareDirection;
                break;

                case SILHOUETTE:
                    params.mSilhuetteHue = Settings.getInstance().getSilhouetteHue();
                break;

                case CHROMATIC_ABERRATION:
                	// Initialize delta values
                	FilterChromaticAberration ca = (FilterChromaticAberration)mFilter;
                	// Deltas must be set before the mode data object is attached and before
                	// process runs.
                	ca.setDeltas(params.mIntensity3, params.mAberrationMode);
                	
                	// Each call creates a new data object for the chosen mode and gives the same
                	// object to both the filter and the parameters.
                	if (params.mAberrationMode == EnumChromaticAberrationMode.RADIAL)
                	{
                		ChromaticAberrationRadial d = new ChromaticAberrationRadial();
                		ca.setRadialData(d);
                		params.mRadialDataClass = d;
                	}
                	else
                	{
                		ChromaticAberrationLinear d = new ChromaticAberrationLinear();
                		ca.setLinerData(d);
                		params.mLinearDataClass = d;
                	}
                break;
                
                case LIGHT_LEAK:
                    // The light leak is generated from the current hue setting before processing.
                    FilterLightLeak ll = (FilterLightLeak)mFilter;
                    ll.generate(Settings.getInstance().getLightLeakHue());
                break;

                case MONOCHROME:
                    params.mMonochromeHue = Settings.getInstance().getMonochromeFilterHue();
                break;
            }


            // Process image
            mFilter.process(params);

            // Drawing filters leave their result in the processed bitmap. Copying it into the
            // output array with the used stride lets the masking and copying below treat every
            // filter the same way.
            if (!mSetImageFromPixels){
            	
            	Bitmap bitmap = Image.getInstance().getProcessedBitmap(previewSize);
            	bitmap.getPixels(OutputPixelContainer.getInstance().getPixels(), 0, mUsedWidth, 0, 0, mUsedWidth, mUsedHeight);
                // Records which processed bitmap size holds the current result.
                Image.getInstance().setProcessedBitmapSize(previewSize);
            }
            
            // Use mask
            if (Settings.getInstance().isSelected_SelectionLayer1() || Settings.getInstance().isSelected_SelectionLayer2() == true){
            	// Masks are applied only to full-size results; a preview result is copied without
            	// masking.
            	if (previewSize == EnumPreviewSize.FULL){
                	// On this path the blend reads the filter result from Output and writes
                	// into Tmp. If a
                	// layer is selected but not created, no branch runs and Tmp keeps its previous
                	// content.
                	if ((Settings.getInstance().isSelectionLayerCreated1() == true) && (Settings.getInstance().isSelected_SelectionLayer1() == true) &&
                		(Settings.getInstance().isSelectionLayerCreated2() == true) && (Settings.getInstance().isSelected_SelectionLayer2() == true)){
                        // Blend two
                        FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                                      OutputPixelContainer.getInstance().getPixels(),
                                                                      TmpPixelContainer.getInstance().getPixels(),
                                                                      mUsedWidth * mUsedHeight,
                        									          Image.getInstance().getSelectionLayer1Array(),
                        									          Image.getInstance().getSelectionLayer2Array(),
                                                                      1.0f);
                	}
                	else if ((Settings.getInstance().isSelectionLayerCreated1() == true) && (Settings.getInstance().isSelected_SelectionLayer1() == true)){
                        // Blend one
                        FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                                      OutputPixelContainer.getInstance().getPixels(),
                                                                      TmpPixelContainer.getInstance().getPixels(),
                                                                      mUsedWidth * mUsedHeight,
                        									          Image.getInstance().getSelectionLayer1Array(),
                                                                      1.0f);
                	}
                	else if ((Settings.getInstance().isSelectionLayerCreated2() == true) && (Settings.getInstance().isSelected_SelectionLayer2() == true)){
                        // Blend one
                        FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                                      OutputPixelContainer.getInstance().getPixels(),
                                                                      TmpPixelContainer.getInstance().getPixels(),
                                                                      mUsedWidth * mUsedHeight,
                        									          Image.getInstance().getSelectionLayer2Array(),
                                                                      1.0f);
                	}
            	}
            	else{
            		// Preview
                    TmpPixelContainer.getInstance().copyFrom(OutputPixelContainer.getInstance().getPixels());
            	}
            }
            else{
                // With no selection layer chosen, the result passes through unchanged.
                TmpPixelContainer.getInstance().copyFrom(OutputPixelContainer.getInstance().getPixels());
            }

        	// Publishes the temporary container, never the output container, at the used size.
        	err = Image.getInstance().setProcessedPixels(TmpPixelContainer.getInstance().getPixels(), mUsedWidth, mUsedHeight);

        }
        return err;
    }


	/**
	 * Reapplies the selection masks to the last filter result in Output without running the filter again. It
	 * uses the sizes from the last create call. With no layer both selected and created, Tmp
	 * passes through unchanged.
	 */
	public EnumRetError processImageWithNewMask() {
		// Relies on the output container still holding the last filter result and on the used
		// sizes from the last create call.
		EnumRetError err = EnumRetError.NONE;
		
        Log.w("FilterProcessImage", "[processImage] - " + String.valueOf(mUsedWidth));

        if (!mInitialized) {
            err = initialize(mActivity);
            if (err != EnumRetError.NONE) {
                return err;
            }
        }

        // Use mask
        if (Settings.getInstance().isSelected_SelectionLayer1() || Settings.getInstance().isSelected_SelectionLayer2() == true){
            // Uses the same three-way choice as processImage: both layers when each is created and
            // selected, otherwise whichever single layer is.
            if (Settings.getInstance().isSelectionLayerCreated1() == true && Settings.getInstance().isSelected_SelectionLayer1() == true &&
        		Settings.getInstance().isSelectionLayerCreated2() == true && Settings.getInstance().isSelected_SelectionLayer2() == true){
                // Blend two
                FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                              OutputPixelContainer.getInstance().getPixels(),
                                                              TmpPixelContainer.getInstance().getPixels(),
                                                              mUsedWidth * mUsedHeight,
                									          Image.getInstance().getSelectionLayer1Array(),
                									          Image.getInstance().getSelectionLayer2Array(),
                                                              1.0f);
        	}
        	else if ((Settings.getInstance().isSelectionLayerCreated1() == true) && (Settings.getInstance().isSelected_SelectionLayer1() == true)){
                // Blend one
                FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                              OutputPixelContainer.getInstance().getPixels(),
                                                              TmpPixelContainer.getInstance().getPixels(),
                                                              mUsedWidth * mUsedHeight,
                									          Image.getInstance().getSelectionLayer1Array(),
                                                              1.0f);
        	}
        	else if ((Settings.getInstance().isSelectionLayerCreated2() == true) && (Settings.getInstance().isSelected_SelectionLayer2() == true)){
                // Blend one
                FilterBitmapCombination.blend2BitmapsWithMask(InputPixelContainer.getInstance().getPixels(),
                                                              OutputPixelContainer.getInstance().getPixels(),
                                                              TmpPixelContainer.getInstance().getPixels(),
                                                              mUsedWidth * mUsedHeight,
                									          Image.getInstance().getSelectionLayer2Array(),
                                                              1.0f);
        	}
        }

    	// The result is published even when no mask was applied.
    	err = Image.getInstance().setProcessedPixels(TmpPixelContainer.getInstance().getPixels(), mUsedWidth, mUsedHeight);
		return err;
	}


    /**
     * Copies the input image into the output container and draws a dashed selection frame from
     * (x1, y1) to (x2, y2), with tick marks at the edges and the centre, then publishes the output
     * container unmasked. The coordinates are used as array indexes with the used width and are
     * not clamped, so they must lie inside the image; x1 must not exceed x2 and y1 must not exceed
     * y2, or the loops draw nothing.
     */
    public EnumRetError processTrim(int x1, int y1, int x2, int y2, int border){
        EnumRetError err = EnumRetError.NONE;

        // For example, x1 = 100 and x2 = 301 give (201 / 2) + 100 = 200.
        int centerX = ((x2-x1)/2) + x1;
        int centerY = ((y2-y1)/2) + y1;

        if (border != 0)
        {
            // Integer division, so 85 becomes 8 and any value below 10 becomes 0, which leaves out
            // the tick marks.
            border = border / 10;
        }

        // Pixel tolerance for counting a selection as nearly square.
        int ratioDelta = 25;

        // Dashed frame: the color tells how close the selection is to a square
        int color1 = 0xA0FFA040;
        int color2 = 0xF0FFC400;

        int color3 = 0xA0404040;
        int color4 = 0xB0FFFFFF;


        // Width and height decide which colour tier the frame uses.
        int width = Math.abs(x2 - x1);
        int height = Math.abs(y2 - y1);

        // Copy
        for (int i = 0; i < mUsedPixelsCount; i++){
            // The frame is drawn over a fresh copy each call, so moving the selection leaves no
            // old frame pixels behind.
            OutputPixelContainer.getInstance().getPixels()[i] = InputPixelContainer.getInstance().getPixels()[i];
        }

        // Draws the left and right edges, with rows y1 to y2 inclusive at columns x1 and x2.
        for (int j = y1; j <= y2; j++){
                // The value of j % 8 switches between the two colours every 4 pixels, which
                // produces the dashes.
                int point = j % 8;

                if (point >= 0 && point < 4){
                    // color1

                    if (width > height - 4 && width < height + 4){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = 0xA040A040;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = 0xA040A040;
                    }
                    else if (width > height - ratioDelta && width < height + ratioDelta){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = color1;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = color1;
                    }
                    else{
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = color3;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = color3;
                    }

                    // Marks the vertical centre line only within border rows of the top, the
                    // bottom and centerY. With border 8, that means rows y1 to y1+7, y2-7 to y2
                    // and centerY-7 to centerY+7; with border 0 no row qualifies.
                    if (j < y1 + border || j > y2 - border || (j > centerY - border && j < centerY + border)){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + centerX] = color3;
                    }
                }
                else{
                    // color2

                    if (width > height - 4 && width < height + 4){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = 0xF02FFF2F;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = 0xF02FFF2F;
                    }
                    else if (width > height - ratioDelta && width < height + ratioDelta){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = color2;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = color2;
                    }
                    else{
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x1] = color4;
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + x2] = color4;
                    }

                    if (j < y1 + border || j > y2 - border || (j > centerY - border && j < centerY + border)){
                    	OutputPixelContainer.getInstance().getPixels()[(j * mUsedWidth) + centerX] = color4;
                    }
                }
        }


        // Draws the top and bottom edges, with columns x1 to x2 inclusive on rows y1 and y2, and
        // ticks on row centerY, using the same dash and tier rules.
        for (int j = x1; j <= x2; j++){
                int point = j % 8;

                if (point >= 0 && point < 4){
                    if (width > height - 4 && width < height + 4){
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = 0xA040A040;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = 0xA040A040;
                    }
                    else if (width > height - ratioDelta && width < height + ratioDelta){
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = color1;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = color1;
                    }
                    else{
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = color3;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = color3;
                    }

                    // Marks the horizontal centre line near the left edge, the right edge and
                    // centerX, mirroring the vertical ticks.
                    if (j < x1 + border || j > x2 - border || (j > centerX - border && j < centerX + border)){
                    	OutputPixelContainer.getInstance().getPixels()[(centerY * mUsedWidth) + j] = color3;
                    }
                }
                else{
                    if (width > height - 4 && width < height + 4){
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = 0xF02FFF2F;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = 0xF02FFF2F;
                    }
                    else if (width > height - ratioDelta && width < height + ratioDelta){
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = color2;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = color2;
                    }
                    else{
                    	OutputPixelContainer.getInstance().getPixels()[(y1 * mUsedWidth) + j] = color4;
                    	OutputPixelContainer.getInstance().getPixels()[(y2 * mUsedWidth) + j] = color4;
                    }

                    if (j < x1 + border || j > x2 - border || (j > centerX - border && j < centerX + border)){
                    	OutputPixelContainer.getInstance().getPixels()[(centerY * mUsedWidth) + j] = color4;
                    }
                }
        }

    	// Trim output skips the temporary container and the masks.
    	err = Image.getInstance().setProcessedPixels(OutputPixelContainer.getInstance().getPixels(), mUsedWidth, mUsedHeight);

        return err;
    }

    /**
     * Returns a random angle in radians: nextInt(top) + bottom degrees. For example, (65, 4) gives
     * 4 to 68 degrees.
     */
    private float getNewAngle(int top, int bottom){

        return (float)Math.toRadians(mRnd.nextInt(top) + bottom);
    }


    /**
     * Derives the pop-art radius from the smaller full-image side (mWidth and mHeight, not the
     * used preview size) divided by a random divisor that depends on the brush size.
     */
    private int getPopArtNewRadius(int brushSize){
        int smaller;

        if (mWidth < mHeight){smaller = mWidth;}
        else{smaller = mHeight;}

        // Sides under 1300 make div positive and shrink the divisor, which enlarges the radius.
        // Sides over 1800 make the divisor slightly larger.
        int div = 1300 - smaller;

        int increaser = 0;

        if (div > 0){
            // For example, smaller = 1000 gives div = 300 and increaser = -(300 / 25) = -12.
            increaser = (div / 25) * (-1);
        } else{
            if (smaller > 1800){
                // For example, smaller = 3000 gives div = -1700 and increaser = -1700 / 300 = -5
                // (truncated toward zero). Sides from 1300 to 1800 keep increaser at 0.
                increaser = div / 300;
            }
        }

        // The brush size picks the base divisor: 175 for 1, 110 for 3 and 4, and 145 for any other
        // value. The random part adds 0 to 24. For example, smaller = 1000 with brush 0 divides by
        // 133 to 157, giving a radius of 7 or 6.
        switch (brushSize){
            case 1:
                return smaller / (mRnd.nextInt(25) + 175 + increaser);

            case 3:
            case 4:
                return smaller / (mRnd.nextInt(25) + 110 + increaser);

            case 0:
            case 2:
            default:
                return smaller / (mRnd.nextInt(25) + 145 + increaser);
        }
    }

}
