/*
 * Keeps one shared in-memory copy of the photo being edited, along with everything derived from
 * it: a half-size preview, processed results for both sizes, a blended copy, two selection layers
 * with matching int arrays, and a one-step undo snapshot. Every path that replaces or transforms
 * the main bitmap (setBitmap, setPixels, changeOrientation, mirror, rotate) follows the same
 * pattern. It rebuilds the half preview at width and height divided by mImageDividerH, re-copies
 * the processed bitmaps where that path does so, and shows a memory toast when an allocation
 * fails. Callers reach the state through getInstance. The full/half choice made by processing code
 * is remembered in mLastProcessedSize. Most methods assume a bitmap was first supplied through
 * setBitmap.
 */
package cz.briralix.artisticcamera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.Toast;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.EnumRetError;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.settings.Settings;

public class Image {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same bitmaps and fields.
     */
    private static Image ourInstance = new Image();

    public int ORIENTATION_PORTRAIT = 1;
    public int ORIENTATION_LANDSCAPE = 2;

    /**
     * One-level undo snapshot: a mutable copy of mImage taken before a change, with the
     * orientation it had at that moment. It is null when no snapshot exists or when copying ran
     * out of memory.
     */
    private Bitmap mPreviousImage = null;
    private EnumOrientation mPreviousOrientation;

    /**
     * Processed results for the full-size image and for the half preview. Each is reset to a plain
     * copy of its source whenever a new image is set or the image is transformed.
     */
    private Bitmap mProcessedImage = null;
    private Bitmap mProcessedImageHalf = null;

    private Bitmap mBlendedImage = null;
    private Bitmap mBlendedImageHalf = null;
    /**
     * Pixels of mBlendedImage in row-major order with stride mWidth, filled by
     * createBlendedBitmap.
     */
    private int[] mBlendedImageArray = null;

    private Bitmap mSelectionLayer1 = null;
    /**
     * Working pixel array for selection layer 1; edits to it reach the bitmap only through
     * setSelectionLayer1BitmapFromArray.
     */
    private int[] mSelectionLayer1Array = null;

    private Bitmap mSelectionLayer2 = null;
    private int[] mSelectionLayer2Array = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private EnumOrientation mOrientation;

    /**
     * Half-preview dimensions, using integer division by mImageDividerH: 1920x1080 gives 960x540,
     * and an odd width of 1001 gives 500.
     */
    private int mImageWidthH = 0;
    private int mImageHeightH = 0;
    private int mImageDividerH = 2;

    private Histogram mHistogram = null;

    private Bitmap mImage = null;
    private Bitmap mImageHalf = null;

    /**
     * Records which processed bitmap (FULL or the half default) holds the latest result; null
     * means none is recorded.
     */
    private EnumPreviewSize mLastProcessedSize;

    /**
     * Rotations stored through setFileMod for landscape and portrait, and returned unchanged by
     * the matching getters.
     */
    private EnumRotation mFileModLandscape;
    private EnumRotation mFileModPortrait;

    public Histogram getHistogram() {
        return mHistogram;
    }

    public static Image getInstance() {
        return ourInstance;
    }

    /**
     * Every bitmap and array starts null, so only the histogram exists until setBitmap is called.
     * The Histogram object is created once here and reused; the pixel-changing methods only
     * invalidate it.
     */
    private Image()
    {
        mImage = null;
        mImageHalf = null;
        mBlendedImage = null;
        mBlendedImageArray = null;
        mSelectionLayer1 = null;
        mSelectionLayer1Array = null;
        mSelectionLayer2 = null;
        mSelectionLayer2Array = null;

        mHistogram = new Histogram();
    }

