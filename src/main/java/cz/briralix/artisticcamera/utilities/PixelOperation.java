/*
 * Wraps a pixel buffer, either a flat row-major int array or an [x][y] 2D array, and gives
 * bounds-aware reads, writes and block operations on it. Reads clamp coordinates to the nearest
 * edge pixel, while single-pixel writes silently ignore coordinates outside the image. Rectangle
 * operations clip to the image. The averaging helpers unpack the red, green and blue bytes of each
 * ARGB int. Only one of the two arrays is set, depending on the constructor, and callers must use
 * the matching _LinearArray or _2DArray methods.
 */
package cz.briralix.artisticcamera.utilities;

import android.graphics.Color;

public class PixelOperation
{
    private int[] mPixelArray;
    private int[][] mPixel2DArray;
    private int mWidth;
    private int mHeight;

    /**
     * Integer scale factor used by getSafePixel_LinearArray_Divider to map coordinates onto a
     * smaller image.
     */
    private int mDivider = 1;

    public PixelOperation(int[] a, int w, int h)
    {
        mPixelArray = a;
        mPixel2DArray = null;
        mWidth = w;
        mHeight = h;
    }

    public PixelOperation(int[][] a2D, int w, int h)
    {
        mPixelArray = null;
        mPixel2DArray = a2D;
        mWidth = w;
        mHeight = h;
    }

    public void setDivider(int d)
    {
        mDivider = d;
    }

    /**
     * True only when the flat-array constructor was used.
     */
    public boolean checkLinearArray()
    {
        if(mPixelArray != null)
            return true;

        return false;
    }

    public boolean check2DArray()
    {
        if(mPixel2DArray != null)
            return true;

        return false;
    }

    public int getSafePixel_LinearArray(int x, int y)
    {
        if(x<0) x = 0;
        if(y<0) y = 0;
        if(x>=mWidth) x = mWidth-1;
        if(y>=mHeight) y = mHeight-1;

        int index = y*mWidth+x;

        return mPixelArray[index];
    }

    /**
     * Divides the coordinates before clamping. With a divider of 2, the point (10, 7) reads the
     * pixel at (5, 3), which magnifies a small image.
     */
    public int getSafePixel_LinearArray_Divider(int ix, int iy)
    {
        int x = ix / mDivider;
        int y = iy / mDivider;

        if(x<0) x = 0;
        if(y<0) y = 0;
        if(x>=mWidth) x = mWidth-1;
        if(y>=mHeight) y = mHeight-1;

        int index = y*mWidth+x;

        return mPixelArray[index];
    }


    public int getSafePixel_2DArray(int x, int y)
    {
        if(x<0) x = 0;
        if(y<0) y = 0;
        if(x>=mWidth) x = mWidth-1;
        if(y>=mHeight) y = mHeight-1;

        return mPixel2DArray[x][y];
    }

    /**
     * Weighted luminance with weights 0.3, 0.5 and 0.2. For example, r = 100, g = 200 and b = 50
     * give 30 + 100 + 10 = 140. The alpha byte is ignored.
     */
    public int getSafeIntensity_LinearArray(int x, int y)
    {
        if(x<0) x = 0;
        if(y<0) y = 0;
        if(x>=mWidth) x = mWidth-1;
        if(y>=mHeight) y = mHeight-1;

        int rn = (mPixelArray[y*mWidth+x] & 0xff0000) >> 16;
        int gn = (mPixelArray[y*mWidth+x] & 0x00ff00) >> 8;
        int bn = mPixelArray[y*mWidth+x] & 0x0000ff;

        return (int)(0.3*rn+0.5*gn+0.2*bn);
    }

    public void setSafePixel_LinearArray(int x, int y, int color)
    {
        if(x<0) return;
        if(y<0) return;
        if(x>=mWidth) return;
        if(y>=mHeight) return;

        mPixelArray[y*mWidth+x] = color;
    }

    public void setSafePixel_2DArray(int x, int y, int color)
    {
        if(x<0) return;
        if(y<0) return;
        if(x>=mWidth) return;
        if(y>=mHeight) return;

        mPixel2DArray[x][y] = color;
    }

