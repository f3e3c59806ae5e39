package com.dallero.sdk.data.local.db;

/**
 * What to run after an operation; DbContentProvider only carries it in the PendingOperation.
 */
public interface OperationCallback {
}
