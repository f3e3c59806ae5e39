/*
 * A full-screen activity that shows one ad, read as a parcel from the launching intent's "bundle"
 * extra, either as a video panel or as a web image panel. It records an impression for the ad's
 * unit on creation. Ad type 1 builds a VideoView; any other type builds the standalone image
 * panel, reusing the AdProcessor's WebLayout when it holds one. The lifecycle callbacks pause and
 * resume the video, store its position and a state in the ad stat table, and mark the processor
 * inactive on stop and destroy. Back closes the ad only outside the video state and only when the
 * display state allows it.
 */
package com.dallero.sdk.adview;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.Ha.TapLogger;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.RequestManager;
import com.dallero.sdk.core.SmsHandler;
import com.dallero.sdk.data.local.db.DatabaseHelper;
import com.dallero.sdk.data.local.db.adunit.AdUnitItemsTable;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.display.image.WebLayout;
import com.dallero.sdk.display.utils.DisplayUtils;
import com.dallero.sdk.display.utils.VideoPositionStore;
import com.dallero.sdk.display.video.VideoView;

public class ADView extends Activity {
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_CLOSE_ENABLE = "closeEnable";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    /**
     * Request codes checked in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION = 100;
    public static final int REQUEST_SMS = 300;
    /**
     * currentState holds one of these: video, a standalone image, or the image after the video; 0
     * before setup.
     */
    private static final int STATE_IMAGE_ALONE = 2;
    private static final int STATE_IMAGE_RELATIVE = 3;
    private static final int STATE_VIDEO = 1;
    private static final String TAG = "ADView";
    private VideoView adVideo;
    /**
     * Fade-in duration, in ms, for the image shown after the video.
     */
    private int animationTime = 700;
    private boolean isCloseEnable;
    private boolean isPaused = false;
    private boolean isStopped = false;
    private Activity mActivity;
    private AdObject mAdObject;
    private int mAdType;
    private boolean mIsFirstTime = false;
    private AdProcessor mainProcessor;
    private int mOrientation;
    private RelativeLayout mRootView;
    private boolean onConfigChange = false;
    private int currentState = 0;
    private int lastPosition = 0;
    private WebLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        makeFullScreen();
        // The shared processor supplies the database, event tracker, display state and result
        // callbacks used throughout the activity.
        this.mainProcessor = AdProcessor.getInstance(getApplicationContext());
        this.mRootView = new RelativeLayout(this.mActivity);
        this.mRootView.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(this.mRootView);
        // Must run before setOrientation, which builds the panel from mAdType and mAdObject, and
        // before the impression uses mAdObject. A recreated activity builds its panel in
        // onRestoreInstanceState instead.
        getAdObject();
        if (savedInstanceState == null)
            setOrientation(this.mOrientation);
        // onCreate runs again whenever the activity is recreated, so each recreation counts
        // another impression.
        this.mainProcessor.getDatabase().getAdStatTable().addImpression(this.mAdObject.getAdUnitId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any code other than REQUEST_LOCATION, including REQUEST_SMS, starts the SMS handler.
        if (requestCode == REQUEST_LOCATION) {
            // Reloads the ad object, orientation and close flag from the intent; no panel is
            // rebuilt here.
            getAdObject();
        } else {
            new SmsHandler(this, this.mAdObject, false);
        }
    }

    private void setOrientation(int orientation) {
        setData();
    }

    private void setData() {
        // The processor's ad unit is filled in from the database before either panel is built.
        setUnitIfNull();
        if (this.mAdType == 1) {
            this.mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            this.mIsFirstTime = true;
            initFullImagePanel(true, true);
        }
    }

    private void setUnitIfNull() {
        AdUnit adUnit;
        // Does nothing when the processor already has a unit, when the id is null or empty, or
        // when no matching row exists.
        if (this.mainProcessor.getAdUnit() == null) {
            String adUnitId = this.mAdObject.getAdUnitId();
            if (adUnitId != null && !"".equals(adUnitId)) {
                DatabaseHelper database = this.mainProcessor.getDatabase();
                // Falls back to the DatabaseHelper singleton when the processor holds no database.
                if (database == null) {
                    database = DatabaseHelper.getInstance(this);
                }
                AdUnitItemsTable adUnitItemsTable = database.getAdUnitItemsTable();
                if (adUnitItemsTable != null && (adUnit = adUnitItemsTable.findAdUnit(adUnitId)) != null) {
                    this.mainProcessor.setAdUnit(adUnit);
                }
            }
        }
    }

