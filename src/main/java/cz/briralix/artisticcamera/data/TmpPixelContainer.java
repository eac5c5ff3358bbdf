/*
 * getInstance returns one shared scratch buffer built at class load, though the public constructor
 * also allows more instances; each starts empty until initialize.
 */
package cz.briralix.artisticcamera.data;

public class TmpPixelContainer extends PixelContainer {
    private static final PixelContainer ourInstance = new TmpPixelContainer();

    public static PixelContainer getInstance() {
        return ourInstance;
    }

    public TmpPixelContainer() {
        mInitialized    = false;
        mWorkingPixels  = null;
        mWidth          = 0;
        mHeight         = 0;
        mPixelsCount    = 0;
    }
}
