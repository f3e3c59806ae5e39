/*
 * Holds the four ad unit fields that AdUnitItemsTable writes and reads back. A new instance starts
 * with closeEnable false and adType 0, and the table stores closeEnable as 1 or 0.
 */
package com.dallero.sdk.data.model;

/**
 * An ad unit as the server describes it and AD_UNIT_ITEMS stores it.
 */
public class AdUnit implements Record {
    private String name;
    private String adUnitId;
    private boolean closeEnable;
    private int adType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
