/*
 * Records ad statistics in one table through the inherited insert, update and query helpers. A
 * show starts with addAd, which writes a row with state 0. Later, updateState and updatePosition
 * change that same show's row, and findByAdId reads it back. All three find the row with one SQL
 * condition: the highest KEY_ID among the rows carrying the ad's id. Impression rows carry no ad
 * id, so none of those three methods ever touches them. Each read closes its cursor and then calls
 * closeDbIfIdle.
 */
package com.dallero.sdk.data.local.db.adstat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.DbContentProvider;
import com.dallero.sdk.data.local.db.PendingOperation;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.Record;

import java.util.Vector;

/**
 * TABLE_AD_STAT: one row per shown ad (its state, viewed position and action code, sent as the
 * ad's statistics) and one row per impression of a unit (KEY_EVENT "impression").
 */
public class AdStatTable extends DbContentProvider {
    private static final String TABLE = "TABLE_AD_STAT";
    // The row of the ad's latest show.
    private static final String LATEST_OF_AD = "KEY_ID = (SELECT MAX(KEY_ID) FROM " + TABLE + " WHERE KEY_AD_ID = ?)";

    /**
     * The entries in COLUMNS and ADD_COLUMN_QUERIES pair up by index, with 16 of each in the same
     * order. A new column needs an entry in both arrays to keep the pairing.
     */
    public static final String[] COLUMNS = {"KEY_AD_ID", "KEY_TOKEN", "KEY_STATE", "KEY_IS_TEST_MODE", "KEY_VIEW_PERCENT",
            "KEY_POSITION_VIEWED", "KEY_ACTION_CODE", "KEY_MUTED", "KEY_RTRG", "KEY_AD_CLOSED",
            "KEY_VIDEO_QUALITY", "KEY_FORCE_CLICK", "KEY_SKIP_CLICKED", "KEY_UNIT_CODE", "KEY_EVENT", "KEY_DATE"};
    /**
     * KEY_DATE is TEXT, because toContentValues and addImpression store System.currentTimeMillis()
     * as a decimal string.
     */
    public static final String[] ADD_COLUMN_QUERIES = {
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ID INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_TOKEN TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_STATE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_TEST_MODE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_VIEW_PERCENT INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_POSITION_VIEWED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_ACTION_CODE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_MUTED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_RTRG INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_CLOSED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_VIDEO_QUALITY INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_FORCE_CLICK INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_SKIP_CLICKED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_UNIT_CODE TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_EVENT TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_DATE TEXT"};

    public AdStatTable(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        super(dbHelper, context, pendingOperations);
    }

    @Override
    protected ContentValues toContentValues(Record record) {
        // Only an AdObject is accepted here; any other Record fails this cast with a
        // ClassCastException.
        AdObject adObject = (AdObject) record;
        ContentValues values = new ContentValues();
        values.put("KEY_AD_ID", adObject.getAdId());
        values.put("KEY_TOKEN", adObject.getResultToken());
        values.put("KEY_UNIT_CODE", adObject.getAdUnitId());
        // Every new show starts at state 0. updateState later overwrites this with the state
        // recorded for a tap.
        values.put("KEY_STATE", 0);
        values.put("KEY_DATE", String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Starts the statistics row of an ad being shown. Returns the new row's id, -1 on failure.
     */
    public long addAd(AdObject adObject, boolean testMode) {
        // KEY_IS_TEST_MODE is not part of toContentValues, so it is added here as 1 or 0.
        ContentValues values = toContentValues(adObject);
        values.put("KEY_IS_TEST_MODE", testMode ? 1 : 0);
        return insert(TABLE, values, null);
    }

    /**
     * Writes no KEY_AD_ID, so the row stays NULL there. In SQL, KEY_AD_ID = ? is never true for
     * NULL, so LATEST_OF_AD never selects an impression row.
     */
    public long addImpression(String adUnitId) {
        ContentValues values = new ContentValues();
        values.put("KEY_UNIT_CODE", adUnitId);
        values.put("KEY_EVENT", "impression");
        values.put("KEY_DATE", String.valueOf(System.currentTimeMillis()));
        return insert(TABLE, values, null);
    }

    /**
     * Sets the state and action code of the ad's latest show; returns the rows changed.
     */
    public int updateState(int adId, int state, int actionCode) {
        ContentValues values = new ContentValues();
        values.put("KEY_STATE", state);
        values.put("KEY_ACTION_CODE", actionCode);
        // Only the newest show of the ad changes. For example, ad 42 with rows KEY_ID 5 and 9 gets
        // only row 9 updated. If the ad has no row, MAX returns NULL, no KEY_ID equals NULL, and 0
        // rows change.
        return update(TABLE, values, LATEST_OF_AD, new String[]{String.valueOf(adId)}, null);
    }

    /**
     * Changes only KEY_POSITION_VIEWED, on the same latest row that updateState targets. All other
     * columns keep their values.
     */
    public int updatePosition(int adId, int position) {
        ContentValues values = new ContentValues();
        values.put("KEY_POSITION_VIEWED", position);
        return update(TABLE, values, LATEST_OF_AD, new String[]{String.valueOf(adId)}, null);
    }

    /**
     * The row of the ad's latest show, column name to value, null when there is none.
     */
    public ContentValues findByAdId(int adId) {
        // The single placeholder belongs to the subquery, so exactly one argument is bound.
        Cursor cursor = query("SELECT * FROM " + TABLE + " WHERE " + LATEST_OF_AD, new String[]{String.valueOf(adId)}, null);
        ContentValues values = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values = new ContentValues();
                // Copies every column, including KEY_ID. Non-blob values come back as strings, so
                // numeric columns such as KEY_STATE need parsing by the caller.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
            // The row has already been copied out, so the returned values stay usable after the
            // cursor is closed. When the cursor is null, closeDbIfIdle is not called and the
            // method returns null.
            cursor.close();
            closeDbIfIdle();
        }
        return values;
    }
}
