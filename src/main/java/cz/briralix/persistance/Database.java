/*
 * Wraps a DBHelper with one-shot operations. Each create, drop, insert, update and delete call
 * opens a writable connection, runs one statement and closes the helper again. getRecordList
 * instead leaves the connection open so that the returned Cursor stays usable. mDBState records
 * which kind of connection the last call left behind, and isOpen reports it. Exceptions in the
 * record methods are logged and swallowed, and they show up only as -1, null or no effect.
 */
package cz.briralix.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Database
{
    // CONSTRUCTOR
    public Database(Context context, String DBName, int version, String tableDefinition)
    {
        // Nothing is opened here. The file is created on the first getWritableDatabase or
        // getReadableDatabase call, and DBHelper.onCreate runs tableDefinition at that point.
        mDBHelper = new DBHelper(context, DBName, version, tableDefinition);
    }

    // TABLE MANAGEMENT
    public void createTable(String tableDefinition)
    {
        Log.w("Database", "Creating table ...");
        if(mDBHelper != null)
        {
            mDB = mDBHelper.getWritableDatabase();
            mDBState = WRITE;
            // Unlike the constructor's definition, this runs on every call, so a plain CREATE
            // TABLE for an existing table throws, and nothing here catches it.
            mDB.execSQL(tableDefinition);
            Log.w("Database", "CREATE TABLE");
            mDBHelper.close();
            mDBState = CLOSED;
            mDB = null;
        }
    }

    public void removeTable(String tableName)
    {
        Log.w("Database", "Removing table ...");
        if(mDBHelper != null)
        {
            mDB = mDBHelper.getWritableDatabase();
            mDBState = WRITE;
            // IF EXISTS turns dropping a missing table into a no-op. tableName is concatenated
            // into the SQL, so it has to be a plain table name.
            mDB.execSQL("DROP TABLE IF EXISTS "+tableName);
            Log.w("Database", "DROP TABLE");
            mDBHelper.close();
            mDBState = CLOSED;
            mDB = null;
        }
    }

    // RECORD MANAGEMENT
    public long addRecord(String tableName, ContentValues contentValues)
    {
        // The method stays -1 when there is no helper or no connection, and SQLiteDatabase.insert
        // also returns -1 when the insert fails.
        long id = -1;
        if(mDBHelper == null)
            return id;

        try
        {
            // INSERT NEW RECORD
            mDB = mDBHelper.getWritableDatabase();
            if(mDB != null)
            {
                mDBState = WRITE;
                id = mDB.insert(tableName, null, contentValues);

                mDBHelper.close();
                mDBState = CLOSED;
                mDB = null;
            }
        }
        catch(Exception exception)
        {
            Log.e("DATABASE", "[addRecord] Exception!");
        }
        return id;
    }

    public Cursor getRecordList(String tableName, String columns[], String whereClause, String whereValues[], String sortOrder)
    {
        if(mDBHelper == null)
            return null;

        Cursor cursor = null;
        try
        {
            // REQUEST RECORDS
            mDB = mDBHelper.getReadableDatabase();
            if(mDB != null)
            {
                // The state stays READ after this method returns, so isOpen reports true until
                // close() or the next completed write call sets it back to CLOSED.
                mDBState = READ;
                // groupBy and having are null. whereValues fill the ? placeholders in whereClause
                // in order, and a null sortOrder gives the default order.
                cursor = mDB.query(tableName, columns, whereClause, whereValues, null, null, sortOrder);

                // connection stays open for the returned cursor
                mDB = null;
            }
            else
            {
                cursor = null;
            }
        }
        catch(Exception exception)
        {
            Log.e("DATABASE", "[getRecordList] Exception!");
        }
        // The result is null when there is no helper or the query throws. The caller closes the
        // cursor and then calls close() to release the connection.
        return cursor;
    }

    public void updateRecord(String tableName, int id, ContentValues contentValues)
    {
        if(mDBHelper == null)
            return;

        try
        {
            // UPDATE RECORD
            mDB = mDBHelper.getWritableDatabase();
            if(mDB != null)
            {
                mDBState = WRITE;
                // Only rows whose _id equals id change, and the affected-row count is discarded,
                // so an unknown id passes silently.
                mDB.update(tableName, contentValues, "_id = ?", new String[] { String.valueOf(id) });

                mDBHelper.close();
                mDBState = CLOSED;
                mDB = null;
            }
        }
        catch(Exception exception)
        {
            Log.e("DATABASE", "[updateRecord] Exception!");
        }
    }

    public void removeRecord(String tableName, int id)
    {
        if(mDBHelper == null)
            return;

        try
        {
            // REMOVE RECORD
            mDB = mDBHelper.getWritableDatabase();
            if(mDB != null)
            {
                mDBState = WRITE;
                // Deletes the rows whose _id equals id, and an unknown id deletes nothing without
                // error.
                mDB.delete(tableName, "_id = ?", new String[] { String.valueOf(id) });

                mDBHelper.close();
                mDBState = CLOSED;
                mDB = null;
            }
        }
        catch(Exception exception)
        {
            Log.e("DATABASE", "[removeRecord] Exception!");
        }
    }

    public boolean isOpen()
    {
        // Reflects only the state field set by the methods above, not the actual connection.
        return mDBState != CLOSED;
    }

    public void close()
    {
        if(mDBHelper != null)
        {
            // This also releases the connection left open by getRecordList. mDB is not cleared
            // here, but every method reassigns it before use.
            mDBHelper.close();
            mDBState = CLOSED;
        }
    }

    private DBHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;

    private final int CLOSED = 0;
    private final int READ = 1;
    private final int WRITE = 2;
    /**
     * Starts CLOSED because the constructor opens no connection.
     */
    private int mDBState = CLOSED;
}
