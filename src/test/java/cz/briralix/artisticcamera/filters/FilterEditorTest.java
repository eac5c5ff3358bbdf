/*
 * Runs each filter offered in the editor through FilterProcessImage, using the parameters the
 * editor sets, and checks that the output still follows its input. Each filter runs on two
 * mirrored two-tone pictures, at preview size and at full size. leftMinusRight resets the
 * processed bitmap from the picture before every run, so one filter's result never feeds the next.
 * The second test runs brush filters on small pictures in a daemon thread and fails if one has not
 * returned within 60 s. Image and FilterProcessImage must have a bitmap set and be initialized
 * before createFilter and processImage are called.
 */
package cz.briralix.artisticcamera.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import cz.briralix.artisticcamera.FilterProcessImage;
import cz.briralix.artisticcamera.FilterUtilities;
import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.FilterProcessTask;
import cz.briralix.artisticcamera.image.Image;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cz.briralix.artisticcamera.datatypes.EnumFilters.*;

@RunWith(RobolectricTestRunner.class)
public class FilterEditorTest {
    // Brush filters size their brushes by the diagonal; above about 530 pixels they are wider than one pixel
    private static final int W = 480;
    private static final int H = 320;

    /** The six groups of ActivityMain.setupFilters, without MORPH, SPEECH_BUBBLE and DRAW */
    private static final EnumFilters[] OFFERED = {
            SILHOUETTE, BLUE_METAL, DAWN, FLARE, RAIN,
            VINTAGE, COLOR_NEO, DUO_CHROME, COLORIZE_BW, COLOR_SHIFT, SEPIA, MONOCHROME, COLD,
            IMPRESSIONISM, PENCIL, CHARCOAL, WATERCOLOR, CARTOON, POP_ART, COMICS, POINTILLISM, AIRBRUSH,
            CONTRAST, BRIGHTNESS, SATURATION, INVERT, BLUR, FADEOUT, TRIM, MIRROR,
            NEWSPAPERS, RASTERIZE, GAME_CONSOLE, OLD_GRAPHICS_CARD, DITHER, CRT_TV, CANVAS, PAPER, PIXELATE,
            INTERLACE, ASCII,
            BW_PHOTO, OLD_PHOTOGRAPHY, BW_COLOR_FILTERS, PHOTO_LOWKEY, PHOTO_HIGHKEY, X_PROCESS, LIGHT_LEAK,
            CHROMATIC_ABERRATION, CYANOTYPE, X_RAY, VIGNETTE};

