/*
 * Keeps one row per ad unit id, written by saveAdUnit and read back by findAdUnit. saveAdUnit
 * works as an upsert: it first tries an update matched on KEY_AD_UNIT_ID and inserts only when
 * nothing changed. Only five of the fourteen columns are written, and findAdUnit restores four of
 * them into an AdUnit. The read closes its cursor and then calls closeDbIfIdle.
 */
package com.dallero.sdk.data.local.db.adunit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.DbContentProvider;
import com.dallero.sdk.data.local.db.PendingOperation;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.data.model.Record;

import java.util.Vector;

/**
 * AD_UNIT_ITEMS: the ad units loaded from the server, one row per unit id.
 */
public class AdUnitItemsTable extends DbContentProvider {
    private static final String TABLE = "AD_UNIT_ITEMS";

    /**
     * COLUMNS and ADD_COLUMN_QUERIES pair up by index, with 14 of each in the same order. Change
     * them together.
     */
    public static final String[] COLUMNS = {"KEY_NAME", "KEY_AD_UNIT_ID", "KEY_TYPE", "KEY_COUNT", "KEY_IS_FOR_TIME",
            "KEY_IS_CLOSE_ENABLE", "KEY_POPUP_ENABLE", "KEY_IS_SKIP_ENABLE", "KEY_HAS_FORCELINK",
            "KEY_IS_CLOSE_TIMER_ENABLE", "KEY_REWARDIING_VALUE", "KEY_IS_FULL_SCREEN", "KEY_AD_TYPE", "KEY_LAST_TIME"};
    public static final String[] ADD_COLUMN_QUERIES = {
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_NAME TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_UNIT_ID TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_TYPE TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_COUNT INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_FOR_TIME INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_CLOSE_ENABLE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_POPUP_ENABLE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_SKIP_ENABLE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_HAS_FORCELINK INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_CLOSE_TIMER_ENABLE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_REWARDIING_VALUE TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_FULL_SCREEN INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_TYPE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_LAST_TIME TEXT"};

    public AdUnitItemsTable(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        super(dbHelper, context, pendingOperations);
    }

    @Override
    protected ContentValues toContentValues(Record record) {
        // Only an AdUnit is accepted; any other Record fails this cast.
        AdUnit adUnit = (AdUnit) record;
        ContentValues values = new ContentValues();
        values.put("KEY_NAME", adUnit.getName());
        values.put("KEY_AD_UNIT_ID", adUnit.getAdUnitId());
        // The boolean is stored as 1 or 0. findAdUnit turns it back with == 1.
        values.put("KEY_IS_CLOSE_ENABLE", adUnit.isCloseEnable() ? 1 : 0);
        values.put("KEY_AD_TYPE", adUnit.getAdType());
        // Refreshed on every save, so KEY_LAST_TIME holds the time of the latest saveAdUnit for
        // the unit.
        values.put("KEY_LAST_TIME", String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Stores a loaded unit, replacing the row of the same unit id.
     */
    public void saveAdUnit(AdUnit adUnit) {
        ContentValues values = toContentValues(adUnit);
        // The update changes every row with this unit id. Only when it reports 0 or fewer rows
        // does insert add a new row, so saving a known unit twice leaves its row count unchanged.
        if (update(TABLE, values, "KEY_AD_UNIT_ID = ?", new String[]{adUnit.getAdUnitId()}, null) <= 0) {
            insert(TABLE, values, null);
        }
    }

    /**
     * The stored unit with this id, null when there is none.
     */
    public AdUnit findAdUnit(String adUnitId) {
        // If duplicate rows exist for one unit id, ORDER BY KEY_ID DESC LIMIT 1 reads the one with
        // the highest KEY_ID.
        Cursor cursor = query("SELECT * FROM " + TABLE + " WHERE KEY_AD_UNIT_ID = ? ORDER BY KEY_ID DESC LIMIT 1", new String[]{adUnitId}, null);
        AdUnit adUnit = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                adUnit = new AdUnit();
                // Reads only the four fields that AdUnit holds. KEY_LAST_TIME and the columns
                // toContentValues never writes are ignored.
                adUnit.setName(cursor.getString(cursor.getColumnIndexOrThrow("KEY_NAME")));
                adUnit.setAdUnitId(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_UNIT_ID")));
                adUnit.setCloseEnable(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_IS_CLOSE_ENABLE")) == 1);
                adUnit.setAdType(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_TYPE")));
            }
            cursor.close();
            closeDbIfIdle();
        }
        return adUnit;
    }
}
