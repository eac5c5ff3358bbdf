/*
 * Runs the app's pixel filters on successive video frames through one shared instance that holds
 * two independently configured filter slots. A caller first builds a filter for a slot with
 * operation 1 or 2, and operation 1 also sizes the shared input and output pixel containers to the
 * frame when they are not yet sized. The caller then feeds frames with operation 3 or 4: each
 * frame is copied from the source bitmap into the input container and processed, and the result is
 * either copied from the output container into the destination bitmap or written straight into a
 * bitmap by the filter itself. Per-pixel and per-row filters run through a thread helper with a
 * worker count fixed at construction, while the others are called directly. Operation 5 and
 * releaseVideoProcess drop the threaded references, and reinitialize makes the next operation 1
 * size the containers again.
 */
package cz.briralix.artisticcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import cz.briralix.artisticcamera.data.InputPixelContainer;
import cz.briralix.artisticcamera.data.OutputPixelContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.FilterASCII;
import cz.briralix.artisticcamera.filters.FilterAbstractBlueMetal;
import cz.briralix.artisticcamera.filters.FilterAbstractDawn;
import cz.briralix.artisticcamera.filters.FilterAbstractFlare;
import cz.briralix.artisticcamera.filters.FilterAbstractRain;
import cz.briralix.artisticcamera.filters.FilterAirbrush;
import cz.briralix.artisticcamera.filters.FilterBWColorFilters;
import cz.briralix.artisticcamera.filters.FilterBWPhoto;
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
import cz.briralix.artisticcamera.filters.FilterThreadProcess;
import cz.briralix.artisticcamera.filters.FilterVignette;
import cz.briralix.artisticcamera.filters.FilterVintage;
import cz.briralix.artisticcamera.filters.FilterWatercolor;
import cz.briralix.artisticcamera.filters.FilterXRay;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.Random;

