/*
 * Kinds of database operation that a PendingOperation is tagged with.
 */
package com.dallero.sdk.data.local.db;

public enum OperationType {
    INSERT, SELECT, UPDATE, DELETE
}
