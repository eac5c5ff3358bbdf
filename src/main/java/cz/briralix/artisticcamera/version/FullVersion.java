/*
 * Supplies the full restriction set, returning 2099999999 for both the filter and undo counts and
 * 0 for video seconds.
 */
package cz.briralix.artisticcamera.version;

public class FullVersion implements Restrictions
{
    @Override
    public boolean isFree()
    {
        return false;
    }

    @Override
    public boolean isFull()
    {
        return true;
    }

    @Override
    public int getFiltersCount()
    {
        return 2099999999;
    }

    @Override
    public int getUndoCount()
    {
        return 2099999999;
    }

    @Override
    public int getVideoSeconds()
    {
        return 0;
    }
}
