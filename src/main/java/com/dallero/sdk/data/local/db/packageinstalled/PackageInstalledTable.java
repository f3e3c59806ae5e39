/*
 * Tracks the package that an ad's install action points to. insert stores a record with its
 * install and remove flags. findByPackageName returns the newest record for a package, including
 * its KEY_ID. markInstalled and markRemoved take that KEY_ID and set one flag to 1 on exactly that
 * row. The read closes its cursor and then calls closeDbIfIdle.
 */
package com.dallero.sdk.data.local.db.packageinstalled;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.db.local.entities.InstallRecord;
import com.dallero.sdk.data.local.db.DbContentProvider;
import com.dallero.sdk.data.local.db.PendingOperation;
import com.dallero.sdk.data.model.Record;

import java.util.Vector;

/**
 * TABLE_PACKAGE_INSTALLED: the packages that install ads led to, and whether each was installed
 * or removed.
 */
public class PackageInstalledTable extends DbContentProvider {
    private static final String TABLE = "TABLE_PACKAGE_INSTALLED";

    /**
     * COLUMNS and ADD_COLUMN_QUERIES pair up by index, with 13 of each in the same order.
     */
    public static final String[] COLUMNS = {"KEY_PACKAGE_NAME", "KEY_MULTIMEDIA_ID", "KEY_AD_ID", "KEY_AD_UNIT_ID",
            "KEY_DATE", "KEY_IS_INSTALLED", "KEY_IS_INSTALL_SENT", "KEY_IS_REMOVED", "KEY_IS_REMOVE_SENT", "KEY_BID",
            "KEY_TOKEN", "KEY_CREATED_AD", "KEY_PRIZE_ENABLE"};
    /**
     * Unlike the other tables, KEY_DATE here is INTEGER. It is written from getDate and read back
     * with getLong.
     */
    public static final String[] ADD_COLUMN_QUERIES = {
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_PACKAGE_NAME TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_MULTIMEDIA_ID INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ID INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_UNIT_ID TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_DATE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_INSTALLED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_INSTALL_SENT INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_REMOVED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_REMOVE_SENT INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_BID INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_TOKEN TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_CREATED_AD TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_PRIZE_ENABLE INTEGER"};

    public PackageInstalledTable(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        super(dbHelper, context, pendingOperations);
    }

    @Override
    protected ContentValues toContentValues(Record record) {
        // Only an InstallRecord is accepted; any other Record fails this cast.
        InstallRecord installRecord = (InstallRecord) record;
        ContentValues values = new ContentValues();
        values.put("KEY_PACKAGE_NAME", installRecord.getPackageName());
        values.put("KEY_AD_ID", installRecord.getAdId());
        values.put("KEY_AD_UNIT_ID", installRecord.getAdUnitId());
        values.put("KEY_TOKEN", installRecord.getToken());
        values.put("KEY_DATE", installRecord.getDate());
        // Both flags are stored as 1 or 0, and findByPackageName turns them back with == 1. Seven
        // of the thirteen columns are written; the rest stay NULL.
        values.put("KEY_IS_INSTALLED", installRecord.isInstalled() ? 1 : 0);
        values.put("KEY_IS_REMOVED", installRecord.isRemoved() ? 1 : 0);
        return values;
    }

    /**
     * Stored when an install ad is clicked. Returns the new row's id, -1 on failure.
     */
    public long insert(InstallRecord installRecord) {
        // Every call adds a new row, even for a package already recorded. findByPackageName then
        // sees only the newest of them.
        return insert(TABLE, toContentValues(installRecord), null);
    }

    /**
     * The latest record for the package, null when there is none.
     */
    public InstallRecord findByPackageName(String packageName) {
        // Picks the highest KEY_ID for the package, so repeated clicks on the same ad leave older
        // rows that this method never returns.
        Cursor cursor = query("SELECT * FROM " + TABLE + " WHERE KEY_PACKAGE_NAME = ? ORDER BY KEY_ID DESC LIMIT 1", new String[]{packageName}, null);
        InstallRecord installRecord = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // KEY_ID is read into the record as its first argument. That id is what
                // markInstalled and markRemoved need, so the arguments must stay in this order.
                installRecord = new InstallRecord(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_PACKAGE_NAME")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_UNIT_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("KEY_TOKEN")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("KEY_DATE")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("KEY_IS_INSTALLED")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("KEY_IS_REMOVED")) == 1);
            }
            cursor.close();
            closeDbIfIdle();
        }
        return installRecord;
    }

    /**
     * Sets KEY_IS_INSTALLED to 1 on the row with this KEY_ID and returns the rows changed, which
     * is 0 when no row has that id.
     */
    public int markInstalled(int id) {
        return setFlag(id, "KEY_IS_INSTALLED");
    }

    /**
     * Sets KEY_IS_REMOVED to 1 and leaves KEY_IS_INSTALLED as it was, so a removed package can
     * still show as installed.
     */
    public int markRemoved(int id) {
        return setFlag(id, "KEY_IS_REMOVED");
    }

    /**
     * Shared by both markers. It only ever writes 1, and no method here clears a flag back to 0.
     */
    private int setFlag(int id, String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        return update(TABLE, values, "KEY_ID = ?", new String[]{String.valueOf(id)}, null);
    }
}
