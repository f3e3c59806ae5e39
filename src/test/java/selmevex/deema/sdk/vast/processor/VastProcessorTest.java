/*
 * Runs VastProcessor with a DefaultMediaPicker on inline VAST documents built by two string
 * helpers. The tests check the error code for empty, broken and media-less input, and which media
 * file and trackers end up in the model.
 */
package selmevex.deema.sdk.vast.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import selmevex.deema.sdk.utils.clazz.DefaultMediaPicker;
import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.vast.model.VastModel;

@RunWith(RobolectricTestRunner.class)
public class VastProcessorTest {
    private final VastProcessor processor =
            new VastProcessor(new DefaultMediaPicker(RuntimeEnvironment.getApplication()));

    /**
     * Wraps the media files in one inline ad with one real and one blank Impression, a
     * click-through and a click tracker.
     */
    private static String vast(String mediaFiles) {
        return "<VAST version=\"3.0\"><Ad><InLine><Impression>http://t.example/imp</Impression>"
                + "<Impression> </Impression><Creatives><Creative><Linear><VideoClicks>"
                + "<ClickThrough>https://shop.example/</ClickThrough><ClickTracking>http://t.example/click</ClickTracking>"
                + "</VideoClicks><MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
    }

    /**
     * Builds a MediaFile with its URL in CDATA; a null width or height leaves that attribute out.
     */
    private static String media(String type, String width, String height, String url) {
        return "<MediaFile type=\"" + type + "\"" + (width == null ? "" : " width=\"" + width + "\"")
                + (height == null ? "" : " height=\"" + height + "\"") + "><![CDATA[" + url + "]]></MediaFile>";
    }

    @Test
    public void emptyMalformedAndMediaLessDocumentsGiveTheirCodes() {
        // Null and empty input both count as unreadable, while an unclosed document is a parse
        // error.
        assertEquals(ErrorString.ERROR_XML_OPEN_OR_READ, processor.process(null));
        assertEquals(ErrorString.ERROR_XML_OPEN_OR_READ, processor.process(""));
        assertEquals(ErrorString.ERROR_XML_PARSE, processor.process("<VAST><Ad><InLine></Ad>"));
        assertEquals(ErrorString.ERROR_POST_VALIDATION, processor.process(vast("")));
        // After only failing runs, the processor holds no model.
        assertNull(processor.getModel());
    }

    @Test
    public void pickerDropsInvalidMediaFilesAndPicksTheOneClosestToTheScreen() {
        // Each entry varies one thing in an otherwise ordinary entry: empty type, no height,
        // non-numeric height, no width, negative width, blank URL, or an flv type. With only
        // these, the document must fail post-validation.
        String invalid = media("", "320", "480", "http://m.example/no-type")
                + media("video/mp4", "320", null, "http://m.example/no-height")
                + media("video/mp4", "320", "tall", "http://m.example/bad-height")
                + media("video/mp4", null, "480", "http://m.example/no-width")
                + media("video/mp4", "-320", "480", "http://m.example/bad-width")
                + media("video/mp4", "320", "480", " ")
                + media("video/x-flv", "320", "480", "http://m.example/flash");
        assertEquals(ErrorString.ERROR_POST_VALIDATION, processor.process(vast(invalid)));

        // After a 1920x1080 mp4 and a 320x480 webm are added, the webm is expected as the nearer
        // fit to the test screen, and its URL comes back with the surrounding spaces trimmed.
        assertEquals(ErrorString.ERROR_NONE, processor.process(vast(invalid
                + media("video/mp4", "1920", "1080", "http://m.example/big")
                + media("video/webm", "320", "480", " http://m.example/fits "))));
        VastModel model = processor.getModel();
        assertEquals("http://m.example/fits", model.getPickedMediaFileURL());
        // The blank Impression is dropped, leaving only the real tracker.
        assertEquals(List.of("http://t.example/imp"), model.getImpressions());
        assertEquals("https://shop.example/", model.getClickThrough());
        assertEquals(List.of("http://t.example/click"), model.getClickTrackings());
    }
}
