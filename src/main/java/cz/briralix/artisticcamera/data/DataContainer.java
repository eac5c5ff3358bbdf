/*
 * Holds the shared state of one video job in a single instance created when the class loads:
 * source Uri, length, orientation, three flags, up to two filters with blend ratios, a running
 * filter count with its peak, and two FilterParameters objects. Callers reach it only through
 * getInstance, because the constructor is private. setVideoReset puts every field back to a
 * starting value and builds fresh parameter objects. None of the methods are synchronized, so any
 * locking across threads has to happen in the caller.
 */
package cz.briralix.artisticcamera.data;

import android.net.Uri;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.FilterParameters;

public class DataContainer {
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller sees the
     * same object.
     */
    private static DataContainer ourInstance = new DataContainer();

    private boolean         mVideoFromCamera        = false;
    private boolean         mVideoProcessing        = false;
    private boolean         mVideoProcessRunning    = false;
    private Uri             mVideoURI;
    private long            mVideoLength;
    /**
     * Starts at 0 when the instance is built, but setVideoReset sets it to -1, so a fresh instance
     * and a reset one report different orientations.
     */
    private int             mVideoOrientation;

    private EnumFilters     mVideoFilter1           = EnumFilters.NONE;
    private EnumFilters     mVideoFilter2           = EnumFilters.NONE;
    private float           mVideoBlendRatio1       = 1.0f;
    private float           mVideoBlendRatio2       = 1.0f;
    private int             mVideoFiltersCount;
    /**
     * Only rises, through addVideoFiltersCount and setVideoFiltersCount; subVideoFiltersCount
     * never lowers it, and only setVideoReset brings it back to 0.
     */
    private int             mVideoFiltersCountHighest;

    private FilterParameters mCodecFilterParams1    = null;
    private FilterParameters mCodecFilterParams2    = null;

    public static DataContainer getInstance() {
        return ourInstance;
    }

    private DataContainer() {
        // Built here so both parameter getters return non-null objects even before the first
        // reset.
        mCodecFilterParams1                         = new FilterParameters();
        mCodecFilterParams2                         = new FilterParameters();
    }

    public void setVideoReset() {
        mVideoFromCamera                            = false;
        mVideoProcessing                            = false;
        mVideoURI                                   = null;
        mVideoProcessRunning                        = false;
        mVideoLength                                = 0;
        mVideoOrientation                           = -1;

        mVideoFilter1                               = EnumFilters.NONE;
        mVideoFilter2                               = EnumFilters.NONE;
        mVideoBlendRatio1                           = 1.0f;
        mVideoBlendRatio2                           = 1.0f;
        mVideoFiltersCount                          = 0;
        mVideoFiltersCountHighest                   = 0;

        // Replaces the objects instead of clearing them, so a reference obtained earlier from
        // getCodecFilterParams1 or 2 still points at the old, unreset parameters.
        mCodecFilterParams1                         = new FilterParameters();
        mCodecFilterParams2                         = new FilterParameters();
    }

    public boolean isVideoFromCamera() {
        return mVideoFromCamera;
    }

    public void setVideoFromCamera(boolean mVideoFromCamera) {
        this.mVideoFromCamera = mVideoFromCamera;
    }

    public boolean isVideoProcessing() {
        return mVideoProcessing;
    }

    public void setVideoProcessing(boolean mVideoProcessing) {
        this.mVideoProcessing = mVideoProcessing;
    }

    public Uri getVideoURI() {
        return mVideoURI;
    }

    public void setVideoURI(Uri mVideoURI) {
        this.mVideoURI = mVideoURI;
    }

    public boolean isVideoProcessRunning() {
        return mVideoProcessRunning;
    }

    public void setVideoProcessRunning(boolean mVideoProcessRunning) {
        this.mVideoProcessRunning = mVideoProcessRunning;
    }

    public long getVideoLength() {
        return mVideoLength;
    }

    public void setVideoLength(long mVideoLength) {
        this.mVideoLength = mVideoLength;
    }

    public int getVideoOrientation() {
        return mVideoOrientation;
    }

    public void setVideoOrientation(int mVideoOrientation) {
        this.mVideoOrientation = mVideoOrientation;
    }

    public EnumFilters getVideoFilter1() {
        return mVideoFilter1;
    }

    public void setVideoFilter1(EnumFilters mVideoFilter1) {
        this.mVideoFilter1 = mVideoFilter1;
    }

    public EnumFilters getVideoFilter2() {
        return mVideoFilter2;
    }

    public void setVideoFilter2(EnumFilters mVideoFilter2) {
        this.mVideoFilter2 = mVideoFilter2;
    }

    public float getVideoBlendRatio1() {
        return mVideoBlendRatio1;
    }

    public void setVideoBlendRatio1(float mVideoBlendRatio1) {
        this.mVideoBlendRatio1 = mVideoBlendRatio1;
    }

    public float getVideoBlendRatio2() {
        return mVideoBlendRatio2;
    }

    public void setVideoBlendRatio2(float mVideoBlendRatio2) {
        this.mVideoBlendRatio2 = mVideoBlendRatio2;
    }

    public int getVideoFiltersCount() {
        return mVideoFiltersCount;
    }

    /**
     * Keeps the peak in step with the count, for example count 2 and peak 2 become 3 and 3; a
     * later subtract gives count 2 while the peak stays 3.
     */
    public void addVideoFiltersCount() {
        mVideoFiltersCount++;
        if(mVideoFiltersCount > mVideoFiltersCountHighest) {
            mVideoFiltersCountHighest = mVideoFiltersCount;
        }
    }

    /**
     * Stops at zero: calling this at 0 leaves the count at 0 instead of going negative.
     */
    public void subVideoFiltersCount() {
        if(mVideoFiltersCount > 0) {
            mVideoFiltersCount--;
        }
    }

    /**
     * Takes any value, negatives included, and raises the peak only when the new value is larger;
     * with peak 3, setting 5 makes the peak 5, and setting 1 afterwards leaves it at 5.
     */
    public void setVideoFiltersCount(int mVideoFiltersCount) {
        this.mVideoFiltersCount = mVideoFiltersCount;
        if(this.mVideoFiltersCount > mVideoFiltersCountHighest) {
            mVideoFiltersCountHighest = this.mVideoFiltersCount;
        }
    }

    public FilterParameters getCodecFilterParams1() {
        return mCodecFilterParams1;
    }

    /**
     * Accepts null, in which case getCodecFilterParams1 returns null until the next assignment or
     * reset.
     */
    public void setCodecFilterParams1(FilterParameters mCodecFilterParams1) {
        this.mCodecFilterParams1 = mCodecFilterParams1;
    }

    public FilterParameters getCodecFilterParams2() {
        return mCodecFilterParams2;
    }

    public void setCodecFilterParams2(FilterParameters mCodecFilterParams2) {
        this.mCodecFilterParams2 = mCodecFilterParams2;
    }

    public int getVideoFiltersCountHighest() {
        return mVideoFiltersCountHighest;
    }
}
