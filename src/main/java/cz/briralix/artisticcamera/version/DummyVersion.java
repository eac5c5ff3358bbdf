/*
 * Supplies a restriction set that is neither free nor full, allowing one filter, one undo step and
 * one video second; Version starts with it.
 */
package cz.briralix.artisticcamera.version;

public class DummyVersion implements  Restrictions
{
    @Override
    public boolean isFree()
    {
        return false;
    }

    @Override
    public boolean isFull()
    {
        return false;
    }

    @Override
    public int getFiltersCount()
    {
        return 1;
    }

    @Override
    public int getUndoCount()
    {
        return 1;
    }

    @Override
    public int getVideoSeconds()
    {
        return 1;
    }
}
