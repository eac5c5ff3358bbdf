/*
 * Holds one instance, built eagerly, that forwards each flag and limit query to a replaceable
 * delegate. Until setRestrictions is called, every answer comes from DummyVersion.
 */
package cz.briralix.artisticcamera.version;

public class Version implements Restrictions
{

    //==================================================================================================================
    // Singleton
    //-- SINGLETON ---------------------------------------------------------------------------------------------------->
    private static Version mInstance = new Version();
    /**
     * The instance is built during class initialisation, so this method never returns null.
     */
    public static Version getInstance()
    {
        return mInstance;
    }
    private Version()
    {
    }
    //-<

    private Restrictions mRestrictions = new DummyVersion();
    /**
     * Replaces the delegate for all later queries on the shared instance. Passing null makes each
     * later query throw NullPointerException.
     */
    public void setRestrictions(Restrictions restrictions)
    {
        mRestrictions = restrictions;
    }

    @Override
    public boolean isFree()
    {
        return mRestrictions.isFree();
    }

    @Override
    public boolean isFull()
    {
        return mRestrictions.isFull();
    }

    @Override
    public int getFiltersCount()
    {
        return mRestrictions.getFiltersCount();
    }

    @Override
    public int getUndoCount()
    {
        return mRestrictions.getUndoCount();
    }

    @Override
    public int getVideoSeconds()
    {
        return mRestrictions.getVideoSeconds();
    }
}
