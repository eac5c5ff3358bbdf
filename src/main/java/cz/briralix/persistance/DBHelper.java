/*
 * Opens a named SQLite database and builds its schema from the SQL given to the constructor.
 */
package cz.briralix.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
    public DBHelper(Context context, String DBName, int version, String tableDefinition)
    {
        super(context, DBName, null, version);
        mTableDefinition = tableDefinition;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the database file does not exist yet, so a changed definition has no
        // effect on a file that already exists.
        db.execSQL(mTableDefinition);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Per instance, so each helper runs the definition it was built with.
     */
    private String mTableDefinition = "";
}
