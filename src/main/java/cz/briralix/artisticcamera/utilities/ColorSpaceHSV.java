package cz.briralix.artisticcamera.utilities;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.HSV;

/**
 * Class holding RGB to HSV conversion.
 */
public class ColorSpaceHSV {

    /**
     * RGB red color component.
     */
    private int mRed;

    /**
     * RGB blue color component.
     */
    private int mBlue;

    /**
     * RGB green color component.
     */
    private int mGreen;

    /**
     * HSV value component.
     */
    private int mValue;

    /**
     * HSV hue component.
     */
    private int mHue;

    /**
     * HSV saturation component.
     */
    private float mSaturation;

    /**
     * Class constructor.
     */
    public ColorSpaceHSV(){
    }

    /**
     * Method setting RGB color from red, green and blue color components.
     *
     * @param red   - red color component.
     * @param green - green color component.
     * @param blue  - blue color component.
     */
    public void setRGB(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
    }

    /**
     * Method setting RGB value from integer description
     *
     * @param RGB - RGB color value
     */
    public void setRGB(int RGB) {
        // The alpha byte is masked off and ignored; each channel ends up in 0-255.
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
    }

    /**
     * Method returning RGB value from full HSV setup.
     *
     * @return RGB value.
     */
    public int getRGBfromHSV() {
        // Overwrites the RGB fields with the values recomputed from the current HSV fields;
        // Color.rgb sets alpha to 255.
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method converting HSV value to RGB.
     */
    public void convertToRGB() {
        internalHSVtoRGB();
    }

    /**
     * Method converting RGB value to HSV.
     */
    public void convertToHSV() {
        internalRGBtoHSV();
    }

    /**
     * Method returning RGB red color component.
     *
     * @return value of RGB red color component.
     */
    public int getRed() {
        return mRed;
    }

    /**
     * Method returning RGB green color component.
     *
     * @return value of RGB green color component.
     */
    public int getGreen() {
        return mGreen;
    }

    /**
     * Method returning RGB blue color component.
     *
     * @return value of RGB blue color component.
     */
    public int getBlue() {
        return mBlue;
    }

    /**
     * Method returning HSV hue color component.
     *
     * @return value of HSV hue color component in range 0 - 359.
     */
    public int getHue() {
        // Only one turn is added or removed, so the result is in 0-359 just for stored hues from
        // -360 to 719.
        if (mHue < 0) {
            return (mHue + 360);
        } else if (mHue >= 360) {
            return (mHue - 360);
        }
        return mHue;

    }

    /**
     * Method returning HSV saturation color component.
     *
     * @return value of HSV saturation color component in range 0.0 - 1.0.
     */
    public float getSaturation() {
        return mSaturation;
    }

    /**
     * Method setting HSV value color component.
     *
     * @param value - HSV value component, clamped to range 0 - 255.
     */
    public void setValue(int value) {
        if (value > 255) {
            value = 255;
        }
        mValue = (value < 0) ? 0 : value;
    }

    /**
     * Method returning HSV value color component.
     *
     * @return HSV value color component in range 0 - 255.
     */
    public int getValue() {
        return (mValue);
    }


    /**
     * Method converting RGB color to HSV.
     *
     * @param RGB - RGB color value in 32 bit integer value.
     * @return converted HSV color.
     */
    public HSV RGBtoHSV(int RGB) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        // Every conversion overwrites the shared fields, and they hold the last color until the
        // next call.
        return new HSV(mHue, mSaturation, mValue);
    }

