package com.dallero.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.data.db.local.entities.InstallRecord;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.ha.network.HttpResponse;
import com.dallero.sdk.ha.network.RequestConfig;
import com.dallero.sdk.ha.network.RequestMethod;
import com.dallero.sdk.ha.network.RequestSender;
import com.dallero.sdk.ha.network.ResponseListener;
import com.dallero.sdk.prefs.ApiConfig;

import org.json.JSONObject;

/**
 * The SDK's calls to its server, each a form POST to one endpoint of EndpointUrls. Answers are
 * JSON; a refusal is a non-200 code with an "error" text.
 */
public class RequestManager {
    private static final int INITIALIZE = 1;
    private static final int REGISTER = 2;
    private static final int LOAD = 3;
    private static final int SHOW = 4;
    private static final int STATISTICS = 5;
    private static final int INSTALL = 6;
    private static final int UNINSTALL = 7;
    private static final int TOKEN_VALID = 8;

    /**
     * Called for a JSON answer with code 200, else with the error text.
     */
    private interface Answer {
        void onAnswer(JSONObject json, String error);
    }

    /**
     * Stores the token and initializes with the server, registering the device first when it has
     * no id. isInitialized() is true once the server accepted the token, false when it refused it.
     */
    public static void sendRequest(final AdProcessor processor, String token) {
        final ApiConfig config = processor.getConfig();
        config.setToken(token);
        post(processor, INITIALIZE, params(config), new Answer() {
            @Override
            public void onAnswer(JSONObject json, String error) {
                if (error != null) {
                    config.setInitializeDone(false);
                } else if (config.getDeviceId() == -1) {
                    JSONObject device = params(config);
                    put(device, "model", Build.MODEL);
                    put(device, "os_version", Build.VERSION.SDK_INT);
                    put(device, "package_name", processor.getContext().getPackageName());
                    post(processor, REGISTER, device, new Answer() {
                        @Override
                        public void onAnswer(JSONObject json, String error) {
                            if (error == null) {
                                config.setDeviceId(json.optInt("device_id", -1));
                            }
                            config.setInitializeDone(error == null);
                        }
                    });
                } else {
                    config.setInitializeDone(true);
                }
            }
        });
    }

    /**
     * Sends the statistics of the ad's latest show with the session's events.
     */
    public static void sendRequest(AdProcessor processor, int adId) {
        ContentValues stat = processor.getDatabase().getAdStatTable().findByAdId(adId);
        if (stat == null) {
            return;
        }
        JSONObject data = params(processor.getConfig());
        put(data, "ad_id", adId);
        put(data, "result_token", stat.getAsString("KEY_TOKEN"));
        put(data, "state", stat.getAsInteger("KEY_STATE"));
        put(data, "position", stat.getAsInteger("KEY_POSITION_VIEWED"));
        put(data, "action_code", stat.getAsInteger("KEY_ACTION_CODE"));
        put(data, "session", processor.getEventTracker().getSessionId());
        put(data, "events", processor.getEventTracker().getEvents());
        post(processor, STATISTICS, data, null);
    }

