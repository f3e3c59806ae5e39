package selmevex.deema.sdk;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.nio.ByteBuffer;

public class Links {
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(String[] clicktrackers) {
        this.clicktrackers = clicktrackers;
    }

    private String url;
    private String[] clicktrackers;

    /**
     * Writes the url length and bytes, then each clicktracker as length and bytes. No tracker
     * count is written, so the enclosing prefix bounds the list. Example: url "abc" with one
     * tracker "xy" gives 4+3+4+2 = 13.
     */
    public byte[] toByteArray() {
        int total = 4 + url.getBytes().length
                + (clicktrackers.length * 4);
        for (int i = 0; i < clicktrackers.length; i++) {
            total += clicktrackers[i].getBytes().length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(total);

        buffer.putInt(url.getBytes().length);
        VastLog.i("ContentValues","Links:url"+String.valueOf(url.getBytes().length));

        buffer.put(url.getBytes());

        for (int i = 0; i < clicktrackers.length; i++) {
            buffer.putInt(clicktrackers[i].getBytes().length);
            VastLog.i("ContentValues","Links:clicktrackers"+String.valueOf(clicktrackers[i].getBytes().length));

            buffer.put(clicktrackers[i].getBytes());
        }
        VastLog.i("ContentValues","Links:total** :"+String.valueOf(total));

        return buffer.array();
    }

    /**
     * Must match toByteArray exactly, because parents write it as the length prefix.
     */
    public int getLinkByteSize() {

        int total = 4 + url.getBytes().length + (clicktrackers.length * 4);
        for (int i = 0; i < clicktrackers.length; i++) {
            total += clicktrackers[i].getBytes().length;
        }
        return total;
    }
}
