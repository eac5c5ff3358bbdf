/*
 * Turns the input pixels into a blue cyanotype-style print. Each pixel's weighted gray level is
 * stretched using the shared image histogram and mapped through a two-color gradient chosen by
 * variant. When a paper texture has loaded, the result is blended 82/18 with it. It then goes
 * through FilterPencil and is mixed with the pencil result. The context constructor leaves texture
 * loading to each process call, while the FilterParameters constructor fixes the variant and loads
 * one texture up front. mTemporaryPixels is shared: it holds the scaled texture first and the
 * pencil output afterwards.
 */
package cz.briralix.artisticcamera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;

import java.util.Random;

public class FilterCyanotype implements FilterProcessInterface {

    // Threads control
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    // Device capability settings
    private boolean mInitialized;

    /**
     * Set only by initializeBitmap after a texture decodes; while false, the per-pixel texture
     * blend is skipped.
     */
    private boolean mBackgroundInitialized;

    // Working images parameters
    private int mHeight;
    private int mWidth;

    /**
     * Caller-owned arrays, read and written in place; the loops index up to mPixelsCount, so both
     * must hold width*height pixels.
     */
    private int[] mWorkingInputPixels;
    /**
     * Render target handed to FilterPencil; its pixels are read back into mTemporaryPixels at the
     * end of process.
     */
    private Bitmap mWorkingOutputBitmap;
    private int[] mWorkingOutputPixels;

    // Other variables
    private Context mContex;
    private int mPixelsCount;
    private BitmapFactory.Options mOptions;

    // Background bitmap
    private Bitmap mCanvasTexture;

    // Temporary pixels
    private int[] mTemporaryPixels;

    // Global variables - constructor parameters
    private int mVariant;
    private boolean mVideo;
    private boolean mCommonProcess;

