package selmevex.deema.sdk;

import selmevex.deema.sdk.utils.clazz.VastLog;

import java.nio.ByteBuffer;

public class DeemaResponseModel {
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String version;
    private Links links;
    private String[] imptrackers;
    private String jstracker;
    private Assets assets;

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public String[] getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(String[] imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String getJstracker() {
        return jstracker;
    }

    public void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    public Assets getAssets() {
        return assets;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }


    /**
     * Writes version, links, jstracker and assets, each as a length prefix and then its bytes,
     * followed by each imptracker as length plus bytes. Integers are 4-byte big-endian, and
     * strings use the platform default charset. No imptracker count is written.
     */
    public byte[] toByteArray() {
        // Example: version "1", 10-byte links, one 3-byte imptracker, empty jstracker, 30-byte
        // assets: 5 + 14 + 8 + 4 + 34 + 3 = 68.
        int total = 4 + version.getBytes().length
                + 4 + links.getLinkByteSize()
                + 4 + (imptrackers.length * 4)
                + 4 + jstracker.getBytes().length
                + 4 + assets.getLinkByteSize();

        for (int i = 0; i < imptrackers.length; i++) {
            total += imptrackers[i].getBytes().length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(total);

        // An empty version still gets a 4-byte zero length, so later fields keep their positions.
        if (version.getBytes().length > 0) {
            buffer.putInt(version.getBytes().length);
            VastLog.i(TAG,"DeemaResponseModel:version :"+String.valueOf(version.getBytes().length));

            buffer.put(version.getBytes());
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"DeemaResponseModel:version :"+String.valueOf(version.getBytes().length));

        }

        if (links.getLinkByteSize() > 0) {
            buffer.putInt(links.getLinkByteSize());
            VastLog.i(TAG,"DeemaResponseModel:links :"+String.valueOf(links.getLinkByteSize()));

            buffer.put(links.toByteArray());
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"DeemaResponseModel:links :"+String.valueOf(links.getLinkByteSize()));

        }

        if (links.getLinkByteSize() > 0) {
            buffer.putInt(jstracker.getBytes().length);
            VastLog.i(TAG,"DeemaResponseModel:jstracker :"+String.valueOf(jstracker.getBytes().length));

            buffer.put(jstracker.getBytes());
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"DeemaResponseModel:jstracker :"+String.valueOf(jstracker.getBytes().length));
        }

        //region Assets
        if (assets.getLinkByteSize() > 0) {
            buffer.putInt(assets.getLinkByteSize());
            VastLog.i(TAG,"DeemaResponseModel:assets :"+String.valueOf(assets.getLinkByteSize()));

            buffer.put(assets.toByteArray());
        } else {
            buffer.putInt(0);
            VastLog.i(TAG,"DeemaResponseModel:assets :"+String.valueOf(assets.getLinkByteSize()));

        }
        //endregion

        for (int i = 0; i < imptrackers.length; i++) {
            buffer.putInt(imptrackers[i].getBytes().length);
            VastLog.i(TAG,"DeemaResponseModel:imptrackers :"+String.valueOf(imptrackers[i].getBytes().length));

            buffer.put(imptrackers[i].getBytes());
        }

        VastLog.i(TAG,"DeemaResponseModel:total** :"+String.valueOf(total));


        return buffer.array();
    }

    /**
     * Must use the same formula as toByteArray. Any null field throws NullPointerException.
     */
    public int getLinkByteSize() {
        int total = 4 + version.getBytes().length
                + 4 + links.getLinkByteSize()
                + 4 + (imptrackers.length * 4)
                + 4 + jstracker.getBytes().length
                + 4 + assets.getLinkByteSize();

        for (int i = 0; i < imptrackers.length; i++) {
            total += imptrackers[i].getBytes().length;
        }

        return total;
    }

    private String TAG = "ContentValues";

}
