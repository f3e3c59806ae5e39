/*
 * Holds an ad's fields behind plain getters and setters and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor move the 13 fields in one fixed order, and
 * CREATOR is the hook the platform uses to rebuild an instance. AdvertisementsTable stores and
 * restores these same 13 fields.
 */
package com.dallero.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad as the server sends it and TABLE_ADVERTISEMENTS stores it. ADView receives it in the
 * intent's "bundle" extra. resultToken is the token the app later checks with verifyToken.
 */
public class AdObject implements Record, Parcelable {
    /**
     * The int fields adId, adType, actionType and orientation default to 0 on a new AdObject.
     */
    private int adId;
    private String title;
    private String adUnitId;
    private int adType;
    private String link;
    private String endWeb;
    private String smsText;
    private String action;
    /**
     * WebLayout reads actionType 2 as install and 3 as SMS; any other value opens the action link.
     */
    private int actionType;
    private String packageName;
    private String smsNumber;
    private int orientation;
    private String resultToken;

    public AdObject() {
    }

    /**
     * The reads must follow writeToParcel exactly: int, three strings, int, four strings, int,
     * string, int, string. Reordering or adding a field on one side only shifts every later value.
     */
    protected AdObject(Parcel in) {
        adId = in.readInt();
        title = in.readString();
        adUnitId = in.readString();
        adType = in.readInt();
        link = in.readString();
        endWeb = in.readString();
        smsText = in.readString();
        action = in.readString();
        actionType = in.readInt();
        packageName = in.readString();
        smsNumber = in.readString();
        orientation = in.readInt();
        resultToken = in.readString();
    }

    /**
     * Strings may be null; Parcel.writeString records null, and readString restores it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adId);
        dest.writeString(title);
        dest.writeString(adUnitId);
        dest.writeInt(adType);
        dest.writeString(link);
        dest.writeString(endWeb);
        dest.writeString(smsText);
        dest.writeString(action);
        dest.writeInt(actionType);
        dest.writeString(packageName);
        dest.writeString(smsNumber);
        dest.writeInt(orientation);
        dest.writeString(resultToken);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel-based transfer, such as an intent extra, needs this static CREATOR to rebuild the
     * object. newArray serves typed arrays.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEndWeb() {
        return endWeb;
    }

    public void setEndWeb(String endWeb) {
        this.endWeb = endWeb;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getResultToken() {
        return resultToken;
    }

    public void setResultToken(String resultToken) {
        this.resultToken = resultToken;
    }
}