    /**
     * Method converting RGB color to HSV.
     *
     * @param RGB - RGB color value in 32 bit integer value.
     * @param hsv - reference to HSV color to be filled with converted RGB value.
     */
    public void RGBtoHSV(int RGB, HSV hsv) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        hsv.setHSV(mHue, mSaturation, mValue);
    }

    /**
     * Method converting RGB color to HSV.
     *
     * @param red   - red RGB component.
     * @param green - green RGB component.
     * @param blue  - blue RGB component.
     * @return converted HSV color.
     */
    public HSV RGBtoHSV(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        return new HSV(mHue, mSaturation, mValue);
    }

    /**
     * Method converting HSV color to RGB.
     *
     * @param hsv - HSV color.
     * @return converted RGB color.
     */
    public int HSVtoRGB(HSV hsv) {
        mHue = hsv.getHue();
        mSaturation = hsv.getSaturation();
        mValue = hsv.getValue();
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method getting HSV Value component value from RGB color.
     *
     * @param RGB - RGB color.
     * @return HSV Value component value.
     */
    public int getValue(int RGB) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        return mValue;
    }


    /*************************************************************************
     * MANIPULATIONS WITH HSV VALUES
     *************************************************************************/

    /**
     * Method setting saturation value.
     * <p>
     * RGB components are not recomputed.
     *
     * @param percentage - saturation, clamped to range 0.0 - 1.0.
     */
    public void setSaturation(float percentage) {
        // Saturation alone changes; call convertToRGB afterwards to update the RGB fields.
        mSaturation = percentage;
        mSaturation = Math.min(mSaturation, 1.0f);
        mSaturation = Math.max(mSaturation, 0);
    }

    /**
     * Method multiplying saturation value by coefficient.
     *
     * @param RGB        - input color.
     * @param percentage - multiplying coefficient.
     * @return input RGB color with changed Saturation.
     */
    public int multiplySaturationRGB(int RGB, float percentage) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        // Saturation is clamped to 0.0-1.0 after scaling, so a negative coefficient gives a grey.
        mSaturation *= percentage;
        mSaturation = Math.min(mSaturation, 1.0f);
        mSaturation = Math.max(mSaturation, 0);
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method multiplying saturation value by coefficient.
     * <p>
     * Input color is not affected, returning changed color.
     *
     * @param red        - input color.
     * @param green      - input color.
     * @param blue       - input color.
     * @param percentage - multiplying coefficient.
     * @return input RGB color with changed Saturation.
     */
    public int multiplySaturationRGB(int red, int green, int blue, float percentage) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        mSaturation *= percentage;
        mSaturation = Math.min(mSaturation, 1.0f);
        mSaturation = Math.max(mSaturation, 0);
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method multiplying saturation value by coefficient.
     * <p>
     * RGB components are not recomputed.
     *
     * @param percentage - multiplying coefficient.
     */
    public void multiplySaturationRGB(float percentage) {
        mSaturation *= percentage;
        mSaturation = Math.min(mSaturation, 1.0f);
        mSaturation = Math.max(mSaturation, 0);
    }

    /**
     * Method adding value to saturation.
     * <p>
     * RGB components are not recomputed.
     *
     * @param value - added number.
     */
    public void addSaturationRGB(float value) {
        mSaturation += value;
        mSaturation = Math.min(mSaturation, 1.0f);
        mSaturation = Math.max(mSaturation, 0);
    }

    /**
     * Method setting hue value.
     *
     * @param hue - value to be set.
     */
    public void setHue(int hue) {
        mHue = hue;
        // Only one turn is corrected; 725 becomes 365, so callers keep hue within -360 to 719.
        if (mHue >= 360) {
            mHue -= 360;
        }
        if (mHue < 0) {
            mHue += 360;
        }
    }

    /**
     * Method adding value to hue.
     * <p>
     * RGB components are not recomputed.
     *
     * @param value - added number.
     */
    public void addHueRGB(int value) {
        mHue += value;
        if (mHue >= 360) {
            mHue -= 360;
        }
        if (mHue < 0) {
            mHue += 360;
        }
    }

    /**
     * Method adding value to hue.
     *
     * @param RGB   - RGB color.
     * @param value - added number.
     * @return RGB color with changed hue value.
     */
    public int addHueRGB(int RGB, int value) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        mHue += value;
        if (mHue >= 360) {
            mHue -= 360;
        }
        if (mHue < 0) {
            mHue += 360;
        }
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method adding value to hue.
     * <p>
     * Input color is not affected, returning changed color.
     *
     * @param red   - input RGB color.
     * @param green - input RGB color.
     * @param blue  - input RGB color.
     * @param value - added number.
     * @return RGB color with changed hue value.
     */
    public int addHueRGB(int red, int green, int blue, int value) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        mHue += value;
        if (mHue >= 360) {
            mHue -= 360;
        }
        if (mHue < 0) {
            mHue += 360;
        }
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method multiplying value by coefficient.
     * <p>
     * RGB components are not recomputed.
     *
     * @param value - multiplying coefficient.
     */
    public void multiplyValue(float value) {
        // The compound assignment casts the float product back to int, truncating it: 100 * 0.555
        // gives 55.
        mValue *= value;
        if (mValue > 255) {
            mValue = 255;
        } else if (mValue < 0) {
            mValue = 0;
        }
    }

    /**
     * Method adding value to value.
     * <p>
     * RGB components are not recomputed.
     *
     * @param value - addition value.
     */
    public void addValue(int value) {
        mValue += value;
        if (mValue > 255) {
            mValue = 255;
        } else if (mValue < 0) {
            mValue = 0;
        }
    }

    /**
     * Method adding value to value.
     *
     * @param RGB   - RGB color.
     * @param value - addition value.
     * @return RGB color with changed value value.
     */
    public int addValueRGB(int RGB, int value) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        mValue += value;
        if (mValue > 255) {
            mValue = 255;
        } else if (mValue < 0) {
            mValue = 0;
        }
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method adding value to value.
     * <p>
     * Input color is not affected, returning changed color.
     *
     * @param red   - input RGB color.
     * @param green - input RGB color.
     * @param blue  - input RGB color.
     * @param value - addition value.
     * @return RGB color with changed value value.
     */
    public int addValueRGB(int red, int green, int blue, int value) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        mValue += value;
        if (mValue > 255) {
            mValue = 255;
        } else if (mValue < 0) {
            mValue = 0;
        }
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method normalizing value to value.
     *
     * @param RGB   - RGB color.
     * @param step  - input range.
     * @return RGB color with normalized value value.
     */
    public int normalizeValueRGB(int RGB, int step) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        // Value is quantized to the middle of its step bucket. Example: value 130 with step 64
        // gives 128 + 32 = 160. A step of 0 throws ArithmeticException.
        mValue = mValue / step * step + step / 2;
        if (mValue > 255) {
            mValue = 255;
        } else if (mValue < 0) {
            mValue = 0;
        }
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method determining if RGB color is in HUE span.
     *
     * @param RGB     - RGB color.
     * @param hue_min - minimum HUE value.
     * @param hue_max - maximum HUE value.
     * @return True if RGB color HUE is in spanb, false otherwise.
     */
    public boolean isInHueRGB(int RGB, int hue_min, int hue_max) {
        mRed = (RGB & 0x00ff0000) >> 16;
        mGreen = (RGB & 0x0000ff00) >> 8;
        mBlue = (RGB & 0x000000ff);
        internalRGBtoHSV();
        // When hue_min >= hue_max the span wraps through 0, so 300-30 matches 350 and 10; equal
        // bounds match every hue.
        if (hue_min < hue_max) {
            if ((mHue >= hue_min) && (mHue <= hue_max)) {
                return true;
            }
        } else {
            if ((mHue >= hue_min) || (mHue <= hue_max)) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Method determining if RGB color is in HUE span.
     *
     * @param red     - RGB color.
     * @param green   - RGB color.
     * @param blue    - RGB color.
     * @param hue_min - minimum HUE value.
     * @param hue_max - maximum HUE value.
     * @return True if RGB color HUE is in spanb, false otherwise.
     */
    public boolean isInHueRGB(int red, int green, int blue, int hue_min, int hue_max) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        if (hue_min < hue_max) {
            if ((mHue >= hue_min) && (mHue <= hue_max)) {
                return true;
            }
        } else {
            if ((mHue >= hue_min) || (mHue <= hue_max)) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Method determining if RGB color is near HUE span and returning how much is this color near.
     *
     * @param red         - RGB color components.
     * @param green       - RGB color components.
     * @param blue        - RGB color components.
     * @param in0_hue_min - first span minimum HUE value.
     * @param in0_hue_max - first span maximum HUE value.
     * @param in1_hue_min - second span minimum HUE value.
     * @param in1_hue_max - second span maximum HUE value.
     * @return 0.0 if color is outside of all spans, 1.0 if color is between the spans,
     * 0.0 - 1.0 if color is in one of the threshold spans.
     */
    public float isInHueRGB(int red, int green, int blue,
                            int in0_hue_min, int in0_hue_max,
                            int in1_hue_min, int in1_hue_max) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        // The four-span overload reads the hue just stored by the conversion above, so the
        // conversion must run first.
        return (isInHueRGB(in0_hue_min, in0_hue_max,
                in1_hue_min, in1_hue_max));
    }

    /**
     * Method determining if RGB color is near HUE span and returning how much is this color near.
     *
     * @param in0_hue_min - first span minimum HUE value.
     * @param in0_hue_max - first span maximum HUE value.
     * @param in1_hue_min - second span minimum HUE value.
     * @param in1_hue_max - second span maximum HUE value.
     * @return 0.0 if color is outside of all spans, 1.0 if color is between the spans,
     * 0.0 - 1.0 if color is in one of the threshold spans.
     */
    public float isInHueRGB(int in0_hue_min, int in0_hue_max,
                            int in1_hue_min, int in1_hue_max) {

        // check if we are outside of the whole span
        if (in0_hue_min < in1_hue_max) {
            if ((mHue < in0_hue_min) || (mHue > in1_hue_max)) {
                return (0);
            }
        } else {
            if ((mHue > in1_hue_max) && (mHue < in0_hue_min)) {
                return (0);
            }
        }
        // check for direct intersection
        if (in0_hue_max < in1_hue_min) {
            if ((mHue >= in0_hue_max) && (mHue <= in1_hue_min)) {
                return (1);
            }
        } else {
            if ((mHue >= in0_hue_max) || (mHue <= in1_hue_min)) {
                return (1);
            }
        }

        // Inside the first span the result rises from 0 at in0_hue_min to 1 at in0_hue_max; the
        // +360 terms measure a wrapped span across 0.
        if (in0_hue_min < in0_hue_max) {
            if ((mHue >= in0_hue_min) && (mHue <= in0_hue_max)) {
                return (((float) (mHue - in0_hue_min) / (float) (in0_hue_max - in0_hue_min)));
            }
        } else {
            // if we are this side of zero
            if (mHue >= in0_hue_min) {
                return (((float) (mHue - in0_hue_min) / (float) (in0_hue_max + 360 - in0_hue_min)));
            }
            // if we are that side of zero
            if (mHue <= in0_hue_max) {
                return (((float) (mHue + 360 - in0_hue_min) / (float) (in0_hue_max + 360 - in0_hue_min)));
            }
        }
        if (in1_hue_min < in1_hue_max) {
            if ((mHue < in1_hue_min) || (mHue > in1_hue_max)) {
                return (0);
            }
        } else {
            if ((mHue < in1_hue_min) && (mHue > in1_hue_max)) {
                return (0);
            }
        }
        // Inside the second span the result falls from 1 at in1_hue_min to 0 at in1_hue_max.
        if (in1_hue_min >= in1_hue_max) {
            if (mHue >= in1_hue_min) {
                return (1.0f - ((float) (mHue - in1_hue_min) / (float) (in1_hue_max + 360 - in1_hue_min)));
            }
            if (mHue <= in1_hue_max) {
                return (1.0f - ((float) (mHue + 360 - in1_hue_min) / (float) (in1_hue_max + 360 - in1_hue_min)));
            }
        }
        return (1.0f - ((float) (mHue - in1_hue_min) / (float) (in1_hue_max - in1_hue_min)));
    }

    /**
     * Method reducing HUE of some RGB color.
     *
     * @param red     - red RGB component.
     * @param green   - green RGB component.
     * @param blue    - blue RGB component.
     * @param hue_min - minimum of hue span.
     * @param hue_max - maximum of hue span.
     * @return fully saturated RGB color with hue in the span.
     */
    public int reduceHueRGB(int red, int green, int blue, int hue_min, int hue_max) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        internalRGBtoHSV();
        // A color already inside the span keeps its hue and value; only saturation is forced to 1.
        if (hue_min < hue_max) {
            if ((mHue >= hue_min) && (mHue <= hue_max)) {
                mSaturation = 1.0F;
                internalHSVtoRGB();
                return (Color.rgb(mRed, mGreen, mBlue));
            }
            if (mHue < hue_min) {
                // Out-of-span hues snap to the nearer end, measuring the other end across 0.
                // Example for span 100-200: hue 10 is 90 from 100 and 170 from -160, so it becomes
                // 100; hue 350 is 110 from 460 and 150 from 200, so it also becomes 100.
                if (Math.abs(mHue - hue_min) < Math.abs(mHue - (hue_max - 360))) {
                    mHue = hue_min;
                } else {
                    mHue = hue_max;
                }
            } else {    // (mHue >= hue_max)
                if (Math.abs(mHue - (hue_min + 360)) < Math.abs(mHue - hue_max)) {
                    mHue = hue_min;
                } else {
                    mHue = hue_max;
                }
            }
            // These clamps keep the chosen hue within hue_min to hue_max.
            mHue = Math.max(mHue, hue_min);
            mHue = Math.min(mHue, hue_max);
        } else {
            if ((mHue >= hue_min) || (mHue <= hue_max)) {
                mSaturation = 1.0F;
                internalHSVtoRGB();
                return (Color.rgb(mRed, mGreen, mBlue));
            }
            // For a wrapped span the distances are plain differences, not measured across 0.
            if (Math.abs(mHue - hue_max) < Math.abs(mHue - hue_min)) {
                mHue = hue_max;
            } else { // (mHue >= hue_max)
                mHue = hue_min;
            }
        }
        mSaturation = 1.0F;
        internalHSVtoRGB();
        return (Color.rgb(mRed, mGreen, mBlue));
    }

    /**
     * Method reducing HUE of some RGB color in the interface's RGB color.
     *
     * @param hue_min - minimum of hue span.
     * @param hue_max - maximum of hue span.
     */
    public void reduceHueRGB(int hue_min, int hue_max) {
        // Moves the stored hue to hue_min or hue_max; RGB fields and saturation are not touched.
        if (hue_min < hue_max) {
            if (mHue < hue_min) {
                if (Math.abs(mHue - hue_min) < Math.abs(mHue - (hue_max - 360))) {
                    mHue = hue_min;
                } else {
                    mHue = hue_max;
                }
            } else {    // (mHue >= hue_max)
                if (Math.abs(mHue - (hue_min + 360)) < Math.abs(mHue - hue_max)) {
                    mHue = hue_min;
                } else {
                    mHue = hue_max;
                }
            }
            mHue = Math.max(mHue, hue_min);
            mHue = Math.min(mHue, hue_max);
        } else {
            if (Math.abs(mHue - hue_max) < Math.abs(mHue - hue_min)) {
                mHue = hue_max;
            } else { // (mHue >= hue_max)
                mHue = hue_min;
            }
        }
    }

    /**
     * Method converting interface RGB to HSV.
     */
    private void internalRGBtoHSV() {
        float delta;
        float min = Math.min(Math.min(mRed, mGreen), mBlue);
        mValue = Math.max(Math.max(mRed, mGreen), mBlue);
        delta = mValue - min;
        // If Max is equal to 0, you have pure black. 
        if (mValue != 0) {
            // You have to check, how big the delta is to see the saturation 
            mSaturation = delta / mValue;
            // If there is no difference, there is no hue 
            if (delta != 0) {
                float hue = 0.0F;
                // Red is the maximum
                if (mRed == mValue) {
                    // Hue is computed in sextant units (0-6) from whichever channel is the
                    // maximum. Example: RGB 255, 0, 128 gives (0 - 128) / 255 = -0.502, times 60
                    // is -30.1, which the cast truncates to -30 and the wrap below turns into 330.
                    hue = (mGreen - mBlue) / delta;
                } else if (mGreen == mValue) {  // Green is the maximum
                    hue = 2 + (mBlue - mRed) / delta;
                } else {  // Blue is the maximum
                    hue = 4 + (mRed - mGreen) / delta;
                }
                // The int cast truncates toward zero, so hue loses its fraction and negatives
                // round up before being wrapped.
                mHue = (int) (hue * 60);
            } else {
                mHue = 0;
            }
            if (mHue < 0) {
                mHue += 360;
            }
        } else {
            // Black has no hue or saturation; both are zeroed so stale values from an earlier
            // color are not kept.
            mHue = 0;
            mSaturation = 0.0F;
            mValue = 0;
        }

    }

    /**
     * Method converting interface HSV to RGB.
     */
    public void internalHSVtoRGB() {
        int tmpValue0 = 0;
        int tmpValue1 = 0;
        int tmpValue2 = 0;
        int hueSector = 0;
        float hueFraction = 0;

        if (mSaturation == 0.0F) {
            mRed = mGreen = mBlue = mValue;
        } else {
            // get the index of the sextant (HUE is between up to 360 degrees value, sextant between 0 - 5)
            hueSector = (int) (mHue / 60.0F);
            // get the fraction value for computing intermediate colors
            hueFraction = mHue / 60.0F - hueSector;

            // Compute some values done more that once
            tmpValue0 = (int) (mValue * (1 - mSaturation));
            tmpValue1 = (int) (mValue * (1 - mSaturation * hueFraction));
            tmpValue2 = (int) (mValue * (1 - mSaturation * (1 - hueFraction)));

            switch (hueSector) {
                case 0:
                    mRed = mValue;
                    mGreen = tmpValue2;
                    mBlue = tmpValue0;
                    break;
                case 1:
                    mRed = tmpValue1;
                    mGreen = mValue;
                    mBlue = tmpValue0;
                    break;
                case 2:
                    mRed = tmpValue0;
                    mGreen = mValue;
                    mBlue = tmpValue2;
                    break;
                case 3:
                    mRed = tmpValue0;
                    mGreen = tmpValue1;
                    mBlue = mValue;
                    break;
                case 4:
                    mRed = tmpValue2;
                    mGreen = tmpValue0;
                    mBlue = mValue;
                    break;
                default:
                    mRed = mValue;
                    mGreen = tmpValue0;
                    mBlue = tmpValue1;
            }
        }

        // Make sure we don't exceed 255
        mRed = Math.min(mRed, 255);
        mGreen = Math.min(mGreen, 255);
        mBlue = Math.min(mBlue, 255);
        // Make sure we don't go below 0
        mRed = Math.max(mRed, 0);
        mGreen = Math.max(mGreen, 0);
        mBlue = Math.max(mBlue, 0);
    }


}
