/*
 * Plain mutable holder for a banner result, with one private field per value and a getter and
 * setter for each. Nothing is validated: the ints and the double start at 0 and the Strings start
 * as null until set. Unlike SuccessVideoResponse it does not implement Serializable, so Java
 * object serialization rejects it.
 */
package selmevex.deema.sdk.vast.model;

public class SuccessBannerResponse {
    private int placementId;

    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    private String adm;

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private String deal;

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    private double pricing_cpm;

    public double getPricing_cpm() {
        return pricing_cpm;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }
}
