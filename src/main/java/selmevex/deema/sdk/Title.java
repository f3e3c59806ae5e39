/*
 * Holds a native ad title's id and text and serializes them as length-prefixed byte fields.
 */
package selmevex.deema.sdk;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.nio.ByteBuffer;

public class Title {
    private String id,title;


    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitel() {
        return title;
    }

    public void setTitel(String title) {
        this.title  = title;
    }

    /**
     * Layout is [int id length][id bytes][int title length][title bytes], with the ints big-endian
     * by ByteBuffer default and the strings in the platform default charset. For example, id "7"
     * and title "Hi" give 4+1+4+2 = 11 bytes. Both fields must be set first.
     */
    public byte[] toByteArray() {

        int length = this.id.getBytes().length +
                Integer.BYTES +
                Integer.BYTES +
                this.title.getBytes().length;

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.putInt(this.id.getBytes().length);
        VastLog.i("ContentValues","Title:id" + String.valueOf(this.id.getBytes().length));
        byteBuffer.put(this.id.getBytes());
         byteBuffer.putInt(this.title.getBytes().length);
        VastLog.i("ContentValues","Title:title" + String.valueOf(this.title.getBytes().length));
        byteBuffer.put(this.title.getBytes());
        VastLog.i("ContentValues","Title:total** :" + String.valueOf(length));

        return byteBuffer.array();
    }

    /**
     * Returns the same total that toByteArray allocates, so a reader can size the Title record
     * before parsing it.
     */
    public int getLinkByteSize() {
        return this.id.getBytes().length +
                Integer.BYTES +
                Integer.BYTES +
                this.title.getBytes().length;
    }


}
