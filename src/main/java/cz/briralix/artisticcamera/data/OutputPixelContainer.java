/*
 * getInstance returns one shared output buffer built at class load, though the public constructor
 * also allows more instances; each starts empty until initialize.
 */
package cz.briralix.artisticcamera.data;

public class OutputPixelContainer extends PixelContainer {
    private static final PixelContainer ourInstance = new OutputPixelContainer();

    public static PixelContainer getInstance() {
        return ourInstance;
    }

    public OutputPixelContainer() {
        mInitialized    = false;
        mWorkingPixels  = null;
        mWidth          = 0;
        mHeight         = 0;
        mPixelsCount    = 0;
    }
}
