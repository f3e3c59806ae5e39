/*
 * Checks DeemaResponseModel's byte layout on a hand-built model whose version is empty and whose
 * image has no bytes, reading the result back with StandIn.chunks.
 */
package selmevex.deema.sdk;

import static org.junit.Assert.assertEquals;
import static selmevex.deema.sdk.StandIn.chunks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeemaResponseModelTest {

    @Test
    public void emptyVersionAndImageWithoutBytesKeepTheirZeroLengthsInTheLayout() {
        DeemaResponseModel model = new DeemaResponseModel();
        model.setVersion("");
        Links links = new Links();
        links.setUrl("u");
        links.setClicktrackers(new String[]{"c1", "c2"});
        model.setLinks(links);
        model.setImptrackers(new String[]{"i1", "i2"});
        model.setJstracker("js");
        Title title = new Title();
        title.setId("1");
        title.setTitel("T");
        Description description = new Description();
        description.setId("2");
        description.setDescription("D");
        Image image = new Image();
        image.setId("3");
        image.setWidth(7);
        image.setHeight(9);
        Assets assets = new Assets();
        assets.setTitle(title);
        assets.setDescription(description);
        assets.setImage(image);
        model.setAssets(assets);

        // getLinkByteSize must report exactly the length of the array toByteArray returns.
        byte[] bytes = model.toByteArray();
        assertEquals(model.getLinkByteSize(), bytes.length);
        List<byte[]> parts = chunks(bytes);
        // An empty value still writes a record: a 4-byte length of 0 and no bytes, so chunks
        // yields an empty array and later records keep their positions.
        assertEquals(0, parts.get(0).length);
        List<byte[]> link = chunks(parts.get(1));
        assertEquals("u c1 c2", new String(link.get(0)) + " " + new String(link.get(1)) + " " + new String(link.get(2)));
        assertEquals("js", new String(parts.get(2)));
        List<byte[]> asset = chunks(parts.get(3));
        assertEquals("1T", new String(chunks(asset.get(0)).get(0)) + new String(chunks(asset.get(0)).get(1)));
        assertEquals("2D", new String(chunks(asset.get(1)).get(0)) + new String(chunks(asset.get(1)).get(1)));
        // The image record keeps its id, an empty bytes record, then width 7 and height 9 as
        // 4-byte ints.
        List<byte[]> img = chunks(asset.get(2));
        assertEquals(0, img.get(1).length);
        assertEquals(7, ByteBuffer.wrap(img.get(2)).getInt());
        assertEquals(9, ByteBuffer.wrap(img.get(3)).getInt());
        // Each impression tracker is its own top-level record after the assets, here records 4 and
        // 5.
        assertEquals("i1 i2", new String(parts.get(4)) + " " + new String(parts.get(5)));
    }
}
