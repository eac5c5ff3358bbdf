/*
 * Recolours an image by placing each pixel's brightness on a colour ramp chosen by a variant
 * number and mixing that ramp colour with the pixel. process first takes the shared histogram from
 * the Image singleton, building its RGB data from the input when not valid, to stretch the
 * black-and-white intensity range. It then calls BasicFilters.fadeoutThread with both arrays.
 * Three threads each read and overwrite their own third of the output array, add a
 * brightness-dependent offset, clamp to 0..255 and optionally blend by HSV value. process spins on
 * three volatile flags until every thread is done.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterColorNeo implements FilterProcessInterface {

    private int mWorkingInputPixels[];
    private int mWorkingOutputPixels[];

    /**
     * Filled by generateLookUpTable in both constructors.
     */
    private int mLookUpTableRGB[];

    private int mPixelsCount;
    private int mWidth;
    private int mHeight;

    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private Histogram mHistogram;
    /**
     * Stretch factor for the histogram's black-and-white intensity. It is set in process before
     * any thread starts, so the threads only read it.
     */
    private float mMultiplier;

    private int mNeoVariant;
    private int mHighlightsShadows;

    /**
     * True only with the constructor taking FilterParameters; process then uses the stored variant
     * and mode and ignores its argument.
     */
    private boolean mCommonProcess;

    public FilterColorNeo(int[] workingInputPixels, int[] workingOutputPixels,
                           int width, int height) {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;

        // Every thread range is bounded by this product, so both arrays must hold at least width *
        // height pixels.
        mPixelsCount = mWidth * mHeight;

        generateLookUpTable();

        mCommonProcess = false;
    }

    public FilterColorNeo(final int workingInputPixels[], final int workingOutputPixels[], int width, int height, FilterParameters parameters) {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputPixels = workingOutputPixels;

        mPixelsCount = mWidth * mHeight;

        generateLookUpTable();

        mNeoVariant = parameters.mNeoVariant;
        mHighlightsShadows = parameters.mHighlightsShadows;

        mCommonProcess = true;
    }

    @Override
    public void process(FilterParameters filterParameters) {
        if (!mCommonProcess)
            process(filterParameters.mNeoVariant, filterParameters.mHighlightsShadows);
        else
            process(mNeoVariant, mHighlightsShadows);
    }

    /**
     * variant picks the ramp: 2 to 5 each have their own, and anything else uses the default
     * branch. highlightsShadows picks the value-based blend in the final switch.
     */
    public void process(final int variant, final int highlightsShadows) {

        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // The RGB histogram is built from the input only when isValidRGB is false; otherwise the
        // existing one is used as it is.
        mHistogram = Image.getInstance().getHistogram();
        if (mHistogram.isValidRGB() == false)
            mHistogram.createRGB(mWorkingInputPixels, mPixelsCount);

        // When max equals min the division would be by zero, so the factor falls back to 1. For
        // min 20 and max 220 it is 255/200 = 1.275.
        if (mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity() == 0)
            mMultiplier = 1.0f;
        else
            mMultiplier = 255.0f / (mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity());

        // Runs before the threads start. colorNeoThread takes its source pixels from
        // mWorkingOutputPixels, so it sees whatever this call leaves there.
        BasicFilters.fadeoutThread(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, EnumIntensity3.LOW);

        new Thread(new Runnable() {
            public void run() {
                colorNeoThread(variant, 0, mPixelsCount / 3,highlightsShadows);
                mThreadDone_1 = true;
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                colorNeoThread(variant, mPixelsCount / 3, (mPixelsCount / 3) * 2,highlightsShadows);
                mThreadDone_2 = true;
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                colorNeoThread(variant, (mPixelsCount / 3) * 2, mPixelsCount,highlightsShadows);
                mThreadDone_3 = true;
            }
        }).start();

        // Wait for all threads
        while (mThreadDone_1 == false || mThreadDone_2 == false || mThreadDone_3 == false) {
        }
    }

    /**
     * Reads and writes only indices in [pixelOffsetStart, pixelOffsetEnd) of mWorkingOutputPixels,
     * so the three threads never touch the same pixel. The gradient is built once per call;
     * variant 5 and the default branch compute their own ramps and never read it.
     */
    private void colorNeoThread(int variant, int pixelOffsetStart, int pixelOffsetEnd, int highlightsShadows) {

        ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();
        ColorGradient newColorNeo;

        float blackGrayPoint; //brightness offset, negative for dark tones and positive for light tones
        float percent;

        // Gradient map used by the variant
        switch (variant)
        {
            case 2:
                newColorNeo = new ColorGradient(0x380034, 0x433927, 0xA6472C, 0xF42800, 0xFF8558, 0xF2DEDD, .2f, .4f, .6f, .8f);
                break;
            case 3:
                newColorNeo = new ColorGradient(0x380034, 0x817561, 0xF2DEDD, .5f);
                break;
            case 4:
                newColorNeo = new ColorGradient(0x040828, 0x16353F, 0x3B595B, 0x5194A5, 0xD4CA97, 0xFFFFF3, .2f, .4f, .6f, .8f);
                break;
            default:
                newColorNeo = new ColorGradient(0x000000, 0x000000);
                break;
        }

        int c;
        for (c = pixelOffsetStart; c < pixelOffsetEnd; c++)
        {
            int tempColor = mWorkingOutputPixels[c];

            float defaultRedComp = ColorFilter.getRedComponent(tempColor);
            float defaultGreenComp = ColorFilter.getGreenComponent(tempColor);
            float defaultBlueComp = ColorFilter.getBlueComponent(tempColor);
            float fr,fg,fb;
            int finalColor;

            switch (variant)
            {
                case 2:
                case 3:
                case 4:
                {
                    float tempIntensity = ColorFilter.convertToGrayIntensity(defaultRedComp, defaultGreenComp, defaultBlueComp, 0.3f, 0.55f, 0.15f);
                    // Ramp position is the stretched gray intensity scaled by 1.35, less 45, over
                    // 255, clamped to 0..1. With min 0 and factor 1 it stays 0 up to intensity
                    // 33.3 and reaches 1 at 222.2; intensity 100 gives (135-45)/255 = 0.35.
                    finalColor = newColorNeo.process(Math.max(Math.min(((tempIntensity - mHistogram.getMinBWIntensity()) * mMultiplier * 1.35f - 45) / 255f, 1), 0));

                    if (variant == 2)
                    {
                        blackGrayPoint = (tempIntensity - (255f - tempIntensity) / 1.3f) * .1f;
                        fr = (int) (((((0xFF0000 & finalColor) >> 16) * .35f) + (defaultRedComp * .65f)) * .9f + blackGrayPoint);
                        fg = (int) (((((0x00FF00 & finalColor) >> 8) * .35f) + (defaultGreenComp * .65f)) * .9f + blackGrayPoint);
                        fb = (int) (blackGrayPoint + ((((0x0000FF & finalColor)) * .35f) + (defaultBlueComp * .65f)) * .9f);

                        // 16% of the colour that reduceHueRGB returns for the 100..115 range is
                        // mixed back into the tinted pixel.
                        int colorHack = colorSpaceHSV.reduceHueRGB((int)fr, (int)fg, (int)fb, 100, 115);
                        fr = (int) ((((0xFF0000 & colorHack) >> 16) * .16f) + (fr * .84f));
                        fg = (int) ((((0x00FF00 & colorHack) >> 8) * .16f) + (fg * .84f));
                        fb = (int) (((0x0000FF & colorHack) * .16f) + (fb * .84f));
                    }
                    else if (variant == 3)
                    {
                        blackGrayPoint = (tempIntensity - (255f - tempIntensity) / 1.3f) * .1f;
                        fr = (int) (((((0xFF0000 & finalColor) >> 16) * .65f) + (defaultRedComp * .35f)) * .9f + blackGrayPoint);
                        fg = (int) (((((0x00FF00 & finalColor) >> 8) * .65f) + (defaultGreenComp * .35f)) * .9f + blackGrayPoint);
                        fb = (int) (blackGrayPoint + ((((0x0000FF & finalColor)) * .65f) + (defaultBlueComp * .35f)) * .9f);
                    }
                    else
                    {
                        // The 0.08 factor gives a milder offset here, from -15.7 at intensity 0 to
                        // +20.4 at 255.
                        blackGrayPoint = (tempIntensity - (255f - tempIntensity) / 1.3f) * .08f;
                        fr = (int) (((((0xFF0000 & finalColor) >> 16) * .55f) + (defaultRedComp * .45f)) * .92f + blackGrayPoint);
                        fg = (int) (((((0x00FF00 & finalColor) >> 8) * .55f) + (defaultGreenComp * .45f)) * .92f + blackGrayPoint);
                        fb = (int) (blackGrayPoint + ((((0x0000FF & finalColor)) * .55f) + (defaultBlueComp * .45f)) * .92f);
                    }

                    break;
                }
                case 5:
                {
                    float tempIntensity = ColorFilter.convertToGrayIntensity(defaultRedComp, defaultGreenComp, defaultBlueComp, 0.3f, 0.55f, 0.15f);
                    percent = ((tempIntensity - mHistogram.getMinBWIntensity()) * mMultiplier);
                    percent = Math.min( ((percent * 1.35f) - 45) / 255f, 1);
                    percent = Math.max(percent, 0);

                    blackGrayPoint = (tempIntensity - (255f - tempIntensity) / 1.3f) * .15f;
                    // The ramp runs from (25, 0, 81) at percent 0 to (255, 230, 183) at percent 1,
                    // weighted 65% against the pixel. The 0.15 offset factor spans -29.4 to +38.3,
                    // the widest of all variants.
                    fr = (int) ((((percent * 255 + 25 * (1 - percent)) * .65f) + (defaultRedComp * .35f)) * .85f + blackGrayPoint);
                    fg = (int) ((((230 * percent) * .65f) + (defaultGreenComp * .35f)) * .85f + blackGrayPoint);
                    fb = (int) (blackGrayPoint + (((percent * 183 + (1 - percent) * 81) * .65f) + (defaultBlueComp * .35f)) * .85f);

                    // Only 10% of the reduceHueRGB colour for 270..290 is mixed in.
                    int colorHack = colorSpaceHSV.reduceHueRGB((int)fr, (int)fg, (int)fb, 270, 290);
                    fr = (int) ((((0xFF0000 & colorHack) >> 16) * .1f) + (fr * .9f));
                    fg = (int) ((((0x00FF00 & colorHack) >> 8) * .1f) + (fg * .9f));
                    fb = (int) (((0x0000FF & colorHack) * .1f) + (fb * .9f));

                    break;
                }
                default:
                {
                    float tempIntensity = ColorFilter.convertToGrayIntensity(defaultRedComp, defaultGreenComp, defaultBlueComp, 0.3f, 0.55f, 0.15f);
                    percent = ((tempIntensity - mHistogram.getMinBWIntensity()) * mMultiplier);
                    percent = Math.min( ((percent * 1.35f) - 45) / 255f, 1);
                    percent = Math.max(percent, 0);

                    // darkTone adds up to 6 to green and blue in the darkest tones and drops to 0
                    // at percent 1, so the ramp runs from (163, 6, 6) to (240, 227, 80).
                    float darkTone = (1 - percent) * 6;
                    blackGrayPoint = (tempIntensity - (255f - tempIntensity) / 1.3f) * .1f;
                    fr = (((240 * percent + 163 * (1 - percent)) * .45f) + (defaultRedComp * .55f)) * .9f + blackGrayPoint;
                    fg = (((227 * percent + darkTone) * .45f) + (defaultGreenComp * .55f)) * .9f + blackGrayPoint;
                    fb = blackGrayPoint + (((percent * 80 + darkTone) * .45f) + (defaultBlueComp * .55f)) * .9f;

                    // Sine curve on the red channel, values from 225 up are saturated
                    if (fr < 225)
                    {
                        // At fr = 73 the angle is about 90 degrees, so fr drops by about a third
                        // to 50. Near 146 the sine is about 0 and fr barely changes. At 200 the
                        // angle is 246 degrees, sine -0.92, and fr rises to 238.
                        if (fr < 147) fr = (int) (fr * ((Math.sin(Math.toRadians(fr * 1.232f)) / -3.3f) + 1));
                        else fr = (int) (fr * ((Math.sin(Math.toRadians(fr * 1.232f)) / -4.8f) + 1));
                    }
                    else fr = 255;
                    // Applied after the curve, so a red forced to 255 becomes 272 here and is cut
                    // back by the clamp below.
                    fr = (int) ((fr* 1.1)) - 8;
                    fg = (int) ((fg* 1.21));
                    fb = (int) ((fb* .65)) + 45;

                    break;
                }
            }

            // Clamps every variant to 0..255 and truncates the float channels to whole values
            // before Color.rgb.
            fr = (int) Math.max(fr, 0);
            fg = (int) Math.max(fg, 0);
            fb = (int) Math.max(fb, 0);

            fr = (int) Math.min(fr, 255);
            fg = (int) Math.min(fg, 255);
            fb = (int) Math.min(fb, 255);

            // The blend uses the pixel read at loop start, which comes from the output array that
            // the fade step was given, not from the input array.
            defaultRedComp = ColorFilter.getRedComponent(tempColor);
            defaultGreenComp = ColorFilter.getGreenComponent(tempColor);
            defaultBlueComp = ColorFilter.getBlueComponent(tempColor);
            colorSpaceHSV.setRGB((int)defaultRedComp, (int)defaultGreenComp, (int) defaultBlueComp);
            float value = colorSpaceHSV.getValue();

            // Modes 1 and 5 weight by (value-127)/128 and (128-value)/128, negative on the far
            // side of 127. Modes 2 and 4 use value/255 and (255-value)/255. Any other mode writes
            // the tinted pixel unblended.
            switch (highlightsShadows) {
                default:
                    mWorkingOutputPixels[c] = Color.rgb((int) fr, (int) fg, (int) fb);
                    break;
                case 1:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, (int) fr, (int) fg, (int) fb, (value - 127.0f) / (255 - 127.0f));
                    break;
                case 2:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, (int) fr, (int) fg, (int) fb, (value) / (255.0f));
                    break;
                case 4:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, (int) fr, (int) fg, (int) fb, (255.0f - value) / (255.0f));
                    break;
                case 5:
                    mWorkingOutputPixels[c] = ColorFilter.mix2Colors(defaultRedComp, defaultGreenComp, defaultBlueComp, (int) fr, (int) fg, (int) fb, (255.0f - value - 127.0f) / (255 - 127.0f));
                    break;
            }
        }
    }

    private void generateLookUpTable()
    {
        mLookUpTableRGB = new int[256];
        int tempValue;

        for (int i = 0; i < 256; i++)
        {
            // i = 0 gives 32/1.185 = 27 and i = 255 gives 287/1.185 = 242, so entries run from 27
            // to 242.
            tempValue = ((int)((32+i)/1.185f));
            tempValue = Math.min(tempValue, 255);
            tempValue = Math.max(tempValue, 0);
            mLookUpTableRGB[i] = tempValue;
        }
    }
}
