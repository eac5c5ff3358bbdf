/*
 * Stores the app's settings and its favorite filters through the Database helper, moving values
 * between database rows and the Settings singleton or FavoriteFilter objects. Call initialize
 * before anything else; until then mDatabase is null, and the load and save methods return early
 * without touching storage. getMainDBData loads the one settings row into Settings, inserting a
 * row or rebuilding the table when the read finds nothing or fails. addMainDBData and
 * updateMainDBData write Settings back, and the row id kept in Settings links the three. Favorites
 * are read into a list and written back, and rows that are new get their ids attached afterwards.
 */
package cz.briralix.artisticcamera.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cz.briralix.artisticcamera.settings.FavoriteFilter;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.persistance.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that owns one Database handle; every caller reaches the same handle
 * through getInstance.
 */
public class ArtCamDatabase
{
    /**
     * Created when the class loads, so getInstance never returns null, even before initialize has
     * run.
     */
    private static ArtCamDatabase mInstance = new ArtCamDatabase();
    /**
     * Stays null until initialize runs; the data methods test it and return early, false or null,
     * while the create and remove table methods use it without a check.
     */
    private Database mDatabase = null;
    /**
     * Context passed to initialize, stored next to the handle built from it.
     */
    private Context mcontext;

    /**
     * Name of the database the Database helper opens, passed only in initialize.
     */
    private static final String DATABASE_NAME = "arcadepingpong";

    //table
    private static final String MAIN_TABLE_NAME = "settings_score";
    /**
     * Second table with one row per favorite filter; it is not part of the definition given to
     * Database in initialize.
     */
    private static final String FAVORITES_TABLE_NAME = "favorites";
    /**
     * Version given to the Database helper together with the main table definition.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Written into the settings_db_version column on every insert and update of the settings row;
     * separate from DATABASE_VERSION, which goes to the helper.
     */
    private static final int SETTINGS_DB_VERSION = 2;

    // ID column name - Must be unique
    private static final String COLUMN_ID = "_id";

    /**
     * Columns of the settings row; language, aspect ratio, file format and file quality hold enum
     * ordinals written by addMainDBData and updateMainDBData, and the rest hold plain ints or
     * strings.
     */
    private static final String COLUMN_HW_SETTINGS = "hw_settings_flag";
    private static final String COLUMN_LANGUAGE = "language";
    private static final String COLUMN_ASPECT_RATIO = "aspect_ratio";
    private static final String COLUMN_RESOLUTION = "resolution";
    private static final String COLUMN_FIRST_START_01 = "first_start_flag_01";
    private static final String COLUMN_FIRST_START_02 = "first_start_flag_02";
    private static final String COLUMN_FIRST_START_03 = "first_start_flag_03";
    private static final String COLUMN_FILE_FORMAT = "file_format";
    private static final String COLUMN_FILE_QUALITY = "file_quality";
    /**
     * Holds the int from Settings.getFavoriteFilters; the per-filter rows live in the favorites
     * table instead.
     */
    private static final String COLUMN_FAVORITE_FILTERS = "favorite_filters";
    private static final String COLUMN_DIR_LOAD = "dir_load";
    private static final String COLUMN_DIR_SAVE = "dir_save";


	// favorites
    private static final String COLUMN_FILTER_ID = "filter_id";
    /**
     * Per-filter counter, read into FavoriteFilter.setCount and written from getCount.
     */
    private static final String COLUMN_FILTER_COUNT = "filter_count";

    /**
     * Install version kept both as a number and as text; both are loaded only by the second select
     * in getMainDBData.
     */
    private static final String COLUMN_VERSION_INSTALL_INT = "install_ver_int";
    private static final String COLUMN_VERSION_INSTALL_STR = "install_ver_str";

    /**
     * Five directory slots; both addMainDBData and updateMainDBData write 0 and an empty string to
     * each, so they never keep a value across a save.
     */
    private static final String COLUMN_DIR_FAV_INT01 = "dir_fav_int01";
    private static final String COLUMN_DIR_FAV_STR01 = "dir_fav_str01";
    private static final String COLUMN_DIR_FAV_INT02 = "dir_fav_int02";
    private static final String COLUMN_DIR_FAV_STR02 = "dir_fav_str02";
    private static final String COLUMN_DIR_FAV_INT03 = "dir_fav_int03";
    private static final String COLUMN_DIR_FAV_STR03 = "dir_fav_str03";
    private static final String COLUMN_DIR_FAV_INT04 = "dir_fav_int04";
    private static final String COLUMN_DIR_FAV_STR04 = "dir_fav_str04";
    private static final String COLUMN_DIR_FAV_INT05 = "dir_fav_int05";
    private static final String COLUMN_DIR_FAV_STR05 = "dir_fav_str05";