    public void setSafeRectangle_LinearArray(int x1, int y1, int width, int height, int color)
    {
        if(x1<0)x1=0;
        if(y1<0)y1=0;

        // the far corner is measured from the already clamped start
        int x2 = x1+width;
        int y2 = y1+height;

        if(x2>mWidth)x2=mWidth;
        if(y2>mHeight)y2=mHeight;


        // A non-positive width or height leaves an empty range, so nothing is filled. A start at
        // or past the right or bottom edge makes x2 < x1 after clipping.
        if(x2<x1)
            return;

        if(y2<y1)
            return;

        for(int y = y1; y < y2; y++)
        {
            for(int x = x1; x < x2; x++)
            {
                mPixelArray[y*mWidth+x] = color;
            }
        }
    }

    /**
     * Reads source pixels from po at the same coordinates (clamped there) and writes the scaled
     * result into this buffer, so po may be this object or another one of at least the rectangle's
     * size.
     */
    public void multiplySafeRectangle_LinearArray(PixelOperation po, int x1, int y1, int width, int height, float pr, float pg, float pb)
    {
        if(x1<0)x1=0;
        if(y1<0)y1=0;

        // the far corner is measured from the already clamped start
        int x2 = x1+width;
        int y2 = y1+height;

        if(x2>mWidth)x2=mWidth;
        if(y2>mHeight)y2=mHeight;


        if(x2<x1)
            return;

        if(y2<y1)
            return;

        for(int y = y1; y < y2; y++)
        {
            for(int x = x1; x < x2; x++)
            {
                int pixel = po.getSafePixel_LinearArray(x, y);
                int r = (pixel & 0xff0000) >> 16;
                int g = (pixel & 0x00ff00) >> 8;
                int b = (pixel & 0x0000ff);

                // The compound assignment truncates back to int. For example, 200 * 1.5 = 300,
                // which is then capped to 255. Negative factors are not clamped at zero.
                r *= pr;
                r = Math.min(r, 255);
                g *= pg;
                g = Math.min(g, 255);
                b *= pb;
                b = Math.min(b, 255);


                // Color.rgb produces a fully opaque color, so the source alpha is dropped.
                int color = Color.rgb(r, g, b);

                mPixelArray[y*mWidth+x] = color;
            }
        }
    }


    /**
     * Averages a w-by-h block starting at (x, y), with out-of-range samples repeating the edge
     * pixels. w and h must both be positive because size is the divisor. Each channel mean is
     * truncated and then averaged again, so channel means of 10, 11 and 11 give 10.
     */
    public int getSafeIntensityColor_LinearArray(int x, int y, int w, int h)
    {
        int rt = 0;
        int gt = 0;
        int bt = 0;


        int size = w*h;

        for(int i=0; i<w; i++)
        {
            for(int j=0; j<h; j++)
            {
                int pixel = getSafePixel_LinearArray(x+i, y+j);

                int rn = (pixel & 0xff0000) >> 16;
                int gn = (pixel & 0x00ff00) >> 8;
                int bn = pixel & 0x0000ff;
                rt+=rn;
                gt+=gn;
                bt+=bn;
            }
        }

        rt /= size;
        gt /= size;
        bt /= size;

        return (rt+gt+bt)/3;
    }

    /**
     * The same clamped block average as above, returned as an opaque color instead of a single
     * gray level.
     */
    public int getSafeColor_LinearArray(int x, int y, int w, int h)
    {
        int rt = 0;
        int gt = 0;
        int bt = 0;


        int size = w*h;

        for(int i=0; i<w; i++)
        {
            for(int j=0; j<h; j++)
            {
                int pixel = getSafePixel_LinearArray(x+i, y+j);

                int rn = (pixel & 0xff0000) >> 16;
                int gn = (pixel & 0x00ff00) >> 8;
                int bn = pixel & 0x0000ff;
                rt+=rn;
                gt+=gn;
                bt+=bn;
            }
        }

        rt /= size;
        gt /= size;
        bt /= size;


        return Color.rgb(rt,gt,bt);
    }

}
