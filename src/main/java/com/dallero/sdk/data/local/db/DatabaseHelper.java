/*
 * Keeps one process-wide SQLite helper for the SDK's local database, creates its five tables,
 * upgrades older schemas and hands out the table objects that do the reads and writes. getInstance
 * builds the helper, then one shared list of pending operations, then the table objects, and each
 * table receives both the helper and that list. Tables are created lazily, when a table object
 * first opens the database. An upgrade either rebuilds the tables or adds only the columns that
 * are absent, using each table class's column list and its matching ALTER statements.
 */
package com.dallero.sdk.data.local.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.adstat.AdStatTable;
import com.dallero.sdk.data.local.db.adunit.AdUnitItemsTable;
import com.dallero.sdk.data.local.db.advertisement.AdvertisementsTable;
import com.dallero.sdk.data.local.db.errorlog.ErrorLogTable;
import com.dallero.sdk.data.local.db.packageinstalled.PackageInstalledTable;
import com.dallero.sdk.Ha.TapLogger;

import java.util.Vector;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade the next time an existing database is
     * opened. A stored version higher than this one makes the open fail, because the default
     * downgrade handling throws.
     */
    private static final int DATABASE_VERSION = 65;
    private static final String DATABASE_NAME = "ADWATCH";

//region tables

    private AdvertisementsTable advertisementsTable;
    private ErrorLogTable errorLogTable;
    private PackageInstalledTable packageInstalledTable;
    private AdStatTable adStatTable;
    private AdUnitItemsTable adUnitItemsTable;

