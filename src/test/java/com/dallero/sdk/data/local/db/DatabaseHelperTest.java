/*
 * Robolectric tests of DatabaseHelper and its tables on the ADWATCH database. They cover creation
 * at version 65, upgrades from hand-built older files and reading rows back from each table. They
 * also check that a table closes the database after an operation only when no other operation is
 * still pending in the shared list. Each test first clears the helper's singleton, so getInstance
 * opens the file again and runs its create or upgrade code against whatever oldDatabase left
 * there.
 */
package com.dallero.sdk.data.local.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.db.local.entities.InstallRecord;
import com.dallero.sdk.data.local.db.adstat.AdStatTable;
import com.dallero.sdk.data.local.db.adunit.AdUnitItemsTable;
import com.dallero.sdk.data.local.db.packageinstalled.PackageInstalledTable;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetInstance() throws Exception {
        // Called before each test and again between the two upgrade cases, so the next getInstance
        // builds a new helper that opens the rewritten file.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String columns(SQLiteDatabase db, String table) {
        String names = "";
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names += c.getString(1) + " ";
        }
        return names;
    }

    private long count(SQLiteDatabase db, String table) {
        // The query fails on a missing table, so a zero count also proves that the table exists.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Writes the file the helper will open, with the given tables and version, so that opening it
     * through the helper runs the upgrade from that version.
     */
    private void oldDatabase(int version, String... sql) {
        File file = app.getDatabasePath("ADWATCH");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) db.execSQL(s);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void createdAtVersion65WithFiveTables() {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        // A fresh file is created directly at version 65.
        assertEquals(65, db.getVersion());
        for (String t : new String[]{"TABLE_ADVERTISEMENTS", "TABLE_ERROR_LOGS", "TABLE_PACKAGE_INSTALLED", "TABLE_AD_STAT", "AD_UNIT_ITEMS"})
            assertEquals(t, 0, count(db, t));
    }

    @Test
    public void upgradeRebuildsBelow45AndAddsMissingColumnsFrom45() throws Exception {
        // Version 44 is below 45, so the advertisements table is rebuilt: it loses its row and
        // gains KEY_TOKEN, while the error log keeps its one row.
        oldDatabase(44, "CREATE TABLE TABLE_ADVERTISEMENTS (KEY_ID INTEGER PRIMARY KEY, KEY_AD_ID INTEGER)",
                "INSERT INTO TABLE_ADVERTISEMENTS (KEY_AD_ID) VALUES (7)",
                "CREATE TABLE TABLE_ERROR_LOGS (KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, KEY_ERROR TEXT, KEY_DATE TEXT)",
                "INSERT INTO TABLE_ERROR_LOGS (KEY_ERROR) VALUES ('e')");
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        assertTrue(count(db, "TABLE_ADVERTISEMENTS") == 0 && columns(db, "TABLE_ADVERTISEMENTS").contains("KEY_TOKEN"));
        assertEquals(1, count(db, "TABLE_ERROR_LOGS"));
        db.close();
        app.deleteDatabase("ADWATCH");
        forgetInstance();

        // From version 50 the upgrade keeps the package-installed row, adds any missing columns
        // listed in COLUMNS and creates the ad stat table.
        oldDatabase(50, "CREATE TABLE TABLE_PACKAGE_INSTALLED (KEY_ID INTEGER PRIMARY KEY, KEY_PACKAGE_NAME TEXT)",
                "INSERT INTO TABLE_PACKAGE_INSTALLED (KEY_PACKAGE_NAME) VALUES ('a.b')",
                "CREATE TABLE AD_UNIT_ITEMS (KEY_ID INTEGER PRIMARY KEY, KEY_LAST_TIME TEXT, KEY_AD_UNIT_ID TEXT)");
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        db = helper.getWritableDatabase();
        assertEquals(0, count(db, "TABLE_AD_STAT"));
        for (String c : PackageInstalledTable.COLUMNS) assertTrue(c, columns(db, "TABLE_PACKAGE_INSTALLED").contains(c + " "));
        for (String c : AdUnitItemsTable.COLUMNS) assertTrue(c, columns(db, "AD_UNIT_ITEMS").contains(c + " "));
        assertEquals("a.b", helper.getPackageInstalledTable().findByPackageName("a.b").getPackageName());
    }

    @Test
    public void tablesStoreAndReadBack() {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        AdObject ad = new AdObject();
        ad.setAdId(7);
        ad.setAdUnitId("unit");
        ad.setResultToken("rt");
        helper.getAdvertisementsTable().insert(ad);
        AdObject read = helper.getAdvertisementsTable().findByAdUnitId("unit");
        assertTrue(read.getAdId() == 7 && read.getResultToken().equals("rt"));

        AdUnit unit = new AdUnit();
        unit.setAdUnitId("unit");
        unit.setCloseEnable(true);
        helper.getAdUnitItemsTable().saveAdUnit(unit);
        assertTrue(helper.getAdUnitItemsTable().findAdUnit("unit").isCloseEnable());

        AdStatTable stats = helper.getAdStatTable();
        // Two rows are added for ad 7; the updates below must change only the later one, as the
        // first row's state of 0 shows.
        stats.addAd(ad, true);
        stats.addAd(ad, false);
        stats.updateState(7, 1, 200);
        stats.updatePosition(7, 1500);
        stats.addImpression("unit");
        ContentValues row = stats.findByAdId(7);
        // findByAdId returns the row the updates touched: state 1, action code 200 and position
        // 1500.
        assertEquals("0 1 200 1500", row.get("KEY_IS_TEST_MODE") + " " + row.get("KEY_STATE") + " " + row.get("KEY_ACTION_CODE") + " " + row.get("KEY_POSITION_VIEWED"));
        try (Cursor c = stats.query("SELECT KEY_STATE, KEY_EVENT FROM TABLE_AD_STAT WHERE KEY_UNIT_CODE = 'unit' ORDER BY KEY_ID", null, null)) {
            c.moveToFirst(); // the earlier show keeps its state
            assertEquals(0, c.getInt(0));
            c.moveToLast();
            assertEquals("impression", c.getString(1));
        }

        PackageInstalledTable installs = helper.getPackageInstalledTable();
        installs.insert(new InstallRecord("a.b", 7, "unit", "rt"));
        int id = installs.findByPackageName("a.b").getId();
        // Both flags are set by row id, and findByPackageName returns null for a package that has
        // no row.
        installs.markInstalled(id);
        installs.markRemoved(id);
        InstallRecord record = installs.findByPackageName("a.b");
        assertTrue(record.isInstalled() && record.isRemoved());
        assertNull(installs.findByPackageName("c.d"));
    }

    @Test
    public void closesOnlyWhenNoOperationIsPending() {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        Vector<PendingOperation> pending = new Vector<>();
        AdStatTable table = new AdStatTable(helper, app, pending);
        // An operation from outside this call sits in the shared list, so the write must leave the
        // database open.
        pending.add(new PendingOperation(OperationType.SELECT, null));
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(table.addImpression("u") > 0);
        assertTrue(db.isOpen());
        pending.clear();
        // With the list empty, the write's own entry is the only one, and its end closes the
        // database.
        table.addImpression("u");
        assertFalse(db.isOpen());
        // a failing operation leaves nothing pending
        db = helper.getWritableDatabase();
        // The failing query returns null and still removes its entry, so the database is closed
        // just as after a success.
        assertNull(table.query("SELECT * FROM NO_SUCH_TABLE", null, null));
        assertTrue(pending.isEmpty());
        assertFalse(db.isOpen());
        // a write does not close the database under a cursor still open
        Cursor cursor = table.query("SELECT * FROM TABLE_AD_STAT", null, null);
        table.addImpression("u");
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void anotherOperationEndingDoesNotCloseTheDatabaseOfOneStarting() {
        Vector<PendingOperation> pending = new Vector<>();
        AdStatTable[] other = new AdStatTable[1];
        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, "T", null, 1) {
            public void onCreate(SQLiteDatabase db) { db.execSQL("CREATE TABLE TABLE_AD_STAT (KEY_UNIT_CODE, KEY_EVENT, KEY_DATE)"); }
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
            public SQLiteDatabase getWritableDatabase() {
                SQLiteDatabase db = super.getWritableDatabase();
                // another thread's insert runs to its end between this open and the caller's write
                AdStatTable running = other[0];
                // Cleared before the nested insert so that the insert's own call to
                // getWritableDatabase does not start yet another insert.
                other[0] = null;
                if (running != null) running.addImpression("a");
                return db;
            }
        };
        AdStatTable table = new AdStatTable(helper, app, pending);
        other[0] = new AdStatTable(helper, app, pending);
        // The row id is positive only if the nested insert's end did not close the database this
        // insert had just opened.
        assertTrue(table.addImpression("b") > 0);
    }
}
