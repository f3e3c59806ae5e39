/*
 * Base class for table objects. It runs inserts, queries, raw statements, updates and deletes
 * against the shared helper's database, and closes that database once no operation is running.
 * Each operation adds a PendingOperation to a list shared with the other tables, opens the
 * database, does its work, then removes its entry and calls closeDbIfIdle. Failures are reported
 * and become -1, null or nothing. Queries work differently: their entry stays registered until the
 * returned cursor is closed.
 */
package com.dallero.sdk.data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.model.Record;
import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.TapLogger;

import java.util.Vector;

public abstract class DbContentProvider {

    private String logTag = "DbContentProvider";

    private Context context;

    /**
     * This is the same list every table receives, so an empty list means no table has work in
     * flight.
     */
    private Vector<PendingOperation> pendingOperations;

    private SQLiteOpenHelper dbHelper;

    /**
     * Holds the handle from the last open. The helper returns its one cached connection, so this
     * is the same object the other tables use and close.
     */
    private SQLiteDatabase database;

    public DbContentProvider(SQLiteOpenHelper dbHelper, Context context, Vector<PendingOperation> pendingOperations) {
        this.dbHelper = dbHelper;
        this.context = context;
        this.pendingOperations = pendingOperations;
    }

    /**
     * Subclasses map their own record type to column values; nothing in this class calls it.
     */
    protected abstract ContentValues toContentValues(Record record);

    //region db

    private void openWritableDb() {
        database = dbHelper.getWritableDatabase();
    }

    private void openReadableDb() {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Called after each operation finishes. It catches its own errors, so a failed close never
     * reaches the caller.
     */
    protected void closeDbIfIdle() {
        try {
            // A null list means the database is never closed here; an empty one means nothing is
            // running. The list's lock is held from the check to the close, so no operation
            // registers in between.
            if (pendingOperations != null)
                synchronized (pendingOperations) {
                    if (pendingOperations.size() == 0)
                        if (database != null && database.isOpen())
                            database.close();
                }
        } catch (Exception e) {
            ErrorReporter.getInstance(context).logError(e, logTag, "closeDB");
        }
    }

    //endregion

    //region data operations

    public long insert(String tableName, ContentValues values, OperationCallback doAfter) {
        PendingOperation operation = new PendingOperation(OperationType.INSERT, doAfter);
        try {
            // Registered before opening, so that no other operation's end closes the database
            // between the open and this write.
            pendingOperations.add(operation);
            openWritableDb();
            // Returns the new row id. SQLite's insert also returns -1 on a failed insert without
            // throwing, so -1 can come from either path.
            return database.insert(tableName, null, values);
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "insert");
            TapLogger.logHidden(e.getMessage());
            return -1;
        } finally {
            // The finally block runs after the return value is computed, so the entry is removed
            // and the idle check made on both success and failure.
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
    }

    // The database stays open on success so the returned cursor remains usable until it is closed.
    public Cursor query(String query, String[] selectionArgs, OperationCallback doAfter) {
        // Returns null when opening the database or running the query throws, so callers must
        // check for null before reading.
        PendingOperation operation = new PendingOperation(OperationType.SELECT, doAfter);
        Cursor cursor = null;
        try {
            pendingOperations.add(operation);
            openReadableDb();
            // Deregistered only when the caller closes the cursor, so that no write closes the
            // database backing it.
            cursor = new CursorWrapper(database.rawQuery(query, selectionArgs)) {
                @Override
                public void close() {
                    // Removing the entry does not close the database by itself; the next operation
                    // to finish and find the list empty closes it.
                    super.close();
                    pendingOperations.remove(operation);
                }
            };
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "rawQuery");
            TapLogger.logHidden(e.getMessage());
            // No cursor exists to deregister later, so the entry is removed here and the database
            // closed if no other operation is running.
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
        return cursor;
    }

    /**
     * Unlike the other operations, the caller supplies the PendingOperation here, and failures are
     * only reported, never returned.
     */
    public void execSQL(String query, PendingOperation operation) {
        try {
            pendingOperations.add(operation);
            openWritableDb();
            database.execSQL(query);
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "execSQL");
            TapLogger.logHidden(e.getMessage());
        } finally {
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
    }

    /**
     * Works like the overload above, but binds args to the statement's placeholders in order.
     */
    public void execSQL(String query, Object[] args, PendingOperation operation) {
        try {
            pendingOperations.add(operation);
            openWritableDb();
            database.execSQL(query, args);
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "execSQL");
            TapLogger.logHidden(e.getMessage());
        } finally {
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
    }

    /**
     * Returns the number of rows changed, or -1 if the update throws.
     */
    public int update(String tableName, ContentValues values, String where, String[] whereArgs, OperationCallback doAfter) {
        PendingOperation operation = new PendingOperation(OperationType.UPDATE, doAfter);
        try {
            pendingOperations.add(operation);
            openWritableDb();
            return database.update(tableName, values, where, whereArgs);
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "update");
            TapLogger.logHidden(e.getMessage());
            return -1;
        } finally {
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
    }

    /**
     * Returns the number of rows deleted, or -1 if the delete throws; a null where clause deletes
     * every row in the table.
     */
    public int delete(String tableName, String where, String[] whereArgs, OperationCallback doAfter) {
        PendingOperation operation = new PendingOperation(OperationType.DELETE, doAfter);
        try {
            pendingOperations.add(operation);
            openWritableDb();
            return database.delete(tableName, where, whereArgs);
        } catch (Exception e) {
            if (context != null)
                ErrorReporter.getInstance(context).logError(e, logTag, "delete");
            TapLogger.logHidden(e.getMessage());
            return -1;
        } finally {
            pendingOperations.remove(operation);
            closeDbIfIdle();
        }
    }

    //endregion
}
