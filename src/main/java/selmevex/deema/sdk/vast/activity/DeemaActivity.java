/*
 * Reads the model and skip settings from the launching intent, builds a black full-screen layout
 * holding the video and a hidden skip button, and starts playback. Completion, error, skip and
 * back all go through end(), whose ended flag lets only the first of them report. Impression URLs
 * fire once the player is prepared. Each tap on the video fires the click trackers and opens the
 * click-through URL. end() cancels the delayed skip reveal, so it never runs after finish.
 */
package selmevex.deema.sdk.vast.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.HttpTools;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.vast.clazz.DeemaPlayer;
import selmevex.deema.sdk.vast.model.VastModel;

import java.util.List;

/**
 * Plays the cached video ad of a VastModel full screen. The end of the ad reaches
 * DeemaPlayer.listener once: vastComplete(true) when it plays to the end, vastComplete(false) on
 * skip, vastDismiss() on back, vastError(ERROR_VIDEO_PLAYBACK) on a player error.
 */
public class DeemaActivity extends Activity {
    // The same extra keys that DeemaPlayer puts into the intent.
    private static final String BUNDLE_VASTMODEL = "BUNDLE_VASTMODEL";
    private static final String BUNDLE_ISSKIP = "BUNDLE_ISSKIP";
    private static final String BUNDLE_SKIP = "BUNDLE_SKIP";
    private String TAG = "DeemaSDKLog:DeemaActivity";
    private VastModel vastModel;
    private boolean isSkip;
    /**
     * Seconds to wait after prepare before the skip button shows, 5 when the intent has none. For
     * example, 5 gives a 5000 ms delay.
     */
    private int skip;
    private VideoView videoView;
    private Button skipButton;
    /**
     * Uses the main looper, so the skip reveal runs on the UI thread and end() can cancel it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once true, it stays true for the rest of this activity's life.
     */
    private boolean ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features can't be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        vastModel = (VastModel) intent.getSerializableExtra(BUNDLE_VASTMODEL);
        // Defaults to true when the intent carries no value.
        isSkip = intent.getBooleanExtra(BUNDLE_ISSKIP, true);
        skip = intent.getIntExtra(BUNDLE_SKIP, 5);
        // With no model there is nothing to play, so the activity ends before any view is built
        // and videoView stays null.
        if (vastModel == null) {
            VastLog.e(TAG, ErrorString.e04_01);
            if (end()) DeemaPlayer.listener.vastError(ErrorString.ERROR_VIDEO_PLAYBACK);
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        skipButton = new Button(this);
        skipButton.setText("Skip");
        // Stays hidden for the whole ad when isSkip is false.
        skipButton.setVisibility(View.GONE);
        layout.addView(skipButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts now: the impressions are counted and the skip delay begins.
                fireUrls(vastModel.getImpressions());
                if (isSkip) {
                    // The reveal is posted rather than run at once, so end() can remove it if the
                    // ad ends first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                    }, skip * 1000L);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Playing to the end reports true, which lets the listener tell it apart from a
                // skip.
                if (end()) DeemaPlayer.listener.vastComplete(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                VastLog.e(TAG, ErrorString.e04_08 + what + ErrorString.e04_08_1 + extra);
                if (end()) DeemaPlayer.listener.vastError(ErrorString.ERROR_VIDEO_PLAYBACK);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to call onCompletion.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap fires the click trackers again and opens the click-through, while the
                // video keeps playing.
                openClickThrough();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (end()) DeemaPlayer.listener.vastComplete(false);
            }
        });

        // The listeners are all set before the path, so prepare, completion and error find them in
        // place.
        videoView.setVideoPath(vastModel.getPickedMediaFileURL());
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the activity only through end(), which also stops
        // playback.
        if (end()) DeemaPlayer.listener.vastDismiss();
    }

    private void openClickThrough() {
        fireUrls(vastModel.getClickTrackings());
        try {
            // A failed launch, such as when no app can handle the URL, is only logged, and the
            // click is still reported below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vastModel.getClickThrough())));
        } catch (Exception e) {
            VastLog.e(TAG, ErrorString.e04_02);
        }
        // vastClick is reported on every tap, unlike the end callbacks that end() guards.
        if (DeemaPlayer.listener != null) {
            DeemaPlayer.listener.vastClick();
        }
    }

    private void fireUrls(List<String> urls) {
        // Each URL gets its own GET through HttpTools, in list order.
        for (String url : urls) {
            HttpTools.httpGetURL(url);
        }
    }

    /**
     * Stops playback and finishes. True only the first time and with a listener, so the listener
     * hears one end.
     */
    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        // Removing every callback cancels a pending skip reveal, so the button can't appear after
        // the ad has ended.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            // videoView is null when onCreate returned early for want of a model.
            videoView.stopPlayback();
        }
        // The activity finishes even when no listener is set; only the report is skipped.
        finish();
        return DeemaPlayer.listener != null;
    }
}