    /** The defaults ActivityMain's filter grid sets when a filter is chosen */
    private static FilterParameters editorDefaults(EnumFilters filter) {
        // The first switch sets the fields specific to each filter; the second adds
        // mHighlightsShadows 3 to the colour-tone filters. mBlend is always set, so a filter found
        // in neither switch gets only its blend ratio.
        FilterParameters p = new FilterParameters();
        switch (filter) {
            case AIRBRUSH: case CHARCOAL: case FLARE: case NEWSPAPERS: p.mBrushSize = 3; break;
            case POINTILLISM: p.mBrushSize = 3; p.mPointClose = true; break;
            case BW_PHOTO: p.mVariant = 2; break;
            case OLD_PHOTOGRAPHY: case CYANOTYPE: case COLOR_SHIFT: case PAPER: case RASTERIZE: p.mVariant = 1; break;
            case GAME_CONSOLE: p.mPixelSize = 2; p.mVariant = 1; break;
            case OLD_GRAPHICS_CARD: p.mPixelSize = 2; p.mVariant = 4; break;
            case CRT_TV: p.mVariant = 2; break;
            case CANVAS: p.mPixelSize = 2; break;
            case DITHER: p.mIntensity3 = EnumIntensity3.MEDIUM; p.mPixelSize = 2; break;
            case DUO_CHROME: case MONOCHROME: case PIXELATE: p.mIntensity3 = EnumIntensity3.MEDIUM; break;
            case PHOTO_LOWKEY: case PHOTO_HIGHKEY: p.mIntensity3 = EnumIntensity3.MEDIUM; p.mBW = true; break;
            case CARTOON: case LIGHT_LEAK: p.mIntensity3 = EnumIntensity3.LOW; break;
            case VIGNETTE: case INTERLACE: case BLUR: case FADEOUT: p.mIntensity3 = EnumIntensity3.HIGH; break;
            case CHROMATIC_ABERRATION:
                p.mIntensity3 = EnumIntensity3.MEDIUM;
                p.mAberrationMode = EnumChromaticAberrationMode.RADIAL;
                break;
            case IMPRESSIONISM:
                p.mBrushSize = 2; p.mStrokeLength = EnumStrokeLength.MEDIUM; p.mStrokeCount = 3; p.mModification = 1;
                break;
            case WATERCOLOR:
                p.mBrushSize = 2; p.mStrokeLength = EnumStrokeLength.LONG; p.mStrokeCount = 4; p.mModification = 1;
                break;
            case PENCIL:
                p.mBrushSize = 2; p.mStrokeLength = EnumStrokeLength.LONG; p.mStrokeCount = 4; p.mStrokeDirection = 30;
                break;
            case ASCII: p.mASCIIVariant = 2; break;
            case VINTAGE: p.mVintageVariant = 1; break;
            case COLOR_NEO: p.mNeoVariant = 1; break;
            case COLORIZE_BW: p.mColorMask = 0x80; break;
            case BW_COLOR_FILTERS: p.mColorFilter = 1; break;
            case POP_ART: p.mBrushSize = 2; p.mPopArtVariant = 1; break;
            case INVERT: p.mBW = true; break;
            case BRIGHTNESS: p.mBrightnessHigh = true; break;
            case CONTRAST: p.mContrastHigh = true; break;
            case SATURATION: p.mSaturationHigh = true; break;
            default: break;
        }
        // This is a separate switch because filters such as DUO_CHROME and BRIGHTNESS need their
        // own fields from the first switch as well as this value.
        switch (filter) {
            case DUO_CHROME: case X_PROCESS: case VINTAGE: case COLOR_SHIFT: case COLD: case SEPIA: case MONOCHROME:
            case COLOR_NEO: case BRIGHTNESS: case CONTRAST: case SATURATION:
                p.mHighlightsShadows = 3;
                break;
            default: break;
        }
        p.mBlend = FilterUtilities.filterDefaultIntensityRatio(filter);
        return p;
    }

    /** Dark blue left half and light orange right half, or the other way round */
    private static Bitmap picture(boolean darkLeft) {
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            // When darkLeft is true, columns below 240 get the dark blue; when it is false, the
            // same test is false on the left, so the right half is dark instead.
            pixels[i] = ((i % W < W / 2) == darkLeft) ? 0xff3050a0 : 0xffe0b070;
        }
        return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs the filter as the editor does on a freshly loaded picture and returns the mean
     * luminance of the left third minus the right third of the result
     */
    private static float leftMinusRight(Bitmap picture, EnumFilters filter, boolean preview) {
        FilterProcessImage process = FilterProcessImage.getInstance();
        // What loading the picture leaves in the processed bitmap, without the previous filter's result
        Image.getInstance().setProcessedBitmap(picture.copy(Bitmap.Config.ARGB_8888, true), EnumPreviewSize.FULL);
        if (filter == TRIM) {
            // Trim is not built through createFilter; it is created and run by its own calls, here
            // covering the whole picture from (0, 0) to (W - 1, H - 1).
            process.createTrimFilter();
            process.processTrim(0, 0, W - 1, H - 1, H);
        } else {
            FilterParameters params = editorDefaults(filter);
            // processImage is called only after createFilter has returned NONE for the same
            // parameters.
            assertTrue(process.createFilter(new FilterProcessTask(filter, preview, params)) == EnumRetError.NONE);
            process.processImage(params);
        }
        int[] out = new int[W * H];
        Image.getInstance().getProcessedBitmap(EnumPreviewSize.FULL).getPixels(out, 0, W, 0, 0, W, H);
        float left = 0, right = 0;
        for (int i = 0; i < out.length; i++) {
            int c = out[i];
            // The weights add up to 1, so the luminance stays between 0 and 255; for example,
            // 0xff3050a0 gives 82.4 and 0xffe0b070 gives 180.8.
            float luminance = 0.3f * ((c >> 16) & 0xff) + 0.55f * ((c >> 8) & 0xff) + 0.15f * (c & 0xff);
            // Each third is W / 3 = 160 columns; the middle 160 columns, where the step and any
            // smoothing around it lie, count toward neither side.
            if (i % W < W / 3) left += luminance;
            if (i % W >= W - W / 3) right += luminance;
        }
        // Dividing by H * 160 = 51200 pixels gives the mean difference; an unchanged dark-left
        // picture gives 82.4 - 180.8 = -98.4.
        return (left - right) / (H * (W / 3));
    }

