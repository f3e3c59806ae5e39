/*
 * Gathers device, app and location values into a SendParameter in two steps. getParameter stores
 * its arguments and starts an advertising-id lookup, with this object as its delegate. When the
 * lookup calls processFinish with the id, the stored fields fill the SendParameter, which is then
 * passed to the onParameterResponse listener. A second getParameter call made before the first
 * lookup finishes overwrites the stored fields.
 */
package selmevex.deema.sdk.utils.clazz;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import selmevex.deema.sdk.utils.listeners.AsyncResponse;
import selmevex.deema.sdk.utils.listeners.onParameterResponse;
import selmevex.deema.sdk.vast.model.SendParameter;

public class Parameter implements AsyncResponse {
    private AppTools.googleAdvertisingId asyncTask = null;
    private Activity activity;
    private Context context;
    private onParameterResponse parameterResponse;
    private String placementId = null;
    private String cType = "b";

    public void getParameter(Activity activity, Context context, String placementId, String cType, onParameterResponse parameterResponse) {
        this.context = context;
        this.placementId = placementId;
        this.parameterResponse = parameterResponse;
        this.activity = activity;
        this.cType = cType;
        asyncTask = new AppTools.googleAdvertisingId(context);
        asyncTask.delegate = this;
        // THREAD_POOL_EXECUTOR lets the lookup run in parallel with other AsyncTasks instead of
        // queuing on the serial default executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    public void processFinish(String ifa) {

        SendParameter sendParameter = new SendParameter();
        sendParameter.setC(cType);
        sendParameter.setRes("json");
        sendParameter.setM("api");
        // placementId must be a decimal integer after trimming; for example, " 42 " becomes 42. A
        // null or non-numeric value throws here, and the listener is never called.
        sendParameter.setPlacementId(Integer.parseInt(placementId.trim()));
        sendParameter.setIp(NetworkTools.getPublicIP(context));
        sendParameter.setUa("okhttp");
        sendParameter.setApp(1);
        sendParameter.setName(AppTools.getApplicationName(context));
        sendParameter.setBundle(AppTools.getApplicationPackageName(context));
        sendParameter.setOs("android");
        sendParameter.setMake(AppTools.getDeviceMake());
        sendParameter.setModel(AppTools.getDeviceModel());
        sendParameter.setW(AppTools.getDeviceWidth(context));
        sendParameter.setH(AppTools.getDeviceHeight(context));
        sendParameter.setIfa(ifa);
        sendParameter.setHwv(AppTools.getDeviceID());
        sendParameter.setOsv(AppTools.getOsVersion());
        sendParameter.setMacsha1(AppTools.getMacAddress());
        sendParameter.setJs(0);
        sendParameter.setCarrier(AppTools.getCarrier(context));
        sendParameter.setPaid(0);
        sendParameter.setVer(AppTools.getAppVersion(context));
        sendParameter.setCountry(AppTools.getCountry());
        sendParameter.setGeo_type(AppTools.getGeoType(activity));
        sendParameter.setCity("");
        sendParameter.setLat(AppTools.getlat(activity));
        sendParameter.setLon(AppTools.getlon(activity));
        sendParameter.setUtcoffset(AppTools.getUTC());
        sendParameter.setRegion(AppTools.getRegion(context));
        sendParameter.setBidfloor(0);
        sendParameter.setGdpr_consent("ALL");

        onParameter(sendParameter);

    }

    private void onParameter(SendParameter sendParameter) {

        parameterResponse.processFinish(sendParameter);
    }


}
