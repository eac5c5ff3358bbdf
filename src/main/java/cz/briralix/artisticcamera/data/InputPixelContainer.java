/*
 * getInstance returns one shared input buffer built at class load, though the public constructor
 * also allows more instances; each starts empty until initialize.
 */
package cz.briralix.artisticcamera.data;

public class InputPixelContainer extends PixelContainer{
    private static final PixelContainer ourInstance = new InputPixelContainer();

    public static PixelContainer getInstance() {
        return ourInstance;
    }

    public InputPixelContainer() {
        mInitialized    = false;
        mWorkingPixels  = null;
        mWidth          = 0;
        mHeight         = 0;
        mPixelsCount    = 0;
    }
}
