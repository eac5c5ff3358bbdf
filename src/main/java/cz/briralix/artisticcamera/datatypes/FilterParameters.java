/*
 * Holds one mutable set of filter settings as public fields that other code reads and writes
 * directly. reset puts each field it lists back to its declared starting value, so one instance
 * can be reused between runs. copyFrom overwrites every field with the value from another
 * instance.
 */
package cz.briralix.artisticcamera.datatypes;

import android.content.Context;

import cz.briralix.artisticcamera.filters.ChromaticAberrationLinear;
import cz.briralix.artisticcamera.filters.ChromaticAberrationRadial;

public class FilterParameters
{
	public float mBlend = 1.0f;
	/**
	 * Starts null, and only copyFrom ever gives it a value here; reset sets it back to null, which
	 * drops the held Context.
	 */
	public Context mContext = null;
	/**
	 * The FilterProcessTask constructor overwrites this with its own preview flag, so a value set
	 * here beforehand is replaced once a task is built around this object.
	 */
	public boolean mPreview = false;
	public boolean mRotatedContext = false;
	public boolean mBW = false;
	public boolean mContrastHigh = false;
	public boolean mBrightnessHigh = false;
	public boolean mSaturationHigh = false;
	public boolean mMirrorH = true;
	public boolean mRound = true;
	public boolean mInvert = false;
	public boolean mWarm = true;
	
	public int mPopArtVariant = 0;
	public int mColorFilter = 0;
	public int mColorMask = 0;
	public int mBrushSize = 0;
	public int mStrokeCount = 0;
	public EnumStrokeLength mStrokeLength = EnumStrokeLength.NONE;
	
	public int mPixelSize = 0;
	public int mVariant = 0;
	public int mModification = 0;
	/**
	 * Starts at NONE. When NONE reaches BasicFilters, fadeoutCore treats it as MEDIUM, erode uses
	 * the same 3 × 3 window as LOW, and quasiErode clears every pixel that reaches its intensity
	 * switch.
	 */
	public EnumIntensity3 mIntensity3 = EnumIntensity3.NONE;
	
	public int mHighlightsShadows = 0;
	public float mAngle = 0.0f;
	public int mAngleInt = 0;
	public int mRadius = 0;
	
	public int mDuoHue = 0;
	public int mMonochromeHue = 0;
	public int mSilhuetteHue = 0;
	public int mLightLeakHue = 0;
	
	public int mFlareDirection = 0;
	public int mNeoVariant = 0;
	public int mVintageVariant = 0;
	public EnumChromaticAberrationMode mAberrationMode = EnumChromaticAberrationMode.NONE;
	
	/**
	 * Null until some other code assigns one, and reset nulls both aberration objects again, so
	 * readers must expect null.
	 */
	public ChromaticAberrationRadial mRadialDataClass;
	public ChromaticAberrationLinear mLinearDataClass;
	
	public int mStrokeDirection = 0;
	public int mASCIIVariant = 0;
	
	public boolean mPointClose = false;
	
	public FilterParameters()
	{
	}
	
	public void reset()
	{
		mBlend = 1.0f;
		mContext = null;
		mPreview = false;
		mRotatedContext = false;
		mBW = false;
		mContrastHigh = false;
		mBrightnessHigh = false;
		mSaturationHigh = false;
		mRound = true;
		mInvert = false;
		mWarm =true;
		mPopArtVariant = 0;
		mColorFilter = 0;
		mColorMask = 0;
		mBrushSize = 0;
		mStrokeCount = 0;
		mStrokeLength = EnumStrokeLength.NONE;
		mPixelSize = 0;
		mVariant = 0;
		mModification = 0;
		mIntensity3 = EnumIntensity3.NONE;
		mHighlightsShadows = 0;
		mAngle = 0.0f;
		mAngleInt = 0;
		mRadius = 0;
		mDuoHue = 0;
		mMonochromeHue = 0;
		mSilhuetteHue = 0;
		mLightLeakHue = 0;
		mFlareDirection = 0;
		mNeoVariant = 0;
		mVintageVariant = 0;
		mAberrationMode = EnumChromaticAberrationMode.NONE;
		mRadialDataClass = null;
		mLinearDataClass = null;
		mStrokeDirection =0;
		mASCIIVariant = 0;
		mPointClose = false;
	}
	
	/**
	 * aSource must not be null, because its fields are read directly. Primitives and enums are
	 * copied by value. mContext, mRadialDataClass and mLinearDataClass are copied as references,
	 * so both instances then share the same objects, and a change made through one is seen through
	 * the other.
	 */
	public void copyFrom(FilterParameters aSource)
	{
		mBlend = aSource.mBlend;
		mContext = aSource.mContext;
		mPreview = aSource.mPreview;
		mRotatedContext = aSource.mRotatedContext;
		mBW = aSource.mBW;
		mContrastHigh = aSource.mContrastHigh;
		mBrightnessHigh = aSource.mBrightnessHigh;
		mSaturationHigh = aSource.mSaturationHigh;
		mMirrorH = aSource.mMirrorH;
		mRound = aSource.mRound;
		mInvert = aSource.mInvert;
		mWarm = aSource.mWarm;
		mPopArtVariant = aSource.mPopArtVariant;
		mColorFilter = aSource.mColorFilter;
		mColorMask = aSource.mColorMask;
		mBrushSize = aSource.mBrushSize;
		mStrokeCount = aSource.mStrokeCount;
		mStrokeLength = aSource.mStrokeLength;
		mPixelSize = aSource.mPixelSize;
		mVariant = aSource.mVariant;
		mModification = aSource.mModification;
		mIntensity3 = aSource.mIntensity3;
		mHighlightsShadows = aSource.mHighlightsShadows;
		mAngle = aSource.mAngle;
		mAngleInt = aSource.mAngleInt;
		mRadius = aSource.mRadius;
		mDuoHue = aSource.mDuoHue;
		mMonochromeHue = aSource.mMonochromeHue;
		mSilhuetteHue = aSource.mSilhuetteHue;
		mLightLeakHue = aSource.mLightLeakHue;
		mFlareDirection = aSource.mFlareDirection;
		mNeoVariant = aSource.mNeoVariant;
		mVintageVariant = aSource.mVintageVariant;
		mAberrationMode = aSource.mAberrationMode;
		mRadialDataClass = aSource.mRadialDataClass;
		mLinearDataClass = aSource.mLinearDataClass;
		mStrokeDirection = aSource.mStrokeDirection;
		mASCIIVariant = aSource.mASCIIVariant;
		mPointClose = aSource.mPointClose;		
	}
}
