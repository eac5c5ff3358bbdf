/*
 * Gives the input pixels an old-photo look. Each pixel's gray value is stretched by the shared
 * histogram and mapped onto a two-color gradient picked by the variant. When a paper texture
 * loaded, it is mixed in at 25%, and the result is blended with a pencil-stroke pass drawn into a
 * private bitmap. The constructor that takes parameters decodes one random texture and reuses it
 * on every call, while the other constructor decodes a new random texture on each process call. If
 * the scratch allocations fail, process does nothing.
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

public class FilterOldPhoto implements FilterProcessInterface{
    /**
     * Cleared by constructorSetup when allocation runs out of memory; process then leaves the
     * output array untouched.
     */
    private boolean mInitialized=true;
    /**
     * Set only by initializeBitmap; while false, no texture is scaled into mTemporaryPixels and no
     * texture is mixed into the pixels.
     */
    private boolean mBackgroundInitialized = false;
    private int mWidth, mHeight;
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private Bitmap mWorkingOutputBitmap;
    private Bitmap mCanvasTexture;
    /**
     * Scratch buffer of width*height that process fills twice: first with the scaled texture, then
     * with the pencil pass's pixels.
     */
    private int[] mTemporaryPixels;
    private int mPixelsCount;
    private BitmapFactory.Options mOptions;
    private Context mContex;
    private boolean mCommonProcess;
    private int mVariant;
    public volatile boolean mThreadDone_1,mThreadDone_2,mThreadDone_3;
    private boolean mVideo;

    /**
     * Constructor without filter parameters
     */
    public FilterOldPhoto(int[] inputPixels, int[] outputPixels, int width, int height, Context context)
    {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup(context);

        // This instance loads no texture here; process decodes a new random one on each call.
        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * Constructor with filter parameters
     */
    public FilterOldPhoto(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters params, boolean video)
    {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup(params.mContext);

        mVideo = video;
        mVariant = params.mVariant;

        mCommonProcess = true;

        // Load the background texture
        if (mCommonProcess == true)
        {
            // Decoding once here means every process call of this instance reuses the same
            // background.
            initializeBitmap();
        }
    }

    /**
     * Set setup common for both constructors.
     */
    private void constructorSetup(Context context)
    {
        mPixelsCount = mWidth * mHeight;
        mContex = context;

        // Needed for proper Bitmap initialization (without scaling)
        mOptions = new BitmapFactory.Options();
        // Decodes the drawable at its stored pixel size instead of scaling it to the screen
        // density.
        mOptions.inScaled=false;

        try {
            // If either allocation fails, both references are nulled so process will not run.
            mTemporaryPixels = new int[mPixelsCount];
            mWorkingOutputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            mTemporaryPixels = null;
            mWorkingOutputBitmap = null;
        }
    }

    /**
     * Common version of process() method.
     */
    public void process(FilterParameters params)
    {
        // An instance built without parameters takes the variant from params, while one built with
        // parameters keeps its stored variant; preview is always false here.
        if (mCommonProcess == false) { process(params.mVariant, false); }
        else
        {
            process(mVariant, false);
        }
    }

    /**
     * Process the filter for the given color variant
     */
    public void process(int variant, boolean preview)
    {
        if (mInitialized == true)
        {
            Image image = Image.getInstance();
            Histogram histogram = image.getHistogram();
            int color=0;
            ColorGradient grad;

            if (mCommonProcess == true)
            {
                // Scale the background texture loaded in the constructor
                if (mBackgroundInitialized == true)
                {
                    // The texture is stretched with filtering to the exact image size so that
                    // texture pixel i lines up with input pixel i.
                    Bitmap tempBitmap = Bitmap.createScaledBitmap(mCanvasTexture, mWidth, mHeight, true);
                    tempBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
                }
            }
            else
            {
                // Load a new random background on every call
                initializeBitmap();

                if (mBackgroundInitialized == true)
                {
                    Bitmap tempBitmap = Bitmap.createScaledBitmap(mCanvasTexture, mWidth, mHeight, true);
                    tempBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
                }
            }

            if (histogram.isValidRGB() == false) { histogram.createRGB(mWorkingInputPixels, mPixelsCount); }

            float betta;

            // betta stretches the histogram's min..max gray range onto 0..255, for example min 40
            // and max 200 give 255/160 ≈ 1.59; a zero range keeps factor 1 to avoid dividing by
            // zero.
            if ((histogram.getMaxBWIntensity() - histogram.getMinBWIntensity()) == 0) { betta = 1.0f; }
            else { betta = (255.0f / (float) (histogram.getMaxBWIntensity() - histogram.getMinBWIntensity())); }

            // Only variants 2 and 3 have their own gradient; every other value falls to the
            // default.
            switch (variant)
            {
                case 2: grad = new ColorGradient(3019783, 16768405); break; // From dark brown to light yellow
                case 3: grad = new ColorGradient(4140315, 16053727); break; // From brown to white
                default: grad = new ColorGradient(3485998, 15391937); break; // From dark grey to beige
            }

            // Convert to gray and scale
            for (int i=0;i < mPixelsCount; i++)
            {
                color = mWorkingInputPixels[i]; // Read color
                // Get red, green and blue components
                int red = ColorFilter.getRedComponent(color);
                int green = ColorFilter.getGreenComponent(color);
                int blue = ColorFilter.getBlueComponent(color);

                // Convert to grayscale
                int bw = ColorFilter.convertToGrayIntensity(red,green,blue,0.3f,0.55f,0.15f);

                // Example: bw 120 with min 40 and betta 1.59 gives about 127.5.
                float normalized = ((float) bw - histogram.getMinBWIntensity())*betta;

                // Adds contrast and maps to 0..1: 127.5*1.35-45 ≈ 127.1, /255 ≈ 0.50; stretched
                // values below about 33 clamp to 0 and above about 222 clamp to 1.
                normalized = Math.max(Math.min(((normalized *1.35f) - 45.0f)/255.0f, 1.0f), 0.0f);
                int gradColor = grad.process(normalized);

                // Unpacks the gradient color into channels, ignoring any alpha bits.
                int rr = (gradColor & 0xff0000) >> 16;
                int gg = (gradColor & 0xff00) >> 8;
                int bb = gradColor & 0xff;

                if (mBackgroundInitialized == true)
                {
                    int pixelTemp = mTemporaryPixels[i];
                    float textureRed = (float) ColorFilter.getRedComponent(pixelTemp);
                    float textureGreen = (float) ColorFilter.getGreenComponent(pixelTemp);
                    float textureBlue = (float) ColorFilter.getBlueComponent(pixelTemp);
                    // Keeps 75% of the toned color and takes 25% from the texture at the same
                    // position.
                    rr = (int) (((float) rr * 0.75f) + (textureRed * 0.25f));
                    gg = (int) (((float) gg * 0.75f) + (textureGreen * 0.25f));
                    bb = (int) (((float) bb * 0.75f) + (textureBlue * 0.25f));
                }

                // Clamps each channel to 0..255 before packing it with Color.rgb.
                rr = Math.max(rr, 0);
                gg = Math.max(gg, 0);
                bb = Math.max(bb, 0);
                rr = Math.min(rr, 255);
                gg = Math.min(gg, 255);
                bb = Math.min(bb, 255);

                mWorkingOutputPixels[i] = Color.rgb(rr, gg, bb);
            }

            // The toned pixels feed a pencil filter that draws into the private bitmap; its result
            // is then read back into mTemporaryPixels, overwriting the texture copy, which is no
            // longer needed.
            FilterPencil filter = new FilterPencil(mWorkingOutputPixels, mWorkingOutputBitmap, mWidth, mHeight);

            filter.process(3, EnumStrokeLength.LONG, 2, true, true, false, 0, preview);

            mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            // Video frames use blend weight 0.3 and stills 0.2; in both cases the result is
            // written back into the caller's output array.
            if (mVideo == true)
            {
                FilterBitmapCombination.blend2Bitmaps(mWorkingOutputPixels, mTemporaryPixels, mWorkingOutputPixels, mPixelsCount, 0.3f);
            }
            else
            {
                FilterBitmapCombination.blend2Bitmaps(mWorkingOutputPixels, mTemporaryPixels, mWorkingOutputPixels, mPixelsCount, 0.2f);
            }
        }
    }

    private void initializeBitmap()
    {
        // Load canvas texture
        Random rnd = new Random();
        // Choose between different backgrounds randomly
        try
        {
            // nextInt(4) returns 0..3 and 0 falls to default, so each of the four textures is
            // equally likely.
            switch(rnd.nextInt(4))
            {
                case 1: mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.old_photo_b_400, mOptions); break;
                case 2: mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.old_photo_c_400, mOptions); break;
                case 3: mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.old_photo_d_400, mOptions); break;
                default: mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.old_photo_a_400, mOptions); break;
            }
            mBackgroundInitialized = true;
        }
        catch (OutOfMemoryError e)
        {
            // A failed decode leaves any earlier texture in mCanvasTexture, but the cleared flag
            // keeps process from using it.
            mBackgroundInitialized = false;
        }
    }
}
