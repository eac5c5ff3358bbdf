/*
 * Maps a position kPos between 0 and 1 to a colour on a gradient of two to six stops. Each
 * constructor unpacks the stop colours into separate channel fields and places the inner stops at
 * caller-given thresholds, with the last stop fixed at 1.0. processToRGB and process then run the
 * same segment search and linear blend on that state. They differ only in returning an RGB object
 * or a packed opaque colour int. Nothing shown changes the fields after construction, so one
 * instance can serve any number of lookups.
 */
package cz.briralix.artisticcamera.utilities;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.RGB;

public class ColorGradient {

    private int mColorsCount;
    /**
     * These are the upper ends of the gradient segments. The threshold after the last supplied one
     * is set to 1.0f and any later ones stay 0.0f, so a kPos above 1 matches no segment.
     */
    private float mTreshold1 = 0.0f;
    private float mTreshold2 = 0.0f;
    private float mTreshold3 = 0.0f;
    private float mTreshold4 = 0.0f;
    private float mTreshold5 = 0.0f;
    /**
     * Stop colours are kept as separate 0..255 channels unpacked from the ARGB ints, and alpha is
     * dropped.
     */
    private int mColor1red;
    private int mColor1green;
    private int mColor1blue;
    private int mColor2red;
    private int mColor2green;
    private int mColor2blue;
    private int mColor3red;
    private int mColor3green;
    private int mColor3blue;
    private int mColor4red;
    private int mColor4green;
    private int mColor4blue;
    private int mColor5red;
    private int mColor5green;
    private int mColor5blue;
    private int mColor6red;
    private int mColor6green;
    private int mColor6blue;


    /**
     * Two stops blended across the whole 0..1 range.
     */
    public ColorGradient(int color1, int color2) {
        mColor1red = (color1 & 0x00ff0000) >> 16;
        mColor1green = (color1 & 0x0000ff00) >> 8;
        mColor1blue = (color1 & 0x000000ff);
        mColor2red = (color2 & 0x00ff0000) >> 16;
        mColor2green = (color2 & 0x0000ff00) >> 8;
        mColor2blue = (color2 & 0x000000ff);
        this.mTreshold1 = 1.0f;
        this.mColorsCount = 2;
    }

    /**
     * color2 sits at treshold1, for example 0.4, and color3 at 1.0. treshold1 must lie between 0
     * and 1 for both segments to be reachable.
     */
    public ColorGradient(int color1, int color2, int color3, float treshold1) {
        mColor1red = (color1 & 0x00ff0000) >> 16;
        mColor1green = (color1 & 0x0000ff00) >> 8;
        mColor1blue = (color1 & 0x000000ff);
        mColor2red = (color2 & 0x00ff0000) >> 16;
        mColor2green = (color2 & 0x0000ff00) >> 8;
        mColor2blue = (color2 & 0x000000ff);
        mColor3red = (color3 & 0x00ff0000) >> 16;
        mColor3green = (color3 & 0x0000ff00) >> 8;
        mColor3blue = (color3 & 0x000000ff);
        this.mTreshold1 = treshold1;
        this.mTreshold2 = 1.0f;
        this.mColorsCount = 3;
    }

    /**
     * Four stops sit at 0, treshold1, treshold2 and 1.0, so the thresholds must ascend.
     */
    public ColorGradient(int color1, int color2, int color3, int color4, float treshold1, float treshold2) {
        mColor1red = (color1 & 0x00ff0000) >> 16;
        mColor1green = (color1 & 0x0000ff00) >> 8;
        mColor1blue = (color1 & 0x000000ff);
        mColor2red = (color2 & 0x00ff0000) >> 16;
        mColor2green = (color2 & 0x0000ff00) >> 8;
        mColor2blue = (color2 & 0x000000ff);
        mColor3red = (color3 & 0x00ff0000) >> 16;
        mColor3green = (color3 & 0x0000ff00) >> 8;
        mColor3blue = (color3 & 0x000000ff);
        mColor4red = (color4 & 0x00ff0000) >> 16;
        mColor4green = (color4 & 0x0000ff00) >> 8;
        mColor4blue = (color4 & 0x000000ff);
        this.mTreshold1 = treshold1;
        this.mTreshold2 = treshold2;
        this.mTreshold3 = 1.0f;
        this.mColorsCount = 4;
    }