    /**
     * Camera mode columns; both writers store 0 in each, and getMainDBData does not read them
     * back.
     */
    private static final String COLUMN_FLASH_MODE = "camera_flash";
    private static final String COLUMN_WHITE_BALANCE_MODE = "camera_white_balance";
    private static final String COLUMN_ISO_MODE = "camera_iso";
    private static final String COLUMN_EV_CORRECTION = "camera_correction";
    private static final String COLUMN_SCENE_MODE = "camera_scene";

    /**
     * Receives SETTINGS_DB_VERSION on every write; getMainDBData selects it but copies nothing
     * from it into Settings.
     */
    private static final String COLUMN_SETTINGS_DB_VERSION = "settings_db_version";
    /**
     * Front camera resolution and the what's-new version use the physical names reserved_integer01
     * and 02, and rows are looked up by these strings, so changing the string values would point
     * at columns existing databases do not have.
     */
    private static final String COLUMN_FRONT_RESOLUTION = "reserved_integer01";
    private static final String COLUMN_WHATS_NEW_VERSION = "reserved_integer02";
    /**
     * Reserved columns that stay in the schema only as placeholders; since every column is NOT
     * NULL, each writer must still supply a value for them.
     */
    private static final String COLUMN_RESERVED_INT03 = "reserved_integer03";
    private static final String COLUMN_RESERVED_INT04 = "reserved_integer04";
    private static final String COLUMN_RESERVED_INT05 = "reserved_integer05";
    private static final String COLUMN_RESERVED_INT06 = "reserved_integer06";
    private static final String COLUMN_RESERVED_INT07 = "reserved_integer07";
    private static final String COLUMN_RESERVED_INT08 = "reserved_integer08";
    private static final String COLUMN_RESERVED_INT09 = "reserved_integer09";
    private static final String COLUMN_RESERVED_INT10 = "reserved_integer10";
    private static final String COLUMN_RESERVED_INT11 = "reserved_integer11";
    private static final String COLUMN_RESERVED_INT12 = "reserved_integer12";
    private static final String COLUMN_RESERVED_INT13 = "reserved_integer13";
    private static final String COLUMN_RESERVED_INT14 = "reserved_integer14";
    private static final String COLUMN_RESERVED_INT15 = "reserved_integer15";
    private static final String COLUMN_RESERVED_INT16 = "reserved_integer16";
    private static final String COLUMN_RESERVED_STR01 = "reserved_string01";
    private static final String COLUMN_RESERVED_STR02 = "reserved_string02";
    private static final String COLUMN_RESERVED_STR03 = "reserved_string03";
    private static final String COLUMN_RESERVED_STR04 = "reserved_string04";
    private static final String COLUMN_RESERVED_STR05 = "reserved_string05";
    private static final String COLUMN_RESERVED_STR06 = "reserved_string06";
    private static final String COLUMN_RESERVED_STR07 = "reserved_string07";
    private static final String COLUMN_RESERVED_STR08 = "reserved_string08";

