/*
 * Holds one ad request's values as plain fields, each with a getter and a setter, and no checks,
 * defaults or logic between them. A field that is never set reads back as Java's default: 0 for
 * numbers and null for Strings. Every setter stores exactly what it is given, including null or an
 * out-of-range number. The class does nothing to fill itself and keeps no link to where its values
 * come from.
 */
package selmevex.deema.sdk.vast.model;

/**
 * The request fields that Parameter collects and RequestAPI puts into the ad request URL.
 */
public class SendParameter {
    private String c;
    private String res;
    private String m;
    /**
     * An int, so the setter only takes placement numbers that fit in 32 bits.
     */
    private int placementId;
    private String ip;
    private String ua;
    private int app;
    private String name;
    private String bundle;
    private String os;
    private String make;
    private String model;
    private int w;
    private int h;
    private String ifa;
    private String hwv;
    private String osv;
    /**
     * Stored as given. AppTools.getMacAddress returns "" rather than null when there is no
     * address, so "" and null can both reach this field.
     */
    private String macsha1;
    private int js;
    private String carrier;
    private int paid;
    private String ver;
    /**
     * Kept apart from region: AppTools gives country as an alpha-3 code from the default locale
     * and region as a two-letter or numeric code from the resources' locale.
     */
    private String country;
    /**
     * A plain int with no range check. AppTools.getGeoType only ever yields 1 or 2.
     */
    private int geo_type;
    private String city;
    /**
     * 0.0 is both the unset value and what AppTools.getlat returns with no fix.
     */
    private double lat;
    private double lon;
    /**
     * In minutes, like AppTools.getUTC, so it is negative for zones west of UTC.
     */
    private int utcoffset;
    private String region;
    /**
     * A double that reads 0.0 until a value is set.
     */
    private double bidfloor;
    /**
     * null until set, and the setter accepts null too.
     */
    private String gdpr_consent;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public int getApp() {
        return app;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getIfa() {
        return ifa;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public String getHwv() {
        return hwv;
    }

    public void setHwv(String hwv) {
        this.hwv = hwv;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getMacsha1() {
        return macsha1;
    }

    public void setMacsha1(String macsha1) {
        this.macsha1 = macsha1;
    }

    public int getJs() {
        return js;
    }

    public void setJs(int js) {
        this.js = js;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getGeo_type() {
        return geo_type;
    }

    public void setGeo_type(int geo_type) {
        this.geo_type = geo_type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    /**
     * No check against the -90 to 90 range; any double is kept.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * No check against the -180 to 180 range either.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getUtcoffset() {
        return utcoffset;
    }

    /**
     * Takes any int, so a value in seconds or hours would be stored without complaint.
     */
    public void setUtcoffset(int utcoffset) {
        this.utcoffset = utcoffset;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public double getBidfloor() {
        return bidfloor;
    }

    public void setBidfloor(double bidfloor) {
        this.bidfloor = bidfloor;
    }

    public String getGdpr_consent() {
        return gdpr_consent;
    }

    public void setGdpr_consent(String gdpr_consent) {
        this.gdpr_consent = gdpr_consent;
    }
}
