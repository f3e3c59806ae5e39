package selmevex.deema.sdk;

import android.graphics.Bitmap;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Image {
    private String TAG = "DeemaSDKLog:Image";

    private String id;
    private Bitmap image;
    private int width;
    private int height;
    private byte[] imageBytes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getImage() {
        VastLog.i(TAG,"getImage -> Bitmap");
        return image;
    }

    /**
     * Re-encodes the Bitmap as lossless PNG, where the quality 100 is ignored. Throws if no Bitmap
     * is set.
     */
    public byte[] getImageByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] image) {
        this.imageBytes = image;
    }

    public void setImage(Bitmap image) {

        this.image = image;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Layout: id length and bytes, then image length and bytes (length 0 when imageBytes is null),
     * then width and height, each preceded by a constant 4 as its own length. Only imageBytes is
     * written, not the Bitmap. Example: id "ab" with no imageBytes gives 4+2+4+16 = 26.
     */
    public byte[] toByteArray() {
        int total;
        if (imageBytes != null) {
            total = 4 + id.getBytes().length + 4 + imageBytes.length + 4 + 4 + 4 + 4;
        } else {
            total = 4 + id.getBytes().length + 4 + 4 + 4 + 4 + 4;
        }


        ByteBuffer buffer = ByteBuffer.allocate(total);
        buffer.putInt(id.getBytes().length);
        VastLog.i(TAG,"Image:id"+String.valueOf(id.getBytes().length));

        buffer.put(id.getBytes());
        if (imageBytes != null) {
            buffer.putInt(imageBytes.length);
            VastLog.i(TAG,"Image:image"+String.valueOf(imageBytes.length));

            buffer.put(imageBytes);
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"Image:image"+String.valueOf(0));

        }
        buffer.putInt(4);
        VastLog.i(TAG,"Image:width"+String.valueOf(4));

        buffer.putInt(width);
        buffer.putInt(4);
        VastLog.i(TAG,"Image:height"+String.valueOf(4));

        buffer.putInt(height);

        VastLog.i(TAG,"Image:total** :"+String.valueOf(total));


        return buffer.array();
    }

    /**
     * Never less than 20 bytes, even with an empty id and no imageBytes.
     */
    public int getLinkByteSize() {
        int total;
        if (imageBytes != null) {
            total = 4 + id.getBytes().length + 4 + imageBytes.length + 4 + 4 + 4 + 4;
        } else {
            total = 4 + id.getBytes().length + 4 + 4 + 4 + 4 + 4;
        }
        return total;
    }
}
