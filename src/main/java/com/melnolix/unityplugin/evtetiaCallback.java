/*
 * Event callbacks for two ad kinds, video and popup; onVideoResult reports whether the video
 * completed.
 */
package com.melnolix.unityplugin;

public interface evtetiaCallback {
    void onVideoRequest();

    void onVideoClick();

    void onVideoStart();

    void onVideoResult(boolean complete);

    void onVideoFail();

    void onVideoReady();

    void onPopupRequest();

    void onPopupClick();

    void onPopupShow();

    void onPopupClose();

    void onPopupFail();

    void onPopupReady();
}
