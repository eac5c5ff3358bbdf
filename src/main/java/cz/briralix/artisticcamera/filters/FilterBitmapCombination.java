/*
 * Blends pixel arrays. Static helpers mix two images by a fixed weight or a mask-driven weight. An
 * instance tiles a square canvas texture over an input image and weights the texture at each pixel
 * by that pixel's jittered brightness. The constructor scales the texture into mCanvasInputPixels
 * once; process or processThread then store the tuning values in fields and run combineBitmap over
 * all rows, either on the calling thread or split into three row bands on three threads that share
 * those fields and the input and output arrays. If the texture is missing or memory runs out,
 * mInitialized turns false and both process methods return without writing output.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

import java.util.Random;

public class FilterBitmapCombination
{
	/**
	 * Cleared when the texture is null or cannot be loaded; process, processThread and
	 * combineBitmap each check it first.
	 */
	private boolean mInitialized = true;

	private int[] mWorkingInputPixels = null;
	private int[] mWorkingOutputPixels = null;
	private int[] mCanvasInputPixels = null;
	private int[] mWorkingMasterPixels = null;

	private int mPixelsCount = 0;

	private int mWidth = 1;
	private int mHeight = 1;

	/**
	 * Set by process or processThread before combining; combineBitmap reads these four values to
	 * turn brightness into a texture weight.
	 */
	private int mDivider;
	private int mAddSub;
	private float mMin;
	private float mMax;

	private BitmapFactory.Options mOptions = null;

	private Bitmap mCanvasTexture = null;

	/**
	 * Edge length in pixels of the square texture tile; the constructor derives it and sizes
	 * mCanvasInputPixels from it.
	 */
	private int mCanvasSide = 256;

	/**
	 * Completion flags for the three row bands in processThread; they are volatile so the waiting
	 * thread sees each worker's write.
	 */
	public volatile boolean mThreadDone_1 = false;
	public volatile boolean mThreadDone_2 = false;
	public volatile boolean mThreadDone_3 = false;


	public FilterBitmapCombination(int [] workingInputPixels, int[] workingOutputPixels, int[] workingMasterPixels
								, Bitmap canvasTexture
								, int width, int height
								, float resolutionScale)
	{
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;

		mWorkingMasterPixels = workingMasterPixels;

		mPixelsCount = mWidth * mHeight;

		mOptions = new BitmapFactory.Options();
		mOptions.inScaled = false;

		// Tile size follows the image's shorter side divided by the scale. For example, a shorter
		// side of 1000 at scale 2 gives 500, which the next step rounds down to 480, a multiple of
		// 40. Anything under 40 rounds to 0, and the check below lifts it to 8.
		mCanvasSide = (int) (Image.getInstance().getShorterSide() / resolutionScale);

		// re-base to 40px
		mCanvasSide = ((mCanvasSide) / 40) * 40;

		if (mCanvasSide < 8) {
			mCanvasSide = 8;
		}

		try {
			// Allocation and scaling can exhaust memory, so they sit inside the OutOfMemoryError
			// handler, which disables the filter instead of letting the error propagate.
			mCanvasInputPixels  = new int[mCanvasSide * mCanvasSide];

			mCanvasTexture = canvasTexture;

			if (mCanvasTexture == null)
			{
				mInitialized = false;
			}
			else
			{
				// Resampling to an mCanvasSide square lets combineBitmap index the tile with plain
				// modulo arithmetic.
				Bitmap mTemp = Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true);
				mTemp.getPixels(mCanvasInputPixels,0, mCanvasSide,0,0, mCanvasSide, mCanvasSide);

				// The passed-in texture is recycled here, so the caller must not draw or read it
				// after constructing this object.
				mCanvasTexture.recycle();
			}

		} catch (OutOfMemoryError error)
		{
			mInitialized = false;

			mCanvasInputPixels = null;
		}
	}

	// bottom-top bitmaps blend
	public static void blend2Bitmaps(int [] workingPixels1, int[] workingPixels2, int[] outputPixels,  int outputSize, float alphaFactor)
	{
		// iteration through all pixels
		for (int i = 0; i < outputSize; i++)
		{
			int pixel_1 = workingPixels1[i];
			int pixel_2 = workingPixels2[i];

			int red_1 =   ColorFilter.getRedComponent(pixel_1);
			int green_1 = ColorFilter.getGreenComponent(pixel_1);
			int blue_1 =  ColorFilter.getBlueComponent(pixel_1);

			int red_2 =   ColorFilter.getRedComponent(pixel_2);
			int green_2 = ColorFilter.getGreenComponent(pixel_2);
			int blue_2 =  ColorFilter.getBlueComponent(pixel_2);

			// Straight linear mix: weight 0 keeps the first array and 1 gives the second. For
			// example, reds 100 and 200 at 0.25 give 100*0.75 + 200*0.25 = 125. Outputs are opaque
			// because Color.rgb sets alpha to 255, and all arrays must hold at least outputSize
			// entries.
			float alphaFactorPositive = alphaFactor;
			float alphaFactorNegative = 1f - alphaFactor;


			int r = (int) (red_1 * alphaFactorNegative + red_2 * alphaFactorPositive);
			int g = (int) (green_1  * alphaFactorNegative + green_2 * alphaFactorPositive);
			int b = (int) (blue_1 * alphaFactorNegative + blue_2 * alphaFactorPositive);

			int rgb = Color.rgb(r, g, b);

			outputPixels[i] = rgb;
		}
	}

	// bottom-top bitmaps blend
	public static void blend2Bitmaps(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmapOutput,  float alphaFactor)
	{
		// Draws bitmap1 opaque, then draws bitmap2 on top with paint alpha set to 255 times
		// alphaFactor, capped at 255; for example, 0.5 gives alpha 127. Both are drawn at the
		// origin, so anything beyond bitmapOutput's bounds is clipped.
		Canvas bitmapCanvas = new Canvas(bitmapOutput);
		bitmapCanvas.drawBitmap(bitmap1, 0, 0, null);
		Paint paint = new Paint();

		int alphaInt = Math.min((int) (255f * alphaFactor), 255);
		paint.setAlpha(alphaInt);

		bitmapCanvas.drawBitmap(bitmap2, 0, 0, paint);
	}

	// bottom-top bitmaps blend using bitmap mask
	public static void blend2BitmapsWithMask(int [] workingPixels1, int[] workingPixels2, int[] outputPixels,  int outputSize, int mask[], float alphaFactor)
	{
		// iteration through all pixels
		for (int i = 0; i < outputSize; i++)
		{
			int pixel_1 = workingPixels1[i];
			int pixel_2 = workingPixels2[i];

			int red_1 =   ColorFilter.getRedComponent(pixel_1);
			int green_1 = ColorFilter.getGreenComponent(pixel_1);
			int blue_1 =  ColorFilter.getBlueComponent(pixel_1);

			int red_2 =   ColorFilter.getRedComponent(pixel_2);
			int green_2 = ColorFilter.getGreenComponent(pixel_2);
			int blue_2 =  ColorFilter.getBlueComponent(pixel_2);

			// The per-pixel weight is the mask's lowest byte (the blue channel) divided by 255,
			// then scaled by alphaFactor. For example, a mask byte of 128 with alphaFactor 0.8
			// gives about 0.40, so the second image contributes 40 percent.
			float alphaFactorPositive = (float) (mask[i] & 0xFF) / 255 * alphaFactor;
			float alphaFactorNegative = 1f - alphaFactorPositive;


			int r = (int) (red_1 * alphaFactorNegative + red_2 * alphaFactorPositive);
			int g = (int) (green_1  * alphaFactorNegative + green_2 * alphaFactorPositive);
			int b = (int) (blue_1 * alphaFactorNegative + blue_2 * alphaFactorPositive);

			int rgb = Color.rgb(r, g, b);

			outputPixels[i] = rgb;
		}
	}

	// bottom-top bitmaps blend using 2 bitmap masks
	public static void blend2BitmapsWithMask(int [] workingPixels1, int[] workingPixels2, int[] outputPixels,  int outputSize, int mask1[], int mask2[], float alphaFactor)
	{
		// iteration through all pixels
		for (int i = 0; i < outputSize; i++)
		{
			int pixel_1 = workingPixels1[i];
			int pixel_2 = workingPixels2[i];

			int red_1 =   ColorFilter.getRedComponent(pixel_1);
			int green_1 = ColorFilter.getGreenComponent(pixel_1);
			int blue_1 =  ColorFilter.getBlueComponent(pixel_1);

			int red_2 =   ColorFilter.getRedComponent(pixel_2);
			int green_2 = ColorFilter.getGreenComponent(pixel_2);
			int blue_2 =  ColorFilter.getBlueComponent(pixel_2);

			float alpha_1 = (float) (mask1[i] & 0xFF) / 255 * alphaFactor;
			float alpha_2 = (float) (mask2[i] & 0xFF) / 255 * alphaFactor;

			// Where the masks overlap, the stronger weight wins rather than their sum. For
			// example, mask bytes 51 and 204 at factor 1 give 0.2 and 0.8, and 0.8 is used.
			float alphaFactorPositive = Math.max(alpha_1, alpha_2);
			float alphaFactorNegative = 1f - alphaFactorPositive;

			int r = (int) (red_1 * alphaFactorNegative + red_2 * alphaFactorPositive);
			int g = (int) (green_1  * alphaFactorNegative + green_2 * alphaFactorPositive);
			int b = (int) (blue_1 * alphaFactorNegative + blue_2 * alphaFactorPositive);

			int rgb = Color.rgb(r, g, b);

			outputPixels[i] = rgb;
		}
	}


	/**
	 * Runs the whole image on the calling thread; the arguments are kept in fields because
	 * combineBitmap reads them from there.
	 */
	public void process( float min, float max, int divider, int addSubBrightness)
	{
		if (!mInitialized) {
			return;
		}

		mMin =  min;
		mMax =  max;
		mDivider = divider;
		mAddSub = addSubBrightness;

		combineBitmap(0, mHeight);
	}


	public void processThread( float min, float max, int divider, int addSubBrightness)
	{
		if (!mInitialized) {
			return;
		}

		mMin =  min;
		mMax =  max;
		mDivider = divider;
		mAddSub = addSubBrightness;

		// Flags are reset before any worker starts, so leftover true values from an earlier run
		// cannot end the wait below early.
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// 1st THREAD
		Thread thread1 = new Thread(new Runnable() {
			public void run() {
				// Bands are [0, h/3), [h/3, 2h/3) and [2h/3, h), which together cover every row
				// once; for example, height 100 gives rows 0-32, 33-65 and 66-99. Each band writes
				// only its own rows of the output array.
				combineBitmap(0, mHeight / 3);
				mThreadDone_1 = true;
			}
		});
		thread1.start();

		// 2nd THREAD
		Thread thread2 = new Thread(new Runnable() {
			public void run() {
				combineBitmap(mHeight / 3, mHeight / 3 * 2);
				mThreadDone_2 = true;
			}
		});
		thread2.start();

		// 3rd THREAD
		Thread thread3 = new Thread(new Runnable() {
			public void run() {
				combineBitmap(mHeight / 3 * 2, mHeight);
				mThreadDone_3 = true;
			}
		});
		thread3.start();

		// Returns only after all three workers have set their flags, so callers can read the
		// output as soon as this returns.
		while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)) {}

	}

	// blends the tiled canvas texture over the input rows, weighted by each pixel's brightness
	private void combineBitmap(int skipHigh, int skipLow)
	{
		// skipHigh is the first row processed and skipLow is the row after the last. Each call
		// makes its own Random and HSV helper, so concurrent bands share neither.
		Random rand = new Random();

		ColorSpaceHSV picTemp = new ColorSpaceHSV();

		if (!mInitialized)
			return;

		// height
		for (int i = skipHigh; i < skipLow; i++)
		{
			// width
			int j = 0;
			while (j < mWidth)
			{
				int rgb_base = mWorkingInputPixels[i * mWidth + j];

				int r_base = 	ColorFilter.getRedComponent(rgb_base);
				int g_base = 	ColorFilter.getGreenComponent(rgb_base);
				int b_base = 	ColorFilter.getBlueComponent(rgb_base);

				// CANVAS SETUP (texture tiled over the image)
				int textureTiledWidth = j % mCanvasSide;
				// The tile repeats every mCanvasSide pixels in both directions; for example, with
				// side 480, pixel (500, 1000) reads tile pixel (20, 40).
				int textureTiledHeight = i % mCanvasSide;

				int rgb_canvas = mCanvasInputPixels[textureTiledHeight * mCanvasSide + textureTiledWidth];

				int r_canvas = 	ColorFilter.getRedComponent(rgb_canvas);
				int g_canvas = 	ColorFilter.getGreenComponent(rgb_canvas);
				int b_canvas = 	ColorFilter.getBlueComponent(rgb_canvas);

				int r_final;
				int g_final;
				int b_final;

				picTemp.setRGB(r_base, g_base, b_base);

				float value = picTemp.getValue();

				// random brightness jitter
				if (mAddSub < 0)
				{
					// A negative mAddSub darkens by a random amount from 0 to |mAddSub|-1, and a
					// positive one brightens by 0 to mAddSub-1; either way the result is held
					// within 0..255. For example, -20 subtracts between 0 and 19. Zero skips the
					// jitter, which also keeps nextInt from receiving a zero bound, which it
					// rejects.
					value = Math.max(value - rand.nextInt(-mAddSub), 0);

				} else if (mAddSub > 0)
				{
					value = Math.min(value + rand.nextInt(mAddSub), 255);
				}

				// The jittered brightness becomes the texture weight: it is divided by mDivider,
				// then clamped to [mMin, mMax]. For example, value 200 with divider 255 and range
				// 0.1 to 0.6 gives 0.78, which is clamped to 0.6, so the pixel is 60 percent
				// texture.
				value /= (float) mDivider;
				value = Math.min(Math.max(value, mMin), mMax);

				float alphaFactorPositive = value;
				float alphaFactorNegative = 1f - alphaFactorPositive;

				// Clamping to 0..255 covers weights outside 0..1, which mMin and mMax permit,
				// because Color.rgb expects components in that range.
				r_final = Math.max(Math.min((int) (r_base * alphaFactorNegative + r_canvas * alphaFactorPositive), 255), 0);
				g_final = Math.max(Math.min((int) (g_base * alphaFactorNegative + g_canvas * alphaFactorPositive), 255), 0);
				b_final = Math.max(Math.min((int) (b_base * alphaFactorNegative + b_canvas * alphaFactorPositive), 255), 0);

				mWorkingOutputPixels[i * mWidth + j] = Color.rgb(r_final, g_final, b_final);

				j++;
			}
		}
	}

}