    // Create table string
    private static String MAIN_TABLE_DEFINITION =
            "CREATE TABLE " + MAIN_TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_HW_SETTINGS + " INTEGER NOT NULL," +
            COLUMN_LANGUAGE + " INTEGER NOT NULL," +
            COLUMN_ASPECT_RATIO + " INTEGER NOT NULL," +
            COLUMN_RESOLUTION + " INTEGER NOT NULL," +
            COLUMN_FIRST_START_01 + " INTEGER NOT NULL," +
            COLUMN_FIRST_START_02 + " INTEGER NOT NULL," +
            COLUMN_FIRST_START_03 + " INTEGER NOT NULL," +
            COLUMN_FILE_FORMAT + " INTEGER NOT NULL," +
            COLUMN_FILE_QUALITY + " INTEGER NOT NULL," +
            COLUMN_FAVORITE_FILTERS + " INTEGER NOT NULL," +
            COLUMN_VERSION_INSTALL_INT + " INTEGER NOT NULL," +
            COLUMN_VERSION_INSTALL_STR + " TEXT NOT NULL," +
            COLUMN_DIR_LOAD + " TEXT NOT NULL," +
            COLUMN_DIR_SAVE + " TEXT NOT NULL," +
            COLUMN_DIR_FAV_INT01 + " INTEGER NOT NULL," +
            COLUMN_DIR_FAV_STR01 + " TEXT NOT NULL," +
			COLUMN_DIR_FAV_INT02 + " INTEGER NOT NULL," +
            COLUMN_DIR_FAV_STR02 + " TEXT NOT NULL," +
            COLUMN_DIR_FAV_INT03 + " INTEGER NOT NULL," +
            COLUMN_DIR_FAV_STR03 + " TEXT NOT NULL," +
            COLUMN_DIR_FAV_INT04 + " INTEGER NOT NULL," +
            COLUMN_DIR_FAV_STR04 + " TEXT NOT NULL," +
            COLUMN_DIR_FAV_INT05 + " INTEGER NOT NULL," +
            COLUMN_DIR_FAV_STR05 + " TEXT NOT NULL," +
            COLUMN_FLASH_MODE + " INTEGER NOT NULL," +
            COLUMN_WHITE_BALANCE_MODE + " INTEGER NOT NULL," +
            COLUMN_ISO_MODE + " INTEGER NOT NULL," +
            COLUMN_EV_CORRECTION + " INTEGER NOT NULL," +
            COLUMN_SCENE_MODE + " INTEGER NOT NULL," +
            COLUMN_SETTINGS_DB_VERSION + " INTEGER NOT NULL," +
            COLUMN_FRONT_RESOLUTION + " INTEGER NOT NULL," +
            COLUMN_WHATS_NEW_VERSION + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT03 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT04 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT05 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT06 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT07 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT08 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT09 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT10 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT11 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT12 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT13 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT14 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT15 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_INT16 + " INTEGER NOT NULL," +
            COLUMN_RESERVED_STR01 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR02 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR03 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR04 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR05 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR06 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR07 + " TEXT NOT NULL," +
            COLUMN_RESERVED_STR08 + " TEXT NOT NULL" +
            ");";

    // Create table string
    private static String FAVORITES_TABLE_DEFINITION =
            "CREATE TABLE " + FAVORITES_TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_FILTER_ID + " INTEGER NOT NULL," +
            COLUMN_FILTER_COUNT + " INTEGER NOT NULL" +
            ");";

    /**
     * Singleton
     */
    private ArtCamDatabase()
    {
        // The handle stays null here; only initialize assigns a real Database.
        mDatabase = null;
    }

    /**
     * Returns the single eagerly created instance; it does not call initialize.
     */
    public static ArtCamDatabase getInstance()
    {
        return mInstance;
    }

    /**
     * Builds a new Database helper on each call and replaces any earlier handle; only the main
     * table definition goes to the helper, and the favorites table is created only on the recovery
     * path in getFavoritesDBData.
     */
    public void initialize( Context context )
    {
        mDatabase = new Database( context, DATABASE_NAME, DATABASE_VERSION,
                MAIN_TABLE_DEFINITION );
        // Stored alongside the handle.
        mcontext = context;
    }

