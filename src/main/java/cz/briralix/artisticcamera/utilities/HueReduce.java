/*
 * Collects hues, either given directly or taken from colors through a ColorSpaceHSV, in an
 * ascending list, and snaps the hue of another ColorSpaceHSV to the nearest listed hue, with
 * distance wrapping around 360. At least one hue must be added before reduceHue is called.
 */
package cz.briralix.artisticcamera.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HueReduce{

    private List<Integer> mHueList;

    private int mNextPosition = 0;

    private ColorSpaceHSV mHSV;

    /**
     * The size only sets the list's initial capacity; the list starts empty.
     */
    public HueReduce(int size){
        mHueList = new ArrayList<Integer>(size);
        mHSV = new ColorSpaceHSV();
    }

    public void addHue(int hue){
        mHueList.add(hue);
        // Re-sorting after each insert keeps the list ascending, which the search in getClosestHue
        // relies on; duplicates are kept.
        Collections.sort(mHueList);
    }

    public void addColor(int color){
        mHSV.setRGB(color);
        mHueList.add(mHSV.getHue());
        Collections.sort(mHueList);
    }

    public void reduceHue(ColorSpaceHSV hsv){
        hsv.setHue(getClosestHue(hsv.getHue()));
    }

    /**
     * Two halving steps narrow a window, which is then scanned linearly; strict comparison keeps
     * the earlier entry on ties. An empty list makes get(0) throw.
     */
    private int getClosestHue(int hue){
        int closeHue = -1;
        int closestDistance = Integer.MAX_VALUE;
        int searchStart = 0;
        int searchStop = mHueList.size()-1;
        int newPosition = (searchStop + searchStart) / 2;
        if (mHueList.get(newPosition) > hue){
            searchStop = newPosition;
            searchStart = 0;
        }
        else{
            searchStart = newPosition;
        }
        newPosition = ((searchStop - searchStart) / 2) + searchStart;
        if (mHueList.get(newPosition) > hue){
            searchStop = newPosition;
        }
        else{
            searchStart = newPosition;
        }
        for(int i = searchStart;i <= searchStop;i++){
            int distance = Math.abs(mHueList.get(i) - hue);
            if (distance < closestDistance){
                closeHue = mHueList.get(i);
                closestDistance = distance;
            }
        }
        // hue below the first entry may be closer to the last one across 360
        if (hue < mHueList.get(0)){
            // For example, with list [30, 350] and hue 2, the scan gives 30 at distance 28, but
            // 350 is only 12 away across 360, so 350 wins.
            if (Math.abs(mHueList.get(mHueList.size()-1) - (hue + 360)) < closestDistance){
                closeHue = mHueList.get(mHueList.size()-1);
            }
        }
        // hue above the last entry may be closer to the first one across 360
        if (hue > mHueList.get(mHueList.size()-1)){
            if (Math.abs(mHueList.get(0) + 360 - hue) < closestDistance){
                closeHue = mHueList.get(0);
            }
        }
        return (closeHue);
    }

}