    /**
     * Replaces the main image. The caller's bitmap is copied to mutable ARGB_8888 and then
     * recycled, so the caller must not use it afterwards. If an image already exists, it is first
     * copied into the undo snapshot. newImage true also clears both selection layers and their
     * Settings flags; false keeps them, which is the path setUndo takes.
     */
    public void setBitmap( Bitmap image, boolean newImage, EnumOrientation previewSize, Context context )
    {
        Log.i("Image","[setBitmap]");

        mHistogram.invalidate();

        if( mImage != null )
        {
            try
            {
                mPreviousOrientation = mOrientation;
                // The snapshot is taken before mImage is recycled on the next line. If the copy
                // throws OutOfMemoryError, undo is simply unavailable and the replacement still
                // goes ahead.
                mPreviousImage = mImage.copy( Bitmap.Config.ARGB_8888 , true );
            }
            catch ( OutOfMemoryError e )
            {
                mPreviousImage = null;
            }

            mImage.recycle();
        }
        if( mImageHalf != null )
            mImageHalf .recycle();

        mImage = null;
        mImageHalf = null;
        // Recycling and nulling the old bitmaps before asking for garbage collection frees their
        // memory before the new full-size copy is allocated.
        System.gc();

        mImage = image.copy( Bitmap.Config.ARGB_8888 , true );
        image.recycle();

        System.gc();

        mWidth = mImage.getWidth();
        mHeight = mImage.getHeight();

        mOrientation = previewSize;

        // The half preview is rebuilt from the new image's own size, so a portrait 1080x1920 gives
        // 540x960.
        mImageWidthH = mImage.getWidth()/mImageDividerH;
        mImageHeightH = mImage.getHeight()/mImageDividerH;

        try
        {
            mImageHalf = Bitmap.createScaledBitmap( mImage, mImageWidthH, mImageHeightH, true );
        }
        catch ( OutOfMemoryError e )
        {
            mImageHalf = null;
        }

        // A failed preview allocation is not fatal; mImageHalf stays null, half-size getters
        // return null, and the user sees the memory-error toast.
        if( mImageHalf == null )
            Toast.makeText( context,R.string.memory_error_1,Toast.LENGTH_LONG).show();

        if( mProcessedImage != null )
            mProcessedImage.recycle();

        if( mProcessedImageHalf != null )
            mProcessedImageHalf.recycle();

        if( mBlendedImage != null )
            mBlendedImage.recycle();

        // Selection layers survive when newImage is false, so an undo restore keeps any selections
        // the user has made.
        if( newImage )
        {
            Settings.getInstance().setSelectionLayer1( false );
            if( mSelectionLayer1 != null )
                mSelectionLayer1.recycle();

            Settings.getInstance().setSelectionLayer2( false );
            if( mSelectionLayer2 != null )
                mSelectionLayer2.recycle();
        }

        mProcessedImage = null;
        mProcessedImageHalf = null;

        mBlendedImage = null;

        if( newImage )
        {
            mSelectionLayer1 = null;
            mSelectionLayer2 = null;
        }

        // The processed bitmaps start as fresh mutable copies, so processing code always has a
        // target of the right size to write into.
        if( mImage != null )
            mProcessedImage = mImage.copy( Bitmap.Config.ARGB_8888, true);

        if( mImageHalf != null )
            mProcessedImageHalf = mImageHalf.copy( Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Convenience overload that always records an undo snapshot before writing the pixels.
     */
    public void setPixels( int[] pixels, int width, int height, EnumOrientation previewSize, Context context )
    {
        setPixels( pixels, width, height, previewSize, true, context );
    }

    /**
     * Overwrites mImage's pixels in place, without allocating a new full-size bitmap. The call is
     * ignored unless width and height equal the current image size. pixels must hold at least
     * width*height values, row-major with stride mWidth. undo false skips the snapshot, leaving
     * any earlier one in place.
     */
    public void setPixels( int[] pixels, int width, int height, EnumOrientation previewSize, boolean undo, Context context )
    {
        Log.i("Image","[setPixels]");

        if( width != mWidth || height != mHeight )
            return;

        mHistogram.invalidate();

        if( mImage != null && undo )
        {
            try
            {
                mPreviousOrientation = mOrientation;
                mPreviousImage = mImage.copy( Bitmap.Config.ARGB_8888, true );
            }
            catch ( OutOfMemoryError e )
            {
                mPreviousImage = null;
            }
        }

        // Only the half preview is rebuilt here; the processed bitmaps and the selection layers
        // keep their current contents.
        if( mImageHalf != null )
            mImageHalf .recycle();

        mImageHalf = null;
        System.gc();

        mImage.setPixels( pixels, 0, mWidth, 0, 0, mWidth, mHeight );

        mOrientation = previewSize;

        mImageWidthH = mImage.getWidth()/mImageDividerH;
        mImageHeightH = mImage.getHeight()/mImageDividerH;

        try
        {
            mImageHalf = Bitmap.createScaledBitmap( mImage, mImageWidthH , mImageHeightH, true );
        }
        catch ( OutOfMemoryError e )
        {
            mImageHalf = null;
        }

        if( mImageHalf == null )
            Toast.makeText( context,R.string.memory_error_1,Toast.LENGTH_LONG).show();
    }


    /**
     * Returns the live bitmap, not a copy; a caller who draws into it should then call
     * refreshPreviewBitmap so the half preview matches.
     */
    public Bitmap getBitmap()
    {
        return mImage;
    }

    /**
     * Rebuilds the half preview from the current mImage, which must not be null. The undo snapshot
     * and the histogram are left as they are.
     */
    public void refreshPreviewBitmap( Context context )
    {
        if( mImageHalf != null )
            mImageHalf .recycle();

        mImageHalf = null;
        System.gc();

        mImageWidthH = mImage.getWidth()/mImageDividerH;
        mImageHeightH = mImage.getHeight()/mImageDividerH;

        try
        {
            mImageHalf = Bitmap.createScaledBitmap( mImage, mImageWidthH, mImageHeightH, true );
        }
        catch ( OutOfMemoryError e )
        {
            mImageHalf = null;
        }

        if( mImageHalf == null )
            Toast.makeText( context,R.string.memory_error_1,Toast.LENGTH_LONG).show();
    }

    /**
     * Recycles the main, half, and processed bitmaps but leaves the fields pointing at them.
     * Callers in this class therefore null or reassign those fields straight after the call.
     */
    public void recycleBitmaps()
    {
        if( mImage != null )
            mImage.recycle();

        if( mImageHalf != null )
            mImageHalf.recycle();

        if( mProcessedImage != null )
            mProcessedImage.recycle();

        if( mProcessedImageHalf != null )
        mProcessedImageHalf.recycle();

    }

    /**
     * FULL returns the full image; every other EnumPreviewSize value falls to the half preview,
     * which may be null after a failed allocation.
     */
    public Bitmap getPreviewBitmap( EnumPreviewSize previewSize )
    {
        Bitmap result = null;

        switch( previewSize )
        {
            case FULL:
                result = mImage;
                break;

            default:
                result = mImageHalf;
                break;
        }

        return result;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getPixelsCount()
    {
        return mWidth * mHeight;
    }

    /**
     * Returns min(width, height); for 1920x1080 that is 1080.
     */
    public int getShorterSide()
    {
        if( mHeight > mWidth )
            return mWidth;
        else
            return mHeight;
    }

    public int getPreviewWidth( EnumPreviewSize previewSize )
    {
        int result = 0;

        switch( previewSize )
        {
            case FULL:
                result = mWidth;
                break;

            default:
                result = mImageWidthH;
                break;
        }

        return result;
    }

    public int getPreviewHeight( EnumPreviewSize previewSize )
    {
        int result = 0;

        switch( previewSize )
        {
            case FULL:
                result = mHeight;
                break;

            default:
                result = mImageHeightH;
                break;
        }

        return result;
    }

    /**
     * Factor between full and preview dimensions: 1 for FULL and mImageDividerH (2) otherwise. A
     * 1920-wide image gives a 960-wide half preview.
     */
    public int getPreviewDivider( EnumPreviewSize previewSize )
    {
        int result = 0;

        switch( previewSize )
        {
            case FULL:
                result = 1;
                break;

            default:
                result = mImageDividerH;
                break;
        }

        return result;
    }

    /**
     * Stores the given bitmap by reference as the processed result for that size and records the
     * size, so the no-argument getProcessedBitmap returns it.
     */
    public void setProcessedBitmap( Bitmap bitmap, EnumPreviewSize previewSize )
    {
        mLastProcessedSize = previewSize;

        switch( mLastProcessedSize )
        {
            case FULL:
                mProcessedImage = bitmap;
                break;

            default:
                mProcessedImageHalf = bitmap;
                break;
        }
    }

    /**
     * Records the size only, for a caller that has already written into the matching processed
     * bitmap.
     */
    public void setProcessedBitmapSize( EnumPreviewSize previewSize )
    {
        mLastProcessedSize = previewSize;
    }

    /**
     * Chooses the target from the array's dimensions. Full size is checked first, then half size:
     * for a 1920x1080 image, 960x540 selects HALF. Any other size returns IMAGE_SIZE and changes
     * nothing, including mLastProcessedSize.
     */
    public EnumRetError setProcessedPixels( int[] pixels, int width, int height )
    {
        if( width == mWidth && height == mHeight )
        {
            Log.i("Image","setProcessedPixels (FULL) " + String.valueOf( mWidth ) + ":" + String.valueOf( mHeight ) );
            mLastProcessedSize = EnumPreviewSize.FULL;
        }
        else
        {
            if( width == mImageWidthH && height == mImageHeightH )
            {
                Log.i("Image","setProcessedPixels (HALF) " + String.valueOf( mImageWidthH ) + ":" + String.valueOf( mImageHeightH ) );
                mLastProcessedSize = EnumPreviewSize.HALF;
            }
            else
            {
                Log.e("Image","setProcessedPixels ERROR " + String.valueOf( width ) + " != " + String.valueOf( mWidth ) + " or " + String.valueOf( height ) + " != " + String.valueOf( mHeight ) );
                return EnumRetError.IMAGE_SIZE;
            }
        }

        switch( mLastProcessedSize )
        {
            case FULL:
                // The target processed bitmap must be non-null and mutable; setBitmap and the
                // transform methods create it as a mutable copy.
                mProcessedImage.setPixels( pixels, 0, mWidth, 0, 0, mWidth, mHeight );
                break;

            default:
                // default is half preview size
                mProcessedImageHalf.setPixels( pixels, 0, mImageWidthH, 0, 0, mImageWidthH, mImageHeightH );
                break;
        }

        return EnumRetError.NONE;
    }

    /**
     * Clears the record so isProcessedBitmap is false for every size and getProcessedBitmap()
     * returns null until a size is set again.
     */
    public void resetProcessedBitmap()
    {
        mLastProcessedSize = null;
    }

    public boolean isProcessedBitmap( EnumPreviewSize previewSize )
    {
        return mLastProcessedSize == previewSize;
    }

    public Bitmap getProcessedBitmap( EnumPreviewSize previewSize )
    {
        Bitmap result = null;

        switch( previewSize )
        {
            case FULL:
                Log.i("Image","[getProcessedBitmap] - FULL");
                result = mProcessedImage;
                break;

            default:
                Log.i("Image","[getProcessedBitmap] - HALF");
                result = mProcessedImageHalf;
                break;
        }

        return result;
    }

    /**
     * Returns whichever processed bitmap was written last, or null with an error log when no size
     * has been recorded.
     */
    public Bitmap getProcessedBitmap()
    {
        Bitmap result = null;

        if( mLastProcessedSize != null )
        {
            switch( mLastProcessedSize )
            {
                case FULL:
                    Log.i("Image","[getProcessedBitmap] - FULL");
                    result = mProcessedImage;
                    break;

                default:
                    Log.i("Image","[getProcessedBitmap] - HALF");
                    result = mProcessedImageHalf;
                    break;
            }
        }
        else
        {
            Log.e("Image","[getProcessedBitmap] - mLastProcessedSize not set!");
        }

        return result;
    }

    /**
     * Copies the current image and reads all its pixels into mBlendedImageArray. If that array
     * cannot be allocated, it stays null while mBlendedImage still holds the copy. Requires mImage
     * to be set.
     */
    public void createBlendedBitmap()
    {
        Log.i("Image","[createBlendedBitmap]");
        mBlendedImage = mImage.copy( Bitmap.Config.ARGB_8888, true );

        try
        {
            mBlendedImageArray = new int[mWidth * mHeight];
        }
        catch (OutOfMemoryError e)
        {
            mBlendedImageArray = null;
        }

        if( mBlendedImageArray != null && mBlendedImage != null )
            mBlendedImage.getPixels( mBlendedImageArray, 0, mWidth, 0, 0, mWidth, mHeight );
    }

    public Bitmap getBlendedBitmap()
    {
        return mBlendedImage;
    }

    public int[] getBlendedArray()
    {
        return mBlendedImageArray;
    }

    /**
     * Returns a new, rotated copy for output: CW_90 rotates 90 degrees clockwise, CCW_90 rotates
     * 90 degrees counter-clockwise, and any other value uses an identity matrix. Returns null when
     * there is no blended image or when the copy runs out of memory.
     */
    public Bitmap getBlendedBitmap( EnumRotation fileMode )
    {
        Log.i("Image","[getBlendedBitmap]");
        Bitmap result = null;

        if( mBlendedImage != null )
        {
            Matrix matrix = new Matrix();

            if( fileMode == EnumRotation.CW_90 )
                matrix.postRotate( 90 );
            else
            if( fileMode == EnumRotation.CCW_90 )
                matrix.postRotate( -90 );

            try
            {
                result = Bitmap.createBitmap( mBlendedImage , 0, 0, mBlendedImage .getWidth(), mBlendedImage .getHeight(), matrix, true);
            }
            catch (OutOfMemoryError e)
            {
            }
        }

        return result;
    }

    public void createSelectionLayer1Bitmap()
    {
        Log.i("Image","[createBlendedBitmap]");

        createSelectionLayer1Bitmap( null );
    }

    /**
     * A null argument starts the layer as a copy of the current image; otherwise the given bitmap
     * is adopted by reference. The array is then filled from it using mWidth and mHeight, so an
     * adopted bitmap must be at least that large.
     */
    public void createSelectionLayer1Bitmap( Bitmap bitmap )
    {
        if( bitmap == null )
            mSelectionLayer1 = mImage.copy( Bitmap.Config.ARGB_8888, true );
        else
            mSelectionLayer1 = bitmap;

        try
        {
            mSelectionLayer1Array = new int[mWidth * mHeight];
        }
        catch (OutOfMemoryError e)
        {
            mSelectionLayer1Array = null;
        }

        if( mSelectionLayer1Array != null && mSelectionLayer1 != null )
            mSelectionLayer1.getPixels( mSelectionLayer1Array, 0, mWidth, 0, 0, mWidth, mHeight );
    }

    public Bitmap getSelectionLayer1()
    {
        return mSelectionLayer1;
    }

    public int[] getSelectionLayer1Array()
    {
        return mSelectionLayer1Array;
    }

    /**
     * Writes the edited array back into the layer bitmap. This is the step that makes changes made
     * through getSelectionLayer1Array visible. It does nothing if either the array or the bitmap
     * is missing.
     */
    public void setSelectionLayer1BitmapFromArray()
    {
        if( mSelectionLayer1Array != null && mSelectionLayer1 != null )
            mSelectionLayer1.setPixels( mSelectionLayer1Array, 0, mWidth, 0, 0, mWidth, mHeight );
    }

    public void createSelectionLayer2Bitmap()
    {
        Log.i("Image","[createBlendedBitmap]");

        createSelectionLayer2Bitmap( null );
    }

    /**
     * Same steps as createSelectionLayer1Bitmap, applied to layer 2.
     */
    public void createSelectionLayer2Bitmap( Bitmap bitmap )
    {
        if( bitmap == null )
            mSelectionLayer2 = mImage.copy( Bitmap.Config.ARGB_8888, true );
        else
            mSelectionLayer2 = bitmap;

        try
        {
            mSelectionLayer2Array = new int[mWidth * mHeight];
        }
        catch (OutOfMemoryError e)
        {
            mSelectionLayer2Array = null;
        }

        if( mSelectionLayer2Array != null && mSelectionLayer2 != null )
            mSelectionLayer2.getPixels( mSelectionLayer2Array, 0, mWidth, 0, 0, mWidth, mHeight );
    }

    public Bitmap getSelectionLayer2()
    {
        return mSelectionLayer2;
    }

    public int[] getSelectionLayer2Array()
    {
        return mSelectionLayer2Array;
    }

    /**
     * Copies layer 2's array back into its bitmap; it does nothing if either one is missing.
     */
    public void setSelectionLayer2BitmapFromArray()
    {
        if( mSelectionLayer2Array != null && mSelectionLayer2 != null )
            mSelectionLayer2.setPixels( mSelectionLayer2Array, 0, mWidth, 0, 0, mWidth, mHeight );
    }

    public EnumOrientation getOrientation()
    {
        return mOrientation;
    }

    /**
     * Turns the image a quarter turn toward the requested orientation: -90 degrees for LANDSCAPE,
     * +90 otherwise. It does nothing when there is no image or when the image is already in that
     * orientation. If the rotated copy cannot be allocated, all state is kept and a toast is
     * shown; mOrientation changes only on success.
     */
    public void changeOrientation( EnumOrientation newOrientation, Context context )
    {
        if( mImage == null )
            return;

        if( mOrientation == newOrientation )
            return;

        Log.i("Image","[changeOrientation] mOrientation:" + mOrientation);
        Log.i("Image","[changeOrientation] new orientation:" + newOrientation);

        Matrix matrix = new Matrix();

        // The old dimensions are kept because mWidth and mHeight are overwritten below, while the
        // selection layers still have the old size and are cropped with these values.
        int origW = mWidth;
        int origH = mHeight;

        if( newOrientation == EnumOrientation.LANDSCAPE )
        {
            matrix.postRotate( -90 );
        }
        else
        {
            matrix.postRotate( 90 );
        }

        Bitmap image = null;
        try
        {
            image = Bitmap.createBitmap( mImage , 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {
            Log.e("Image","[changeOrientation] err");
            image = null;
        }

        if( image != null )
        {
            // The previous blended bitmap is dropped without being rebuilt, so createBlendedBitmap
            // is needed again after a rotation.
            recycleBitmaps();

            mImage = null;
            mImageHalf = null;
            System.gc();

            mImage = image;

            mWidth = mImage.getWidth();
            mHeight = mImage.getHeight();

            mImageWidthH = mImage.getWidth() / mImageDividerH;
            mImageHeightH = mImage.getHeight() / mImageDividerH;

            try
            {
                mImageHalf = Bitmap.createScaledBitmap(mImage, mImageWidthH, mImageHeightH, true);
            }
            catch (OutOfMemoryError e)
            {
                mImageHalf = null;
            }

            if (mImageHalf == null)
            {
                Log.e("Image","[changeOrientation] mImageH == null");
                Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
            }

            if( mImage != null )
            {
                mProcessedImage = mImage.copy(Bitmap.Config.ARGB_8888, true);
            }

            if( mImageHalf != null )
            {
                mProcessedImageHalf = mImageHalf.copy(Bitmap.Config.ARGB_8888, true);
            }

            mBlendedImage = null;

            if( mSelectionLayer1 != null )
            {
                Bitmap selectionLayer1 = null;
                try {
                    // The layer uses the same matrix as the image, so its pixels stay aligned. A
                    // quarter turn swaps width and height, for example 1080x1920 to 1920x1080. The
                    // pixel count does not change, so the existing array still fits the new
                    // mWidth*mHeight read.
                    selectionLayer1 = Bitmap.createBitmap(mSelectionLayer1, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image","[changeOrientation] err");
                    selectionLayer1 = null;
                }

                mSelectionLayer1 = selectionLayer1;

                if( mSelectionLayer1 != null )
                    mSelectionLayer1.getPixels( mSelectionLayer1Array, 0, mWidth, 0, 0, mWidth, mHeight );
            }

            if( mSelectionLayer2 != null )
            {
                Bitmap selectionLayer2 = null;
                try {
                    selectionLayer2 = Bitmap.createBitmap(mSelectionLayer2, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image","[changeOrientation] err");
                }

                mSelectionLayer2 = selectionLayer2;

                if( mSelectionLayer2 != null )
                    mSelectionLayer2.getPixels( mSelectionLayer2Array, 0, mWidth, 0, 0, mWidth, mHeight );
            }

            mOrientation = newOrientation;
        }
        else
        {
            Log.e("Image","[changeOrientation]");
            Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
        }

        System.gc();

    }

    /**
     * Rotates the undo snapshot to the requested orientation with the same -90/+90 rule as
     * changeOrientation. It does nothing if there is no snapshot or the snapshot is already in
     * that orientation. If the rotation fails, the old snapshot and its orientation are kept.
     */
    public void changeUndoOrientation( EnumOrientation newOrientation )
    {
        if( mPreviousImage == null )
            return;

        if( mPreviousOrientation == newOrientation )
            return;

        Matrix matrix = new Matrix();

        int origW = mWidth;
        int origH = mHeight;

        if( newOrientation == EnumOrientation.LANDSCAPE )
        {
            matrix.postRotate( -90 );
        }
        else
        {
            matrix.postRotate( 90 );
        }

        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap( mPreviousImage , 0, 0, mPreviousImage.getWidth(), mPreviousImage.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {
            bitmap = null;
        }

        if( bitmap != null )
        {
            mPreviousImage.recycle();
            mPreviousImage = null;
            System.gc();

            mPreviousImage = bitmap;
            mPreviousOrientation = newOrientation;
        }

        System.gc();

    }

    /**
     * upside_down flips across the horizontal axis (y scaled by -1); otherwise the image is
     * flipped left to right (x scaled by -1). Dimensions are unchanged. Derived bitmaps are
     * rebuilt, and the selection layers get the same flip, in the same way as changeOrientation.
     */
    public void mirror( boolean upside_down, Context context )
    {
        if( mImage == null )
            return;

        Matrix matrix = new Matrix();

        int origW = mWidth;
        int origH = mHeight;

        if( upside_down )
            matrix.preScale( 1.0f, -1.0f );
        else
            matrix.preScale( -1.0f, 1.0f );

        Bitmap image = null;
        try
        {
            image = Bitmap.createBitmap( mImage , 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {
            image = null;
        }

        if( image != null )
        {
            recycleBitmaps();

            mImage = null;
            mImageHalf = null;
            System.gc();

            mImage = image;

            mWidth = mImage.getWidth();
            mHeight = mImage.getHeight();

            mImageWidthH = mImage.getWidth() / mImageDividerH;
            mImageHeightH = mImage.getHeight() / mImageDividerH;

            try
            {
                mImageHalf = Bitmap.createScaledBitmap(mImage, mImageWidthH, mImageHeightH, true);
            }
            catch (OutOfMemoryError e)
            {
                mImageHalf = null;
            }

            if (mImageHalf == null)
            {
                Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
            }

            if( mImage != null )
            {
                mProcessedImage = mImage.copy(Bitmap.Config.ARGB_8888, true);
            }

            if( mImageHalf != null )
            {
                mProcessedImageHalf = mImageHalf.copy(Bitmap.Config.ARGB_8888, true);
            }

            mBlendedImage = null;

            if( mSelectionLayer1 != null )
            {
                Bitmap selectionLayer1 = null;
                try {
                    // The layers are flipped with the same matrix so that selections still cover
                    // the same image content.
                    selectionLayer1 = Bitmap.createBitmap(mSelectionLayer1, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image", "[mirror] err");
                    selectionLayer1 = null;
                }

                mSelectionLayer1 = selectionLayer1;

                if (mSelectionLayer1 != null)
                    mSelectionLayer1.getPixels(mSelectionLayer1Array, 0, mWidth, 0, 0, mWidth, mHeight);
            }

            if( mSelectionLayer2 != null )
            {
                Bitmap selectionLayer2 = null;
                try {
                    selectionLayer2 = Bitmap.createBitmap(mSelectionLayer2, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image", "[mirror] err");
                }

                mSelectionLayer2 = selectionLayer2;

                if( mSelectionLayer2 != null )
                    mSelectionLayer2.getPixels( mSelectionLayer2Array, 0, mWidth, 0, 0, mWidth, mHeight );
            }
        }
        else
        {
            Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
        }

        System.gc();

    }

    /**
     * Turns the image by 180 degrees, so width and height stay the same, and applies the same turn
     * to both selection layers. mOrientation is not changed. An allocation failure leaves
     * everything in place and shows the toast.
     */
    public void rotate( Context context )
    {
        if( mImage == null )
            return;

        Matrix matrix = new Matrix();

        int origW = mWidth;
        int origH = mHeight;

        matrix.setRotate( 180 );

        Bitmap image = null;
        try
        {
            image = Bitmap.createBitmap( mImage , 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {
            image = null;
        }

        if( image != null )
        {
            recycleBitmaps();

            mImage = null;
            mImageHalf = null;
            System.gc();

            mImage = image;

            mWidth = mImage.getWidth();
            mHeight = mImage.getHeight();

            mImageWidthH = mImage.getWidth() / mImageDividerH;
            mImageHeightH = mImage.getHeight() / mImageDividerH;

            try
            {
                mImageHalf = Bitmap.createScaledBitmap(mImage, mImageWidthH, mImageHeightH, true);
            }
            catch (OutOfMemoryError e)
            {
                mImageHalf = null;
            }

            if (mImageHalf == null)
            {
                Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
            }

            if( mImage != null )
            {
                mProcessedImage = mImage.copy(Bitmap.Config.ARGB_8888, true);
            }

            if( mImageHalf != null )
            {
                mProcessedImageHalf = mImageHalf.copy(Bitmap.Config.ARGB_8888, true);
            }

            mBlendedImage = null;

            if( mSelectionLayer1 != null )
            {
                Bitmap selectionLayer1 = null;
                try {
                    selectionLayer1 = Bitmap.createBitmap(mSelectionLayer1, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image", "[mirror] err");
                    selectionLayer1 = null;
                }

                mSelectionLayer1 = selectionLayer1;

                if (mSelectionLayer1 != null)
                    mSelectionLayer1.getPixels(mSelectionLayer1Array, 0, mWidth, 0, 0, mWidth, mHeight);
            }

            if( mSelectionLayer2 != null )
            {
                Bitmap selectionLayer2 = null;
                try {
                    selectionLayer2 = Bitmap.createBitmap(mSelectionLayer2, 0, 0, origW, origH, matrix, true);
                }
                catch (OutOfMemoryError e)
                {
                    Log.e("Image", "[mirror] err");
                }

                mSelectionLayer2 = selectionLayer2;

                if( mSelectionLayer2 != null )
                    mSelectionLayer2.getPixels( mSelectionLayer2Array, 0, mWidth, 0, 0, mWidth, mHeight );
            }
        }
        else
        {
            Toast.makeText(context, R.string.memory_error_1, Toast.LENGTH_LONG).show();
        }

        System.gc();

    }

    public boolean isUndo()
    {
        return mPreviousImage != null;
    }

    /**
     * Swaps the current image with the snapshot. First the snapshot is rotated to the current
     * orientation if needed. Inside setBitmap, the current image is copied into mPreviousImage
     * before the old snapshot becomes mImage, so calling setUndo again switches back. Selection
     * layers are kept because newImage is false.
     */
    public void setUndo( Context context )
    {
        if( mPreviousImage == null )
            return;

        if( mOrientation != mPreviousOrientation )
            changeUndoOrientation( mOrientation );

        setBitmap( mPreviousImage, false, mPreviousOrientation, context );
    }

    /**
     * Takes a snapshot of the current image without changing it. The previous snapshot is
     * replaced, or cleared if copying runs out of memory.
     */
    public void setActualAsUndo()
    {
        if( mImage != null )
        {
            try
            {
                mPreviousOrientation = mOrientation;
                mPreviousImage = mImage.copy( Bitmap.Config.ARGB_8888 , true );
            }
            catch ( OutOfMemoryError e )
            {
                mPreviousImage = null;
            }
        }
    }

    public EnumRotation getFileModLandscape()
    {
        return mFileModLandscape;
    }

    public EnumRotation getFileModPortrait()
    {
        return mFileModPortrait;
    }

    /**
     * Stores the two rotations as given; this class only hands them back through the getters.
     */
    public void setFileMod( EnumRotation landscape, EnumRotation portrait )
    {
        mFileModLandscape = landscape;
        mFileModPortrait = portrait;
    }

    /**
     * Same rotation rules as getBlendedBitmap(EnumRotation), but applied to the current main
     * image. It returns null when there is no image or on OutOfMemoryError.
     */
    public Bitmap getOriginalBitmap( EnumRotation fileMode )
    {
        Bitmap result = null;

        if( mImage != null )
        {
            Matrix matrix = new Matrix();

            if( fileMode == EnumRotation.CW_90 )
                matrix.postRotate( 90 );
            else
            if( fileMode == EnumRotation.CCW_90 )
                matrix.postRotate( -90 );

            try
            {
                result = Bitmap.createBitmap( mImage, 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true );
            }
            catch (OutOfMemoryError e)
            {
            }
        }

        return result;
    }
}