    /**
     * Five stops and four segments, the last ending at 1.0 through mTreshold4.
     */
    public ColorGradient(int color1, int color2, int color3, int color4, int color5, float treshold1, float treshold2, float treshold3) {
        mColor1red = (color1 & 0x00ff0000) >> 16;
        mColor1green = (color1 & 0x0000ff00) >> 8;
        mColor1blue = (color1 & 0x000000ff);
        mColor2red = (color2 & 0x00ff0000) >> 16;
        mColor2green = (color2 & 0x0000ff00) >> 8;
        mColor2blue = (color2 & 0x000000ff);
        mColor3red = (color3 & 0x00ff0000) >> 16;
        mColor3green = (color3 & 0x0000ff00) >> 8;
        mColor3blue = (color3 & 0x000000ff);
        mColor4red = (color4 & 0x00ff0000) >> 16;
        mColor4green = (color4 & 0x0000ff00) >> 8;
        mColor4blue = (color4 & 0x000000ff);
        mColor5red = (color5 & 0x00ff0000) >> 16;
        mColor5green = (color5 & 0x0000ff00) >> 8;
        mColor5blue = (color5 & 0x000000ff);
        this.mTreshold1 = treshold1;
        this.mTreshold2 = treshold2;
        this.mTreshold3 = treshold3;
        this.mTreshold4 = 1.0f;
        this.mColorsCount = 4;
    }

    /**
     * Six stops and five segments, the last ending at 1.0 through mTreshold5; this is the only
     * constructor that fills the color6 fields.
     */
    public ColorGradient(int color1, int color2, int color3, int color4, int color5, int color6, float treshold1, float treshold2, float treshold3, float treshold4) {
        mColor1red = (color1 & 0x00ff0000) >> 16;
        mColor1green = (color1 & 0x0000ff00) >> 8;
        mColor1blue = (color1 & 0x000000ff);
        mColor2red = (color2 & 0x00ff0000) >> 16;
        mColor2green = (color2 & 0x0000ff00) >> 8;
        mColor2blue = (color2 & 0x000000ff);
        mColor3red = (color3 & 0x00ff0000) >> 16;
        mColor3green = (color3 & 0x0000ff00) >> 8;
        mColor3blue = (color3 & 0x000000ff);
        mColor4red = (color4 & 0x00ff0000) >> 16;
        mColor4green = (color4 & 0x0000ff00) >> 8;
        mColor4blue = (color4 & 0x000000ff);
        mColor5red = (color5 & 0x00ff0000) >> 16;
        mColor5green = (color5 & 0x0000ff00) >> 8;
        mColor5blue = (color5 & 0x000000ff);
        mColor6red = (color6 & 0x00ff0000) >> 16;
        mColor6green = (color6 & 0x0000ff00) >> 8;
        mColor6blue = (color6 & 0x000000ff);
        this.mTreshold1 = treshold1;
        this.mTreshold2 = treshold2;
        this.mTreshold3 = treshold3;
        this.mTreshold4 = treshold4;
        this.mTreshold5 = 1.0f;
        this.mColorsCount = 5;

    }

