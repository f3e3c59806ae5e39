package com.dallero.sdk.display.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.display.utils.VideoPositionStore;

/**
 * Plays a video ad (its link) full screen inside ADView. The end card is prepared under it at
 * setup and faded in when the video ends. States from 6 up mean the video is over.
 */
public class VideoView extends RelativeLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;
    public static final int STATE_RELEASED = 8;
    private android.widget.VideoView player;
    private AdProcessor processor;
    private boolean closeEnable;
    private int videoState = STATE_IDLE;

    /**
     * The context must be the ADView that shows the ad.
     */
    public VideoView(Context context) {
        super(context);
        this.player = new android.widget.VideoView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(this.player, params);
    }

    /**
     * Starts the video; closing is refused until it ends, when the end card shows its close
     * control if closeEnable.
     */
    public void setup(AdObject adObject, boolean closeEnable, AdProcessor processor) {
        this.processor = processor;
        this.closeEnable = closeEnable;
        ((ADView) getContext()).initWebLayout();
        processor.getDisplayState().setCanClose(false);
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish(STATE_COMPLETED);
            }
        });
        this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                finish(STATE_ERROR);
                return true;
            }
        });
        this.player.setVideoURI(Uri.parse(adObject.getLink()));
        this.player.start();
        this.videoState = STATE_PLAYING;
    }

    private void finish(int state) {
        this.videoState = state;
        this.processor.getDisplayState().setCanClose(true);
        this.processor.getEventTracker().trackEvent(state == STATE_COMPLETED ? "Complete" : "Error");
        ((ADView) getContext()).initFullImagePanel(false, this.closeEnable);
    }

    /**
     * Pauses a playing video and stores the position reached.
     */
    public void pauseVideo() {
        if (this.videoState == STATE_PLAYING) {
            this.player.pause();
            this.videoState = STATE_PAUSED;
        }
        if (this.videoState < STATE_COMPLETED) {
            VideoPositionStore.setPosition(getContext(), this.player.getCurrentPosition());
        }
    }

    /**
     * Goes on from the stored position; the player may have dropped it while the activity was
     * stopped.
     */
    public void resumeVideo() {
        if (this.videoState == STATE_PAUSED) {
            this.player.seekTo(Integer.parseInt(VideoPositionStore.getPosition(getContext())));
            this.player.start();
            this.videoState = STATE_PLAYING;
        }
    }

    public void releaseVideo() {
        this.player.stopPlayback();
        this.videoState = STATE_RELEASED;
    }

    public int getVideoState() {
        return this.videoState;
    }

    public boolean isCompleted() {
        return this.videoState == STATE_COMPLETED;
    }
}
