/*
 * Applies a banded interlace effect to a packed-pixel frame. Rows alternate in bands, or columns
 * do in a rotated context: one band gets a small random positive offset through addValue, the
 * other a larger negative offset and 0.9 saturation. Constructors keep the caller's input and
 * output arrays and derive the band period from the shorter side. processThread splits the rows
 * between two threads writing disjoint rows of the shared output, then spins on volatile flags
 * until both finish.
 */
package cz.briralix.artisticcamera.filters;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

import java.util.Random;

public class FilterInterlace implements FilterProcessInterface
{
    //Last input data from image
    private int[] mWorkingInputPixels;
    //Last output data from image
    private int[] mWorkingOutputPixels;
    private int mWidth;
    private int mHeight;
    private int mFactor;
    private boolean mRotated;
    private boolean mCommonProcess; 
    private EnumIntensity3 mIntensity;
    private int mDivider;
    
    Random mRnd;
    
    public FilterInterlace(int[] inFrame, int[] outFrame, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inFrame;
        mWorkingOutputPixels = outFrame;
        
        if(mWidth > mHeight)
        {
            // Example: a height of 720 gives 720/256 × 2 = 5.625, truncated to 5.
            mFactor = (int)((mHeight/256f)*2);
        }
        else
        {
            mFactor = (int)((mWidth/256f)*2);
        }
        
        // mFactor is the modulus in interlace, so a zero here, as from a side under 128 pixels,
        // would throw ArithmeticException.
        if(mFactor<1)
            mFactor = 1;
        
        mRotated  = false;
        mCommonProcess = false;
        
        mRnd = new Random();
    }
    
    public FilterInterlace(int[] inFrame, int[] outFrame, int width, int height,FilterParameters params,int divider)
    {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inFrame;
        mWorkingOutputPixels = outFrame;
        
        if(mWidth > mHeight)
        {
            mFactor = (int)((mHeight/256f)*2);
        }
        else
        {
            mFactor = (int)((mWidth/256f)*2);
        }
        if(mFactor<1)
            mFactor = 1;
        // This constructor fixes rotation, intensity and divider, so process later ignores the
        // intensity in its own argument.
        mRotated  = params.mRotatedContext;
        mIntensity = params.mIntensity3;
        mDivider = divider;
        mCommonProcess = true;
        
        mRnd = new Random();
    }

    public void process(FilterParameters params)
    {        
        if(mCommonProcess == false)
        {
            processThread(params.mIntensity3,1, false);        
        }
        else
        {
            processThread(mIntensity,mDivider, mRotated);
        }
    }
  
    /**
     * Volatile so the waiting loop in processThread sees each worker's write.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    
    //Multithread processing
    public void processThread(final EnumIntensity3 intensity, final int divider,final boolean rotated)
    {
        //Two threads, each processing one half of the image
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        Thread th1 = new Thread(new Runnable()
        {
            public void run()
            {
                // The split row is rounded down to a multiple of divider, e.g. height 720 and
                // divider 2 gives 720/2/2 × 2 = 360.
                interlace(intensity, mFactor/divider, 0, (mHeight/2/divider)*divider, true,rotated);
                mThreadDone_1 = true;
            }
        });
        th1.start();
        Thread th2 = new Thread(new Runnable()
        {
            public void run()
            {
                interlace(intensity, mFactor/divider, (mHeight/2/divider)*divider, mHeight, true,rotated);
                mThreadDone_2 = true;
            }
        });
        th2.start();
        
        //Wait for both threads to finish before continue
        while(mThreadDone_1 == false || mThreadDone_2 == false);
    }
    
    private void interlace(EnumIntensity3 intensity, int step,int yStart,int yEnd,boolean pannel,boolean rotated)
    {   
        // Created per call, so each thread gets its own converter.
        ColorSpaceHSV cp = new ColorSpaceHSV();
        int offHue1;
        int offHue2;
        switch(intensity)
        {
            case LOW:
                offHue1 = 12;
                offHue2 = -45;
                break;
            case HIGH:
                offHue1 = 24;
                offHue2 = -130;
                break;
            default:
                offHue1 = 17;
                offHue2 = -75;
                break;
        }
        
        // Keeps stepH at least 1, e.g. mFactor 5 with divider 8 gives step 0, raised to 2.
        if(step<2)
            step = 2;
        
        int stepH = (step/2);
        int addedH1;
        int addedH2;
        
        for(int j=yStart;j<yEnd;j++)
        {
            for(int i=0;i<mWidth;i++)
            {
                // Using the column index in a rotated context turns the horizontal bands vertical.
                int pos = rotated ? i : j;
                
                cp.setRGB(mWorkingInputPixels[j*mWidth + i]);        
                
                // The period is mFactor, not step: with mFactor 5 and step 5, stepH is 2, so
                // positions whose remainder is 0 or 1 take this branch and 2 to 4 the other.
                if((pos%mFactor) < stepH)
                {
                    // nextInt(10) yields 0 to 9, so LOW adds 12 to 21.
                    addedH1 =   mRnd.nextInt(10)+offHue1;   
                    cp.addValue(addedH1);
                }
                else
                {
                    // nextInt(20) yields 0 to 19, so LOW adds −45 to −26.
                    addedH2 =   mRnd.nextInt(20)+offHue2;
                    cp.addValue(addedH2);
                    cp.multiplySaturationRGB(0.9f);
                }                
                mWorkingOutputPixels[j*mWidth + i] = cp.getRGBfromHSV();
            }
        }
    }
}