    /**
     * Loads no texture and keeps no variant, so process(FilterParameters) reads the variant from
     * each call and process loads a fresh texture on every call.
     */
    public FilterCyanotype(final int[] inputPixel, final int[] outputPixel, final int width, final int height,
                           final Context context) {
        mInitialized = true;
        mBackgroundInitialized = false;
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixel;

        constructorSetup(context);

        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * Fixes the variant from filterParameters and decodes one texture now, which every later
     * process call rescales and reuses.
     */
    public FilterCyanotype(final int[] inputPixel, final int[] outputPixel, final int width, final int height,
                           final FilterParameters filterParameters, boolean video) {
        mInitialized = true;
        mBackgroundInitialized = false;
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixel;
        mWorkingOutputPixels = outputPixel;

        constructorSetup(filterParameters.mContext);

        mVideo = video;
        mVariant = filterParameters.mVariant;

        mCommonProcess = true;

        if (mCommonProcess) {
            initializeBitmap();
        }
    }

    /**
     * Allocates the scratch array and pencil bitmap at image size; an OutOfMemoryError clears
     * mInitialized, and process then returns without touching the output.
     */
    private void constructorSetup(final Context context) {
        mPixelsCount = mWidth * mHeight;
        mContex = context;
        mOptions = new BitmapFactory.Options();
        // With inScaled off, textures decode at their stored pixel size, without density scaling,
        // before being scaled to the image size.
        mOptions.inScaled = false;

        try {
            this.mTemporaryPixels = new int[mPixelsCount];
            this.mWorkingOutputBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            this.mTemporaryPixels = null;
            this.mWorkingOutputBitmap = null;
        }
    }

    /**
     * Only the context-constructed instance takes the variant from the call's parameters; fast
     * mode is off on this path.
     */
    @Override
    public void process(FilterParameters filterParameters) {
        if (!mCommonProcess) {
            process(filterParameters.mVariant, false);
        } else {
            process(mVariant, false);
        }
    }

    // VARIANTS
    // 1-3

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MAIN IMAGE PROCESS FUNCTION
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void process(final int variant, final boolean fastmode) {

        // False only when constructorSetup could not allocate, leaving the output array unchanged.
        if (!mInitialized) {
            return;
        }

        final Histogram histogram = Image.getInstance().getHistogram();
        // A common-process instance reuses the texture picked once in its constructor, while the
        // other path picks a new random texture on every call. Either way a loaded texture is scaled to
        // the image size and held in mTemporaryPixels for the blend below.
        if (mCommonProcess) {
            if (mBackgroundInitialized) {
                // Rescaled on every call because the pencil step at the end of process overwrites
                // mTemporaryPixels.
                final Bitmap bitmap = Bitmap.createScaledBitmap(mCanvasTexture, mWidth, mHeight, true);
                bitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            }
        } else {
            initializeBitmap();
            if (mBackgroundInitialized) {
                final Bitmap bitmap = Bitmap.createScaledBitmap(mCanvasTexture, mWidth, mHeight, true);
                bitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            }
        }

        // /////////////////////////////////////////////////////////////////
        // Common routine - create histogram
        // /////////////////////////////////////////////////////////////////
        if (!histogram.isValidRGB()) {
            // The histogram belongs to the shared Image instance and is built from this input only
            // when not already valid; otherwise the existing one is used as is.
            histogram.createRGB(mWorkingInputPixels, mPixelsCount);
        }

        float intensityRatio;
        // A single gray level would divide by zero, so the ratio falls back to 1 and gray offsets
        // stay unscaled.
        if ((histogram.getMaxBWIntensity() - histogram.getMinBWIntensity()) == 0) {
            intensityRatio = 1f;
        } else {
            // Stretches the black-white range to 0..255, e.g. min 40 and max 200 give 255/160 =
            // 1.59375.
            intensityRatio = 255f / (histogram.getMaxBWIntensity() - histogram.getMinBWIntensity());
        }
        float grayValue;
        ColorGradient currentPalette;

        // Variants 2 and 3 have their own gradients; 1 and any other value use the default.
        switch (variant) {
            case 2: {
                currentPalette = new ColorGradient(0x052a57, 0xdbd7a8);
                break;
            }
            case 3: {
                currentPalette = new ColorGradient(0x1b356e, 0xeff0e0);
                break;
            }
            default: {
                currentPalette = new ColorGradient(0x003a64, 0x93a9b4);
                break;
            }
        }

        for (int index = 0; index < mPixelsCount; index++) {
            final int currentPixel = mWorkingInputPixels[index];
            grayValue = ColorFilter.convertToGrayIntensity(ColorFilter.getRedComponent(currentPixel),
                    ColorFilter.getGreenComponent(currentPixel), ColorFilter.getBlueComponent(currentPixel), 0.30f,
                    0.55f, 0.15f);
            grayValue -= histogram.getMinBWIntensity();
            // Contrast boost then shift: with the numbers above, a gray of 120 gives 80 * 1.59375
            // = 127.5, then * 1.35 = 172.1, then - 45 = 127.1, then / 255 ≈ 0.50, the middle of
            // the gradient; the darkest gray gives -45/255 and is clamped to 0.
            float gradientRatioValue = (grayValue * intensityRatio) * 1.35f - 45f;
            gradientRatioValue /= 255f;
            gradientRatioValue = Math.max(Math.min(gradientRatioValue, 1f), 0f);
            final int colorValue = currentPalette.process(gradientRatioValue);

            // The gradient color is unpacked as 0xRRGGBB; any bits above the low 24 are ignored.
            int redValue = (colorValue & 0xFF0000) >> 16;
            int greenValue = (colorValue & 0x00FF00) >> 8;
            int blueValue = (colorValue & 0x0000FF) >> 0;
            // blend with background
            if (mBackgroundInitialized) {
                final int backgroundPixel = mTemporaryPixels[index];
                final float backgroundRed = ColorFilter.getRedComponent(backgroundPixel);
                final float backgroundGreen = ColorFilter.getGreenComponent(backgroundPixel);
                final float backgroundBlue = ColorFilter.getBlueComponent(backgroundPixel);
                // 82% tinted ink and 18% paper texture at the same pixel.
                redValue = (int) (redValue * 0.82f + backgroundRed * 0.18f);
                greenValue = (int) (greenValue * 0.82f + backgroundGreen * 0.18f);
                blueValue = (int) (blueValue * 0.82f + backgroundBlue * 0.18f);
            }
            // Clamp to 0..255 before Color.rgb, which builds an opaque pixel.
            redValue = Math.max(redValue, 0);
            greenValue = Math.max(greenValue, 0);
            blueValue = Math.max(blueValue, 0);
            redValue = Math.min(redValue, 255);
            greenValue = Math.min(greenValue, 255);
            blueValue = Math.min(blueValue, 255);
            this.mWorkingOutputPixels[index] = Color.rgb(redValue, greenValue, blueValue);
        }

        // reuse FilterPencil code
        final FilterPencil filterPencil = new FilterPencil(mWorkingOutputPixels, mWorkingOutputBitmap, mWidth, mHeight);
        // FilterPencil reads the tinted mWorkingOutputPixels, and its result is then taken from
        // mWorkingOutputBitmap; fastmode is passed straight through.
        filterPencil.process(3, EnumStrokeLength.LONG, 2, true, true, false, 0, fastmode);

        // Overwrites the texture pixels held in mTemporaryPixels.
        mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        // Mixes the pencil result back into the tinted pixels in place; video frames pass weight
        // 0.30, stills 0.20.
        if (mVideo) {
            FilterBitmapCombination.blend2Bitmaps(mWorkingOutputPixels, mTemporaryPixels, mWorkingOutputPixels,
                    mPixelsCount, 0.30f);
        } else {
            FilterBitmapCombination.blend2Bitmaps(mWorkingOutputPixels, mTemporaryPixels, mWorkingOutputPixels,
                    mPixelsCount, 0.20f);
        }
    }

    /**
     * nextInt(3) returns 0, 1 or 2: 1 and 2 pick the b and c textures, and 0 falls to the default
     * a texture. An OutOfMemoryError while decoding clears mBackgroundInitialized, so the blend is
     * skipped.
     */
    private void initializeBitmap() {
        final Random randomGenerator = new Random();
        try {
            switch (randomGenerator.nextInt(3)) {
                case 1:
                    this.mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.cyanotype_b_400,
                            mOptions);
                    break;
                case 2:
                    this.mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.cyanotype_c_400,
                            mOptions);
                    break;
                default:
                    this.mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.cyanotype_a_400,
                            mOptions);
                    break;
            }
            mBackgroundInitialized = true;
        } catch (OutOfMemoryError e) {
            mBackgroundInitialized = false;
        }
    }

}
