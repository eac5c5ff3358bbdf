package cz.briralix.artisticcamera.utilities;

import cz.briralix.artisticcamera.image.Histogram;

/**
 * Class used to prepare lookup table for intensity filtering.
 */
public class IntensityFilter {

    private int[] mLookUp = new int[256];
    
    /**
     * Method preparing look up table for intensity reduction.
     */
    public void setupReduceIntensity(int rejectLighter, int rejectDarker, int offsetLighter, int offsetDarker, Histogram histogram){          
        
        mLookUp = new int[256];
        int lowIntensity = Math.min(histogram.getLowestBWIntensityByPercentage(rejectLighter), offsetLighter);
        // The span is capped by offsetDarker + offsetLighter. Example: low 10 and high 50 give
        // coefficient 255 / 205 = 1.244, so input 10 maps to 0 and inputs from 215 up map to 255.
        int highIntensity = Math.min(255-histogram.getHighestBWIntensityByPercentage(rejectDarker)+lowIntensity, offsetDarker+offsetLighter);
        float coeficient = 255.0f/(255.0f-highIntensity);

        int newIntensity = 0;
        for(int i=0;i < 256;i++){
            newIntensity = (int)((i-lowIntensity)*coeficient);
            newIntensity = (newIntensity > 255) ? 255 : newIntensity;
            newIntensity = (newIntensity < 0) ? 0 : newIntensity;
            mLookUp[i] = newIntensity;
        }        
    }
    
    /**
     * Returning pixel blue component.
     * 
     * parameter RGB - pixel color.
     * return RGB blue component.
     */
    public static int getBlueComponent(int RGB){
        return ((RGB & 0x000000FF));        
    }

    /**
     * Returning pixel green component.
     * 
     * parameter RGB - pixel color.
     * return RGB green component.
     */
    public static int getGreenComponent(int RGB){
        return ((RGB & 0x0000FF00) >> 8);
    }

    /**
     * Returning pixel red component.
     * 
     * parameter RGB - pixel color.
     * return RGB red component.
     */
    public static int getRedComponent(int RGB){
        return ((RGB & 0x00FF0000) >> 16);
    }

    /**
     * Returning pixel intensity.
     * 
     * parameter RGB - pixel intensity.
     * return new intensity.
     */
    public int getReduceIntensity(int intensity){
        // Intensity must be 0-255 or the array access throws; before setupReduceIntensity every
        // entry is 0.
        return (mLookUp[intensity]);
    }
}
