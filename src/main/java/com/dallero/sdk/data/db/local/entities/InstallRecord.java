package com.dallero.sdk.data.db.local.entities;

import com.dallero.sdk.data.model.Record;

/**
 * A package an install ad led to, as TABLE_PACKAGE_INSTALLED stores it. id is the row's KEY_ID,
 * 0 until stored.
 */
public class InstallRecord implements Record {
    private int id;
    private String packageName;
    private int adId;
    private String adUnitId;
    private String token;
    private long date;
    private boolean installed;
    private boolean removed;

    public InstallRecord(String packageName, int adId, String adUnitId, String token) {
        this.packageName = packageName;
        this.adId = adId;
        this.adUnitId = adUnitId;
        this.token = token;
        this.date = System.currentTimeMillis();
    }

    public InstallRecord(int id, String packageName, int adId, String adUnitId, String token, long date, boolean installed, boolean removed) {
        this(packageName, adId, adUnitId, token);
        this.id = id;
        this.date = date;
        this.installed = installed;
        this.removed = removed;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAdId() {
        return adId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getToken() {
        return token;
    }

    public long getDate() {
        return date;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
