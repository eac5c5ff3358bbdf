/*
 * Holds a colour as three float channels for pixel arithmetic. Values are built from packed ints,
 * combined with add, sub and mul into new objects, and read or packed back through one rounding
 * clamp.
 */
package cz.briralix.artisticcamera.datatypes;

/**
 * Immutable colour value with signed, unclamped float channels, so an error diffusion can carry
 * negative differences. Arithmetic returns new objects and never changes the receiver; channels
 * are clamped to 0..255 only when read back.
 */
public class RGB {
    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public RGB(float red, float green, float blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

    /**
     * Takes the channels of a packed colour; alpha is ignored.
     */
    public RGB(int color) {
        // Masking after each shift drops the alpha byte and any sign extension, so 0xFF336699
        // gives 51, 102, 153.
        this((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
    }

    public RGB add(RGB aOther) {
        return new RGB(mRed + aOther.mRed, mGreen + aOther.mGreen, mBlue + aOther.mBlue);
    }

    public RGB sub(RGB aOther) {
        return new RGB(mRed - aOther.mRed, mGreen - aOther.mGreen, mBlue - aOther.mBlue);
    }

    public RGB mul(float aFactor) {
        return new RGB(mRed * aFactor, mGreen * aFactor, mBlue * aFactor);
    }

    public int getRed() {
        return clamp(mRed);
    }

    public int getGreen() {
        return clamp(mGreen);
    }

    public int getBlue() {
        return clamp(mBlue);
    }

    /**
     * Packed opaque colour (alpha 0xFF) with each channel rounded and clamped to 0..255.
     */
    public int getRGB() {
        return 0xff000000 | (clamp(mRed) << 16) | (clamp(mGreen) << 8) | clamp(mBlue);
    }

    private static int clamp(float aValue) {
        // Rounds to the nearest integer first, so -3.6 gives 0, 127.5 gives 128 and 300 gives 255.
        return Math.max(0, Math.min(255, Math.round(aValue)));
    }
}
