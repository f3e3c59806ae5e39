package selmevex.deema.sdk.vast.processor;

import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import selmevex.deema.sdk.utils.clazz.DefaultMediaPicker;
import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.vast.model.VastModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an inline VAST document into a VastModel: the media file that the picker chooses, the
 * impression URLs, the click-through URL and the click-tracking URLs. Wrappers are not followed.
 */
public class VastProcessor {
    private static String TAG = "DeemaSDKLog:VastProcessor";
    private DefaultMediaPicker mediaPicker;
    private VastModel vastModel;

    public VastProcessor(DefaultMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    /**
     * Returns an ErrorString code: ERROR_NONE, after which getModel() holds the ad,
     * ERROR_XML_OPEN_OR_READ for a null or empty document, ERROR_XML_PARSE for one that does not
     * parse, ERROR_POST_VALIDATION when no media file can be played.
     */
    public int process(String xmlData) {
        vastModel = null;
        if (TextUtils.isEmpty(xmlData)) {
            VastLog.e(TAG, ErrorString.strERROR_XML_OPEN_OR_READ);
            return ErrorString.ERROR_XML_OPEN_OR_READ;
        }
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xmlData)));
        } catch (Exception e) {
            VastLog.e(TAG, ErrorString.strERROR_XML_PARSE + ": " + e.getMessage());
            return ErrorString.ERROR_XML_PARSE;
        }

        List<Element> mediaFiles = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            mediaFiles.add((Element) nodes.item(i));
        }
        Element picked = mediaPicker.pickVideo(mediaFiles);
        if (picked == null) {
            VastLog.e(TAG, ErrorString.e08_02);
            return ErrorString.ERROR_POST_VALIDATION;
        }

        VastModel model = new VastModel();
        model.setPickedMediaFileURL(picked.getTextContent().trim());
        model.getImpressions().addAll(texts(document, "Impression"));
        List<String> clickThrough = texts(document, "ClickThrough");
        if (!clickThrough.isEmpty()) {
            model.setClickThrough(clickThrough.get(0));
        }
        model.getClickTrackings().addAll(texts(document, "ClickTracking"));
        vastModel = model;
        return ErrorString.ERROR_NONE;
    }

    public VastModel getModel() {
        return vastModel;
    }

    /**
     * The trimmed, non-empty texts of every element with that tag, in document order.
     */
    private static List<String> texts(Document document, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }
}