public class FilterProcessVideo
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same slots, frame size and worker count.
	 */
	private static FilterProcessVideo           mInstance           = new FilterProcessVideo();
	/**
	 * Slot 1 is built by operation 1 and run by operation 3. Each case of that build assigns
	 * either this helper together with mFilterThreadSimple1, or mFilterSimple1 alone. The field
	 * the build does not touch keeps whatever an earlier build left there.
	 */
	private        FilterThreadProcess          mFilterThreadProcess1;
	private        FilterThreadProcessSimpleInterface mFilterThreadSimple1;
	/**
	 * Slot 2 mirrors slot 1, but it is built by operation 2 and run by operation 4, so two filters
	 * can be prepared side by side.
	 */
	private        FilterThreadProcess          mFilterThreadProcess2;
	private        FilterThreadProcessSimpleInterface mFilterThreadSimple2;
	private        FilterProcessInterface       mFilterSimple1;
	private        FilterProcessInterface       mFilterSimple2;
	private        Activity                     mActivity;
	/**
	 * Worker count handed to every threaded run. It is computed once in the constructor and never
	 * changes for the life of the singleton.
	 */
	private        int                          mThreadNum          = 1;
	private        Random                       mRnd                = new Random();
	private        int                          mVideoWidth         = 0;
	private        int                          mVideoHeight        = 0;
	/**
	 * Width times height, kept so per-pixel filters can be built with and split over the whole
	 * frame; a 640x480 frame gives 307200.
	 */
	private        int                          mVideoPixelsCount   = 0;
	/**
	 * True only after both pixel containers were sized successfully; while false, the next
	 * operation 1 sizes them from the source bitmap.
	 */
	private        boolean                      mVideoInitialized   = false;
	/**
	 * Returned by getLastUsed; reinitialize puts it back to NONE.
	 */
	private        EnumFilters                  mLastUsed           = EnumFilters.NONE;

	/**
	 * Uses one fewer worker than the core count reported by Settings, with a floor of one, so 8
	 * cores give 7 workers.
	 */
	private FilterProcessVideo()
	{
		//========================================================================================================
		//detection of number of cores in a processor
		mThreadNum = Settings.getInstance().getCPUCoreNum();
		mThreadNum--;

		// Covers a single-core report, where the decrement leaves 0, and any report of 0 or less,
		// which would otherwise give no workers; all of these become 1.
		if (mThreadNum < 1)
		{
			mThreadNum = 1;
		}
	}

	public static FilterProcessVideo getInstance()
	{
		return mInstance;
	}

	/**
	 * Records the frame size and sizes both shared pixel containers to it. It returns NONE on
	 * success and MEMORY_01 if either container fails to initialize. The activity is stored so
	 * that a later operation 1 can call this method again by itself.
	 */
	public EnumRetError initializeForVideo(Activity activity, int videoWidth, int videoHeight)
	{
		EnumRetError ret = EnumRetError.NONE;

		mActivity = activity;

		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		// For 1280x720 this is 921600, the length the per-pixel filters are built for and the work
		// count for their threaded runs.
		mVideoPixelsCount = mVideoWidth * mVideoHeight;

		// Runs before either container is sized; a container failure below does not undo it.
		FilterProcessImage.getInstance().reinitialize();

		// On input failure the method stops at once, so the output container is not touched and
		// keeps its previous size.
		if (InputPixelContainer.getInstance().initialize(mVideoWidth, mVideoHeight) != EnumRetError.NONE)
		{
			mVideoInitialized = false;
			ret = EnumRetError.MEMORY_01;
			return ret;
		}

		// On output failure the input container has already been resized, so the two containers
		// can differ in size until the next successful call.
		if (OutputPixelContainer.getInstance().initialize(mVideoWidth, mVideoHeight) != EnumRetError.NONE)
		{
			mVideoInitialized = false;
			ret = EnumRetError.MEMORY_01;
			return ret;
		}

		// Set only once both containers accept the new size, so a half-finished sizing never
		// counts as ready.
		mVideoInitialized = true;
		return ret;
	}

	/**
	 * Makes the next operation 1 take the frame size from its source bitmap again. Built filter
	 * objects stay in their fields until they are rebuilt or released.
	 */
	public void reinitialize()
	{
		mVideoInitialized = false;
		mLastUsed = EnumFilters.NONE;
	}

	public EnumFilters getLastUsed()
	{
		return mLastUsed;
	}

	/**
	 * Dispatches on the operation code: 1 and 2 build a filter into slot 1 or 2, 3 and 4 run slot
	 * 1 or 2 on one frame, and 5 clears the threaded references. Any other code does nothing and
	 * returns NONE. Building must come before running, because the run cases use only the objects
	 * stored by the matching build.
	 */
	public EnumRetError processVideo(EnumFilters filter, int operation, Bitmap sourceBitmap, Bitmap destBitmap, FilterParameters values)
	{
		EnumRetError ret = EnumRetError.NONE;

		//=========================================================================
		if (!mVideoInitialized)
		{
			// Only operation 1 sizes the containers, and it needs a non-null sourceBitmap to do
			// so. Operation 2 on an unsized instance builds with the stored width and height,
			// which are 0 on a fresh instance. Once sized, a source bitmap of a different size
			// does not trigger resizing until reinitialize clears the flag.
			if (operation == 1)
			{
				//used only in operation 1
				ret = initializeForVideo(mActivity, sourceBitmap.getWidth(), sourceBitmap.getHeight());

				// A failed sizing returns before any filter is built, so slot 1 keeps the objects
				// from its previous build.
				if (ret != EnumRetError.NONE)
				{
					return ret;
				}
			}
		}

		//=========================================================================
		if (operation == 1)
		{
			// Each case wires the filter to the input container's array and to one output target.
			// That target is either the output container's array, which operation 3 later copies
			// into destBitmap, or the destBitmap given here. The arrays are fetched at build time,
			// so the containers must be sized before this switch runs, which the step above
			// ensures for operation 1.
			switch (filter)
			{
				case AIRBRUSH:
					// Array-to-array filter built with the frame width and height; operation 3
					// runs it directly and then copies the output array into the destination
					// bitmap.
					mFilterSimple1 = new FilterAirbrush(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case ASCII:
					// Gets destBitmap rather than the output array. Because process(values)
					// receives no bitmap, this filter can only write to the bitmap given here, not
					// to the destBitmap passed with a later operation 3.
					mFilterSimple1 = new FilterASCII(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
					break;

				case BLUE_METAL:
					// This constructor gets no FilterParameters, so nothing from values reaches it
					// at build time.
					mFilterSimple1 = new FilterAbstractBlueMetal(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, true);
					break;

				case BLUR:
					mFilterSimple1 = new FilterBlur(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case BRIGHTNESS:
					// Per-pixel threaded filter: the worker is built with the pixel count, and
					// operation 3 splits mVideoPixelsCount work units across mThreadNum workers.
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterBrightness(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case BW_COLOR_FILTERS:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterBWColorFilters(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case BW_PHOTO:
					mFilterThreadProcess1 = new FilterThreadProcess();
					// Built with width and height instead of the pixel count; operation 3 places
					// it in the group whose threaded runs split the work by rows.
					mFilterThreadSimple1 = new FilterBWPhoto(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case CANVAS:
					mFilterSimple1 = new FilterCanvas(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case CARTOON:
					mFilterSimple1 = new FilterCartoon(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case COLD:
				// WARM falls through to the same FilterCold constructor as COLD, so any difference
				// between the two can come only from values.
				case WARM:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterCold(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case COLORIZE_BW:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterColorize(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case COLOR_SHIFT:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterColorShift(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case COLOR_NEO:
					mFilterSimple1 = new FilterColorNeo(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case COMICS:
					// Like BLUE_METAL, this constructor gets no FilterParameters.
					mFilterSimple1 = new FilterComics(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, true);
					break;

				case CONTRAST:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterContrast(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case CRT_TV:
					mFilterSimple1 = new FilterCrtTV(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case CYANOTYPE:
					mFilterSimple1 = new FilterCyanotype(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case DAWN:
					mFilterSimple1 = new FilterAbstractDawn(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case DITHER:
					mFilterSimple1 = new FilterDither(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case DUO_CHROME:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterDuoChrome(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case FADEOUT:
					mFilterThreadProcess1 = new FilterThreadProcess();
					// Receives only mIntensity3 instead of the whole parameter object; for a
					// threaded worker the value is fixed until the filter is rebuilt, because
					// operation 3 passes no values to the thread helper.
					mFilterThreadSimple1 = new FilterFadeout(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values.mIntensity3);
					break;

				case FLARE:
					mFilterSimple1 = new FilterAbstractFlare(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case GAME_CONSOLE:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterGameConsole(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case CHARCOAL:
					mFilterSimple1 = new FilterCharcoal(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case CHROMATIC_ABERRATION:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterChromaticAberration(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case IMPRESSIONISM:
					mFilterSimple1 = new FilterImpressionism(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case INTERLACE:
					// The threshold is always 1 here; it is set in a separate block and passed as
					// the last constructor argument.
					int threshold1;
					{
						threshold1 = 1;
					}
					mFilterSimple1 = new FilterInterlace(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, threshold1);
					break;

				case INVERT:
					// Built with the pixel count like the threaded filters, but it is a simple
					// filter and operation 3 calls it directly rather than through the thread
					// helper.
					mFilterSimple1 = new FilterNegative(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case LIGHT_LEAK:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterLightLeak(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case MONOCHROME:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterMonochrome(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case NEWSPAPERS:
					mFilterSimple1 = new FilterNewspapers(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
					break;

				case OLD_GRAPHICS_CARD:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterPCGraphicsCard(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case OLD_PHOTOGRAPHY:
					mFilterSimple1 = new FilterOldPhoto(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
					break;

				case PAPER:
					mFilterSimple1 = new FilterPaper(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case PENCIL:
					mFilterSimple1 = new FilterPencil(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case PHOTO_HIGHKEY:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterHighKey(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case PHOTO_LOWKEY:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterLowKey(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case PIXELATE:
					// Receives only mIntensity3 from values as its single tuning input.
					mFilterSimple1 = new FilterPixelate(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values.mIntensity3);
					break;

				case POINTILLISM:
					mFilterSimple1 = new FilterPointillism(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case POP_ART:
					mFilterSimple1 = new FilterPopArt(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
					break;

				case RAIN:
					mFilterSimple1 = new FilterAbstractRain(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case RASTERIZE:
					// Passes false as the trailing flag, where the other builders here that take a
					// flag after values pass true.
					mFilterSimple1 = new FilterRasterize(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, false);
					break;

				case SATURATION:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterSaturation(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case SEPIA:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterSepia(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case SILHOUETTE:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterSilhouette(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case VIGNETTE:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterVignette(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case VINTAGE:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterVintage(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
					break;

				case WATERCOLOR:
					mFilterSimple1 = new FilterWatercolor(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
					break;

				case X_PROCESS:
					mFilterThreadProcess1 = new FilterThreadProcess();
					mFilterThreadSimple1 = new FilterCrossProcess(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
					break;

				case X_RAY:
					mFilterThreadProcess1 = new FilterThreadProcess();
					// The only threaded worker built without FilterParameters; it gets just the
					// two arrays and the pixel count.
					mFilterThreadSimple1 = new FilterXRay(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount);
					break;

			}//switch
		}
		else
			//=========================================================================
			if (operation == 2)
			{
				// Same wiring as operation 1 but stored in slot 2. Both slots read the same input
				// array and write the same output array, so a frame run through one slot must
				// finish copying in, processing and copying out before a frame is run through the
				// other.
				switch (filter)
				{
					case AIRBRUSH:
						mFilterSimple2 = new FilterAirbrush(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case ASCII:
						mFilterSimple2 = new FilterASCII(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
						break;

					case BLUE_METAL:
						mFilterSimple2 = new FilterAbstractBlueMetal(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, true);
						break;

					case BLUR:
						mFilterSimple2 = new FilterBlur(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case BRIGHTNESS:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterBrightness(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case BW_COLOR_FILTERS:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterBWColorFilters(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case BW_PHOTO:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterBWPhoto(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case CANVAS:
						mFilterSimple2 = new FilterCanvas(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case CARTOON:
						mFilterSimple2 = new FilterCartoon(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case COLD:
					case WARM:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterCold(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case COLORIZE_BW:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterColorize(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case COLOR_SHIFT:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterColorShift(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case COLOR_NEO:
						mFilterSimple2 = new FilterColorNeo(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case COMICS:
						mFilterSimple2 = new FilterComics(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, true);
						break;

					case CONTRAST:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterContrast(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case CRT_TV:
						mFilterSimple2 = new FilterCrtTV(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case CYANOTYPE:
						mFilterSimple2 = new FilterCyanotype(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case DAWN:
						mFilterSimple2 = new FilterAbstractDawn(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case DITHER:
						mFilterSimple2 = new FilterDither(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case DUO_CHROME:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterDuoChrome(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case FADEOUT:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterFadeout(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values.mIntensity3);
						break;

					case FLARE:
						mFilterSimple2 = new FilterAbstractFlare(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case GAME_CONSOLE:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterGameConsole(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case CHARCOAL:
						mFilterSimple2 = new FilterCharcoal(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case CHROMATIC_ABERRATION:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterChromaticAberration(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case IMPRESSIONISM:
						mFilterSimple2 = new FilterImpressionism(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case INTERLACE:
						int threshold2;
						{
							threshold2 = 1;
						}
						mFilterSimple2 = new FilterInterlace(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, threshold2);
						break;

					case INVERT:
						mFilterSimple2 = new FilterNegative(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case LIGHT_LEAK:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterLightLeak(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case MONOCHROME:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterMonochrome(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case NEWSPAPERS:
						mFilterSimple2 = new FilterNewspapers(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
						break;

					case OLD_GRAPHICS_CARD:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterPCGraphicsCard(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case OLD_PHOTOGRAPHY:
						mFilterSimple2 = new FilterOldPhoto(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, true);
						break;

					case PAPER:
						mFilterSimple2 = new FilterPaper(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case PENCIL:
						mFilterSimple2 = new FilterPencil(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case PHOTO_HIGHKEY:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterHighKey(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case PHOTO_LOWKEY:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterLowKey(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case PIXELATE:
						mFilterSimple2 = new FilterPixelate(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values.mIntensity3);
						break;

					case POINTILLISM:
						mFilterSimple2 = new FilterPointillism(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case POP_ART:
						mFilterSimple2 = new FilterPopArt(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values);
						break;

					case RAIN:
						mFilterSimple2 = new FilterAbstractRain(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case RASTERIZE:
						mFilterSimple2 = new FilterRasterize(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values, false);
						break;

					case SATURATION:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterSaturation(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case SEPIA:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterSepia(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case SILHOUETTE:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterSilhouette(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case VIGNETTE:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterVignette(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case VINTAGE:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterVintage(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoWidth, mVideoHeight, values);
						break;

					case WATERCOLOR:
						mFilterSimple2 = new FilterWatercolor(InputPixelContainer.getInstance().getPixels(), destBitmap, mVideoWidth, mVideoHeight, values, true);
						break;

					case X_PROCESS:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterCrossProcess(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount, values);
						break;

					case X_RAY:
						mFilterThreadProcess2 = new FilterThreadProcess();
						mFilterThreadSimple2 = new FilterXRay(InputPixelContainer.getInstance().getPixels(), OutputPixelContainer.getInstance().getPixels(), mVideoPixelsCount);
						break;

				}//switch
			}
			else if (operation == 3)
			{
				// A missing bitmap is only logged; nothing is processed and the method still
				// returns NONE.
				if ((sourceBitmap == null) || (destBitmap == null))
				{
					Log.e("FilterProcessVideo", "[processVideo] Bitmap is NULL!");
				}
				else
				{
					// Copies the whole frame with a row stride of mVideoWidth. The source bitmap
					// must be at least mVideoWidth by mVideoHeight, or Android rejects the region
					// with an exception.
					sourceBitmap.getPixels(InputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);

					//
					// now process
					//
					switch (filter)
					{
						// Array-to-array filters: the filter fills the output container and the
						// whole array is then copied into destBitmap. A filter that is not listed
						// in any group leaves destBitmap untouched.
						case INVERT:
						case DITHER:
						case AIRBRUSH:
						case BLUR:
						case CANVAS:
						case CARTOON:
						case COLOR_NEO:
						case COMICS:
						case CYANOTYPE:
						case ILLUSTRATION:
						case INTERLACE:
						case PAPER:
						case PIXELATE:
						case RASTERIZE:
						case OLD_PHOTOGRAPHY:
						case CRT_TV:
						case CHARCOAL:
							{
								// Receives this frame's values at run time, unlike the threaded
								// workers, which only hold the values given when they were built.
								mFilterSimple1.process(values);
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

						// Filters that draw into the bitmap given at build time. Nothing is copied
						// afterwards, so destBitmap here is used only for the null check above.
						case ASCII:
						case DAWN:
						case BLUE_METAL:
						case FLARE:
						case RAIN:
						case PAINTING:
						case IMPRESSIONISM:
						case NEWSPAPERS:
						case PENCIL:
						case POINTILLISM:
						case POP_ART:
						case WATERCOLOR:
							{
								mFilterSimple1.process(values);
							}
							break;

						// Per-pixel threaded group: the helper gets mVideoPixelsCount as the work
						// count. For 640x480 with 3 workers, 307200 units are shared among them.
						// To change parameters, the filter must be rebuilt with operation 1,
						// because no values are passed here.
						case MONOCHROME:
						case BW_COLOR_FILTERS:
						case WARM:
						case BRIGHTNESS:
						case X_PROCESS:
						case X_RAY:
						case DUO_CHROME:
						case CONTRAST:
						case COLD:
						case COLORIZE_BW:
						case COLOR_SHIFT:
						case PHOTO_HIGHKEY:
						case PHOTO_LOWKEY:
						case SATURATION:
						case SEPIA:
							{
								// Uses slot 1's helper and worker, which must both have been set
								// by an operation 1 build for one of these filters.
								mFilterThreadProcess1.processInThreadsSimple(mThreadNum, mFilterThreadSimple1, mVideoPixelsCount);
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

						// Row-split threaded group: these workers were built with width and
						// height, and the work count is the frame height, so a 640x480 frame gives
						// 480 rows to share.
						case BW_PHOTO:
						case GAME_CONSOLE:
						case FADEOUT:
						case CHROMATIC_ABERRATION:
						case VINTAGE:
						case LIGHT_LEAK:
						case OLD_GRAPHICS_CARD:
						case SILHOUETTE:
						case VIGNETTE:
							{
								mFilterThreadProcess1.processInThreadsSimple(mThreadNum, mFilterThreadSimple1, mVideoHeight); // work is split by rows
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

					}//switch
				}
			}
			else if (operation == 4)
			{
				// Same null handling as operation 3; a missing bitmap is logged and the frame is
				// skipped.
				if ((sourceBitmap == null) || (destBitmap == null))
				{
					Log.e("FilterProcessVideo", "[processVideo] Bitmap is NULL!");
				}
				else
				{
					// Fills the same shared input array as operation 3, replacing any frame it
					// held.
					sourceBitmap.getPixels(InputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);

					//
					// now process
					//
					switch (filter)
					{
						// Same grouping as operation 3, but run on the slot 2 filter built by
						// operation 2.
						case INVERT:
						case DITHER:
						case AIRBRUSH:
						case BLUR:
						case CANVAS:
						case CARTOON:
						case COLOR_NEO:
						case COMICS:
						case CYANOTYPE:
						case ILLUSTRATION:
						case INTERLACE:
						case PAPER:
						case PIXELATE:
						case RASTERIZE:
						case OLD_PHOTOGRAPHY:
						case CRT_TV:
						case CHARCOAL:
							{
								// Uses mFilterSimple2 as set by the most recent operation 2 build.
								mFilterSimple2.process(values);
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

						// Bitmap-drawing group for slot 2; these filters wrote into the destBitmap
						// given at operation 2 time, so nothing is copied afterwards.
						case ASCII:
						case DAWN:
						case BLUE_METAL:
						case FLARE:
						case IMPRESSIONISM:
						case NEWSPAPERS:
						case PAINTING:
						case PENCIL:
						case POINTILLISM:
						case POP_ART:
						case RAIN:
						case WATERCOLOR:
							{
								mFilterSimple2.process(values);
							}
							break;

						case MONOCHROME:
						case BW_COLOR_FILTERS:
						case WARM:
						case BRIGHTNESS:
						case X_PROCESS:
						case X_RAY:
						case DUO_CHROME:
						case CONTRAST:
						case COLD:
						case COLORIZE_BW:
						case COLOR_SHIFT:
						case PHOTO_HIGHKEY:
						case PHOTO_LOWKEY:
						case SATURATION:
						case SEPIA:
							{
								// Per-pixel split over mVideoPixelsCount units using slot 2's
								// helper and worker.
								mFilterThreadProcess2.processInThreadsSimple(mThreadNum, mFilterThreadSimple2, mVideoPixelsCount);
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

						case BW_PHOTO:
						case GAME_CONSOLE:
						case FADEOUT:
						case CHROMATIC_ABERRATION:
						case VINTAGE:
						case LIGHT_LEAK:
						case OLD_GRAPHICS_CARD:
						case SILHOUETTE:
						case VIGNETTE:
							{
								// Row split over mVideoHeight units using slot 2's helper and
								// worker.
								mFilterThreadProcess2.processInThreadsSimple(mThreadNum, mFilterThreadSimple2, mVideoHeight); // work is split by rows
								destBitmap.setPixels(OutputPixelContainer.getInstance().getPixels(), 0, mVideoWidth, 0, 0, mVideoWidth, mVideoHeight);
							}
							break;

					}//switch
				}
			}
			else
				if (operation == 5)
				{
					// reset data
					mFilterThreadProcess1 = null;
					// Operation 5 clears only the four threaded references. The simple filter
					// fields, the pixel containers and the initialized flag are left as they are.
					// A threaded filter must be rebuilt with operation 1 or 2 before it is run
					// again.
					mFilterThreadSimple1 = null;
					mFilterThreadProcess2 = null;
					mFilterThreadSimple2 = null;
				}

		// NONE in every case except a failed container sizing during operation 1, which returned
		// earlier with MEMORY_01.
		return ret;
	}

	/**
	 * Clears the same four threaded references as operation 5, without going through processVideo.
	 * The simple filters, the containers and the initialized flag stay as they are.
	 */
	public void releaseVideoProcess()
	{
		// reset data
		mFilterThreadProcess1 = null;
		mFilterThreadSimple1  = null;
		mFilterThreadProcess2 = null;
		mFilterThreadSimple2  = null;
	}
}
