package com.dallero.sdk.display.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.SmsHandler;
import com.dallero.sdk.data.db.local.entities.InstallRecord;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.display.utils.DisplayUtils;

/**
 * The ad's web page (its end web) with a close control. A tap on the page runs the ad's action by
 * its action type: 2 install (store page, package recorded), 3 SMS, else open its action link.
 * The layout registers with the processor, so ADView can reuse it when it is recreated.
 */
public class WebLayout {
    private static final int ACTION_INSTALL = 2;
    private static final int ACTION_SMS = 3;
    private Activity activity;
    private AdObject adObject;
    private AdProcessor processor;
    private RelativeLayout rootView;
    private Button closeButton;
    private int orientation;
    // True when the page is shown as the ad itself, false as the end card after a video.
    private boolean displayed;

    public WebLayout(Activity activity, int orientation, AdObject adObject, AdProcessor processor) {
        this.activity = activity;
        this.adObject = adObject;
        this.processor = processor;
        this.orientation = orientation != 0 ? orientation : adObject.getOrientation();
        this.rootView = new RelativeLayout(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    runAction();
                }
                return true;
            }
        });
        this.rootView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.closeButton = new Button(activity);
        this.closeButton.setText("Close");
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLayout.this.activity.onBackPressed();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rootView.addView(this.closeButton, closeParams);
        webView.loadUrl(adObject.getEndWeb());
        processor.setWebLayout(this);
    }

    /**
     * Records the tap (state 2 on the ad's own page, 3 on the end card, with the action type as
     * action code) and runs the action.
     */
    private void runAction() {
        this.processor.getEventTracker().trackEvent("Click");
        this.processor.getDatabase().getAdStatTable().updateState(this.adObject.getAdId(), this.displayed ? 2 : 3, this.adObject.getActionType());
        if (this.adObject.getActionType() == ACTION_SMS) {
            new SmsHandler(this.activity, this.adObject, true);
            return;
        }
        String link = this.adObject.getAction();
        if (this.adObject.getActionType() == ACTION_INSTALL) {
            this.processor.getDatabase().getPackageInstalledTable().insert(new InstallRecord(this.adObject.getPackageName(),
                    this.adObject.getAdId(), this.adObject.getAdUnitId(), this.adObject.getResultToken()));
            link = "market://details?id=" + this.adObject.getPackageName();
        }
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public View getView() {
        return this.rootView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The ad's orientation, else the screen's.
     */
    public int getOrientation() {
        return this.orientation != 0 ? this.orientation : DisplayUtils.getOrientation(this.activity);
    }

    public void refreshLayout() {
        this.orientation = DisplayUtils.getOrientation(this.activity);
        this.rootView.requestLayout();
    }
}
