/*
 * Owns a width-by-height int array of pixels, sized by initialize and then filled through
 * copyFrom, read through copyTo, or used directly through getPixels. initialize must run first:
 * until then the array is null, so both copy methods do nothing.
 */
package cz.briralix.artisticcamera.data;

import cz.briralix.artisticcamera.datatypes.EnumRetError;

public class PixelContainer {
    protected boolean mInitialized;
    protected int[]   mWorkingPixels    = null;
    protected int     mWidth            = 0;
    protected int     mHeight           = 0;
    protected int     mPixelsCount      = 0;

    /**
     * Stores the size before allocating, so after a MEMORY_01 failure the getters still report the
     * requested size while getPixels returns null; 640 by 480 asks for 307200 entries, and a
     * repeat call replaces the previous array.
     */
    public EnumRetError initialize(int width, int height) {
        mWidth          = width;
        mHeight         = height;
        mPixelsCount    = mWidth * mHeight;

        try {
            mWorkingPixels = new int[mPixelsCount];
            mInitialized = true;
        }
        catch (OutOfMemoryError e) {
            mWorkingPixels = null;
        }

        if(mWorkingPixels == null) {
            mInitialized = false;
            return EnumRetError.MEMORY_01;
        }
        else {
            mInitialized = true;
        }

        return EnumRetError.NONE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getPixelsCount() {
        return mPixelsCount;
    }

    public int[] getPixels() {
        if(mWorkingPixels != null) {
            return mWorkingPixels;
        }
        else {
            return null;
        }
    }

    /**
     * Copies exactly mPixelsCount entries; a shorter source makes System.arraycopy throw
     * IndexOutOfBoundsException, while a null on either side is silently skipped.
     */
    public void copyFrom(int[] fromPixels) {
        if(mWorkingPixels == null || fromPixels == null) {
            return;
        }

        System.arraycopy(fromPixels, 0, mWorkingPixels, 0, mPixelsCount);
    }

    /**
     * Needs a target holding at least mPixelsCount entries, or System.arraycopy throws.
     */
    public void copyTo(int[] toPixels) {
        if(mWorkingPixels == null || toPixels == null) {
            return;
        }

        System.arraycopy(mWorkingPixels, 0, toPixels, 0, mPixelsCount);
    }
}