    /**
     * Loads the settings row into Settings in two passes, first with the older, narrower column
     * set and then with the full set, so for shared columns the second pass's values are the ones
     * that remain. An empty result inserts a row, and a null cursor drops, recreates and refills
     * the table.
     */
    public void getMainDBData()
    {
        if (mDatabase == null)
            return;

        Cursor c;
        Cursor cOld;
        // Column set of the older schema, without the install version, settings version and reused
        // reserved columns.
        String[] asColumnLoad = new String[] {
                COLUMN_ID,
                COLUMN_HW_SETTINGS,
                COLUMN_LANGUAGE,
                COLUMN_ASPECT_RATIO,
                COLUMN_RESOLUTION,
                COLUMN_FIRST_START_01,
                COLUMN_FIRST_START_02,
                COLUMN_FIRST_START_03,
                COLUMN_FILE_FORMAT,
                COLUMN_FILE_QUALITY,
                COLUMN_FAVORITE_FILTERS
        };

        // No selection, so every row matches; only the first row is ever copied, because the table
        // is meant to hold a single settings row.
        cOld = mDatabase.getRecordList( MAIN_TABLE_NAME,
            asColumnLoad,
            null,
            null,
            null );
        // Both the null check and the count check must pass; an empty or failed read here is not
        // acted on, since the second select decides recovery.
        if (cOld != null && cOld.getCount() > 0)
        {
            if(cOld.moveToFirst())
            {
                Log.e( "ArtCamDatabase", "[getMainDBData] Old 2 select is OK." );
                // The row id is copied so a later updateMainDBData overwrites this row instead of
                // another.
                Settings.getInstance().setDB_ID( cOld.getInt(cOld.getColumnIndex(COLUMN_ID)) );

                Settings.getInstance().setHW_Settings( cOld.getInt(cOld.getColumnIndex(COLUMN_HW_SETTINGS)) );
                Settings.getInstance().setLanguage( cOld.getInt(cOld.getColumnIndex(COLUMN_LANGUAGE)) );
                Settings.getInstance().setCameraAspectRation(cOld.getInt(cOld.getColumnIndex(COLUMN_ASPECT_RATIO)));
                Settings.getInstance().setCameraResolution( cOld.getInt(cOld.getColumnIndex(COLUMN_RESOLUTION)) );
                Settings.getInstance().setFirstStart01(cOld.getInt(cOld.getColumnIndex(COLUMN_FIRST_START_01)));
                Settings.getInstance().setFirstStart02(cOld.getInt(cOld.getColumnIndex(COLUMN_FIRST_START_02)));
                Settings.getInstance().setFirstStart03(cOld.getInt(cOld.getColumnIndex(COLUMN_FIRST_START_03)));
                Settings.getInstance().setFileFormat(cOld.getInt(cOld.getColumnIndex(COLUMN_FILE_FORMAT)));
                Settings.getInstance().setFileQuality(cOld.getInt(cOld.getColumnIndex(COLUMN_FILE_QUALITY)));
                Settings.getInstance().setFavoriteFilters(cOld.getInt(cOld.getColumnIndex(COLUMN_FAVORITE_FILTERS)));

            }
        }

        // Full read; it also pulls the install version and the two columns kept under reserved
        // names, which the first pass cannot see.
        c = mDatabase.getRecordList( MAIN_TABLE_NAME,
                                     new String[]{ COLUMN_ID,
                                                   COLUMN_HW_SETTINGS,
                                                   COLUMN_LANGUAGE,
                                                   COLUMN_ASPECT_RATIO,
                                                   COLUMN_RESOLUTION,
                                                   COLUMN_FIRST_START_01,
                                                   COLUMN_FIRST_START_02,
                                                   COLUMN_FIRST_START_03,
                                                   COLUMN_FILE_FORMAT,
                                                   COLUMN_FILE_QUALITY,
                                                   COLUMN_FAVORITE_FILTERS,
                                                   COLUMN_VERSION_INSTALL_INT,
                                                   COLUMN_VERSION_INSTALL_STR,
                                                   COLUMN_SETTINGS_DB_VERSION,
                                                   COLUMN_FRONT_RESOLUTION,
                                                   COLUMN_WHATS_NEW_VERSION},
                null, // selection
                null,
                null
        );

        // A null cursor is treated as a failed select and leads to the rebuild branch below.
        if(c!=null)
        {
            // moveToFirst is only reached when the count is positive, so an empty table goes to
            // the insert branch.
            if( c.getCount() > 0 && c.moveToFirst())
            {
                   Log.e( "ArtCamDatabase", "[getMainDBData] Main select is OK." );
                   // Overwrites the id from the first pass with the same row's id, as both selects
                   // read the first row of the same table.
                   Settings.getInstance().setDB_ID( c.getInt(c.getColumnIndex(COLUMN_ID)) );

                   Settings.getInstance().setHW_Settings( c.getInt(c.getColumnIndex(COLUMN_HW_SETTINGS)) );
                   Settings.getInstance().setLanguage( c.getInt(c.getColumnIndex(COLUMN_LANGUAGE)) );
                   Settings.getInstance().setCameraAspectRation(c.getInt(c.getColumnIndex(COLUMN_ASPECT_RATIO)));
                   Settings.getInstance().setCameraResolution( c.getInt(c.getColumnIndex(COLUMN_RESOLUTION)) );
                   Settings.getInstance().setFirstStart01(c.getInt(c.getColumnIndex(COLUMN_FIRST_START_01)));
                   Settings.getInstance().setFirstStart02(c.getInt(c.getColumnIndex(COLUMN_FIRST_START_02)));
                   Settings.getInstance().setFirstStart03(c.getInt(c.getColumnIndex(COLUMN_FIRST_START_03)));
                   Settings.getInstance().setFileFormat(c.getInt(c.getColumnIndex(COLUMN_FILE_FORMAT)));
                   Settings.getInstance().setFileQuality(c.getInt(c.getColumnIndex(COLUMN_FILE_QUALITY)));
                   Settings.getInstance().setFavoriteFilters(c.getInt(c.getColumnIndex(COLUMN_FAVORITE_FILTERS)));
                   // Fields from here down exist only in the full column set, so they are filled
                   // only when this second select succeeds.
                   Settings.getInstance().setFirstInstallVersionInt(c.getInt(c.getColumnIndex(COLUMN_VERSION_INSTALL_INT)));
                   Settings.getInstance().setFirstInstallVersionStr(c.getString(c.getColumnIndex(COLUMN_VERSION_INSTALL_STR)));
                   Settings.getInstance().setFrontCameraResolution(c.getInt(c.getColumnIndex(COLUMN_FRONT_RESOLUTION)));
                   Settings.getInstance().setWhatsNewVersionInt(c.getInt(c.getColumnIndex(COLUMN_WHATS_NEW_VERSION)));
            }
            else
            {
                // select is OK but empty - add default record
               Log.e("ArtCamDatabase", "[getMainDBData] Can't find any record - reinitialize DB.");
                // Inserts a row built from whatever Settings currently holds, which at this point
                // was not filled from storage, and stores the new row's id in Settings.
                addMainDBData();
            }
        }
        else // select is NOT OK
        {
            // recreate table
            Log.e( "ArtCamDatabase", "[getMainDBData] Select was unsuccessful - recreate table in DB." );
            // Drop, create, then insert, in that order: the insert needs the table to exist, and
            // dropping first clears any partial or broken table.
            removeTableMain();
            createTableMain();
            addMainDBData();
        }

        // addMainDBData may already have closed the handle, so closing is skipped when it is no
        // longer open.
        if (mDatabase.isOpen())
        {
            mDatabase.close();
        }
    }

