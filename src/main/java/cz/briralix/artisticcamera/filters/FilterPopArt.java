/*
 * Renders a pop-art halftone: the output bitmap is painted black and then covered with a rotated
 * grid of filled circles. Each circle is sized by the local brightness of the input pixels and
 * colored with the nearest entry of one of five fixed five-color palettes. Construction unpacks
 * every palette into separate red, green and blue arrays and wraps the output bitmap in a Canvas.
 * If the bitmap is immutable or an allocation runs out of memory, mInitialized is cleared and
 * process draws nothing. process walks the grid and, for each dot center, calls getIntensity,
 * which averages a square of input pixels and maps the mean color through getColorPalette and
 * getColorDistance.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterPopArt implements FilterProcessInterface{

    /**
     * Input pixels shared with the caller; the histogram is built from them when it is not yet
     * valid, and getIntensity samples them through PixelOperation.
     */
    private int[] mWorkingInputPixels;
    Bitmap mWorkingOutputBitmap;
    Canvas mOutputCanvas;
    /**
     * Starts true and is cleared only by constructorSetup when the canvas or the temporary buffer
     * cannot be created; process checks it before drawing anything.
     */
    private boolean mInitialized = true;

    private int mWidth;
    private int mHeight;

    private int mPixelsCount;

    private int[] mTemporaryPixels;

    private boolean mCommonProcess;
    private int mVariant;
    private float mAngle;
    private int mMaxRadius;

    /**
     * Step between neighbouring dot centers along one grid row, derived in process from the angle
     * and clamped to at least 1 so the grid loops always advance.
     */
    private int mDeltaX;
    private int mDeltaY;
    private int mMinRadius;
    private int mShorterSide;

    /**
     * Each palette is a fixed ARGB table with a matching size count; constructorSetup splits every
     * entry into the parallel red, green and blue arrays declared after it, which getColorPalette
     * compares against.
     */
    private final int pop_art_a_size = 5;
    private final int pop_art_a[] = {0xFF55C1C9, 0xFFF87903, 0xFFFEED01, 0xFFFA5856, 0xFFEBC177};
    private int pop_art_a_red[];
    private int pop_art_a_green[];
    private int pop_art_a_blue[];

    private final int pop_art_b_size = 5;
    private final int pop_art_b[] = {0xFF07DADA, 0xFFFCC650, 0xFFAE51BB, 0xFFFF005A, 0xFFF9ABCC};
    private int pop_art_b_red[];
    private int pop_art_b_green[];
    private int pop_art_b_blue[];

    private final int pop_art_c_size = 5;
    private final int pop_art_c[] = {0xFFE78554, 0xFFFFDB78, 0xFF329090, 0xFFA8B5E1, 0xFFBAFFDE};
    private int pop_art_c_red[];
    private int pop_art_c_green[];
    private int pop_art_c_blue[];

    private final int pop_art_d_size = 5;
    private final int pop_art_d[] = {0xFF309288, 0xFF6BDCC2, 0xFFFFF9BD, 0xFFFFB0B3, 0xFFF18D8F};
    private int pop_art_d_red[];
    private int pop_art_d_green[];
    private int pop_art_d_blue[];

    private final int pop_art_e_size = 5;
    private final int pop_art_e[] = {0xFFADBE00, 0xFFFFEF5B, 0xFFFFEFD6, 0xFFFF7E71, 0xFFBA0032};
    private int pop_art_e_red[];
    private int pop_art_e_green[];
    private int pop_art_e_blue[];


    /**
     * Keeps no filter parameters, so process(FilterParameters) takes the variant, angle and radius
     * from each call's argument.
     */
    public FilterPopArt(int[] workingInputPixels, Bitmap workingOutputBitmap, int width,  int height) {
        this.mWidth = width;
        this.mHeight = height;

        this.mWorkingInputPixels = workingInputPixels;
        this.mWorkingOutputBitmap = workingOutputBitmap;

        constructorSetup();

        mCommonProcess = false;
    }

    /**
     * Copies the variant, angle and radius once from fp; later process(FilterParameters) calls
     * ignore their argument and reuse these.
     */
    public FilterPopArt(int[] workingInputPixels, Bitmap workingOutputBitmap, int width,  int height, FilterParameters fp) {
        this.mWidth = width;
        this.mHeight = height;

        this.mWorkingInputPixels = workingInputPixels;
        this.mWorkingOutputBitmap = workingOutputBitmap;

        mVariant = fp.mPopArtVariant;
        mAngle = fp.mAngle;
        mMaxRadius = fp.mRadius;

        constructorSetup();

        mCommonProcess = true;
    }

    /**
     * Must run after mWidth, mHeight and mWorkingOutputBitmap are set, since it derives the pixel
     * count and creates the output canvas from them.
     */
    private void constructorSetup() {
        mPixelsCount = mWidth * mHeight;

        // Canvas needs a mutable bitmap; an immutable one leaves mOutputCanvas null and
        // mInitialized false, so process skips drawing.
        if (mWorkingOutputBitmap.isMutable()) {
            try {
                mOutputCanvas = new Canvas(mWorkingOutputBitmap);
            } catch (OutOfMemoryError e) {
                mInitialized = false;
                mOutputCanvas = null;
            }
        } else {
            mInitialized = false;
        }

        pop_art_a_red = new int[pop_art_a_size];
        pop_art_a_green = new int[pop_art_a_size];
        pop_art_a_blue = new int[pop_art_a_size];

        int color;

        for(int i = 0; i < pop_art_a_size; i++) {

            color = pop_art_a[i];

            // Masks out each 8-bit channel and drops alpha, e.g. 0xFF102030 gives red 0x10, green
            // 0x20 and blue 0x30.
            pop_art_a_red[i] = (color & 0x00FF0000) >> 16;
            pop_art_a_green[i] = (color & 0x0000FF00) >> 8;
            pop_art_a_blue[i] = (color & 0x000000FF);
        }

        pop_art_b_red = new int[pop_art_b_size];
        pop_art_b_green = new int[pop_art_b_size];
        pop_art_b_blue = new int[pop_art_b_size];

        for(int i = 0; i < pop_art_b_size; i++) {

            color = pop_art_b[i];

            pop_art_b_red[i] = (color & 0x00FF0000) >> 16;
            pop_art_b_green[i] = (color & 0x0000FF00) >> 8;
            pop_art_b_blue[i] = (color & 0x000000FF);
        }

        pop_art_c_red = new int[pop_art_c_size];
        pop_art_c_green = new int[pop_art_c_size];
        pop_art_c_blue = new int[pop_art_c_size];

        for(int i = 0; i < pop_art_c_size; i++) {

            color = pop_art_c[i];

            pop_art_c_red[i] = (color & 0x00FF0000) >> 16;
            pop_art_c_green[i] = (color & 0x0000FF00) >> 8;
            pop_art_c_blue[i] = (color & 0x000000FF);
        }

        pop_art_d_red = new int[pop_art_d_size];
        pop_art_d_green = new int[pop_art_d_size];
        pop_art_d_blue = new int[pop_art_d_size];

        for(int i = 0; i < pop_art_d_size; i++) {

            color = pop_art_d[i];

            pop_art_d_red[i] = (color & 0x00FF0000) >> 16;
            pop_art_d_green[i] = (color & 0x0000FF00) >> 8;
            pop_art_d_blue[i] = (color & 0x000000FF);
        }

        pop_art_e_red = new int[pop_art_e_size];
        pop_art_e_green = new int[pop_art_e_size];
        pop_art_e_blue = new int[pop_art_e_size];

        for(int i = 0; i < pop_art_e_size; i++) {

            color = pop_art_e[i];

            pop_art_e_red[i] = (color & 0x00FF0000) >> 16;
            pop_art_e_green[i] = (color & 0x0000FF00) >> 8;
            pop_art_e_blue[i] = (color & 0x000000FF);
        }

        // Failing to allocate a buffer the size of the image also disables the filter through
        // mInitialized.
        try {
            mTemporaryPixels = new int[mPixelsCount];
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            mTemporaryPixels = null;
        }
    }

    /**
     * Chooses the parameter source by constructor: the per-call argument when none were stored,
     * the stored values otherwise; rotate is always passed as false.
     */
    @Override
    public void process(FilterParameters filterParameters) {
        if(!mCommonProcess) {
            process(filterParameters.mPopArtVariant, filterParameters.mAngle, filterParameters.mRadius, false);
        } else {
            process(mVariant, mAngle, mMaxRadius, false);
        }
    }

    /**
     * Draws the whole halftone in one pass on the calling thread; does nothing when setup failed.
     */
    public void process(int variant, float angle, int maxRadius, boolean rotate) {

        if(mInitialized) {


            Histogram h = Image.getInstance().getHistogram();

            float min_max_scale = 255.0f;

            // The histogram comes from the shared Image instance and is computed from this
            // filter's input pixels only when it is not already valid.
            if(!h.isValidRGB()) {
                h.createRGB(mWorkingInputPixels, mPixelsCount);
            }

            // Stretches the histogram's black-and-white intensity range to 0..255 for dot sizing;
            // a flat range gets scale 1 so nothing is divided by zero. For min 20 and max 220 the
            // scale is 255 / 200 = 1.275.
            min_max_scale = (h.getMaxBWIntensity() - h.getMinBWIntensity()) == 0 ? 1.0f : 255.0f / (h.getMaxBWIntensity() - h.getMinBWIntensity());

            Paint p1 = new Paint();

            int radius;

            PixelOperation po = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

            // Dot spacing is 1.35 times the largest dot radius. For maxRadius 10 the spacing is
            // 13.5 and radius is 13; at angle PI/4 both mDeltaX and mDeltaY become (int)(13.5 *
            // 0.707) = 9.
            float radius_exact = 1.35f * maxRadius;

            radius = (int) radius_exact;

            int radius_off;

            // dot spacing is taken from the unrounded radius
            mDeltaX = (int) (((double)radius_exact) * Math.cos(angle));
            mDeltaY = (int) (((double)radius_exact) * Math.sin(angle));

            // Side of the sampling window for getIntensity, kept at least 1 when maxRadius is
            // small.
            radius_off = (radius < 1) ? 1 : radius;

            // Clamping to 1 keeps both loops moving forward when the angle makes a step zero or
            // negative; with spacing 13.5 at angle 0 the steps become 13 and 1 rather than 13 and
            // 0.
            if(mDeltaX < 1) mDeltaX = 1;
            if(mDeltaY < 1) mDeltaY = 1;

            int colors_array = 1;

            int rgb[];

            // The black background shows between and around the dots.
            mOutputCanvas.drawColor(Color.BLACK);

            // Variants 1 to 5 select palettes a to e; any other value falls back to palette a.
            switch(variant) {
                case 1:
                    colors_array = 1;
                    break;

                case 2:
                    colors_array = 2;
                    break;

                case 3:
                    colors_array = 3;
                    break;

                case 4:
                    colors_array = 4;
                    break;

                case 5:
                    colors_array = 5;
                    break;

                default:
                    colors_array = 1;
                    break;

            }

            int x1, y1;

            int ro;

            double reverse_angle;

            reverse_angle = ((double)angle) + Math.PI;

            x1 = (int) (Math.cos(reverse_angle) * mWidth);

            y1 = (int) (Math.sin(reverse_angle) * mWidth);

            // Guards the divisions by maxRadius in the grid start below; dot sizes then use 1 as
            // well.
            if(maxRadius == 0) maxRadius = 1;

            // Outer loop steps across grid rows. The first row starts (mWidth / maxRadius) steps
            // back along the row direction from the right edge, so the rotated grid also reaches
            // the corners; rows advance until their starting y passes mHeight + maxRadius.
            for(int y = (mWidth/maxRadius) * mDeltaY * -1, x = (mWidth/maxRadius) * mDeltaX * -1 + mWidth; y < (mHeight + maxRadius); ) {
                // Inner loop walks one row along (mDeltaX, mDeltaY) until x is more than 2 *
                // maxRadius beyond the right edge.
                for(int x3 = x, y3 = y; x3 < (mWidth + 2 * maxRadius); ) {

                    // Only centers within maxRadius of the image are drawn, since a dot's radius
                    // never exceeds maxRadius and farther dots could not reach the bitmap.
                    if( (x3 + maxRadius >= 0) && (x3 < mWidth + maxRadius) && (y3 + maxRadius >= 0 ) && (y3 < mHeight + maxRadius)) {

                        rgb = getIntensity(po, x3, y3, radius_off, colors_array);
                        // Dot radius scales stretched intensity into 0..maxRadius and is at least
                        // 1. With min 20, scale 1.275 and maxRadius 10, intensity 120 gives
                        // (int)(100 * 1.275) = 127, then 127 * 10 / 255 = 4.
                        ro = (int)((rgb[0] - h.getMinBWIntensity()) * min_max_scale) * maxRadius / 255;
                        ro = (ro < 1) ? 1: ro;

                        // Fill uses the palette color that getIntensity put in place of the
                        // averaged input color.
                        p1.setColor(Color.rgb(rgb[1], rgb[2], rgb[3]));
                        mOutputCanvas.drawCircle(x3, y3, ro, p1);
                    }

                    x3 += mDeltaX;
                    y3 += mDeltaY;
                }

                // The next row starts one step perpendicular to the row direction: rotating
                // (mDeltaX, mDeltaY) by 90 degrees gives (-mDeltaY, mDeltaX).
                x = x - mDeltaY;
                y = y + mDeltaX;

                // When a row start drifts more than two steps left of the image, it is moved one
                // step along its own row, which keeps row starts near the left edge while y keeps
                // growing.
                if(x < mDeltaX * -2) {
                    x = x + mDeltaX;
                    y = y + mDeltaY;
                }
            }
        }
    }


    /**
     * Returns {intensity, red, green, blue} for the square around (x, y): intensity is the mean
     * luminance weighted 0.3, 0.55 and 0.15, and the color is the palette entry nearest to the
     * mean color. Returns null when PixelOperation reports its array is not linear.
     */
    private int[] getIntensity(PixelOperation po, int x, int y, int radius, int colors_array) {

        int rgb = 0;

        int red_sum, green_sum, blue_sum, intensity_sum;

        int[] rgb_expanded;

        int red, green, blue;

        // Samples every second pixel in a square of side about radius centered on (x, y). For
        // radius 13, half_size is 6 and offsets -6, -4, -2, 0, 2, 4 give 6 * 6 = 36 samples.
        int half_size = radius / 2;

        int points = 0;

        rgb_expanded = new int[4];

        red_sum = 0;
        green_sum = 0;
        blue_sum = 0;
        intensity_sum = 0;

        if(!po.checkLinearArray()) {
            Log.e("ERR","Not linear array!");
            return null;
        }

        for(int i = -1 * half_size; i < half_size; i+=2) {
            for(int j = -1 * half_size; j < half_size; j+=2) {

                rgb = po.getSafePixel_LinearArray(x + j , y + i);

                red = ColorFilter.getRedComponent(rgb);
                green = ColorFilter.getGreenComponent(rgb);
                blue = ColorFilter.getBlueComponent(rgb);

                red_sum = red_sum + red;
                green_sum = green_sum + green;
                blue_sum = blue_sum + blue;

                intensity_sum = intensity_sum + (int)((((double)red) * 0.3) + (((double)green) * 0.55) +  (((double)blue) * 0.15));
                points++;
            }
        }

        // With radius below 2, half_size is 0 and no sample is taken, so the center pixel alone is
        // used; intensity_sum is still 0 here.
        if(points == 0) {
            rgb = po.getSafePixel_LinearArray(x , y);

            red = ColorFilter.getRedComponent(rgb);
            green = ColorFilter.getGreenComponent(rgb);
            blue = ColorFilter.getBlueComponent(rgb);

            rgb_expanded[0] = intensity_sum + (int)((((double)red) * 0.3) + (((double)green) * 0.55) +  (((double)blue) * 0.15));
            rgb_expanded[1] = red;
            rgb_expanded[2] = green;
            rgb_expanded[3] = blue;

        } else {
            // Integer division truncates every mean.
            rgb_expanded[0] = intensity_sum / points;

            rgb_expanded[1] = red_sum / points;
            rgb_expanded[2] = green_sum / points;
            rgb_expanded[3] = blue_sum / points;
        }

        // Only the color is mapped to the palette; rgb_expanded[0] keeps the measured intensity
        // that decides the dot size.
        int rgb_mask = getColorPalette(rgb_expanded[1], rgb_expanded[2], rgb_expanded[3], colors_array);

        rgb_expanded[1] = (rgb_mask & 0x00FF0000) >> 16;
        rgb_expanded[2] = (rgb_mask & 0x0000FF00) >> 8;
        rgb_expanded[3] = (rgb_mask & 0x000000FF);

        return rgb_expanded;
    }

    /**
     * Returns the entry nearest to the given color, by weighted distance, from the palette chosen
     * by colors_array (1 to 5); ties keep the earlier entry, and any other colors_array returns 0.
     */
    private int getColorPalette(int red, int green, int blue, int colors_array) {

        int color_index_a = 0;
        int color_distance_min_a = Integer.MAX_VALUE;

        int color_distance_a;

        int color_index_b = 0;
        int color_distance_min_b = Integer.MAX_VALUE;

        int color_distance_b;

        int color_index_c = 0;
        int color_distance_min_c = Integer.MAX_VALUE;

        int color_distance_c;

        int color_index_d = 0;
        int color_distance_min_d = Integer.MAX_VALUE;

        int color_distance_d;

        int color_index_e = 0;
        int color_distance_min_e = Integer.MAX_VALUE;

        int color_distance_e;

        if(colors_array == 1) {
            for (int i = 0; i < pop_art_a_size; i++) {
                color_distance_a = getColorDistance(pop_art_a_red[i], pop_art_a_green[i], pop_art_a_blue[i], red, green, blue, true);

                if (color_distance_a < color_distance_min_a) {
                    color_distance_min_a = color_distance_a;
                    color_index_a = i;
                }

                // A distance below 5 counts as a match, so the remaining entries are not compared.
                if (color_distance_min_a < 5) {
                    break;
                }
            }

        } else if (colors_array == 2) {

            for(int i = 0; i < pop_art_b_size; i++) {
                color_distance_b = getColorDistance(pop_art_b_red[i], pop_art_b_green[i], pop_art_b_blue[i], red, green, blue, true);

                if (color_distance_b < color_distance_min_b) {
                    color_distance_min_b = color_distance_b;
                    color_index_b = i;
                }

                if (color_distance_min_b < 5) {
                    break;
                }
            }
        } else if(colors_array == 3) {

            for(int i = 0; i < pop_art_c_size; i++) {
                color_distance_c = getColorDistance(pop_art_c_red[i], pop_art_c_green[i], pop_art_c_blue[i], red, green, blue, true);

                if (color_distance_c < color_distance_min_c) {
                    color_distance_min_c = color_distance_c;
                    color_index_c = i;
                }

                if (color_distance_min_c < 5) {
                    break;
                }
            }
        } else if(colors_array == 4) {

            for(int i = 0; i < pop_art_d_size; i++) {
                color_distance_d = getColorDistance(pop_art_d_red[i], pop_art_d_green[i], pop_art_d_blue[i], red, green, blue, true);

                if (color_distance_d < color_distance_min_d) {
                    color_distance_min_d = color_distance_d;
                    color_index_d = i;
                }

                if (color_distance_min_d < 5) {
                    break;
                }
            }
        } else if(colors_array == 5) {

            for(int i = 0; i < pop_art_e_size; i++) {
                color_distance_e = getColorDistance(pop_art_e_red[i], pop_art_e_green[i], pop_art_e_blue[i], red, green, blue, true);

                if (color_distance_e < color_distance_min_e) {
                    color_distance_min_e = color_distance_e;
                    color_index_e = i;
                }

                if (color_distance_min_e < 5) {
                    break;
                }
            }
        }

        if(colors_array == 1) {
            return pop_art_a[color_index_a];
        } else if (colors_array == 2) {
            return pop_art_b[color_index_b];
        } else if(colors_array == 3) {
            return pop_art_c[color_index_c];
        } else if(colors_array == 4) {
            return pop_art_d[color_index_d];
        } else if(colors_array == 5) {
            return pop_art_e[color_index_e];
        } else {
            return 0;
        }
    }

    /**
     * Squared RGB distance between a palette color (red, green, blue) and a sample (ro, go, bo).
     * When pondered, the sample's strongest channel keeps weight 1 and the other two weigh 3, with
     * red, then green, taken as strongest on ties. Sample (200, 100, 50) against (250, 120, 40)
     * gives 2500 + 3 * 400 + 3 * 100 = 4000.
     */
    private int getColorDistance(int red, int green, int blue, int ro, int go, int bo, boolean pondered) {
        long divergence;

        int divergence_r, divergence_g, divergence_b;

        int r_multiplay = 1, g_multiplay = 1, b_multiplay = 1;

        int max_color;

        divergence_r = red - ro;
        divergence_g = green - go;
        divergence_b = blue - bo;

        if(pondered) {

            max_color = Math.max(ro, Math.max(go, bo));

            // the two channels that are not dominant get the higher weight
            if(ro == max_color) {
                g_multiplay = 3;
                b_multiplay = 3;
            } else if (go == max_color) {
                r_multiplay = 3;
                b_multiplay = 3;
            } else {
                r_multiplay = 3;
                g_multiplay = 3;
            }
        }

        divergence = (r_multiplay * (divergence_r * divergence_r) + g_multiplay * (divergence_g * divergence_g) + b_multiplay * (divergence_b * divergence_b));

        divergence = divergence > Integer.MAX_VALUE ? (long)Integer.MAX_VALUE : divergence;

        return (int)divergence;
    }

}
