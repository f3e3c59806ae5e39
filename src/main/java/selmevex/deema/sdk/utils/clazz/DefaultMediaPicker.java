package selmevex.deema.sdk.utils.clazz;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.w3c.dom.Element;

import java.util.List;

/**
 * Picks the VAST MediaFile to play: files with an empty type or URL, or a missing or non-positive
 * width or height, are dropped, as are types the device's player cannot play. Of the rest, the one
 * whose area is closest to the screen's wins.
 */
public class DefaultMediaPicker {
    private static String TAG = "DeemaSDKLog:DefaultMediaPicker";
    private static final String SUPPORTED_VIDEO_TYPE_REGEX = "video/(mp4|3gpp|webm)";
    private int deviceArea;

    public DefaultMediaPicker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        deviceArea = metrics.widthPixels * metrics.heightPixels;
    }

    /**
     * Returns the picked MediaFile element, or null when no file is valid and playable.
     */
    public Element pickVideo(List<Element> mediaFiles) {
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            VastLog.w(TAG, ErrorString.e06_01);
            return null;
        }
        Element picked = null;
        long closest = Long.MAX_VALUE;
        for (Element mediaFile : mediaFiles) {
            if (!isValid(mediaFile)) {
                continue;
            }
            if (!mediaFile.getAttribute("type").trim().matches(SUPPORTED_VIDEO_TYPE_REGEX)) {
                VastLog.w(TAG, ErrorString.e08_04 + ": " + mediaFile.getAttribute("type"));
                continue;
            }
            long distance = Math.abs((long) toInt(mediaFile.getAttribute("width"))
                    * toInt(mediaFile.getAttribute("height")) - deviceArea);
            if (distance < closest) {
                closest = distance;
                picked = mediaFile;
            }
        }
        return picked;
    }

    private boolean isValid(Element mediaFile) {
        if (TextUtils.isEmpty(mediaFile.getAttribute("type").trim())) {
            VastLog.w(TAG, ErrorString.e01_01);
            return false;
        }
        if (!mediaFile.hasAttribute("height")) {
            VastLog.w(TAG, ErrorString.e01_02);
            return false;
        }
        if (toInt(mediaFile.getAttribute("height")) <= 0) {
            VastLog.w(TAG, ErrorString.e01_03 + mediaFile.getAttribute("height"));
            return false;
        }
        if (!mediaFile.hasAttribute("width")) {
            VastLog.w(TAG, ErrorString.e01_04);
            return false;
        }
        if (toInt(mediaFile.getAttribute("width")) <= 0) {
            VastLog.w(TAG, ErrorString.e01_05 + mediaFile.getAttribute("width"));
            return false;
        }
        if (TextUtils.isEmpty(mediaFile.getTextContent().trim())) {
            VastLog.w(TAG, ErrorString.e01_06);
            return false;
        }
        return true;
    }

    /**
     * 0 for text that is not a whole number.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
