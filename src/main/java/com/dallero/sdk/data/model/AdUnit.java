package com.dallero.sdk.data.model;

/**
 * An ad unit as the server describes it and AD_UNIT_ITEMS stores it.
 */
public class AdUnit implements Record {
    private String name;
    private String adUnitId;
    private String type;
    private boolean closeEnable;
    private boolean skipEnable;
    private boolean closeTimerEnable;
    private String rewardingValue;
    private boolean fullScreen;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public boolean isSkipEnable() {
        return skipEnable;
    }

    public void setSkipEnable(boolean skipEnable) {
        this.skipEnable = skipEnable;
    }

    public boolean isCloseTimerEnable() {
        return closeTimerEnable;
    }

    public void setCloseTimerEnable(boolean closeTimerEnable) {
        this.closeTimerEnable = closeTimerEnable;
    }

    public String getRewardingValue() {
        return rewardingValue;
    }

    public void setRewardingValue(String rewardingValue) {
        this.rewardingValue = rewardingValue;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
