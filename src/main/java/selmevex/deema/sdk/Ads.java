package selmevex.deema.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class Ads {

    private FrameLayout simplelayout;
    private Context context;

    /**
     * Adds an empty wrap-content FrameLayout over the activity content on the UI thread. If
     * constructed off the UI thread, createBanner may run first and get null.
     */
    public Ads(Activity context) {
        this.context = context;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                simplelayout = new FrameLayout(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT ,FrameLayout.LayoutParams.WRAP_CONTENT);

                context.addContentView(simplelayout, params);
            }
        });

    }

    /**
     * Every banner built from this Ads object shares that one layout.
     */
    public Banner.Builder createBanner() {
        return new Banner.Builder(simplelayout);
    }

    public Video.Builder createVideo() {
        return new Video.Builder(context);
    }

    public Native.Builder createNative() {
        return new Native.Builder(context);
    }

}