    /**
     * Inserts one full settings row from Settings; returns true whenever a handle exists and false
     * only when initialize has not run. Every main table column is NOT NULL with no default, so
     * each one gets a value here.
     */
    public boolean addMainDBData()
    {
        if(mDatabase != null)
        {
            Log.e("ArtCamDatabase", "[getMainDBData] Set table.");
            ContentValues values = new ContentValues();

            // Enum values are stored by ordinal, so reordering constants in those enums would
            // change how existing rows read back; for example, a stored 1 always maps to whichever
            // constant is second.
            values.put(COLUMN_HW_SETTINGS, Settings.getInstance().getHW_Settings());
            values.put(COLUMN_LANGUAGE, Settings.getInstance().getLanguage().ordinal());
            values.put(COLUMN_ASPECT_RATIO, Settings.getInstance().getCameraAspectRatio().ordinal());
            values.put(COLUMN_RESOLUTION, Settings.getInstance().getCameraResolution());

            values.put(COLUMN_FIRST_START_01, Settings.getInstance().getFirstStart01());
            values.put(COLUMN_FIRST_START_02, Settings.getInstance().getFirstStart02());
            values.put(COLUMN_FIRST_START_03, Settings.getInstance().getFirstStart03());

            values.put(COLUMN_FILE_FORMAT, Settings.getInstance().getFileFormat().ordinal());
            values.put(COLUMN_FILE_QUALITY, Settings.getInstance().getFileQuality().ordinal());
            values.put(COLUMN_FAVORITE_FILTERS, Settings.getInstance().getFavoriteFilters());
            values.put(COLUMN_VERSION_INSTALL_INT, Settings.getInstance().getFirstInstallVersionInt());
            values.put(COLUMN_VERSION_INSTALL_STR, Settings.getInstance().getFirstInstallVersionStr());
            // Empty strings, not null, so the text columns meet their NOT NULL constraint.
            values.put(COLUMN_DIR_LOAD, "");
            values.put(COLUMN_DIR_SAVE, "");
            values.put(COLUMN_DIR_FAV_INT01, 0);
            values.put(COLUMN_DIR_FAV_STR01, "");
            values.put(COLUMN_DIR_FAV_INT02, 0);
            values.put(COLUMN_DIR_FAV_STR02, "");
            values.put(COLUMN_DIR_FAV_INT03, 0);
            values.put(COLUMN_DIR_FAV_STR03, "");
            values.put(COLUMN_DIR_FAV_INT04, 0);
            values.put(COLUMN_DIR_FAV_STR04, "");
            values.put(COLUMN_DIR_FAV_INT05, 0);
            values.put(COLUMN_DIR_FAV_STR05, "");

            values.put(COLUMN_FLASH_MODE, 0);
            values.put(COLUMN_WHITE_BALANCE_MODE, 0);
            values.put(COLUMN_ISO_MODE, 0);
            values.put(COLUMN_EV_CORRECTION, 0);
            values.put(COLUMN_SCENE_MODE, 0);
            // Stamps the row with SETTINGS_DB_VERSION, which is 2.
            values.put(COLUMN_SETTINGS_DB_VERSION, SETTINGS_DB_VERSION);
            // Front resolution starts at 0 on insert, while updateMainDBData writes the value held
            // in Settings.
            values.put(COLUMN_FRONT_RESOLUTION, 0);
            values.put(COLUMN_WHATS_NEW_VERSION, Settings.getInstance().getWhatsNewVersionInt());
            values.put(COLUMN_RESERVED_INT03, 0);
            values.put(COLUMN_RESERVED_INT04, 0);
            values.put(COLUMN_RESERVED_INT05, 0);
            values.put(COLUMN_RESERVED_INT06, 0);
            values.put(COLUMN_RESERVED_INT06, 0);
            values.put(COLUMN_RESERVED_INT07, 0);
            values.put(COLUMN_RESERVED_INT08, 0);
            // Reserved integers 09 to 16 get this fixed computed value, the same one
            // updateMainDBData writes, so insert and update leave them unchanged.
            values.put(COLUMN_RESERVED_INT09, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT10, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT11, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT12, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT13, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT14, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT15, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT16, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_STR01, "");
            values.put(COLUMN_RESERVED_STR02, "");
            values.put(COLUMN_RESERVED_STR03, "");
            values.put(COLUMN_RESERVED_STR04, "");
            values.put(COLUMN_RESERVED_STR05, "");
            values.put(COLUMN_RESERVED_STR06, "");
            values.put(COLUMN_RESERVED_STR07, "");
            values.put(COLUMN_RESERVED_STR08, "");
            // the new row's _id is the one updateMainDBData overwrites
            Settings.getInstance().setDB_ID((int) mDatabase.addRecord(MAIN_TABLE_NAME, values));
            // Closes the handle after the insert, so a caller such as getMainDBData sees it closed
            // when it returns.
            if (mDatabase.isOpen())
            {
                mDatabase.close();
            }
            return true;
        }

        return false;
    }

