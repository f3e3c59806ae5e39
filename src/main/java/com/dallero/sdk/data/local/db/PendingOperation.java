package com.dallero.sdk.data.local.db;

/**
 * One database operation in flight; DbContentProvider keeps the database open while any exists.
 */
public class PendingOperation {
    private final OperationType type;
    private final OperationCallback doAfter;

    public PendingOperation(OperationType type, OperationCallback doAfter) {
        this.type = type;
        this.doAfter = doAfter;
    }
}
