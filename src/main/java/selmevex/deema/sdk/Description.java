package selmevex.deema.sdk;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.nio.ByteBuffer;

public class Description {
    private String id;

    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Layout: 4-byte id length, id bytes, 4-byte description length, description bytes. Example:
     * id "1" and description "hi" give 4+1+4+2 = 11 bytes.
     */
    public byte[] toByteArray() {
        int total = 4 + id.getBytes().length
                + 4 + description.getBytes().length;
        ByteBuffer buffer = ByteBuffer.allocate(total);
        buffer.putInt(id.getBytes().length);
        VastLog.i("ContentValues","Description:id"+String.valueOf(id.getBytes().length));

        buffer.put(id.getBytes());
        buffer.putInt(description.getBytes().length);
        VastLog.i("ContentValues","Description:description"+String.valueOf(description.getBytes().length));

        buffer.put(description.getBytes());
        VastLog.i("ContentValues","Description:total** :"+String.valueOf(total));

        return buffer.array();
    }

    /**
     * Must agree with toByteArray, because Assets writes it as this part's prefix.
     */
    public int getLinkByteSize() {
        return 4 + id.getBytes().length
                + 4 + description.getBytes().length;
    }
}
