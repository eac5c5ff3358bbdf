/*
 * Counts uses of one filter number, with an ID that stays -1 until set, and sorts such records
 * busiest first.
 */
package cz.briralix.artisticcamera.settings;

public class FavoriteFilter implements Comparable<FavoriteFilter> {

    private int mID = -1;
    private int mFilter;
    private int mCount;

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        this.mID = id;
    }

    public int getFilter() {
        return mFilter;
    }

    public void setFilter(int filter) {
        this.mFilter = filter;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void addCount() {
        mCount++;
    }

    /**
     * Returns the other count minus this one, so counts 5 and 2 give 2 - 5 = -3 and the busier
     * record sorts first.
     */
    @Override
    public int compareTo(FavoriteFilter another) {
        return another.getCount() - this.getCount();
    }


}
