package selmevex.deema.sdk;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.nio.ByteBuffer;

public class Assets {
    private String TAG = "DeemaSDKLog:Assets";

    private Title title;
    private Description description;
    private Image image;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Image getImage() {
        VastLog.i(TAG,"getImage -> Image");
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }


    /**
     * Writes title, description and image, each as a 4-byte big-endian length and then its bytes.
     * The prefixes come from getLinkByteSize, so each part's toByteArray must be exactly that long
     * or the buffer overflows. A null image is written as an empty image part (length 0); a null
     * title or description throws.
     */
    public byte[] toByteArray() {
        int total = 4 + title.getLinkByteSize()
                + 4 + description.getLinkByteSize()
                + 4 + imageByteSize();

        ByteBuffer buffer = ByteBuffer.allocate(total);

        buffer.putInt(title.getLinkByteSize());
        VastLog.i(TAG,"Assets:title"+String.valueOf(title.getLinkByteSize()));

        buffer.put(title.toByteArray());

        buffer.putInt(description.getLinkByteSize());
        VastLog.i(TAG,"Assets:description"+String.valueOf(description.getLinkByteSize()));

        buffer.put(description.toByteArray());

        if (imageByteSize() > 0) {
            buffer.putInt(imageByteSize());
            VastLog.i(TAG,"Assets:image"+String.valueOf(imageByteSize()));

            buffer.put(image.toByteArray());
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"Assets:image"+String.valueOf(imageByteSize()));

        }
        VastLog.i(TAG,"Assets:total** :"+String.valueOf(total));


        return buffer.array();
    }

    /**
     * Must use the same formula as toByteArray's allocation, because DeemaResponseModel writes it
     * as the length prefix.
     */
    public int getLinkByteSize() {
        return 4 + title.getLinkByteSize()
                + 4 + description.getLinkByteSize()
                + 4 + imageByteSize();
    }

    private int imageByteSize() {
        return image == null ? 0 : image.getLinkByteSize();
    }
}
