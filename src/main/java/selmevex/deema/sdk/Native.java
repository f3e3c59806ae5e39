/*
 * Fetches a native ad for a placement, parses its JSON markup into a DeemaResponseModel and passes
 * the result to Unity through UnitySendMessage on the DeemaMessage object. The Builder sets the
 * context, activity and placement, and getObject then starts the request. The success callback
 * parses the top-level fields first and the assets array second. With two assets the model is sent
 * at once; with more, the third asset's image is downloaded on a new thread and processFinish
 * completes the model. Success writes the model to a cache file and sends its path via OnNative,
 * while failures send OnErrorNative with a message.
 */
package selmevex.deema.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.RequestAPI;
import selmevex.deema.sdk.utils.clazz.Tools;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.utils.listeners.DownloadImageAsyncResponse;
import selmevex.deema.sdk.utils.listeners.onRequestNative;
import selmevex.deema.sdk.vast.model.SuccessNativeResponse;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Native implements DownloadImageAsyncResponse {

    private String placementId = null;
    /**
     * Ad type code passed to RequestAPI along with the placement.
     */
    private String TAG_CTYPE = "n";
    private DeemaNativeListener deemaNativeListener;
    private DeemaResponseModel deemaResponseModel;
    private static String TAG = "DeemaSDKLog:Native";
    private Context context;
    private Activity activity;
    /**
     * Assets array of the current response, kept so processFinish can reread entries 0 to 2 once
     * the image download finishes.
     */
    private JSONArray jsonArray;


    /**
     * Package-private, so callers outside the package obtain an instance through Builder.
     */
    Native() {
        VastLog.i(TAG, "Native runs");
    }

    /**
     * Results are not returned from this call; they arrive later as Unity messages once the
     * request and parsing finish.
     */
    public void getObject(DeemaNativeListener deemaNativeListener) {
        this.deemaNativeListener = deemaNativeListener;
        sendRequest();
    }

    private void sendRequest() {
        new RequestAPI(activity, context, placementId, TAG_CTYPE).getResponseNative(new onRequestNative() {
            @Override
            public void onSuccess(SuccessNativeResponse response) {
                try {
                    // The adm string of the response is itself the native ad JSON, so a malformed
                    // adm ends here with an OnErrorNative carrying the parser message.
                    JSONObject top = new JSONObject(response.getAdm());
                    parseTopToModel(top);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendUnityMsg("OnErrorNative",e.getMessage());
                }
            }

            @Override
            public void onError(String response) {
                // Any exception thrown while forwarding the error is swallowed, so a failing error
                // path produces no further output.
                try {
                    sendUnityMsg("OnErrorNative",response);
                } catch (Exception e) {

                }
            }
        });
    }

    private void parseTopToModel(JSONObject jsonObject) {
        DeemaResponseModel deemaResponseModel = new DeemaResponseModel();
        Links links = new Links();
        // Requires the keys ver, link.url, link.clicktrackers, imptrackers and jstracker; the
        // first one missing throws, and asset parsing is then never reached.
        try {
            deemaResponseModel.setVersion(jsonObject.getString("ver"));

            links.setUrl(jsonObject.getJSONObject("link").getString("url"));
            links.setClicktrackers(Tools.toStringArray(jsonObject.getJSONObject("link").getJSONArray("clicktrackers")));
            deemaResponseModel.setLinks(links);

            deemaResponseModel.setImptrackers(Tools.toStringArray(jsonObject.getJSONArray("imptrackers")));

            deemaResponseModel.setJstracker(jsonObject.getString("jstracker"));

            // Stored in the field before asset parsing because parseAssetsToModel and both
            // processFinish methods attach assets to this.deemaResponseModel.
            this.deemaResponseModel = deemaResponseModel;
            parseAssetsToModel(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
    }

    private void parseAssetsToModel(JSONObject jsonObject) {

        try {
            jsonArray = jsonObject.getJSONArray("assets");

            // Branch is chosen by array size: with 2 entries, index 0 is read as the title and
            // index 1 as the description, and there is no image. With 3 or more, entry 2 is
            // treated as the image. An empty or one-entry array makes getJSONObject(1) or (0)
            // throw, which is reported as OnErrorNative.
            if (jsonArray.length() <= 2 && jsonArray != null) {
                Assets assets = new Assets();
                JSONObject tempTitle = jsonArray.getJSONObject(0);
                JSONObject tempDescr = jsonArray.getJSONObject(1);
                assets.setTitle(getTitle(tempTitle));
                assets.setDescription(getDescription(tempDescr));
                deemaResponseModel.setAssets(assets);
                sendSuccess(deemaResponseModel);

            } else {
                if (jsonArray.length() > 2) {
                    // Completion moves to processFinish(byte[]) on the download thread, so nothing
                    // is sent from this method in the image case.
                    downloadImageToBitmap(jsonArray.getJSONObject(2));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
    }

    /**
     * On a JSON error this sends OnErrorNative yet still returns the partly filled Title, so the
     * caller goes on to sendSuccess and Unity may receive both an error and a success message.
     */
    private Title getTitle(JSONObject jsonObject) {
        Title title = new Title();

        try {
            title.setId(jsonObject.getString("id"));
            title.setTitel(jsonObject.getJSONObject("title").getString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
        return title;
    }

    /**
     * Reads id and data.value; like getTitle it reports errors but still returns the partly filled
     * object.
     */
    private Description getDescription(JSONObject jsonObject) {

        Description description = new Description();
        try {
            description.setId(jsonObject.getString("id"));
            description.setDescription(jsonObject.getJSONObject("data").getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
        return description;
    }

    /**
     * Width and height come from img.w and img.h as ints; a null byte array is logged but still
     * stored on the Image.
     */
    private Image getImage(JSONObject jsonObject, byte[] bmp) {
        Image img = new Image();

        try {
            img.setId(jsonObject.getString("id"));
            JSONObject imgJson = jsonObject.getJSONObject("img");
            img.setWidth(imgJson.getInt("w"));
            img.setHeight(imgJson.getInt("h"));
            img.setImageBytes(bmp);
            if (bmp == null) {
                VastLog.e(TAG, ErrorString.e08_03);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
        return img;
    }

    /**
     * Same field mapping as the byte[] overload but stores a Bitmap instead of raw bytes.
     */
    private Image getImage(JSONObject jsonObject, Bitmap bitmap) {
        Image image = new Image();
        try {
            image.setId(jsonObject.getString("id"));
            JSONObject imgJson = jsonObject.getJSONObject("img");
            image.setWidth(imgJson.getInt("w"));
            image.setHeight(imgJson.getInt("h"));
            image.setImage(bitmap);
        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
        return image;
    }

    private void downloadImageToBitmap(JSONObject jsonObject) {

        try {
            // The img object is read here, before the thread starts, so a missing img key is
            // reported synchronously; the url key is read later inside the thread.
            JSONObject tempImg = jsonObject.getJSONObject("img");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the new thread, so processFinish(bt) and sendSuccess also
                        // execute off the calling thread.
                        byte[] bt = Tools.downloadImageByte(tempImg.getString("url"));
                        if (bt != null) {
                            processFinish(bt);
                        } else {
                            VastLog.e(TAG, ErrorString.e08_03);
                            sendUnityMsg("OnErrorNative", ErrorString.e08_03);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        VastLog.e(TAG, e1.getMessage());
                        sendUnityMsg("OnErrorNative", e1.getMessage());
                    }

                }
            }).start();



        } catch (JSONException e) {
            e.printStackTrace();
            VastLog.e(TAG, e.getMessage());
            sendUnityMsg("OnErrorNative", e.getMessage());
        }
    }


    /**
     * Downloads a Bitmap in doInBackground and passes it to delegate in onPostExecute; delegate
     * must be assigned before the task runs because onPostExecute calls it directly.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        public DownloadImageAsyncResponse delegate = null;
        private String url;

        public AsyncGettingBitmapFromUrl(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            VastLog.i(TAG, "Start download image doInBackground");
            return Tools.downloadImage(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            delegate.processFinish(bitmap);
        }
    }


    @Override
    public void processFinish(Bitmap output) {

        try {
            Assets assets = new Assets();

            JSONObject tempTitle = jsonArray.getJSONObject(0);

            JSONObject tempDescr = jsonArray.getJSONObject(1);

            JSONObject tempImg = jsonArray.getJSONObject(2);

            assets.setTitle(getTitle(tempTitle));
            assets.setDescription(getDescription(tempDescr));
            assets.setImage(getImage(tempImg, output));
            deemaResponseModel.setAssets(assets);
            sendSuccess(deemaResponseModel);

        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
    }

    /**
     * Counterpart of the Bitmap callback used by downloadImageToBitmap, storing the downloaded
     * bytes rather than a decoded Bitmap.
     */
    private void processFinish(byte[] bt) {
        try {
            Assets assets = new Assets();

            JSONObject tempTitle = jsonArray.getJSONObject(0);

            JSONObject tempDescr = jsonArray.getJSONObject(1);

            JSONObject tempImg = jsonArray.getJSONObject(2);

            assets.setTitle(getTitle(tempTitle));
            assets.setDescription(getDescription(tempDescr));
            assets.setImage(getImage(tempImg, bt));
            deemaResponseModel.setAssets(assets);

            sendSuccess(deemaResponseModel);
        } catch (JSONException e) {
            e.printStackTrace();
            sendUnityMsg("OnErrorNative",e.getMessage());
        }
    }


    public static class Builder {
        /**
         * The instance is created with the Builder, so every build() on the same Builder returns
         * that same Native.
         */
        private Native nativeInstance = new Native();

        public Builder(Context context) {
            nativeInstance.context = context;
        }

        public Builder setActivity(Activity activity) {
            nativeInstance.activity = activity;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            nativeInstance.placementId = placementId;
            return this;
        }

        public Native build() {
            VastLog.i(TAG, "Build Run!");
            return nativeInstance;
        }
    }

    private void sendUnityMsg(String method, String mes) {
        try {
            // Unity calls the named method on the GameObject DeemaMessage with the string
            // argument; exceptions from the bridge are only logged.
            UnityPlayer.UnitySendMessage("DeemaMessage", method, mes);
        } catch (Exception e){
            VastLog.e(TAG,e.getMessage());
        }
    }

    // Writes the serialized model to a cache file and passes its path to Unity
    private void sendSuccess(DeemaResponseModel deemaResponseModel){
        File cacheFile = null;
        try {
            byte[] bt = deemaResponseModel.toByteArray();
            // The file name is the current time in milliseconds, so two successes in the same
            // millisecond would write to the same file.
            cacheFile = new File(context.getCacheDir().getAbsolutePath()+"/"+System.currentTimeMillis());
            try (FileOutputStream fos  = new FileOutputStream(cacheFile)) {
                fos.write(bt);
            }
        } catch (FileNotFoundException e) {
            // Failures reach Unity twice: once here with the exception text, then again from the
            // finally block with ErrorString.e08_03.
            cacheFile = null;
            sendUnityMsg("OnErrorNative", e.getMessage());
        } catch (IOException e) {
            cacheFile = null;
            sendUnityMsg("OnErrorNative", e.getMessage());
        }finally {

            // cacheFile is null if toByteArray or getCacheDir failed before the File was created,
            // or if writing it failed.
            if(cacheFile!=null){
                sendUnityMsg("OnNative",cacheFile.getAbsolutePath());
            }else {
                sendUnityMsg("OnErrorNative", ErrorString.e08_03);
            }
        }
    }
}