    /**
     * Fetches the unit and one ad for it, stores both and tells the listener the ad's result
     * token, or the server's error.
     */
    public static void loadAd(final AdProcessor processor, final String adUnitId, final AdLoadListener listener) {
        JSONObject data = params(processor.getConfig());
        put(data, "ad_unit_id", adUnitId);
        post(processor, LOAD, data, new Answer() {
            @Override
            public void onAnswer(JSONObject json, String error) {
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                JSONObject unitJson = json.optJSONObject("unit");
                JSONObject adJson = json.optJSONObject("ad");
                if (unitJson == null || adJson == null) {
                    listener.onError("no ad");
                    return;
                }
                AdUnit adUnit = new AdUnit();
                adUnit.setAdUnitId(adUnitId);
                adUnit.setName(unitJson.optString("name"));
                adUnit.setCloseEnable(unitJson.optBoolean("close_enable"));
                adUnit.setAdType(unitJson.optInt("ad_type"));
                AdObject adObject = new AdObject();
                adObject.setAdUnitId(adUnitId);
                adObject.setAdId(adJson.optInt("ad_id"));
                adObject.setTitle(adJson.optString("title"));
                adObject.setAdType(adJson.optInt("ad_type"));
                adObject.setLink(adJson.optString("link"));
                adObject.setEndWeb(adJson.optString("end_web"));
                adObject.setAction(adJson.optString("action"));
                adObject.setActionType(adJson.optInt("action_type"));
                adObject.setPackageName(adJson.optString("package_name"));
                adObject.setSmsNumber(adJson.optString("sms_number"));
                adObject.setSmsText(adJson.optString("sms_text"));
                adObject.setOrientation(adJson.optInt("orientation"));
                adObject.setResultToken(json.optString("result_token"));
                processor.getDatabase().getAdUnitItemsTable().saveAdUnit(adUnit);
                processor.getDatabase().getAdvertisementsTable().insert(adObject);
                processor.setAdUnit(adUnit);
                listener.onAdReady(adObject.getResultToken());
            }
        });
    }

    /**
     * Reports that the ad is being shown; the server accepts its result token only after this.
     */
    static void showAd(AdProcessor processor, AdObject adObject) {
        JSONObject data = params(processor.getConfig());
        put(data, "ad_id", adObject.getAdId());
        put(data, "result_token", adObject.getResultToken());
        post(processor, SHOW, data, null);
    }

    public static void verifyToken(AdProcessor processor, String resultToken, final VerifyTokenListener listener) {
        JSONObject data = params(processor.getConfig());
        put(data, "result_token", resultToken);
        post(processor, TOKEN_VALID, data, new Answer() {
            @Override
            public void onAnswer(JSONObject json, String error) {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onVerified(json.optBoolean("valid"));
                }
            }
        });
    }

    public static void reportPackageAdded(AdProcessor processor, InstallRecord installRecord, int state) {
        JSONObject data = installParams(processor, installRecord);
        put(data, "state", state);
        post(processor, INSTALL, data, null);
    }

    public static void reportPackageRemoved(AdProcessor processor, InstallRecord installRecord) {
        post(processor, UNINSTALL, installParams(processor, installRecord), null);
    }

    private static JSONObject installParams(AdProcessor processor, InstallRecord installRecord) {
        JSONObject data = params(processor.getConfig());
        put(data, "package_name", installRecord.getPackageName());
        put(data, "ad_id", installRecord.getAdId());
        put(data, "ad_unit_id", installRecord.getAdUnitId());
        put(data, "result_token", installRecord.getToken());
        return data;
    }

    /**
     * The fields every request carries: the app's token, the device id and the test flag.
     */
    private static JSONObject params(ApiConfig config) {
        JSONObject data = new JSONObject();
        put(data, "token", config.getToken());
        put(data, "device_id", config.getDeviceId());
        put(data, "test", config.isTestMode() ? 1 : 0);
        return data;
    }

    /**
     * A null value leaves the key out.
     */
    private static void put(JSONObject data, String key, Object value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            // Only a non-finite number is refused, and none is put.
        }
    }

    /**
     * Sends the form and hands the answer on the main thread; a missing connection or a failed
     * request gives the error "no connection".
     */
    private static void post(final AdProcessor processor, int endpointId, JSONObject data, final Answer answer) {
        final Context context = processor.getContext();
        RequestSender sender = new RequestSender(new RequestConfig(endpointId, RequestMethod.POST, processor.getConfig()),
                ErrorReporter.getInstance(context), (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        sender.setPostData(data);
        sender.send(new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (answer == null) {
                    return;
                }
                if (response == null) {
                    answer.onAnswer(null, "no connection");
                    return;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(response.getBody());
                } catch (Exception e) {
                    // a body that is not JSON
                }
                if (response.getCode() == 200 && json != null) {
                    answer.onAnswer(json, null);
                } else {
                    answer.onAnswer(json, json != null ? json.optString("error", "code " + response.getCode()) : "code " + response.getCode());
                }
            }

            @Override
            public void onNoConnection() {
                onResponse(null);
            }
        });
    }
}