    // Interpolates linearly between the two colours whose threshold segment contains kPos
    public RGB processToRGB(float kPos) {
        float k;
        int r;
        int g;
        int b;

        // Tests the thresholds in order and takes the first one kPos does not exceed, with k as
        // kPos's fraction of the way through that segment. With thresholds 0.4 and 1.0, kPos 0.7
        // gives k = (0.7 - 0.4) / (1.0 - 0.4) = 0.5, halfway from color2 to color3, so reds of 100
        // and 200 give 150.
        if (kPos <= mTreshold1) {
            // The first segment starts at 0, so a negative kPos makes k negative and extrapolates
            // past color1. The clamp below pulls such channels back into 0..255.
            k = kPos / mTreshold1;
            r = (int)(mColor1red*(1-k) + mColor2red*k);
            g = (int)(mColor1green*(1-k) + mColor2green*k);
            b = (int)(mColor1blue*(1-k) + mColor2blue*k);
        } else if (kPos <= mTreshold2) {
            k = (kPos - mTreshold1) / (mTreshold2 - mTreshold1);
            r = (int)(mColor2red*(1-k) + mColor3red*k);
            g = (int)(mColor2green*(1-k) + mColor3green*k);
            b = (int)(mColor2blue*(1-k) + mColor3blue*k);
        } else if (kPos <= mTreshold3) {
            k = (kPos - mTreshold2) / (mTreshold3 - mTreshold2);
            r = (int)(mColor3red*(1-k) + mColor4red*k);
            g = (int)(mColor3green*(1-k) + mColor4green*k);
            b = (int)(mColor3blue*(1-k) + mColor4blue*k);
        } else if (kPos <= mTreshold4) {
            k = (kPos - mTreshold3) / (mTreshold4 - mTreshold3);
            r = (int)(mColor4red*(1-k) + mColor5red*k);
            g = (int)(mColor4green*(1-k) + mColor5green*k);
            b = (int)(mColor4blue*(1-k) + mColor5blue*k);
        } else if (kPos <= mTreshold5) {
            k = (kPos - mTreshold4) / (mTreshold5 - mTreshold4);
            r = (int)(mColor5red*(1-k) + mColor6red*k);
            g = (int)(mColor5green*(1-k) + mColor6green*k);
            b = (int)(mColor5blue*(1-k) + mColor6blue*k);
        } else  {
            r = 0;
            g = 0;
            b = 0;
        }

        // With ascending thresholds, k stays in 0..1 inside a segment and the blend stays in
        // 0..255. These clamps therefore act only for a negative kPos.
        if (r > 255) { r = 255; }
        if (g > 255) { g = 255; }
        if (b > 255) { b = 255; }
        if (r < 0) { r = 0; }
        if (g < 0) { g = 0; }
        if (b < 0) { b = 0; }

        return new RGB(r, g, b);
    }

    /**
     * Runs the same segment search and blend as processToRGB, but packs the result with Color.rgb
     * into an opaque colour int instead of an RGB object.
     */
    public int process(float kPos) {
        float k;
        int r;
        int g;
        int b;

        if (kPos <= mTreshold1) {
            k = kPos / mTreshold1;
            r = (int)(mColor1red*(1-k) + mColor2red*k);
            g = (int)(mColor1green*(1-k) + mColor2green*k);
            b = (int)(mColor1blue*(1-k) + mColor2blue*k);
        } else if (kPos <= mTreshold2) {
            k = (kPos - mTreshold1) / (mTreshold2 - mTreshold1);
            r = (int)(mColor2red*(1-k) + mColor3red*k);
            g = (int)(mColor2green*(1-k) + mColor3green*k);
            b = (int)(mColor2blue*(1-k) + mColor3blue*k);
        } else if (kPos <= mTreshold3) {
            k = (kPos - mTreshold2) / (mTreshold3 - mTreshold2);
            r = (int)(mColor3red*(1-k) + mColor4red*k);
            g = (int)(mColor3green*(1-k) + mColor4green*k);
            b = (int)(mColor3blue*(1-k) + mColor4blue*k);
        } else if (kPos <= mTreshold4) {
            k = (kPos - mTreshold3) / (mTreshold4 - mTreshold3);
            r = (int)(mColor4red*(1-k) + mColor5red*k);
            g = (int)(mColor4green*(1-k) + mColor5green*k);
            b = (int)(mColor4blue*(1-k) + mColor5blue*k);
        } else if (kPos <= mTreshold5) {
            k = (kPos - mTreshold4) / (mTreshold5 - mTreshold4);
            r = (int)(mColor5red*(1-k) + mColor6red*k);
            g = (int)(mColor5green*(1-k) + mColor6green*k);
            b = (int)(mColor5blue*(1-k) + mColor6blue*k);
        } else {
            r = 0;
            g = 0;
            b = 0;
        }

        if (r > 255) { r = 255; }
        if (g > 255) { g = 255; }
        if (b > 255) { b = 255; }
        if (r < 0) { r = 0; }
        if (g < 0) { g = 0; }
        if (b < 0) { b = 0; }

        return Color.rgb(r, g, b);
    }

}
