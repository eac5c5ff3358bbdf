/*
 * Declares the edition flags and numeric limits that the version classes report.
 */
package cz.briralix.artisticcamera.version;

public interface Restrictions
{
    public boolean isFree();
    public boolean isFull();

    public int getFiltersCount();
    public int getUndoCount();
    public int getVideoSeconds();
}
