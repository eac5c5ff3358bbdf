/*
 * Supplies the free restriction set, with three filters, two undo steps and fifteen video seconds
 * returned as fixed values on each call.
 */
package cz.briralix.artisticcamera.version;

public class FreeVersion implements Restrictions
{
    @Override
    public boolean isFree()
    {
        return true;
    }

    @Override
    public boolean isFull()
    {
        return false;
    }

    @Override
    public int getFiltersCount()
    {
        return 3;
    }

    @Override
    public int getUndoCount()
    {
        return 2;
    }

    @Override
    public int getVideoSeconds()
    {
        return 15;
    }
}