    @Test
    public void everyOfferedFilterFollowsItsInput() {
        // A plain Activity is enough to serve as the context for setBitmap and initialize.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // [dark left or dark right][preview or full size][filter]
        float[][][] differences = new float[2][2][OFFERED.length];
        for (int p = 0; p < 2; p++) {
            Bitmap picture = picture(p == 0);
            // The bitmap is set and the processor initialized once per picture, and both are
            // reused for the preview run and the full-size run.
            Image.getInstance().setBitmap(picture.copy(Bitmap.Config.ARGB_8888, false), true, EnumOrientation.LANDSCAPE, activity);
            FilterProcessImage.getInstance().initialize(activity);
            for (int run = 0; run < 2; run++) {
                for (int f = 0; f < OFFERED.length; f++) {
                    differences[p][run][f] = leftMinusRight(picture, OFFERED[f], run == 0);
                }
            }
        }
        // The step between the halves must come through in both pictures, with opposite sign
        List<String> failed = new ArrayList<>();
        for (int run = 0; run < 2; run++) {
            for (int f = 0; f < OFFERED.length; f++) {
                float darkLeft = differences[0][run][f];
                float darkRight = differences[1][run][f];
                // A product below zero means opposite signs, and each magnitude must exceed 4; a
                // filter that flattens the step, or shifts both pictures the same way, fails.
                if (!(darkLeft * darkRight < 0 && Math.abs(darkLeft) > 4 && Math.abs(darkRight) > 4)) {
                    failed.add(OFFERED[f] + (run == 0 ? " preview " : " full ") + darkLeft + " / " + darkRight);
                }
            }
        }
        // Failures are collected, so one run lists every failing filter and mode and not only the
        // first.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void brushFiltersFinishOnSmallPictures() throws Exception {
        // a 240x180 gallery image, which the app does not enlarge, gives a stroke radius of 0
        finishes(240, 180, IMPRESSIONISM);
        // at 120x90 the stroke and jitter steps round to 0
        for (EnumFilters filter : new EnumFilters[]{PENCIL, CHARCOAL, BLUE_METAL}) {
            finishes(120, 90, filter);
        }
    }

    private static void finishes(int width, int height, EnumFilters filterType) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3050a0);
        Image.getInstance().setBitmap(picture.copy(Bitmap.Config.ARGB_8888, false), true, EnumOrientation.LANDSCAPE, activity);
        FilterProcessImage.getInstance().initialize(activity);
        // As in leftMinusRight, the processed bitmap starts as a fresh copy of the picture.
        Image.getInstance().setProcessedBitmap(picture.copy(Bitmap.Config.ARGB_8888, true), EnumPreviewSize.FULL);
        FilterParameters params = editorDefaults(filterType);
        assertTrue(FilterProcessImage.getInstance().createFilter(new FilterProcessTask(filterType, false, params)) == EnumRetError.NONE);
        // The filter runs on a daemon thread, so a filter that never returns cannot keep the JVM
        // alive; the test waits at most 60000 ms.
        Thread filter = new Thread(() -> FilterProcessImage.getInstance().processImage(params));
        filter.setDaemon(true);
        filter.start();
        filter.join(60000);
        // A thread still alive after the wait means the filter is stuck waiting.
        assertFalse(filterType + " waits for its workers for ever", filter.isAlive());
    }
}
