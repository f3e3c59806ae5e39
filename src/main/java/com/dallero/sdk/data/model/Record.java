package com.dallero.sdk.data.model;

/**
 * A row that one of the local tables can store (see DbContentProvider.toContentValues).
 */
public interface Record {
}
