package selmevex.deema.sdk.vast.clazz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import selmevex.deema.sdk.utils.clazz.DefaultMediaPicker;
import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.NetworkTools;
import selmevex.deema.sdk.utils.clazz.Tools;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.utils.clazz.VideoDownloader;
import selmevex.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import selmevex.deema.sdk.vast.activity.DeemaActivity;
import selmevex.deema.sdk.vast.model.VastModel;
import selmevex.deema.sdk.vast.processor.VastProcessor;

/**
 * Parses VAST XML, downloads the video, reloads the model from cache, then launches DeemaActivity.
 * The context must be an Activity because every callback is posted through a cast to Activity and
 * runOnUiThread.
 */
public class DeemaPlayer implements VideoDownloaderAsyncResponse {
    /**
     * Intent extra keys; the receiving activity must read the same strings.
     */
    private static final String BUNDLE_VASTMODEL = "BUNDLE_VASTMODEL";
    private static final String BUNDLE_ISSKIP = "BUNDLE_ISSKIP";
    private static final String BUNDLE_SKIP = "BUNDLE_SKIP";
    /**
     * Static, so each new player replaces the listener for every instance.
     */
    public static VASTPlayerListener listener;
    private String TAG = "DeemaSDKLog:DeemaPlayer";
    private Context context;
    private VastModel vastModel;
    private Activity activity;
    private VideoDownloader asyncTask = null;
    /**
     * Defaults that stay in place until a load stores new values.
     */
    private Boolean isSkip = true;
    private int skip = 5;

    /**
     * Constructor
     *
     * @param context Deema Context
     */

    public DeemaPlayer(Context context, VASTPlayerListener listener, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;

    }

    //region Public Methods

    /**
     * Parses the given VAST XML on a background thread and, on success, downloads the video.
     *
     * @param xmlData XML DATA
     */
    public void loadVideoWithData(final String xmlData, Boolean isSkip, int skip) {
        VastLog.v(TAG, "loadVideoWithData\n" + xmlData);
        // Cleared first, so play() reports an error until this load succeeds.
        vastModel = null;
        // Offline fails fast with ERROR_NO_NETWORK, the same code downloadVideo uses.
        if (!NetworkTools.connectedToInternet(context)) {
            sendError(ErrorString.ERROR_NO_NETWORK);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultMediaPicker picker = new DefaultMediaPicker(context);
                VastProcessor processor = new VastProcessor(picker);
                // ERROR_NONE means success; any other value is passed to the listener unchanged as
                // the error code.
                int errorCode = processor.process(xmlData);
                if (errorCode == ErrorString.ERROR_NONE) {
                    vastModel = processor.getModel();
                    // Skip settings are stored only on a successful parse, so a failed load keeps
                    // the previous ones.
                    DeemaPlayer.this.isSkip = isSkip;
                    DeemaPlayer.this.skip = skip;
                    // Runs on this worker thread; the download itself goes to the AsyncTask pool.
                    downloadVideo();
                } else {
                    sendError(errorCode);
                }
            }
        });
        thread.start();
    }

    /**
     * Loads the cached VastModel from Tools.vObj and reports ready, or an error if it is missing.
     * */
    public void loadVideoFromCache(Boolean isSkip, int skip) {
        vastModel = null;

        try {
            // A null result is reported as ERROR_VIDEO_PLAYBACK; a read failure reports the exception message,
            // which may be null.
            vastModel = Tools.getObjFromFile(context, Tools.vObj);
            this.isSkip = isSkip;
            this.skip = skip;
            // sendReady //
            if (vastModel != null) {
                sendReady();

            } else {
                sendError(ErrorString.ERROR_VIDEO_PLAYBACK);
            }
        } catch (Exception e) {
            VastLog.d(TAG, ErrorString.e05_01);
            VastLog.d(TAG, ErrorString.e05_02 + e.getMessage());
            sendError(e.getMessage());
        }
    }

    public void play() {
        VastLog.i(TAG, "play");
        // Without a loaded model, play() sends an error instead of opening the activity.
        if (vastModel != null) {
            goToDeemaActivity();
        } else {
            VastLog.w(TAG, "vastModel is null; nothing to play");
            sendError("vastModel is null; nothing to play");
        }
    }

    //endregion

    //region Private Methods

    private void sendReady() {
        VastLog.i(TAG, "sendReady");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Checked when the runnable runs, not when it is posted.
                if (listener != null)
                    listener.vastReady();
            }
        });
    }

    private void sendPlay() {
        VastLog.i(TAG, "sendPlay");
        if (listener != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastPlay();
                }
            });
    }

    private void sendError(final int error) {
        VastLog.i(TAG, "sendError");
        if (listener != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });

    }

    private void sendError(final String error) {
        VastLog.i(TAG, "sendError");
        if (listener != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });

    }

    private void goToDeemaActivity() {

        Intent intent = new Intent(context, DeemaActivity.class);
        intent.putExtra(BUNDLE_VASTMODEL, vastModel);
        intent.putExtra(BUNDLE_ISSKIP, isSkip);
        intent.putExtra(BUNDLE_SKIP, skip);

        // If play() runs on the UI thread, vastPlay is delivered before the activity starts.
        sendPlay();

        context.startActivity(intent);
    }
    ////////////////////////////////////Video Downloader/////////////////////////////////////
    private void downloadVideo() {
        // Checked again because parsing happened in the meantime.
        if (NetworkTools.connectedToInternet(context)) {
            asyncTask = new VideoDownloader(context);
            asyncTask.activity = activity;
            asyncTask.vastModel = vastModel;
            // this to set delegate/listener back to this class
            asyncTask.delegate = this;
            //executes the task
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            sendError(ErrorString.ERROR_NO_NETWORK);
        }
    }

    //endregion

    //region AsyncTask

    @Override
    public void onFinish() {
        // Ready is reported only after the model is read back from the cache file.
        loadVideoFromCache(isSkip, skip);
        VastLog.i(TAG, "Video Download Finish");
    }

    @Override
    public void onError(String error) {
        VastLog.e(TAG, error);
        sendError(error);
    }

    /**
     * Integer errors are ErrorString codes, such as ERROR_NO_NETWORK offline or ERROR_VIDEO_PLAYBACK
     * for an empty cache; string errors carry exception or downloader messages.
     */
    public interface VASTPlayerListener {
        public void vastReady();

        public void vastPlay();

        public void vastDismiss();

        public void vastError(int error);

        public void vastError(String error);

        public void vastClick();

        public void vastComplete(boolean saved);
    }

    //endregion


}
