package cz.briralix.artisticcamera.filters;

/**
 * Light leaks class data type.
 *
 */
public class LightLeak {

    /**
     * This is a plain holder with public fields; nothing here validates them.
     */
    public int color1;
    public int color2;
    public int type;
    public int[] delta;
    public int[][] lightPixelsRaw;
}
