/*
 * Stores loaded ads and returns the newest one for a unit. Each call to insert appends a row
 * through toContentValues, and older rows of the same unit stay in the table. findByAdUnitId picks
 * the row with the highest KEY_ID for the unit and rebuilds an AdObject from the same 13 fields
 * that toContentValues wrote, so an ad survives the round trip field for field. The read closes
 * its cursor and then calls closeDbIfIdle.
 */
package com.dallero.sdk.data.local.db.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.DbContentProvider;
import com.dallero.sdk.data.local.db.PendingOperation;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.Record;

import java.util.Vector;

/**
 * TABLE_ADVERTISEMENTS: the ads loaded from the server, the latest row of a unit being its ad to
 * show.
 */
public class AdvertisementsTable extends DbContentProvider {
    private static final String TABLE = "TABLE_ADVERTISEMENTS";

    /**
     * COLUMNS and ADD_COLUMN_QUERIES pair up by index, with 22 of each in the same order. A new
     * column needs an entry in both.
     */
    public static final String[] COLUMNS = {"KEY_AD_ID", "KEY_AD_TITLE", "KEY_AD_UNIT_ID", "KEY_AD_TYPE", "KEY_AD_LOGO", "KEY_AD_LINK",
            "KEY_AD_END_WEB", "KEY_SMS_TXT", "KEY_AD_ACTION", "KEY_AD_ACTION_TYPE", "KEY_PACKAGE_NAME",
            "KEY_SMS_NUMBER", "KEY_LAST_CHANGED", "KEY_MARKET_LOGO", "KEY_AD_FORCELINK", "KEY_AD_FORCETEXT",
            "KEY_DATE", "KEY_VERSION_CODE", "KEY_IS_PUBLIC", "KEY_IS_REQUIRED", "KEY_AD_ORIENTATION",
            "KEY_TOKEN"};
    /**
     * Eight of these columns are never written by toContentValues: logo, last changed, market
     * logo, force link, force text, version code, public and required. They stay NULL in rows
     * added here.
     */
    public static final String[] ADD_COLUMN_QUERIES = {
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ID INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_TITLE TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_UNIT_ID TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_TYPE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_LOGO TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_LINK TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_END_WEB TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_SMS_TXT TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ACTION TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ACTION_TYPE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_PACKAGE_NAME TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_SMS_NUMBER TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_LAST_CHANGED TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_MARKET_LOGO TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_FORCELINK INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_FORCETEXT TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_DATE TEXT",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_VERSION_CODE INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_PUBLIC INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_IS_REQUIRED INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_AD_ORIENTATION INTEGER",
            "ALTER TABLE " + TABLE + " ADD COLUMN KEY_TOKEN TEXT"};

    public AdvertisementsTable(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        super(dbHelper, context, pendingOperations);
    }

    @Override
    protected ContentValues toContentValues(Record record) {
        // Only an AdObject is accepted; any other Record fails this cast.
        AdObject adObject = (AdObject) record;
        ContentValues values = new ContentValues();
        values.put("KEY_AD_ID", adObject.getAdId());
        values.put("KEY_AD_TITLE", adObject.getTitle());
        values.put("KEY_AD_UNIT_ID", adObject.getAdUnitId());
        values.put("KEY_AD_TYPE", adObject.getAdType());
        values.put("KEY_AD_LINK", adObject.getLink());
        values.put("KEY_AD_END_WEB", adObject.getEndWeb());
        values.put("KEY_SMS_TXT", adObject.getSmsText());
        values.put("KEY_AD_ACTION", adObject.getAction());
        values.put("KEY_AD_ACTION_TYPE", adObject.getActionType());
        values.put("KEY_PACKAGE_NAME", adObject.getPackageName());
        values.put("KEY_SMS_NUMBER", adObject.getSmsNumber());
        // KEY_AD_ORIENTATION stores the ad's orientation as given. A value of 0 makes WebLayout
        // fall back to the screen's orientation.
        values.put("KEY_AD_ORIENTATION", adObject.getOrientation());
        values.put("KEY_TOKEN", adObject.getResultToken());
        // KEY_DATE is the insert time in epoch milliseconds as text. findByAdUnitId does not read
        // it back.
        values.put("KEY_DATE", String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Stores a loaded ad. Returns the new row's id, -1 on failure.
     */
    public long insert(AdObject adObject) {
        // This overload takes an AdObject. The call inside resolves to the inherited
        // three-argument insert, not to itself. No duplicate check is made, so inserting the same
        // ad twice adds two rows.
        return insert(TABLE, toContentValues(adObject), null);
    }

    /**
     * The ad loaded last for the unit, null when there is none.
     */
    public AdObject findByAdUnitId(String adUnitId) {
        // Returns at most one row, the one with the highest KEY_ID for the unit. Because of that,
        // the latest inserted ad of a unit hides the earlier ones.
        Cursor cursor = query("SELECT * FROM " + TABLE + " WHERE KEY_AD_UNIT_ID = ? ORDER BY KEY_ID DESC LIMIT 1", new String[]{adUnitId}, null);
        AdObject adObject = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                adObject = new AdObject();
                // Each setter here matches one put in toContentValues. If a field is added to
                // AdObject, both places need it for the value to survive storage.
                adObject.setAdId(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_ID")));
                adObject.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_TITLE")));
                adObject.setAdUnitId(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_UNIT_ID")));
                adObject.setAdType(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_TYPE")));
                adObject.setLink(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_LINK")));
                adObject.setEndWeb(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_END_WEB")));
                adObject.setSmsText(cursor.getString(cursor.getColumnIndexOrThrow("KEY_SMS_TXT")));
                adObject.setAction(cursor.getString(cursor.getColumnIndexOrThrow("KEY_AD_ACTION")));
                adObject.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_ACTION_TYPE")));
                adObject.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("KEY_PACKAGE_NAME")));
                adObject.setSmsNumber(cursor.getString(cursor.getColumnIndexOrThrow("KEY_SMS_NUMBER")));
                adObject.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("KEY_AD_ORIENTATION")));
                adObject.setResultToken(cursor.getString(cursor.getColumnIndexOrThrow("KEY_TOKEN")));
            }
            // The fields have already been copied into adObject, so closing the cursor does not
            // affect the result.
            cursor.close();
            closeDbIfIdle();
        }
        return adObject;
    }
}