    /**
     * Rewrites every column of the row whose id is held in Settings; the true result shows only
     * that a handle existed, since the return value of updateRecord is not checked.
     */
    public boolean updateMainDBData()
    {
        if(mDatabase != null)
        {
            Log.e("ArtCamDatabase", "[getMainDBData] Update table.");
            ContentValues values = new ContentValues();
            // The row to overwrite is the one whose _id getMainDBData or addMainDBData last
            // copied into Settings.
            int tableID = Settings.getInstance().getDB_ID();

            // Uses the same value mapping as addMainDBData, with ordinals for enums, so a row
            // written by either method reads back the same way.
            values.put(COLUMN_HW_SETTINGS, Settings.getInstance().getHW_Settings());
            values.put(COLUMN_LANGUAGE, Settings.getInstance().getLanguage().ordinal());
            values.put(COLUMN_ASPECT_RATIO, Settings.getInstance().getCameraAspectRatio().ordinal());
            values.put(COLUMN_RESOLUTION, Settings.getInstance().getCameraResolution());

            values.put(COLUMN_FIRST_START_01, Settings.getInstance().getFirstStart01());
            values.put(COLUMN_FIRST_START_02, Settings.getInstance().getFirstStart02());
            values.put(COLUMN_FIRST_START_03, Settings.getInstance().getFirstStart03());

            values.put(COLUMN_FILE_FORMAT, Settings.getInstance().getFileFormat().ordinal());
            values.put(COLUMN_FILE_QUALITY, Settings.getInstance().getFileQuality().ordinal());
            values.put(COLUMN_FAVORITE_FILTERS, Settings.getInstance().getFavoriteFilters());

            values.put(COLUMN_VERSION_INSTALL_INT, Settings.getInstance().getFirstInstallVersionInt());
            values.put(COLUMN_VERSION_INSTALL_STR, Settings.getInstance().getFirstInstallVersionStr());

            // Directory, favorite directory and camera mode columns are reset to 0 or empty on
            // every update, whatever the row held before.
            values.put(COLUMN_DIR_LOAD, "");
            values.put(COLUMN_DIR_SAVE, "");

            values.put(COLUMN_DIR_FAV_INT01, 0);
            values.put(COLUMN_DIR_FAV_STR01, "");
            values.put(COLUMN_DIR_FAV_INT02, 0);
            values.put(COLUMN_DIR_FAV_STR02, "");
            values.put(COLUMN_DIR_FAV_INT03, 0);
            values.put(COLUMN_DIR_FAV_STR03, "");
            values.put(COLUMN_DIR_FAV_INT04, 0);
            values.put(COLUMN_DIR_FAV_STR04, "");
            values.put(COLUMN_DIR_FAV_INT05, 0);
            values.put(COLUMN_DIR_FAV_STR05, "");

            values.put(COLUMN_FLASH_MODE, 0);
            values.put(COLUMN_WHITE_BALANCE_MODE, 0);
            values.put(COLUMN_ISO_MODE, 0);
            values.put(COLUMN_EV_CORRECTION, 0);
            values.put(COLUMN_SCENE_MODE, 0);
            values.put(COLUMN_SETTINGS_DB_VERSION, SETTINGS_DB_VERSION);
            // Unlike the insert, which writes 0, this stores the current front camera resolution
            // from Settings.
            values.put(COLUMN_FRONT_RESOLUTION, Settings.getInstance().getFrontCameraResolution());
            values.put(COLUMN_WHATS_NEW_VERSION, Settings.getInstance().getWhatsNewVersionInt());
            values.put(COLUMN_RESERVED_INT03, 0);
            values.put(COLUMN_RESERVED_INT04, 0);
            values.put(COLUMN_RESERVED_INT05, 0);
            values.put(COLUMN_RESERVED_INT06, 0);
            values.put(COLUMN_RESERVED_INT07, 0);
            values.put(COLUMN_RESERVED_INT08, 0);
            values.put(COLUMN_RESERVED_INT09, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT10, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT11, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT12, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT13, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT14, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT15, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_INT16, Integer.MIN_VALUE + 128);
            values.put(COLUMN_RESERVED_STR01, "");
            values.put(COLUMN_RESERVED_STR02, "");
            values.put(COLUMN_RESERVED_STR03, "");
            values.put(COLUMN_RESERVED_STR04, "");
            values.put(COLUMN_RESERVED_STR05, "");
            values.put(COLUMN_RESERVED_STR06, "");
            values.put(COLUMN_RESERVED_STR07, "");
            values.put(COLUMN_RESERVED_STR08, "");
            // The row is chosen by tableID only; if Settings never got an id from getMainDBData or
            // addMainDBData, the id is whatever Settings holds by default.
            mDatabase.updateRecord(MAIN_TABLE_NAME, tableID, values);
            if (mDatabase.isOpen())
            {
                mDatabase.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Reads every favorites row into FavoriteFilter objects. The result is null when there is no
     * handle, when the select fails, or when the table is empty, so callers must handle null
     * rather than an empty list.
     */
    public List<FavoriteFilter> getFavoritesDBData()
    {
        Log.e( "ArtCamDatabase", "[getFavoritesDBData] " );
        if (mDatabase == null)
            return null;

        List<FavoriteFilter> favoriteFilters = null;
        Cursor c;
        c = mDatabase.getRecordList(FAVORITES_TABLE_NAME,
                new String[] { COLUMN_ID, COLUMN_FILTER_ID, COLUMN_FILTER_COUNT
                },
                null, // selection
                null,
                null
        );

        // A null cursor, for example because the favorites table was never created, drops and
        // recreates the table; the method then returns null because the list is never built.
        if(c==null)
        {
            removeTableFavorites();
            createTableFavorites();
        }
        else
        {
            // The list is built only when at least one row exists and the cursor can move to it.
            if (c.getCount() > 0)
            {
                if (c.moveToFirst())
                {
                    favoriteFilters = new ArrayList<FavoriteFilter>();
                    // do-while because moveToFirst has already placed the cursor on the first row;
                    // a plain while on moveToNext would skip it.
                    do
                    {
                        FavoriteFilter favoritreFilter = new FavoriteFilter();
                        // The stored _id becomes the FavoriteFilter id, which
                        // updateFavoritesDBData later uses to choose between update and insert.
                        favoritreFilter.setID(c.getInt(c.getColumnIndex(COLUMN_ID)));
                        favoritreFilter.setFilter(c.getInt(c.getColumnIndex(COLUMN_FILTER_ID)));
                        favoritreFilter.setCount(c.getInt(c.getColumnIndex(COLUMN_FILTER_COUNT)));

                        favoriteFilters.add(favoritreFilter);

                    } while( c.moveToNext() );
                }
            }
        }

        // Closes the handle after reading, whether or not rows were found.
        if(mDatabase.isOpen())
        {
            mDatabase.close();
        }

        return favoriteFilters;
    }

    /**
     * Writes each FavoriteFilter back: one with an id of 0 or more updates its row, and one with a
     * negative id is inserted and then gets its stored id. The list must not be null, and its
     * objects are changed in place.
     */
    public void updateFavoritesDBData(List<FavoriteFilter> wrFavoriteFilters)
    {
        if (mDatabase != null)
        {
            // Each entry is handled on its own, so an update of one entry does not affect inserts
            // of others in the same call.
            for( int i = 0 ; i < wrFavoriteFilters.size(); i++) {
                ContentValues values = new ContentValues();

                values.put(COLUMN_FILTER_ID, wrFavoriteFilters.get(i).getFilter());
                values.put(COLUMN_FILTER_COUNT, wrFavoriteFilters.get(i).getCount());

                // A non-negative id means the row already exists, as set by getFavoritesDBData or
                // by an earlier insert in this method.
                if (wrFavoriteFilters.get(i).getID() >= 0)
                {
                    int tableID = wrFavoriteFilters.get(i).getID();
                    mDatabase.updateRecord(FAVORITES_TABLE_NAME, tableID, values);
                }
                else // add - the only way to identify and nothing common like ID
                {
                    // The id of the inserted row is recovered by querying on filter_id after the
                    // insert; if several rows share that filter_id, the first returned row's id is
                    // taken, which may belong to another entry.
                    mDatabase.addRecord(FAVORITES_TABLE_NAME, values);
                    Cursor c;
                    c = mDatabase.getRecordList(FAVORITES_TABLE_NAME,
                            new String[]{COLUMN_ID, COLUMN_FILTER_ID, COLUMN_FILTER_COUNT
                            },
                            COLUMN_FILTER_ID + " = ?", // selection
                            new String [] {String.valueOf(wrFavoriteFilters.get(i).getFilter())},
                            null
                    );

                    // With a null cursor the entry keeps its negative id, so the next call inserts
                    // it again.
                    if( c == null )
                    {
                    }
                    else
                    {
                        if( c.getCount() > 0)
                        {
                            // The query runs after the insert, so a successful insert gives at
                            // least one matching row.
                            if (c.moveToFirst())
                            {
                                // take the first matching record
                                wrFavoriteFilters.get(i).setID(c.getInt(c.getColumnIndex(COLUMN_ID)));
                            }
                        }
                    }
                }
            }

            // Closed only when a handle exists; with no handle the whole method does nothing.
            if (mDatabase.isOpen())
            {
                mDatabase.close();
            }
        }
    }

    /**
     * Main table methods
     */
    public void createTableMain()
    {
        // Uses mDatabase without a null check, so initialize must run first; getMainDBData calls
        // this only after removeTableMain.
        mDatabase.createTable(MAIN_TABLE_DEFINITION);
    }

    /**
     * Favorites table methods
     */
    public void createTableFavorites()
    {
        // Also needs initialize first; called only by getFavoritesDBData after its select fails,
        // right after the drop.
        mDatabase.createTable(FAVORITES_TABLE_DEFINITION);
    }

    public void removeTableMain()
    {
        // Drops the settings table by name; the stored settings row is lost until addMainDBData
        // inserts another.
        mDatabase.removeTable(MAIN_TABLE_NAME);
    }

    public void removeTableFavorites()
    {
        // Drops the favorites table; every favorite id held in memory then points at a row that no
        // longer exists.
        mDatabase.removeTable(FAVORITES_TABLE_NAME);
    }
}
