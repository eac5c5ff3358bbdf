/*
 * Imitates chromatic aberration by taking the red, green and blue of each output pixel from
 * differently shifted positions of an ARGB input array, and writes the result into a separate
 * output array. In radial mode each channel has one (dx, dy) offset built from an angle and a
 * strength. In horizontal or vertical mode each row or column has its own per-channel shift, read
 * from strip arrays built as random-length bands. Offsets come from setDeltas, from the setters,
 * or from FilterParameters in the second constructor, and the getters and data-class methods
 * export them so the same look can be rebuilt. process(boolean) renders all rows in one pass,
 * while the threaded path needs the parameter constructor and one preprocess call, which animates
 * the offsets, before its row-range calls.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * Class simulates chromatic aberration effect. Several modes are supported.
 */
public class FilterChromaticAberration implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
    private int mWidth;
    private int mHeight;
    /**
     * Width plus 16, used as the length of vertical-mode strip arrays so they have entries past
     * the last column; mHeightSafe does the same for horizontal-mode rows.
     */
    private int mWidthSafe;  //safe = borders side
    private int mHeightSafe; //safe = borders side
    /**
     * Integer square root of the pixel count, used as the size scale for strengths and band
     * lengths; for 1920x1080 it is sqrt(2073600) = 1440.
     */
    private int mFactor;
    /**
     * Both pixel arrays are held by reference, so the caller's array contents at processing time
     * are what gets read and written.
     */
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    private EnumChromaticAberrationMode mMode = EnumChromaticAberrationMode.RADIAL;
    /**
     * True only when built with the parameter constructor; the three processFilterInThreads*
     * methods log and return without work when it is false.
     */
    private boolean mCommonProcess;
    private boolean mVideo;

    /**
     * Cleared by process(boolean) before its single pass.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private Random mRnd;

    //radial params
    private int mAngle1;
    private int mAngle2;
    private int mAngle3;
    private float mStrength;

    //radial params done in video
    private int mAngle1Min;
    private int mAngle1Max;
    /**
     * Current per-frame angle step (-1, 0 or 1) and the number of frames left before a new step is
     * drawn.
     */
    private int mAngleDelta;
    private int mAngleSteps;
    /**
     * Shared offset added to all three radial angles, so the channel angles keep their spacing
     * while the whole pattern turns.
     */
    private int mAngleInc = 0; //starting value

    private float mStrengthMin;
    private float mStrengthMax;
    private int mStrengthDelta;
    private int mStrengthSteps;
    /**
     * Float offset added to mStrength, changed by whole steps of -1, 0 or 1 and kept near the 0.9
     * to 1.1 window.
     */
    private float mStrengthInc = 0; //starting value

    //linear params
    private int[] mStripDefinitionR;
    private int[] mStripDefinitionG;
    private int[] mStripDefinitionB;
    /**
     * Allocated only by the parameter constructor when its mode is horizontal or vertical, sized
     * half the strip length plus one, as preGenerateData needs.
     */
    private int[] mStripDefinitionTmp; //temporary for smoothing

    /**
     * Radial per-channel offsets; in linear mode setDeltas reuses the x fields as scratch for each
     * band, so they end holding the last band's shifts.
     */
    private int mDeltaRx;
    private int mDeltaRy;
    private int mDeltaGx;
    private int mDeltaGy;
    private int mDeltaBx;
    private int mDeltaBy;

    /**
     * This constructor should be used for radial mode. Short processing does not take place for
     * this type of constructor so linear data should not be set neither. If linear data must be set
     * this constructor is not recommended to be used.
     * @param inputPixels array of input pixels. Can not be reused for output pixels
     * @param outputPixels array of output pixels.
     * @param width width of pixel arrays. Must be equal!
     * @param height height of pixels arrays. Must be equal!
     */
    public FilterChromaticAberration(int[] inputPixels, int[] outputPixels, int width, int height) {
        // mCommonProcess stays false here, so only process(...) renders, using offsets from
        // setDeltas, the int setter or their zero defaults.
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels; //direct pass, do not clone
        mWorkingOutputPixels = outputPixels;
        mRnd = new Random();
        // The 16 extra entries give strip arrays spare length beyond the image edge.
        mWidthSafe = mWidth + 16;
        mHeightSafe = mHeight + 16;
        mFactor = (int)Math.sqrt(mWidth * mHeight);
        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * This constructor shall be used if short processing must take place or preset filter
     * parameters must be applied. Use this constructor if linear mode should be used.
     * @param inputPixels array of input pixels. Can not be reused for output pixels.
     * @param outputPixels array of output pixels.
     * @param width width of pixels arrays. Must be equal!
     * @param height height of pixels arrays. Must be equal!
     * @param parameters valid filter parameters.
     * @param video true if called in video mode - advances in parameters must be expected.
     */
    public FilterChromaticAberration(int[] inputPixels, int[] outputPixels, int width, int height,
                                     FilterParameters parameters, boolean video) {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels; //direct pass, do not clone
        mWorkingOutputPixels = outputPixels;
        mRnd = new Random();
        mWidthSafe = mWidth + 16;
        mHeightSafe = mHeight + 16;
        mFactor = (int)Math.sqrt(mWidth * mHeight);
        mVideo = video;
        mCommonProcess = true;

        //apply parameters:
        mMode = parameters.mAberrationMode;
        if(mMode == EnumChromaticAberrationMode.RADIAL) {
            if (parameters.mRadialDataClass != null) {
                mAngle1 = parameters.mRadialDataClass.angle1;
                mAngle2 = parameters.mRadialDataClass.angle2;
                mAngle3 = parameters.mRadialDataClass.angle3;
                mStrength = parameters.mRadialDataClass.strength;
                // Example: angle1 = 10 gives -5..25, which is clamped to the window 0..30; angle1
                // = 350 gives 335..365, which is replaced by 329..359.
                mAngle1Min = mAngle1 - 15;
                mAngle1Max = mAngle1 + 15;
                if (mAngle1Min < 0) {
                    mAngle1Min = 0;
                    mAngle1Max = 30;
                } else if (mAngle1Max >= 360) {
                    mAngle1Min = 329;
                    mAngle1Max = 359;
                }
                // The initial animation step is -1, 0 or 1 for 3 to 9 frames.
                mAngleDelta = mRnd.nextInt(3) - 1;
                mAngleSteps = mRnd.nextInt(7) + 3;
                // The strength window is 0.9 to 1.1 times the saved strength, with the lower bound
                // floored at 2; the strength step is -1, 0 or 1 for 2 to 6 frames.
                mStrengthMin = mStrength * 0.9f;
                if (mStrengthMin < 2f) {
                    mStrengthMin = 2f;
                }
                mStrengthMax = mStrength * 1.1f;
                mStrengthDelta = mRnd.nextInt(3) - 1;
                mStrengthSteps = mRnd.nextInt(5) + 2;
            }
        }
        else if(mMode == EnumChromaticAberrationMode.HORIZONTAL ||
                mMode == EnumChromaticAberrationMode.VERTICAL) {
            // For a rotated context, horizontal and vertical are swapped, so the saved strips
            // apply along the image's other axis.
            if(parameters.mRotatedContext) {
                if(mMode == EnumChromaticAberrationMode.HORIZONTAL) {
                    mMode = EnumChromaticAberrationMode.VERTICAL;
                }
                else {
                    mMode = EnumChromaticAberrationMode.HORIZONTAL;
                }
            }
            if(parameters.mLinearDataClass != null) {
                // The strips are cloned, so preGenerateData's in-place smoothing leaves the
                // parameter object's arrays unchanged.
                mStripDefinitionR = parameters.mLinearDataClass.stripDefinitionR.clone();
                mStripDefinitionG = parameters.mLinearDataClass.stripDefinitionG.clone();
                mStripDefinitionB = parameters.mLinearDataClass.stripDefinitionB.clone();
            }
            if(mMode == EnumChromaticAberrationMode.HORIZONTAL) {
                // Example: a height of 1080 gives mHeightSafe 1096 and a temporary array of 549
                // entries, enough for index mHeight / 2 + 1 = 541 used in smoothing.
                mStripDefinitionTmp = new int[(mHeightSafe / 2) + 1];
            }
            else {
                mStripDefinitionTmp = new int[(mWidthSafe / 2) + 1];
            }
        }
        Log.e("ABBER", "[ERR 010] " + mMode + ":" + mDeltaRx + ":" + mStrength + ":" + mAngle1);
    }

    /**
     * Generate random deltas for the given intensity and mode.
     * @param intensity Intensity is generally interpreted to define strength. Number of levels
     *                  is predefined by enumeration. Enumeration is shared by all filters but
     *                  implementation in this filter may differ slightly.
     * @param mode mode to apply (radial, vertical or horizontal). Mode allows overriding previously
     *             applied setting as well as allows changing to mode not pre-generated.
     */
    public void setDeltas(EnumIntensity3 intensity, EnumChromaticAberrationMode mode) {
        // The mode is stored first, so this call can switch an instance between radial and linear
        // output.
        mMode = mode;
        if(mMode != EnumChromaticAberrationMode.HORIZONTAL &&
                mMode != EnumChromaticAberrationMode.VERTICAL) {
            // Every mode other than horizontal and vertical is treated as radial: a random base
            // angle of 0..359, plus two spacings of 105..134 degrees that are both negated
            // together half the time.
            int angle = mRnd.nextInt(360);
            int val = mRnd.nextInt(30) + 105;
            int val2 = mRnd.nextInt(30) + 105;
            boolean negative = mRnd.nextBoolean();
            if (negative) {
                val *= -1;
                val2 *= -1;
            }
            int strengthVal = 0;
            int strengthIncrease = 0;
            float strength = 0f;
            // With mFactor 1440, the base strength is 10 for LOW, 37 for HIGH and 16 otherwise,
            // before a random 0..2, 0..9 or 0..4 is added.
            switch(intensity) {
                case LOW:
                    strengthVal = mFactor / 140;
                    strengthIncrease = mRnd.nextInt(3);
                    break;
                case HIGH:
                    strengthVal = mFactor / 38;
                    strengthIncrease = mRnd.nextInt(10);
                    break;
                default:
                    strengthVal = mFactor / 90;
                    strengthIncrease = mRnd.nextInt(5);
                    break;
            }
            strength = strengthVal + strengthIncrease;
            // The floor of 2 keeps small images from getting a zero shift.
            if(strength < 2f) {
                strength = 2f;
            }
            mStrength = strength;
            double angleRad = Math.toRadians(angle);
            mAngle1 = angle;
            // The int cast truncates toward zero. Example: strength 16 at angle 0 gives R (16, 0);
            // with a spacing of 120, G at 120 degrees gives (-8, 13), because 13.86 truncates to
            // 13.
            mDeltaRx = (int) (strength * Math.cos(angleRad));
            mDeltaRy = (int) (strength * Math.sin(angleRad));
            // The second and third angles are not wrapped to 0..359, so mAngle2 and mAngle3 may
            // exceed 359 or go below 0; the trigonometry is unaffected.
            angle += val;
            mAngle2 = angle;
            angleRad = Math.toRadians(angle);
            mDeltaGx = (int) (strength * Math.cos(angleRad));
            mDeltaGy = (int) (strength * Math.sin(angleRad));
            angle += val2;
            mAngle3 = angle;
            angleRad = Math.toRadians(angle);
            mDeltaBx = (int) (strength * Math.cos(angleRad));
            mDeltaBy = (int) (strength * Math.sin(angleRad));
        }
        else {
            int strengthVal = 0;
            int strengthIncrease = 0;
            float strength = 0f;
            switch(intensity) {
                case LOW:
                    strengthVal = mFactor / 140;
                    strengthIncrease = mRnd.nextInt(3);
                    break;
                case HIGH:
                    strengthVal = mFactor / 50;
                    strengthIncrease = mRnd.nextInt(10);
                    break;
                default:
                    strengthVal = mFactor / 115;
                    strengthIncrease = mRnd.nextInt(5);
                    break;
            }
            strength = strengthVal + strengthIncrease;
            if(strength < 2f) {
                strength = 2f;
            }

            //generate deltas
            int strengthMin = (int)strength / 5;
            int strengthMax = Math.max((int)strength * 2, 1);
            // shiftMode picks the one channel that stays unshifted, for the whole image, and sign
            // picks which of the other two is negated, so those two channels always move in
            // opposite directions.
            int shiftMode = mRnd.nextInt(3);
            int sign = mRnd.nextInt(2);
            if(mMode == EnumChromaticAberrationMode.HORIZONTAL) {
                mStripDefinitionR = new int[mHeightSafe];
                mStripDefinitionG = new int[mHeightSafe];
                mStripDefinitionB = new int[mHeightSafe];
                int ctr = 0;
                int partCtr = 0;
                while(ctr < mHeightSafe) {
                    // Band length is mFactor/35 plus a random 0..mFactor/25-1. Random.nextInt
                    // needs a positive bound, so this path needs mFactor of at least 25.
                    int partSize = mFactor / 35;
                    partSize += mRnd.nextInt(mFactor / 25);
                    // Even-numbered bands (0, 2, 4, ...) are halved, so short and long bands
                    // alternate. With mFactor 1440 the lengths are 41..97 before halving.
                    if(partCtr % 2 == 0) {
                        partSize /= 2;
                    }
                    // New shift magnitudes are drawn for every band, while the fixed channel and
                    // the sign pattern stay the same across the image.
                    if(shiftMode == 0) {
                        //GB shifted, R fixed
                        mDeltaRx = 0;
                        mDeltaGx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaBx = mRnd.nextInt(strengthMax) + strengthMin;
                        if(sign == 0) {
                            mDeltaGx *= -1;
                        }
                        else {
                            mDeltaBx *= -1;
                        }
                    }
                    else if(shiftMode == 1) {
                        //RB shifted, G fixed
                        mDeltaRx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaGx = 0;
                        mDeltaBx = mRnd.nextInt(strengthMax) + strengthMin;
                        if(sign == 0) {
                            mDeltaRx *= -1;
                        }
                        else {
                            mDeltaBx *= -1;
                        }
                    }
                    else {
                        //RG shifted, B fixed
                        mDeltaRx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaGx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaBx = 0;
                        if(sign == 0) {
                            mDeltaRx *= -1;
                        }
                        else {
                            mDeltaGx *= -1;
                        }
                    }

                    //fill the strip
                    int ctr2 = 0;
                    // The last band may run past the array end; the bounds check drops the excess
                    // while the counters still advance, which ends the outer loop.
                    while(ctr2 < partSize) {
                        if(ctr < mHeightSafe) {
                            mStripDefinitionR[ctr] = mDeltaRx;
                            mStripDefinitionG[ctr] = mDeltaGx;
                            mStripDefinitionB[ctr] = mDeltaBx;
                        }
                        ctr2++;
                        ctr++;
                    }
                    partCtr++;
                }
            }
            else {
                // Same band generation as above, but along columns, into arrays of mWidthSafe
                // entries.
                mStripDefinitionR = new int[mWidthSafe];
                mStripDefinitionG = new int[mWidthSafe];
                mStripDefinitionB = new int[mWidthSafe];
                int ctr = 0;
                int partCtr = 0;
                while(ctr < mWidthSafe) {
                    int partSize = mFactor / 35;
                    partSize += mRnd.nextInt(mFactor / 25);
                    if(partCtr % 2 == 0) {
                        partSize /= 2;
                    }
                    if(shiftMode == 0) {
                        //GB shifted, R fixed
                        mDeltaRx = 0;
                        mDeltaGx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaBx = mRnd.nextInt(strengthMax) + strengthMin;
                        if(sign == 0) {
                            mDeltaGx *= -1;
                        }
                        else {
                            mDeltaBx *= -1;
                        }
                    }
                    else if(shiftMode == 1) {
                        //RB shifted, G fixed
                        mDeltaRx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaGx = 0;
                        mDeltaBx = mRnd.nextInt(strengthMax) + strengthMin;
                        if(sign == 0) {
                            mDeltaRx *= -1;
                        }
                        else {
                            mDeltaBx *= -1;
                        }
                    }
                    else {
                        //RG shifted, B fixed
                        mDeltaRx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaGx = mRnd.nextInt(strengthMax) + strengthMin;
                        mDeltaBx = 0;
                        if(sign == 0) {
                            mDeltaRx *= -1;
                        }
                        else {
                            mDeltaGx *= -1;
                        }
                    }

                    //fill the strip
                    int ctr2 = 0;
                    while(ctr2 < partSize) {
                        if(ctr < mWidthSafe) {
                            mStripDefinitionR[ctr] = mDeltaRx;
                            mStripDefinitionG[ctr] = mDeltaGx;
                            mStripDefinitionB[ctr] = mDeltaBx;
                        }
                        ctr2++;
                        ctr++;
                    }
                    partCtr++;
                }
            }
        }
    }

    /**
     * Set the filter mode and let the filter to reuse existing data if possible to do so.
     * @param mode Mode to use to apply aberration.
     */
    public void setMode(EnumChromaticAberrationMode mode) {
        // Only the mode changes; the existing deltas or strips are reused, so the data for that
        // mode must already be present before rendering.
        mMode = mode;
    }

    /**
     * Sets the radial offsets directly. preGenerateData overwrites them on the threaded path when
     * the mode is radial.
     */
    public void setDeltas(int deltaRx, int deltaRy, int deltaGx, int deltaGy,
                          int deltaBx, int deltaBy) {
        mDeltaRx = deltaRx;
        mDeltaRy = deltaRy;
        mDeltaGx = deltaGx;
        mDeltaGy = deltaGy;
        mDeltaBx = deltaBx;
        mDeltaBy = deltaBy;
    }

    public int getDeltaBy() {
        return mDeltaBy;
    }

    public int getDeltaRx() {
        return mDeltaRx;
    }

    public int getDeltaRy() {
        return mDeltaRy;
    }

    public int getDeltaGx() {
        return mDeltaGx;
    }

    public int getDeltaGy() {
        return mDeltaGy;
    }

    public int getDeltaBx() {
        return mDeltaBx;
    }
    
    /**
     * Writes this filter's current radial angles and strength into the given object, and only when
     * the mode is radial, so they can be passed back through FilterParameters later.
     */
    public void setRadialData(ChromaticAberrationRadial dataClass) {
        if(dataClass != null) {
            if(mMode == EnumChromaticAberrationMode.RADIAL) {
                dataClass.angle1 = mAngle1;
                dataClass.angle2 = mAngle2;
                dataClass.angle3 = mAngle3;
                dataClass.strength = mStrength;
            }
        }
    }

    /**
     * The arrays are stored by reference, not copied, so later changes by the caller, and this
     * filter's own smoothing, affect both sides.
     */
    public void setStripDefinition(int[] stripDefinitionR, int[] stripDefinitionG,
                                   int[] stripDefinitionB) {
        mStripDefinitionR = stripDefinitionR;
        mStripDefinitionG = stripDefinitionG;
        mStripDefinitionB = stripDefinitionB;
    }

    /**
     * Returns a copy, so callers cannot change the filter's strip; returns null if no strip exists
     * yet.
     */
    public int[] getStripDefinitionR() {
        if(mStripDefinitionR != null) {
            return mStripDefinitionR.clone();
        }
        return null;
    }

    public int[] getStripDefinitionG() {
        if(mStripDefinitionG != null) {
            return mStripDefinitionG.clone();
        }
        return null;
    }

    public int[] getStripDefinitionB() {
        if(mStripDefinitionB != null) {
            return mStripDefinitionB.clone();
        }
        return null;
    }

    /**
     * Exports copies of the strips for horizontal or vertical mode; the strips must already exist,
     * because clone on a null array throws NullPointerException.
     */
    public void setLinerData(ChromaticAberrationLinear dataClass) {
        if(dataClass != null) {
            if (mMode == EnumChromaticAberrationMode.HORIZONTAL ||
                    mMode == EnumChromaticAberrationMode.VERTICAL) {
                dataClass.stripDefinitionR = mStripDefinitionR.clone();
                dataClass.stripDefinitionG = mStripDefinitionG.clone();
                dataClass.stripDefinitionB = mStripDefinitionB.clone();
            }
        }
    }


    @Override
    public void process(FilterParameters params) {
        // The parameters are ignored; this always renders in short mode over all rows.
        process(false);
    }

    public void process(boolean fullResolution) {
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;
        // short2 is the inverse of fullResolution: a full-resolution run indexes strips per row or
        // column with single shifts.
        aberration(0, mHeight, !fullResolution);
    }

    @Override
    public void processFilterInThreadsPreProcess() {
        if(!mCommonProcess) {
            Log.e("FilterChromaticAberrat", "Common process not enabled!");
            return;
        }
        // Must run once before the row-range calls of a frame, because it sets the radial deltas
        // or smooths the strips those calls read.
        preGenerateData();
    }

    @Override
    public void processFilterInThreads(int startRow, int endRow) {
        if(!mCommonProcess) {
            Log.e("FilterChromaticAberrat", "Common process not enabled!");
            return;
        }
        // Threaded rendering always uses short mode.
        aberration(startRow, endRow, true);
    }

    @Override
    public void processFilterInThreadsPostProcess() {
        if(!mCommonProcess) {
            Log.e("FilterChromaticAberrat", "Common process not enabled!");
            return;
        }
    }

    /**
     * Main processing in final steps, called for final processing, pre-process must be done
     * before called, post-process must be called after.
     * @param startRow first row to process
     * @param endRow row after the last one to process
     * @param short2 if true - short process may be applied (some pixel lost expected due to
     *               aberrated copy of another channel)
     */
    private void aberration(int startRow, int endRow, boolean short2) {
        int aR;
        int aG;
        int aB;
        Log.e("ABBER", "[ERR 001] " + mMode + ":" + mDeltaRx + ":" + mStrength + ":" + mAngle1);
        // Pixels are read only from the input array and written only to the output array, so rows
        // can be split across threads without one range seeing another's output.
        PixelOperation op = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
        // If the input is not accepted as a linear array, nothing is written and the output keeps
        // its previous contents.
        if(!op.checkLinearArray()) {
            Log.e("ERR", "Not linear array!");
            return;
        }
        //strip shifts are doubled in short processing
        int stripMultiplier;
        // In short mode each strip entry covers two rows or columns and its shift is doubled.
        // Example: y = 7 reads entry 3, and a stored -4 moves the sample by -8 pixels.
        if(short2) {
            stripMultiplier = 2;
        }
        else {
            stripMultiplier = 1;
        }
        for(int y = startRow; y < endRow; y++) {
            int aLineR;
            int aLineG;
            int aLineB;
            for (int x = 0; x < mWidth; x++) {
                if(mMode == EnumChromaticAberrationMode.RADIAL) {
                    // Each channel is masked out of its own shifted source pixel and moved down to
                    // 0..255. Edge handling for source coordinates outside the image is left to
                    // getSafePixel_LinearArray.
                    aR = op.getSafePixel_LinearArray(x + mDeltaRx, y + mDeltaRy) & 0xFF0000;
                    aR = aR >> 16;
                    aG = op.getSafePixel_LinearArray(x + mDeltaGx, y + mDeltaGy) & 0x00FF00;
                    aG = aG >> 8;
                    aB = op.getSafePixel_LinearArray(x + mDeltaBx, y + mDeltaBy) & 0x0000FF;
                }
                else if(mMode == EnumChromaticAberrationMode.HORIZONTAL) {
                    int line = y;
                    if(short2) {
                        line /= 2;
                    }
                    // Horizontal mode shifts only along x, by the amount stored for this row (or
                    // row pair in short mode).
                    aR = op.getSafePixel_LinearArray(x + mStripDefinitionR[line] * stripMultiplier, y) & 0xFF0000;
                    aR = aR >> 16;
                    aG = op.getSafePixel_LinearArray(x + mStripDefinitionG[line] * stripMultiplier, y) & 0x00FF00;
                    aG = aG >> 8;
                    aB = op.getSafePixel_LinearArray(x + mStripDefinitionB[line] * stripMultiplier, y) & 0x0000FF;
                }
                else {
                    int line = x;
                    if(short2) {
                        line /= 2;
                    }
                    // Vertical mode shifts only along y, by the amount stored for this column (or
                    // column pair in short mode).
                    aR = op.getSafePixel_LinearArray(x, y + mStripDefinitionR[line] * stripMultiplier) & 0xFF0000;
                    aR = aR >> 16;
                    aG = op.getSafePixel_LinearArray(x, y + mStripDefinitionG[line] * stripMultiplier) & 0x00FF00;
                    aG = aG >> 8;
                    aB = op.getSafePixel_LinearArray(x, y + mStripDefinitionB[line] * stripMultiplier) & 0x0000FF;
                }
                aLineR = Math.min(aR, 255);
                aLineG = Math.min(aG, 255);
                aLineB = Math.min(aB, 255);
                aLineR = Math.max(aLineR, 0);
                aLineG = Math.max(aLineG, 0);
                aLineB = Math.max(aLineB, 0);
                // Color.rgb sets alpha to 255, so any input transparency is dropped; the output
                // index is row-major, y * mWidth + x.
                mWorkingOutputPixels[y * mWidth + x] = Color.rgb(aLineR, aLineG, aLineB);
            }
        }
    }

    /**
     * Pre-generate data for given listing. Can be used for animation or for angles for
     * radial mode.
     */
    private void preGenerateData() {
        if(mMode == EnumChromaticAberrationMode.RADIAL) {
            // The radial deltas are rebuilt from the saved angles and strength plus the current
            // offsets, so each frame is a small change from the saved look. With no radial data
            // supplied, all values are zero and the channels stay aligned.
            float strength = mStrength + mStrengthInc;
            double angleRad = Math.toRadians(mAngle1 + mAngleInc);
            mDeltaRx = (int) (strength * Math.cos(angleRad));
            mDeltaRy = (int) (strength * Math.sin(angleRad));
            angleRad = Math.toRadians(mAngle2 + mAngleInc);
            mDeltaGx = (int) (strength * Math.cos(angleRad));
            mDeltaGy = (int) (strength * Math.sin(angleRad));
            angleRad = Math.toRadians(mAngle3 + mAngleInc);
            mDeltaBx = (int) (strength * Math.cos(angleRad));
            mDeltaBy = (int) (strength * Math.sin(angleRad));
            // Random walk: the offset moves by the current step, and a new step with a new run
            // length is drawn when the run ends or the angle reaches either window bound.
            mAngleSteps--;
            mAngleInc += mAngleDelta;
            if (mAngleSteps <= 0 || ( (mAngle1 + mAngleInc) <= mAngle1Min ||
                    (mAngle1 + mAngleInc) >= mAngle1Max) ) {
                mAngleDelta = mRnd.nextInt(3) - 1;  //rnd -1, 0 or 1
                mAngleSteps = mRnd.nextInt(5) + 2;
                // Example: mAngle1 = 100 gives the window 85..115; when the offset reaches -15 the
                // angle is at 85, and a newly drawn step of -1 is flipped to +1 so the angle moves
                // back inward.
                if((mAngle1 + mAngleInc) <= mAngle1Min && mAngleDelta < 0) {
                    mAngleDelta *= -1;
                }
                if((mAngle1 + mAngleInc) >= mAngle1Max && mAngleDelta > 0) {
                    mAngleDelta *= -1;
                }
            }
            // Strength walks in the same way, bounded by mStrengthMin and mStrengthMax.
            mStrengthSteps--;
            mStrengthInc += mStrengthDelta;
            if (mStrengthSteps <= 0 || ( (mStrength + mStrengthInc) <= mStrengthMin ||
                    (mStrength + mStrengthInc) >= mStrengthMax) ) {
                mStrengthDelta = mRnd.nextInt(3) - 1;  //rnd -1, 0 or 1
                mStrengthSteps = mRnd.nextInt(5) + 2;
                if((mStrength + mStrengthInc) <= mStrengthMin && mStrengthDelta < 0) {
                    mStrengthDelta *= -1;
                }
                if((mStrength + mStrengthInc) >= mStrengthMax && mStrengthDelta > 0) {
                    mStrengthDelta *= -1;
                }
            }
        }
        else {
            int counter = 0;
            if (mMode == EnumChromaticAberrationMode.HORIZONTAL) {
                // Only mHeight / 2 + 1 (or mWidth / 2 + 1) entries are smoothed, which covers the
                // strip indexes short mode reads with y / 2 or x / 2.
                counter = mHeight / 2; //divide by 2 due to short processing
            } else {
                counter = mWidth / 2; //divide by 2 due to short processing
            }
            counter++;

            //red
            int rand = 0;
            int i = 0;
            for (i = 0; i < counter; i++) {
                // At each band border, one of three equal choices: take the next band's value (the
                // border moves one entry earlier), keep the value, or copy the current value
                // forward and skip an entry (the border moves one entry later). Example: 3,3,-5,-5
                // at i = 1 becomes 3,-5,... or 3,3,3,....
                if (mStripDefinitionR[i] != mStripDefinitionR[i + 1]) {
                    rand = mRnd.nextInt(3);
                    if (rand == 0) {
                        mStripDefinitionTmp[i] = mStripDefinitionR[i + 1];
                    } else if (rand == 1) {
                        mStripDefinitionTmp[i] = mStripDefinitionR[i];
                    } else {
                        mStripDefinitionTmp[i] = mStripDefinitionR[i];
                        mStripDefinitionTmp[i + 1] = mStripDefinitionR[i];
                        i++;
                    }
                } else {
                    mStripDefinitionTmp[i] = mStripDefinitionR[i];
                }
            }
            // The result is copied back, so the jitter accumulates from frame to frame and borders
            // can drift or merge over time.
            System.arraycopy(mStripDefinitionTmp, 0, mStripDefinitionR, 0, counter);

            //green
            rand = 0;
            i = 0;
            // The green strip is smoothed the same way, drawing its own random choices.
            for (i = 0; i < counter; i++) {
                if (mStripDefinitionG[i] != mStripDefinitionG[i + 1]) {
                    rand = mRnd.nextInt(3);
                    if (rand == 0) {
                        mStripDefinitionTmp[i] = mStripDefinitionG[i + 1];
                    } else if (rand == 1) {
                        mStripDefinitionTmp[i] = mStripDefinitionG[i];
                    } else {
                        mStripDefinitionTmp[i] = mStripDefinitionG[i];
                        mStripDefinitionTmp[i + 1] = mStripDefinitionG[i];
                        i++;
                    }
                } else {
                    mStripDefinitionTmp[i] = mStripDefinitionG[i];
                }
            }
            System.arraycopy(mStripDefinitionTmp, 0, mStripDefinitionG, 0, counter);

            //blue
            rand = 0;
            i = 0;
            // The blue strip is smoothed the same way; the temporary array is reused, which is
            // safe because each channel is copied back before the next one starts.
            for (i = 0; i < counter; i++) {
                if (mStripDefinitionB[i] != mStripDefinitionB[i + 1]) {
                    rand = mRnd.nextInt(3);
                    if (rand == 0) {
                        mStripDefinitionTmp[i] = mStripDefinitionB[i + 1];
                    } else if (rand == 1) {
                        mStripDefinitionTmp[i] = mStripDefinitionB[i];
                    } else {
                        mStripDefinitionTmp[i] = mStripDefinitionB[i];
                        mStripDefinitionTmp[i + 1] = mStripDefinitionB[i];
                        i++;
                    }
                } else {
                    mStripDefinitionTmp[i] = mStripDefinitionB[i];
                }
            }
            System.arraycopy(mStripDefinitionTmp, 0, mStripDefinitionB, 0, counter);
        }
    }


}
