/*
 * Table accessor whose toContentValues maps any Record, or null, to an empty ContentValues without
 * casting it. It declares no table name, no COLUMNS and no methods of its own.
 */
package com.dallero.sdk.data.local.db.errorlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.db.DbContentProvider;
import com.dallero.sdk.data.local.db.PendingOperation;
import com.dallero.sdk.data.model.Record;

import java.util.Vector;

/**
 * TABLE_ERROR_LOGS. No record type maps to it, so nothing is written through this accessor.
 */
public class ErrorLogTable extends DbContentProvider {

    public ErrorLogTable(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        super(dbHelper, context, pendingOperations);
    }

    @Override
    protected ContentValues toContentValues(Record record) {
        return new ContentValues();
    }
}
