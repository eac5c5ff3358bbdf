package cz.briralix.artisticcamera.utilities;

/**
 * Class providing RGB color difference determination.
 */
public class Difference{

    /**
     * RGB color difference.
     */
    private int mDifference;

    /**
     * Class constructor.
     */
    public Difference(int difference){
        // Threshold used per channel by isSimilar.
        mDifference = difference;
    }

    /**
     * Method returning difference between RGB color.
     *
     * @param RGB1   - first RGB color.
     * @param RGB2   - second RGB color.
     * @return Difference between RGB colors in range 0 to 765.
     */
    public int getDifference(int RGB1, int RGB2){
        // Sum of absolute channel differences with alpha ignored; black against white gives 255 *
        // 3 = 765.
        return (Math.abs(((RGB1 & 0x00ff0000) >> 16) - ((RGB2 & 0x00ff0000) >> 16)) +
                Math.abs(((RGB1 & 0x0000ff00) >> 8) - ((RGB2 & 0x0000ff00) >> 8)) +
                Math.abs((RGB1 & 0x000000ff) - (RGB2 & 0x000000ff)));
    }

    /**
     * Method returning difference between RGB color.
     *
     * @param red1   - first RGB color component.
     * @param green1 - first RGB color component.
     * @param blue1  - first RGB color component.
     * @param red2   - second RGB color component.
     * @param green2 - second RGB color component.
     * @param blue2  - second RGB color component.
     * @return Difference between RGB colors in range 0 to 765.
     */
    public int getDifference(int red1, int green1, int blue1, int red2, int green2, int blue2){
        return (Math.abs(red1 - red2) +
                Math.abs(green1 - green2) +
                Math.abs(blue1 - blue2));
    }

    /**
     * Method checking if RGB colors are similar to each other.
     *
     * @param RGB1   - first RGB color.
     * @param RGB2   - second RGB color.
     * @return true is colors are similar, false otherwise.
     */
    public boolean isSimilar(int RGB1, int RGB2){
        // Similar only when every channel differs by strictly less than the threshold, so a
        // threshold of 0 never matches.
        return ((Math.abs(((RGB1 & 0x00ff0000) >> 16) - ((RGB2 & 0x00ff0000) >> 16)) < mDifference) &&
                (Math.abs(((RGB1 & 0x0000ff00) >> 8) - ((RGB2 & 0x0000ff00) >> 8)) < mDifference) &&
                (Math.abs((RGB1 & 0x000000ff) - (RGB2 & 0x000000ff)) < mDifference));
    }

    /**
     * Method checking if RGB colors are similar to each other.
     *
     * @param red1   - first RGB color.
     * @param green1 - first RGB color.
     * @param blue1  - first RGB color.
     * @param red2   - second RGB color.
     * @param green2 - second RGB color.
     * @param blue2  - second RGB color.
     * @return true is colors are similar, false otherwise.
     */
    public boolean isSimilar(int red1, int green1, int blue1, int red2, int green2, int blue2){
        return ((Math.abs(red1 - red2) < mDifference) &&
                (Math.abs(green1 - green2) < mDifference) &&
                (Math.abs(blue1 - blue2) < mDifference));
    }

}
