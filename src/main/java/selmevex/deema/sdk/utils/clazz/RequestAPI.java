/*
 * Requests one ad from the ad server and hands the parsed result to a listener supplied by the
 * caller. A getResponse method stores its listener and starts getParameter. getParameter asks
 * Parameter for a SendParameter, turns it into a GET URL with addParameterUrl and sends it through
 * HttpTools. The JSON reply is routed by cType to the banner, video or native parser, which builds
 * the matching Success model and calls onSuccess or onError. Exceptions at each stage are logged
 * and passed to sendError, which reports to the first listener that has been set.
 */
package selmevex.deema.sdk.utils.clazz;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import selmevex.deema.sdk.utils.listeners.onDeemaResponse;
import selmevex.deema.sdk.utils.listeners.onParameterResponse;
import selmevex.deema.sdk.utils.listeners.onRequestBanner;
import selmevex.deema.sdk.utils.listeners.onRequestNative;
import selmevex.deema.sdk.utils.listeners.onRequestVideo;
import selmevex.deema.sdk.vast.model.SendParameter;
import selmevex.deema.sdk.vast.model.SuccessBannerResponse;
import selmevex.deema.sdk.vast.model.SuccessNativeResponse;
import selmevex.deema.sdk.vast.model.SuccessVideoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAPI {

    private Context context;
    /**
     * Selects the parser in jsonToModel: "b" banner, "v" video, "n" native. The constructor
     * overwrites this default.
     */
    private String cType = "b";
    private String placementId = null;
    private Activity activity;
    private onRequestVideo requestVideo;
    private onRequestBanner requestBanner;
    private onRequestNative requestNative;
    private final String andChar = "&";
    /**
     * Read by addParameterUrl at each request, so assigning a new value changes the endpoint for
     * every later request from any instance.
     */
    public static String BASE_URL = "https://admin.adserver.example/";

    /**
     * cType must be "b", "v" or "n" for jsonToModel to reach a parser. placementId and both
     * Android objects are passed on to Parameter.
     */
    public RequestAPI(Activity activity, Context context, String placementId, String cType) {
        this.activity = activity;
        this.context = context;
        this.placementId = placementId;
        this.cType = cType;
    }

    /**
     * The listener is stored in a field before the request starts because the reply arrives later
     * through callbacks. Its type should match cType, since each parser calls only its own
     * listener field.
     */
    public void getResponseBanner(onRequestBanner requestBanner){
        this.requestBanner = requestBanner;
        getParameter();
    }

    public void getResponseVideo(onRequestVideo requestVideo){
        this.requestVideo = requestVideo;
        getParameter();
    }

    public void getResponseNative(onRequestNative requestNative){
        this.requestNative = requestNative;
        getParameter();
    }

    /**
     * Runs in two asynchronous stages: Parameter reports the collected values through
     * processFinish, then HttpTools reports the server reply through onSuccess or onError. A
     * failure while building the URL or starting the request is caught by the outer catch and sent
     * to sendError.
     */
    private void getParameter(){
        Parameter parameter = new Parameter();
        parameter.getParameter(activity, context, placementId, cType, new onParameterResponse() {
            @Override
            public void processFinish(SendParameter result) {
                try {
                    String url = addParameterUrl(result);
                    HttpTools.httpGetURLDeemaByOkhttp(url, new onDeemaResponse() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                jsonToModel(jsonObject, cType);
                            } catch (Exception ex) {
                                VastLog.e("ContentValues" ,ex.getMessage());
                                sendError(ex.getMessage());}
                        }

                        @Override
                        public void onError(String msgError) {
                            // A null error message is dropped here, so the listener receives no
                            // callback for it.
                            if(msgError!=null) {
                                try {
                                    sendError(msgError);
                                } catch (Exception ex) {
                                    VastLog.e("ContentValues" ,ex.getMessage());
                                    sendError(ex.getMessage());}
                            }
                        }
                    });

                } catch (Exception ex) {
                    VastLog.e("ContentValues" ,ex.getMessage());
                    sendError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Any cType other than "b", "v" or "n" matches no case, so no listener method is called.
     * Exceptions from a parser, such as calling a listener field that was never set, are logged
     * and routed to sendError.
     */
    private void jsonToModel(JSONObject jObj, String cType){
        try{
            switch (cType) {
                case "b":
                    jsonToModelTypeB(jObj);
                    break;
                case "v":
                    jsonToModelTypeV(jObj);
                    break;
                case "n":
                    jsonToModelTypeN(jObj);
                    break;
            }
        }catch (Exception ex){
            VastLog.e("ContentValues" ,ex.getMessage());
            sendError(ex.getMessage());
        }
    }

    private void jsonToModelTypeB(JSONObject jObj) {
        try {
            SuccessBannerResponse result = new SuccessBannerResponse();
            String error = null;
            try {
                // getString throws JSONException when the key is absent, which leaves error null
                // and selects the success path. Any "error" value that is present is forwarded to
                // onError as its text.
                error = jObj.getString("error");
            }catch (JSONException ex){}
            if(error == null) {
                try {
                    // Each getter throws on a missing or unconvertible key, so one bad field turns
                    // the whole reply into onError with the JSON exception message, and onSuccess
                    // is not called.
                    result.setPlacementId(jObj.getInt("placementId"));
                    result.setAdm(jObj.getString("adm"));
                    result.setWidth(jObj.getInt("width"));
                    result.setHeight(jObj.getInt("height"));
                    result.setDeal(jObj.getString("deal"));
                    result.setPricing_cpm(jObj.getDouble("pricing-cpm"));
                    requestBanner.onSuccess(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    requestBanner.onError(ex.getMessage());
                }
            }else{
                requestBanner.onError(error);
            }
        }catch (Exception ex){
            // Catches failures outside JSON parsing, such as an exception thrown by the listener
            // itself. This error goes to the banner listener directly rather than through
            // sendError.
            VastLog.e("ContentValues" ,ex.getMessage());
            requestBanner.onError(ex.getMessage());
        }
    }

    private void jsonToModelTypeV(JSONObject jObj) {
        SuccessVideoResponse result = new SuccessVideoResponse();
        String error = null;
        try {
            error = jObj.getString("error");
        }catch (JSONException ex){}
        if(error == null) {
            try {
                result.setPlacementId(jObj.getInt("placementId"));
                result.setAdm(jObj.getString("adm"));
                result.setDeal(jObj.getString("deal"));
                result.setPricing_cpm(jObj.getDouble("pricing-cpm"));
                // skip 1 sets skip and reads skipmin, skip 0 clears it, and any other number
                // leaves the skip fields unset. For example, {"skip":1,"skipmin":5} gives skip
                // true with skipmin 5.
                int skip = jObj.getInt("skip");
                if(skip==1){
                    result.setSkip(true);
                    result.setSkipmin(jObj.getInt("skipmin"));
                }else if(skip==0){
                    result.setSkip(false);
                }
                requestVideo.onSuccess(result);
            } catch (JSONException ex) {
                ex.printStackTrace();
                requestVideo.onError(ex.getMessage());
            }
        }else{
            requestVideo.onError(error);
        }
    }

    /**
     * Native replies carry only placementId, adm and pricing-cpm. Unlike the other parsers, it
     * reads no size, deal or skip fields.
     */
    private void jsonToModelTypeN(JSONObject jObj) {
        SuccessNativeResponse result = new SuccessNativeResponse();
        String error = null;
        try {
            error = jObj.getString("error");
        }catch (JSONException ex){}
        if(error == null) {
            try {
                result.setPlacementId(jObj.getInt("placementId"));
                result.setAdm(jObj.getString("adm"));
                result.setPricing_cpm(jObj.getDouble("pricing-cpm"));
                requestNative.onSuccess(result);
            } catch (JSONException ex) {
                ex.printStackTrace();
                requestNative.onError(ex.getMessage());
            }
        }else{
            requestNative.onError(error);
        }
    }

    /**
     * The "?" is added only when BASE_URL does not already end with one, so the default becomes
     * ".../?c=...". Values are joined in this fixed order as the getters return them, text values
     * URL-encoded, and a null value appears as the text "null".
     */
    private String addParameterUrl(SendParameter sendParameter){
        String urlTmp = BASE_URL;

        if(!urlTmp.endsWith("?"))
            urlTmp += "?";

        // Fields without encode are appended through Java string conversion as they are, so their
        // values go into the query unescaped.
        urlTmp += "c" + "=" + encode(sendParameter.getC())
                + andChar + "res" + "=" +  encode(sendParameter.getRes())
                + andChar + "m" + "=" +  encode(sendParameter.getM())
                + andChar + "placementId" + "=" +  sendParameter.getPlacementId()
                + andChar + "ip" + "=" +  encode(sendParameter.getIp())
                + andChar + "ua" + "=" +  encode(sendParameter.getUa())
                + andChar + "app" + "=" +  sendParameter.getApp()
                + andChar + "name" + "=" +  encode(sendParameter.getName())
                + andChar + "bundle" + "=" +  encode(sendParameter.getBundle())
                + andChar + "os" + "=" +  encode(sendParameter.getOs())
                + andChar + "make" + "=" +  encode(sendParameter.getMake())
                + andChar + "model" + "=" +  encode(sendParameter.getModel())
                + andChar + "w" + "=" +  sendParameter.getW()
                + andChar + "h" + "=" +  sendParameter.getH()
                + andChar + "ifa" + "=" +  encode(sendParameter.getIfa())
                + andChar + "hwv" + "=" +  encode(sendParameter.getHwv())
                + andChar + "osv" + "=" +  encode(sendParameter.getOsv())
                + andChar + "macsha1" + "=" +  encode(sendParameter.getMacsha1())
                + andChar + "js" + "=" +  sendParameter.getJs()
                + andChar + "carrier" + "=" +  encode(sendParameter.getCarrier())
                + andChar + "paid" + "=" +  sendParameter.getPaid()
                + andChar + "ver" + "=" +  encode(sendParameter.getVer())
                + andChar + "country" + "=" +  encode(sendParameter.getCountry())
                + andChar + "geo_type" + "=" +  sendParameter.getGeo_type()
                + andChar + "city" + "=" +  encode(sendParameter.getCity())
                + andChar + "lat" + "=" +  sendParameter.getLat()
                + andChar + "lon" + "=" +  sendParameter.getLon()
                + andChar + "utcoffset" + "=" +  sendParameter.getUtcoffset()
                + andChar + "region" + "=" +  encode(sendParameter.getRegion())
                + andChar + "bidfloor" + "=" +  sendParameter.getBidfloor()
                + andChar + "gdpr_consent" + "=" +  encode(sendParameter.getGdpr_consent());


        return urlTmp;
    }

    /**
     * Uri.encode percent-encodes each character other than letters, digits and _-!.~'()*. So a
     * space becomes %20 and an ampersand %26, which keeps each value inside its own parameter.
     */
    private static String encode(String value) {
        return Uri.encode(String.valueOf(value));
    }

    /**
     * Listeners are checked in the fixed order banner, video, native, and only the first non-null
     * one is told. A null message produces no callback.
     */
    private void sendError(String errMsg){
        if(errMsg!=null) {
            if (requestBanner != null)
                requestBanner.onError(errMsg);
            else if (requestVideo != null)
                requestVideo.onError(errMsg);
            else if (requestNative != null)
                requestNative.onError(errMsg);
        }
    }
}
