package selmevex.deema.sdk.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an inline VAST ad gives the player: the picked media file's URL (later its cached path),
 * the impression URLs, the click-through URL and the click-tracking URLs.
 */
public class VastModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pickedMediaFileURL;
    private ArrayList<String> impressions = new ArrayList<>();
    private String clickThrough;
    private ArrayList<String> clickTrackings = new ArrayList<>();

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }
}
