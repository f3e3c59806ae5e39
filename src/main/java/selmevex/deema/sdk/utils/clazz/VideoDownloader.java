/*
 * Downloads the media file picked in a VastModel to the app cache in the background and, on
 * success, points the model at the local copy and saves it. Callers must set the public activity,
 * vastModel and delegate fields before execute, since doInBackground reads them without checks.
 * doInBackground streams the OkHttp response into a fixed cache file while publishing progress.
 * onPostExecute then rewrites the model's media URL to the file path, serializes the model to
 * Tools.vObj and calls delegate.onFinish. Failures call delegate.onError on the background thread,
 * while onFinish runs on the main thread.
 */
package selmevex.deema.sdk.utils.clazz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import selmevex.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import selmevex.deema.sdk.vast.model.VastModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloader extends AsyncTask<Void, Long, Boolean> {
    private File mediaFile = null;
    @SuppressLint("StaticFieldLeak")
    public Activity activity = null;
    public VastModel vastModel = null;
    public VideoDownloaderAsyncResponse delegate = null;
    private String TAG = "DeemaSDKLog:VideoDownloader";
    /**
     * Held weakly so that a pending task does not keep the context alive. It is read only in
     * onPostExecute, to save the model.
     */
    private WeakReference<Context> ctxRef;

    public VideoDownloader(Context ctx) {
        ctxRef = new WeakReference<>(ctx);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Each of the connect, write and read timeouts is 90 seconds. In OkHttp the read timeout
        // applies to each read, not to the whole download.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(vastModel.getPickedMediaFileURL()).get().build();
        Call call = client.newCall(request);

        try {
            final Response response = call.execute();
            // Only 200 and 201 count as success; any other status closes the response and reports
            // an error.
            if (response.code() == 200 || response.code() == 201) {
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    VastLog.i(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // create an input Stream
                InputStream inputStream = null;
                OutputStream output = null;

                try {
                    inputStream = response.body().byteStream();
                    byte[] buff = new byte[1024 * 4];
                    long downloaded = 0;
                    // OkHttp reports -1 when the length is unknown.
                    long target = response.body().contentLength();

                    // Because the file name is fixed, each download overwrites the previously
                    // cached video.
                    mediaFile  = new File(activity.getCacheDir(), "DimaCacheVideo.mp4");
                    output = new FileOutputStream(mediaFile);

                    // Progress values are (bytes so far, total), with total -1 when the server
                    // sent no length. For example, a 10000-byte body read in full 4096-byte chunks
                    // reports 0, 4096, 8192 and 10000.
                    publishProgress(0L, target);
                    while (true) {
                        int readed = inputStream.read(buff);

                        if (readed == -1) {
                            break;
                        }
                        //write buff
                        output.write(buff, 0, readed);
                        downloaded += readed;
                        publishProgress(downloaded, target);

                        // Cancellation is checked after each chunk is written, so the file may
                        // hold only part of the media when the task stops.
                        if (isCancelled()) {
                            VastLog.e(TAG, ErrorString.e03_01);
                            delegate.onError(ErrorString.e03_01);
                            return false;
                        }

                    }


                    output.flush();


                    // The download succeeds only when the byte count equals the declared length, or
                    // when no length was declared.
                    if (downloaded == target || target == -1) {
                        return true;
                    }
                    delegate.onError(ErrorString.e03_01);
                    return false;
                } catch (IOException ex) {
                    VastLog.e(TAG, ex.getMessage());
                    delegate.onError(ex.getMessage());
                    return false;
                } finally {
                    // Runs on every exit from the inner try, including the returns, so both
                    // streams are closed.
                    if (output != null) {
                        output.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                response.close();
                VastLog.e(TAG, ErrorString.e03_01);
                delegate.onError(ErrorString.e03_01);
                return false;
            }
        } catch (IOException ex) {
            // handle error
            ex.printStackTrace();
            // Reached when execute fails or a close in the finally block throws. The method then
            // falls through to return false.
            VastLog.e(TAG, ex.getMessage());
            delegate.onError(ex.getMessage());
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Logs each progress pair on the main thread; progress is not passed to the delegate.
        VastLog.i(TAG, ErrorString.e03_02 + Arrays.toString(values));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onPostExecute runs only if the task was not cancelled. A failed download has already
        // reported its error.
        if (result && mediaFile != null && mediaFile.exists()) {
            VastLog.d(TAG, ErrorString.e03_03);
            // The remote URL is replaced by the local absolute path before saving, so the stored
            // model refers to the cached file.
            vastModel.setPickedMediaFileURL(mediaFile.getAbsolutePath());
            Tools.saveObjToFile(ctxRef.get(), vastModel, Tools.vObj);
            delegate.onFinish();
        }
    }

}