//endregion

    private static DatabaseHelper instance;

    /**
     * Every table object gets this same list, so an operation running in any table keeps the
     * database open for all of them. The helper caches one connection, so a close started by one
     * table closes it for the others too.
     */
    private Vector<PendingOperation> pendingOperations;

    /**
     * Synchronized so that concurrent first calls create only one helper. The list is assigned
     * before initTables runs because the table constructors receive it; if it were built later,
     * the tables would get null.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            instance.pendingOperations = new Vector<>();
            instance.initTables(context);
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get a helper; the superclass constructor only
     * records the name and version and does not open the file here.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this when it opens a file that has no schema yet, and onUpgrade calls it
     * as well; IF NOT EXISTS makes that second call create only the missing tables and leave
     * existing ones and their data alone.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        TapLogger.logHidden("SQLiteDB");
        // The framework opens the file lazily through a table object, and by then getInstance has
        // already assigned the singleton, so this check passes.
        if (instance != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ADVERTISEMENTS (" +
                    " KEY_ID INTEGER PRIMARY KEY," +
                    " KEY_AD_ID INTEGER ," +
                    "  KEY_AD_TITLE TEXT ," +
                    " KEY_AD_UNIT_ID TEXT ," +
                    " KEY_AD_TYPE INTEGER ," +
                    " KEY_AD_LOGO TEXT ," +
                    " KEY_AD_LINK TEXT ," +
                    " KEY_AD_END_WEB TEXT ," +
                    " KEY_SMS_TXT TEXT ," +
                    " KEY_AD_ACTION TEXT ," +
                    " KEY_AD_ACTION_TYPE INTEGER ," +
                    " KEY_PACKAGE_NAME TEXT ," +
                    " KEY_SMS_NUMBER TEXT ," +
                    " KEY_LAST_CHANGED TEXT ," +
                    " KEY_MARKET_LOGO TEXT ," +
                    " KEY_AD_FORCELINK INTEGER ," +
                    " KEY_AD_FORCETEXT TEXT ," +
                    " KEY_DATE TEXT ," +
                    " KEY_VERSION_CODE INTEGER ," +
                    " KEY_IS_PUBLIC INTEGER ," +
                    " KEY_IS_REQUIRED INTEGER ," +
                    " KEY_AD_ORIENTATION INTEGER ," +
                    " KEY_TOKEN TEXT" +
                    " ) ; ");

            // dropAllTables leaves TABLE_ERROR_LOGS in place, and onUpgrade never checks it for
            // missing columns, so its rows and shape carry over across every upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ERROR_LOGS (" +
                    " KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " KEY_ERROR TEXT ," +
                    " KEY_DATE TEXT" +
                    " ) ;");
            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PACKAGE_INSTALLED(" +
                    "KEY_ID  INTEGER PRIMARY KEY , " +
                    " KEY_PACKAGE_NAME TEXT , " +
                    "  KEY_MULTIMEDIA_ID INTEGER, " +
                    " KEY_AD_ID  INTEGER , " +
                    " KEY_AD_UNIT_ID TEXT , " +
                    "KEY_DATE  INTEGER , " +
                    " KEY_IS_INSTALLED  INTEGER , " +
                    " KEY_IS_INSTALL_SENT  INTEGER  , " +
                    " KEY_IS_REMOVED  INTEGER  , " +
                    " KEY_IS_REMOVE_SENT  INTEGER  , " +
                    " KEY_BID  INTEGER  , " +
                    " KEY_TOKEN TEXT , " +
                    "KEY_CREATED_AD TEXT , " +
                    " KEY_PRIZE_ENABLE INTEGER  ) ; ");

            db.execSQL(" CREATE TABLE IF NOT EXISTS TABLE_AD_STAT (" +
                    " KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    " KEY_AD_ID INTEGER ," +
                    " KEY_TOKEN TEXT ," +
                    " KEY_STATE INTEGER ," +
                    " KEY_IS_TEST_MODE INTEGER ," +
                    " KEY_VIEW_PERCENT INTEGER ," +
                    " KEY_POSITION_VIEWED INTEGER ," +
                    " KEY_ACTION_CODE INTEGER ," +
                    " KEY_MUTED INTEGER ," +
                    " KEY_RTRG INTEGER ," +
                    " KEY_AD_CLOSED INTEGER ," +
                    " KEY_VIDEO_QUALITY INTEGER ," +
                    " KEY_FORCE_CLICK INTEGER ," +
                    " KEY_SKIP_CLICKED INTEGER ," +
                    " KEY_UNIT_CODE TEXT ," +
                    " KEY_EVENT TEXT ," +
                    " KEY_DATE TEXT ) ;");
            db.execSQL("CREATE TABLE IF NOT EXISTS AD_UNIT_ITEMS (" +
                    " KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    " KEY_NAME TEXT ," +
                    " KEY_AD_UNIT_ID TEXT ," +
                    " KEY_TYPE TEXT ," +
                    " KEY_COUNT  INTEGER ," +
                    " KEY_IS_FOR_TIME  INTEGER ," +
                    " KEY_IS_CLOSE_ENABLE  INTEGER ," +
                    " KEY_POPUP_ENABLE  INTEGER ," +
                    " KEY_IS_SKIP_ENABLE  INTEGER ," +
                    " KEY_HAS_FORCELINK  INTEGER ," +
                    " KEY_IS_CLOSE_TIMER_ENABLE  INTEGER ," +
                    " KEY_REWARDIING_VALUE TEXT ," +
                    " KEY_IS_FULL_SCREEN INTEGER ," +
                    " KEY_AD_TYPE INTEGER ," +
                    " KEY_LAST_TIME TEXT ) ; ");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a stored version of 44 drops the other four tables and recreates them empty,
        // while versions 45 through 64 keep their rows and only gain columns.
        if (oldVersion < 45) {
            dropAllTables(db);
            onCreate(db);
            return;
        }
            onCreate(db);
            // Each array pair must line up, with entry i of the queries adding column i; an entry
            // out of order would add the wrong column or repeat one.
            addMissingColumns(db, "TABLE_PACKAGE_INSTALLED", PackageInstalledTable.COLUMNS, PackageInstalledTable.ADD_COLUMN_QUERIES);
            addMissingColumns(db, "TABLE_ADVERTISEMENTS", AdvertisementsTable.COLUMNS, AdvertisementsTable.ADD_COLUMN_QUERIES);
            addMissingColumns(db, "TABLE_AD_STAT", AdStatTable.COLUMNS, AdStatTable.ADD_COLUMN_QUERIES);
            addMissingColumns(db, "AD_UNIT_ITEMS", AdUnitItemsTable.COLUMNS, AdUnitItemsTable.ADD_COLUMN_QUERIES);
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS TABLE_PACKAGE_INSTALLED");
        db.execSQL("DROP TABLE IF EXISTS TABLE_ADVERTISEMENTS");
        db.execSQL("DROP TABLE IF EXISTS TABLE_AD_STAT");
        db.execSQL("DROP TABLE IF EXISTS AD_UNIT_ITEMS");
    }

    public void clearCache() {

    }

    /**
     * Each table object receives the same helper, context and pending list, so they all share one
     * connection and one idle check.
     */
    private void initTables(Context context) {
        advertisementsTable = new AdvertisementsTable(instance, context, pendingOperations);
        adStatTable = new AdStatTable(instance, context, pendingOperations);
        adUnitItemsTable = new AdUnitItemsTable(instance, context, pendingOperations);
        errorLogTable = new ErrorLogTable(instance, context, pendingOperations);
        packageInstalledTable = new PackageInstalledTable(instance, context, pendingOperations);
    }

    // Runs the matching ALTER statement for every column the table does not have yet.
    private void addMissingColumns(SQLiteDatabase db, String tableName, String[] columns, String[] sql) {
        // Returns one row per existing column, with its name in the "name" column. The cursor is
        // read once and rewound for each wanted column, so it shows the schema as it was before
        // any ALTER in this call.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        for (int i = 0; i < columns.length; i++) {
            cursor.moveToFirst();
            // counter counts the rows passed before a match, so it reaches the row count only when
            // nothing matched. Example: with 3 existing columns and an absent name, counter ends
            // at 3, equals getCount, and sql[i] runs; if the name is found at the second row, the
            // loop breaks at 1 and nothing runs.
            int counter = 0;
            do {
                int index = cursor.getColumnIndex("name");
                if (index != -1)
                    if (cursor.getString(index).equals(columns[i])) {
                        break;
                    }
                counter++;
            } while (cursor.moveToNext());
            if (counter == cursor.getCount())
                db.execSQL(sql[i]);
        }
        cursor.close();
    }

//region tables getters

    public AdvertisementsTable getAdvertisementsTable() {
        // These objects are built inside getInstance before it returns, so any helper a caller can
        // get already has them set.
        return advertisementsTable;
    }

    public ErrorLogTable getErrorLogTable() {
        return errorLogTable;
    }

    public PackageInstalledTable getPackageInstalledTable() {
        return packageInstalledTable;
    }

    public AdStatTable getAdStatTable() {
        return adStatTable;
    }

    public AdUnitItemsTable getAdUnitItemsTable() {
        return adUnitItemsTable;
    }

//endregion

}
