/*
 * Static helpers shared across the SDK: SHA-1 hashing to uppercase hex, a fine-location permission
 * check and request, pixel-to-dp conversion, image downloads through HttpTools, Java serialization
 * of models to and from app-private files, small HTML wrappers, JSON array conversion and digit
 * localization. The class keeps no state apart from its constant table and file names. The
 * download and file helpers log failures through VastLog and signal them with a null return, or
 * return nothing for the save methods, instead of throwing.
 */
package selmevex.deema.sdk.utils.clazz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import selmevex.deema.sdk.vast.model.SuccessVideoResponse;
import selmevex.deema.sdk.vast.model.VastModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class Tools {
    /**
     * Indexed by a 4-bit value 0..15 in bytesToHex, giving uppercase hex digits.
     */
    protected final static char[] hexArray = ("0123456789ABCDEF").toCharArray();
    private static String TAG = "DeemaSDKLog:Tools";
    /**
     * File names in app-private storage for saveObjToFile and getObjFromFile. VideoDownloader
     * stores its VastModel under vObj.
     */
    public static final String rObj = "rObj.tmp";
    public static final String vObj = "vObj.tmp";

    /**
     * Hashes the UTF-8 bytes of the text. SHA-1 yields 20 bytes, so a successful result is 40
     * uppercase hex characters. Returns null if the algorithm or encoding is unavailable; a null
     * argument throws NullPointerException from getBytes.
     */
    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0..255, so the shift cannot give an
            // index outside hexArray. For example, byte -1 becomes 255, giving 'F' then 'F'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, so a grant of coarse location alone returns false.
     */
    public static boolean checkPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(Activity activity, int code) {
        // When Android says a rationale should be shown, this only logs and does not ask again.
        // Otherwise the system dialog opens, and its answer arrives in the activity's
        // onRequestPermissionsResult with the given code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            VastLog.d(TAG, ErrorString.e02_04);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, code);
        }
    }

    /**
     * Divides by the density scale dpi/160. For example, 300 px at 480 dpi is 300/3 = 100 dp, and
     * the int cast truncates, so 100 px at 480 dpi gives 33.
     */
    public static int convertPixelsToDp(int px, Context context){
        int dpi=context.getResources().getDisplayMetrics().densityDpi;
        return (int) (px/(dpi/160f));
    }

    public static Bitmap downloadImage(String mediaURL) { Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        try {
            // The whole response is buffered in memory before decoding. The result stays null when
            // no stream is returned, reading fails, or BitmapFactory cannot decode the bytes.
            InputStream inputStream = HttpTools.getHttpConnectionByOkhttp(mediaURL);
            if (inputStream != null) {
                byte[] bm = inputStreamToByteArray(inputStream);
                bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
                inputStream.close();

            } else {
                VastLog.e(TAG, ErrorString.e08_01);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e08_01);
        }

        return bitmap;
    }

    /**
     * Follows the same download path as downloadImage but returns the raw bytes without decoding,
     * or null on failure.
     */
    public static byte[] downloadImageByte(String mediaURL) { byte[] imageBytes = null;
        try {
            InputStream inputStream = HttpTools.getHttpConnectionByOkhttp(mediaURL);
            if (inputStream != null) {
                imageBytes = inputStreamToByteArray(inputStream);
                inputStream.close();

            } else {
                VastLog.e(TAG, ErrorString.e08_01);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e08_01);
        }

        return imageBytes;
    }

    /**
     * Read errors are logged and thrown as IOException, so the caller never receives the bytes read
     * before the failure. An empty stream gives an empty array.
     */
    private static byte[] inputStreamToByteArray(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int n;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            while ((n = is.read(buffer)) != -1) {
                // Only the first n bytes of each read are valid, since a read may fill less than
                // the 1024-byte buffer.
                os.write(buffer, 0, n);
            }
        } catch (Exception ex){
            VastLog.e(TAG, ErrorString.e08_01);
            throw new IOException(ex);
        }
        return os.toByteArray();
    }

    /**
     * ObjectOutputStream requires objToSave and everything it references to be Serializable;
     * otherwise the resulting IOException is only logged. MODE_PRIVATE replaces any earlier file
     * of the same name.
     */
    public static void saveObjToFile(Context ctx, VastModel objToSave, String fileName){
        ObjectOutputStream oos;
        try (FileOutputStream fos  = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objToSave);
            oos.close();
            if(fos!=null)
                fos.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e02_05 + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e02_05 + ex.getMessage());
        }
    }

    /**
     * Same as the VastModel overload but for a video response, except that failures are logged
     * without a stack trace.
     */
    public static void saveObjToFile(Context ctx, SuccessVideoResponse objToSave, String fileName){
        ObjectOutputStream oos;
        try (FileOutputStream fos  = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objToSave);
            oos.close();
            if(fos!=null)
                fos.close();
        } catch (FileNotFoundException ex) {
            VastLog.e(TAG, ErrorString.e02_05 + ex.getMessage());
        } catch (IOException ex) {
            VastLog.e(TAG, ErrorString.e02_05 + ex.getMessage());
        }
    }

    /**
     * The cast to T is unchecked, so a file holding a different type returns normally and fails
     * with ClassCastException only where the caller uses the value as T. A missing file, a stream
     * error or an unknown class each return null.
     */
    public static <T> T getObjFromFile(Context ctx, String fileName){
        ObjectInputStream ois;
        T objRes;
        try (FileInputStream fis = ctx.openFileInput(fileName)) {
            ois = new ObjectInputStream(fis);
            objRes = (T) ois.readObject();
            ois.close();
            if(fis!=null)
                fis.close();
            return objRes;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e02_06 + ex.getMessage());
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e02_06 + ex.getMessage());
            return null;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            VastLog.e(TAG, ErrorString.e02_06 + ex.getMessage());
            return null;
        }
    }

    public static String getHtmlBody(String body) {
        // body is passed as a format argument, not as the pattern, so a percent sign in it is
        // copied unchanged.
        return String.format("<html>\n" +
                "<head>\n" +
                "<title>Ads</title>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "%s" +
                "</body>\n" +
                "\n" +
                "</html>", body);
      }

    public static String getImageHtmlTag(String src) {
        return "<html><body><img src=\"" + src + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
    }

    /**
     * A null array gives null. optString converts each element to text, so the number 5 becomes
     * "5".
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) return null;

        String[] arr = new String[array.length()];
        for (int i = 0; i < arr.length; i++)
            arr[i] = array.optString(i);

        return arr;
    }

    /**
     * Maps ASCII '0'..'9' to Arabic-Indic digits by their offset from '0', so "12" becomes "١٢".
     * All other characters pass through unchanged.
     */
    public static String arabicToChars(String rawData){
        char[] arabicChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
        StringBuilder sb = new StringBuilder();

        for(int i=0; i < rawData.length(); i++){
            // only ASCII digits have a matching entry in arabicChars
            if(rawData.charAt(i) >= '0' && rawData.charAt(i) <= '9')
                sb.append(arabicChars[rawData.charAt(i) - '0']);
            else
                sb.append(rawData.charAt(i));
        }

        return sb.toString();
    }
}
