package selmevex.deema.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import selmevex.deema.sdk.utils.clazz.RequestAPI;
import selmevex.deema.sdk.utils.clazz.Tools;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.utils.listeners.onRequestBanner;
import selmevex.deema.sdk.vast.model.SuccessBannerResponse;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner that reloads its ad into one WebView inside the Ads layout every 25 seconds. It is
 * created only through Builder.
 */
public class Banner {
    private String TAG = "DeemaSDKLog:Banner";
    private Activity activity;
    private FrameLayout layout;
    private WebView webView;
    private DeemaBannerListener bannerListener;
    private Context context;
    private String placementId = null;
    private String TAG_CTYPE = "b";
    private boolean isShowing = false;
    private Timer timer;

    Banner() {
    }


    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Each call starts the request cycle again, in place of the one before.
     */
    public void show() {
        startTimer();
    }

    //send request to server
    private void sendRequest() {
        // This runs on the Timer thread. Errors are logged, sent to Unity as OnErrorBanner and to
        // the listener set through the builder.
        new RequestAPI(activity, context, placementId, TAG_CTYPE).getResponseBanner(new onRequestBanner() {
            @Override
            public void onSuccess(SuccessBannerResponse successBannerResponse) {
                loadWebView(successBannerResponse.getAdm());
            }

            @Override
            public void onError(String error) {
                VastLog.e(TAG, "Error:" + error);
                sendUnityMsg("OnErrorBanner", error);
                if (bannerListener != null) {
                    bannerListener.onError(error);
                }
            }

        });
    }

    //load web view
    private void loadWebView(final String adm) {
        // The response arrives off the main thread, and a WebView must be created and used on it,
        // so the work is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // The first ad creates the WebView with JavaScript and a transparent background.
                // Later refreshes reuse it.
                if (webView == null) {
                    webView = new WebView(activity);
                    webView.getSettings().setJavaScriptEnabled(true);
                    layout.addView(webView);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    loadDataInWebView(adm);
                } else {
                    loadDataInWebView(adm);
                }
            }
        });

    }

    //load data in Web view
    private void loadDataInWebView(String adm) {
        try {
            // Failures are only logged, and no callback fires.
            webView.loadData(Tools.getHtmlBody(adm), "text/html; charset=utf-8", "UTF-8");
            isShowing = true;
        } catch (Exception e) {
            VastLog.e(TAG, e.getMessage());
        }
    }

    //start Timer
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // The first request fires at once, then one every 25000 ms. A Timer thread is not a
        // daemon, so it runs until a run finds the activity destroyed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    timer.cancel();
                    return;
                }
                sendRequest();
                VastLog.i(TAG, "Is Runing!");
            }
        }, 0, 25000);
    }

    //unity method
    private void sendUnityMsg(String method, String value) {
        try {

            // Targets the Unity GameObject named DeemaMessage. The method argument is the
            // receiving method's name.
            UnityPlayer.UnitySendMessage("DeemaMessage", method, value);
        } catch (Exception e) {
            VastLog.e(TAG, e.getMessage());
        }
    }

    public static class Builder {
        private Banner banner = new Banner();

        public Builder(FrameLayout mainLayout) {
            banner.layout = mainLayout;
            this.banner.context = mainLayout.getContext();
        }

        public Builder setActivity(Activity activity) {
            banner.activity = activity;

            return this;
        }

        public Builder setPlacementId(String placementId) {
            banner.placementId = placementId;
            return this;
        }

        public Builder setCallBack(final DeemaBannerListener bannerListener) {
            banner.bannerListener = bannerListener;
            return this;
        }

        public Builder setBannerPosition(final BannerPosition bannerPosition) {
            // Posted to the main looper because it changes view params. The cast holds because Ads
            // attached the layout with FrameLayout.LayoutParams.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                            banner.layout.getLayoutParams();
                    params.gravity = bannerPosition.position();
                    banner.layout.setLayoutParams(params);
                }
            });
            return this;
        }

        public Banner build() {
            return banner;
        }
    }

}
