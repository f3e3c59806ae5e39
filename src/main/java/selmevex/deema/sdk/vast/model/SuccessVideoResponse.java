/*
 * Serializable holder for a video result whose private writeObject and readObject hooks replace
 * Java's default field writing. The stream holds the values in write order without field names.
 * The two hooks must therefore keep the same order and types, or reading fails or puts values in
 * the wrong fields.
 */
package selmevex.deema.sdk.vast.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SuccessVideoResponse implements Serializable {
    private int placementId;
    private String adm;
    private String deal;
    private double pricing_cpm;
    private boolean skip;
    private int skipmin;

    /**
     * Writes placementId, adm, deal, pricing_cpm, skip and skipmin in that order, with null
     * Strings written as null references.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(placementId);
        out.writeObject(adm);
        out.writeObject(deal);
        out.writeDouble(pricing_cpm);
        out.writeBoolean(skip);
        out.writeInt(skipmin);
    }


    /**
     * Reads the values back in exactly the order they were written; a null String comes back as
     * null.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        placementId = in.readInt();
        adm = (String) in.readObject();
        deal = (String) in.readObject();
        pricing_cpm = in.readDouble();
        skip = in.readBoolean();
        skipmin = in.readInt();
    }

    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public double getPricing_cpm() {
        return pricing_cpm;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }

    public boolean getSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getSkipmin() {
        return skipmin;
    }

    public void setSkipmin(int skipmin) {
        this.skipmin = skipmin;
    }
}