    public AdObject getMyObject() {
        // Returns null when the intent has no "bundle" extra.
        Bundle bundleExtra = getIntent().getBundleExtra("bundle");
        if (bundleExtra != null) {
            return bundleExtra.getParcelable(KEY_AD_OBJECT);
        }
        return null;
    }

    private void getAdObject() {
        // initWebLayout and initFullImagePanel call this first, so on those paths these fields are
        // re-read from the intent and replace any values restored from saved state.
        this.mOrientation = DisplayUtils.getOrientation(this);
        Bundle bundleExtra = getIntent().getBundleExtra("bundle");
        this.mAdObject = getMyObject();
        // The bundle extra is required here; without it this call throws NullPointerException.
        this.isCloseEnable = bundleExtra.getBoolean(KEY_CLOSE_ENABLE);
        // mAdType keeps its previous value when no ad object is found.
        if (this.mAdObject != null) {
            this.mAdType = this.mAdObject.getAdType();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Once this is set, the next onPause does not pause the video or save its position.
        this.onConfigChange = true;
        if (this.webLayout != null) {
            this.webLayout.refreshLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These four values let onRestoreInstanceState rebuild the panel after the activity is
        // recreated.
        outState.putParcelable(KEY_AD_OBJECT, this.mAdObject);
        outState.putInt(KEY_ORIENTATION, this.mOrientation);
        outState.putInt(KEY_AD_TYPE, this.mAdType);
        outState.putBoolean(KEY_CLOSE_ENABLE, this.isCloseEnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Runs after onCreate, which builds no panel when there is saved state; setData builds it
        // from the saved values.
        if (bundle != null) {
            this.mAdObject = bundle.getParcelable(KEY_AD_OBJECT);
            this.mOrientation = bundle.getInt(KEY_ORIENTATION);
            this.mAdType = bundle.getInt(KEY_AD_TYPE);
            this.isCloseEnable = bundle.getBoolean(KEY_CLOSE_ENABLE);
            setData();
        }
        super.onRestoreInstanceState(bundle);
    }

    public void initWebLayout() {
        getAdObject();
        this.webLayout = new WebLayout(this, this.mOrientation, this.mAdObject, this.mainProcessor);
        // The layout starts transparent and invisible; the non-standalone path of
        // initFullImagePanel fades it in later.
        this.webLayout.getView().animate().alpha(0.0f);
        this.mRootView.addView(this.webLayout.getView());
        this.webLayout.setDisplayed(false);
        this.webLayout.getView().setVisibility(View.INVISIBLE);
        if (this.mOrientation == 0) {
            this.mOrientation = this.webLayout.getOrientation();
        }
    }

    public void initFullImagePanel(boolean standalone, boolean closeVisible) {
        getAdObject();
        if (standalone) {
            // Translucent black behind the centered image, in place of the opaque black set in
            // onCreate.
            this.mRootView.setBackgroundColor(Color.parseColor("#77000000"));
            this.currentState = STATE_IMAGE_ALONE;
            // Reuses the layout the processor holds and points it at this activity; a new one is
            // built only when none exists.
            this.webLayout = this.mainProcessor.getWebLayout();
            if (this.webLayout == null) {
                this.webLayout = new WebLayout(this, this.mOrientation, this.mAdObject, this.mainProcessor);
            } else {
                this.webLayout.setActivity(this);
            }
            this.webLayout.getView().animate().alpha(1.0f);
            // A view can have only one parent, and addView throws if it already has one, so the
            // reused view is detached first.
            if (this.webLayout.getView().getParent() != null) {
                ((ViewGroup) this.webLayout.getView().getParent()).removeView(this.webLayout.getView());
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.webLayout.setCloseVisible(closeVisible);
            this.mRootView.addView(this.webLayout.getView(), layoutParams);
            this.webLayout.setDisplayed(true);
            // Only the standalone path tracks a Display event; the after-video path tracks none
            // here.
            this.mainProcessor.getEventTracker().trackEvent("Display");
        } else {
            // Shown after the video: adVideo must exist. The layout fades in over animationTime
            // ms, then the video is removed and hidden.
            this.currentState = STATE_IMAGE_RELATIVE;
            if (this.webLayout == null) {
                this.webLayout = new WebLayout(this, this.mOrientation, this.mAdObject, this.mainProcessor);
            }
            this.webLayout.setCloseVisible(closeVisible);
            this.webLayout.getView().setVisibility(View.VISIBLE);
            this.webLayout.getView().animate().alpha(1.0f).setDuration(this.animationTime);
            // adVideo is removed and hidden but the field still refers to it, so onPause, onStop
            // and onDestroy still act on the video.
            this.mRootView.removeView(this.adVideo);
            this.webLayout.setDisplayed(false);
            this.adVideo.setVisibility(View.GONE);
        }
        this.webLayout.getView().requestFocus();
        // An orientation of 0 is replaced by the one the layout reports.
        if (this.mOrientation == 0) {
            this.mOrientation = this.webLayout.getOrientation();
        }
    }

    private void initFullVideoPanel() {
        this.currentState = STATE_VIDEO;
        // The video view is kept in a field so that the lifecycle callbacks can pause, resume and
        // release it.
        this.adVideo = new VideoView(this);
        this.adVideo.setup(this.mAdObject, this.isCloseEnable, this.mainProcessor);
        this.mRootView.addView(this.adVideo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        makeFullScreen();
        TapLogger.logHiddenAtLevel("onResume", 3);
        // Only a video panel has anything to resume; image panels skip this block.
        if (this.adVideo != null) {
            // After a stop both flags can be set, and this branch clears only isStopped, leaving
            // isPaused set.
            if (this.isStopped) {
                this.isStopped = false;
                this.adVideo.resumeVideo();
                // Replaces the 1, 200 state written in onStop while the video is not over.
                if (this.adVideo.getVideoState() < VideoView.STATE_COMPLETED) {
                    this.mainProcessor.getDatabase().getAdStatTable().updateState(this.mainProcessor.getCurrentAdId(), 0, 0);
                }
            } else if (this.isPaused) {
                this.isPaused = false;
                this.adVideo.resumeVideo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TapLogger.logHiddenAtLevel("On Paused", 3);
        if (this.adVideo != null && !this.onConfigChange) {
            TapLogger.logHidden("ad video is not null");
            this.isPaused = true;
            this.adVideo.pauseVideo();
            // The position comes back from VideoPositionStore as a string and is parsed, so a
            // non-numeric value throws NumberFormatException.
            this.mainProcessor.getDatabase().getAdStatTable().updatePosition(this.mainProcessor.getCurrentAdId(), Integer.parseInt(VideoPositionStore.getPosition(this)));
        }
        this.onConfigChange = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        TapLogger.logHiddenAtLevel("On Stopped", 3);
        // Set for image panels too; onResume reads it only when a video exists.
        this.isStopped = true;
        if (this.adVideo != null) {
            this.adVideo.pauseVideo();
            // Both the state check and isCompleted must show the video unfinished before the
            // stopped state is stored.
            if (this.adVideo.getVideoState() < VideoView.STATE_COMPLETED) {
                if (!this.adVideo.isCompleted()) {
                    this.mainProcessor.getDatabase().getAdStatTable().updateState(this.mainProcessor.getCurrentAdId(), 1, 200);
                }
            }
        }
        TapLogger.logHiddenAtLevel("OnStop", 3);
        // The processor is marked inactive on every stop, and again in onDestroy.
        this.mainProcessor.setActive(false);
    }

    @Override
    protected void onDestroy() {
        TapLogger.logHiddenAtLevel("onDestroy", 3);
        if (this.adVideo != null) {
            this.adVideo.releaseVideo();
        }
        super.onDestroy();
        this.mainProcessor.setActive(false);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during video and while the display state forbids closing. The image
        // after the video reports a video closed after full view.
        if (this.mainProcessor.getDisplayState().canClose() && this.currentState != STATE_VIDEO) {
            // The request uses the current ad id and is sent before the close result reaches the
            // listener.
            RequestManager.sendRequest(this.mainProcessor, this.mainProcessor.getCurrentAdId());
            if (this.currentState == STATE_IMAGE_ALONE) {
                this.mainProcessor.notifyResult(ADResultListener.ADResult.adImageClosed, this.mAdObject.getResultToken());
            } else {
                this.mainProcessor.notifyResult(ADResultListener.ADResult.adVideoClosedAfterFulView, this.mAdObject.getResultToken());
            }
            // Only this path finishes the activity; otherwise the back press is consumed with no
            // effect.
            super.onBackPressed();
        }
    }

    public void makeFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The same flags are applied here, from the listener below and on window focus, so
            // they come back whenever the system clears them.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Once the system clears the fullscreen flag, all the flags are applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
        // On Android N and later this is the first configured system locale; before that, the
        // single locale field.
        String language = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale).getLanguage();
        // Force left-to-right layout for Persian or RTL devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ("fa".equals(language) || getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
