/*
 * Hosts the Unity player and exposes public methods for in-app purchases and subscriptions through
 * a bound in-app billing service, store and social links, blocking dialogs that restart or kill
 * the process, runtime permissions, a screenshot, and a check of the app's signing-certificate
 * fingerprint. InitIAP stores the billing settings in static fields and binds the service. Once it
 * connects, a background thread refreshes product ids, consumes one owned item and reloads the
 * subscription. Purchase flows return through onActivityResult, which passes the signed purchase
 * data to ConsumeSingleItem or UpdateSubscription. Results go to the preferences opened in
 * onCreate and to Unity objects named in UnitySendMessage calls.
 */
package com.aldalin.plugin;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.aldalin.plugin.util.Security;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state is held in static fields so that static helpers such as FP can reach the context.
 * ctx, bundleId and playerPref are set in onCreate, so anything that reads them depends on
 * onCreate having run first.
 */
public class MainActivity extends UnityPlayerActivity {
    @SuppressLint("StaticFieldLeak")
    static Activity MyActivity = null;
    /**
     * Preferences file named after the package. It holds system_lang, iap_item and subs_item, and
     * FillScreen removes ClientData from it.
     */
    static SharedPreferences playerPref;
    @SuppressLint("StaticFieldLeak")
    static Context ctx;
    /**
     * Public key handed to Security.verifyPurchase for every purchase and subscription; only
     * InitIAP sets it.
     */
    static String RSAKey;
    /**
     * Package name sent with every billing call. onCreate sets it from the context, and InitIAP
     * later overwrites it with its ID argument.
     */
    static String bundleId;
    /**
     * IABIntent and IABPackage are the action and package of the billing service intent; InitIAP
     * sets them and doBindService reads them.
     */
    static String IABIntent;
    static String IABPackage;
    /**
     * Product ids from InitIAP's comma-separated items argument. RefreshShopItems queries exactly
     * these.
     */
    static String[] shopItemSKUs;
    /**
     * Remote billing interface. It is null until onServiceConnected and again after
     * onServiceDisconnected, and the billing methods call it directly, so they need a live
     * connection.
     */
    IInAppBillingService mService;
    /**
     * True from doBindService until doUnbindService. onDestroy unbinds only when it is set,
     * because unbinding a connection that was never bound throws IllegalArgumentException.
     */
    boolean boundToService = false;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the proxy here means billing calls made before the service reconnects hit a
            // null reference.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy that the billing methods call.
            mService = IInAppBillingService.Stub.asInterface(service);
            ParsisDebug(TAG, "mService Connected Successful");
            // Billing calls are blocking binder transactions, so the startup refresh runs off the
            // main thread. The three steps run one after another on this single thread, in this
            // order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RefreshShopItems();
                    // At most one owned in-app item is consumed per connection; see
                    // ConsumeInventory.
                    ConsumeInventory();
                    RefreshSubs();
                }
            }).start();
        }
    };

    /**
     * Binds to the billing service with the action and package from InitIAP. BIND_AUTO_CREATE
     * starts the service if needed, and the result arrives later in mServiceConn.
     */
    public void doBindService() {
        Intent serviceIntent = new Intent(IABIntent);
        // The explicit package is required because bindService rejects implicit service intents
        // from Android 5.0 on.
        serviceIntent.setPackage(IABPackage);

        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // Records that a bind was requested, so that onDestroy releases it.
        boundToService = true;
    }

    public void doUnbindService() {
        unbindService(mServiceConn);
        boundToService = false;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // Set before super.onCreate. ctx, bundleId and playerPref follow, so static helpers such
        // as FP and the billing methods work only after this point.
        MyActivity = this;
        super.onCreate(bundle);
        ctx = this;
        bundleId = ctx.getPackageName();
        // For a package com.example.game the file name becomes com.example.game.v2.playerprefs.
        playerPref = this.getSharedPreferences(bundleId + ".v2.playerprefs", Context.MODE_PRIVATE);

        String lang = Locale.getDefault().getLanguage();
        ParsisDebug(TAG, "Language is " + lang);

        // Stores the language code, for example "en" or "fa", for later reads. apply writes to
        // disk asynchronously.
        playerPref.edit().putString("system_lang", lang).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (boundToService) {
            if (mServiceConn != null) {
                doUnbindService();
            }
        }
    }

    @SuppressWarnings("all")
    private boolean copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            return true;
        }
        InputStream inputStream = new FileInputStream(srcFile);
        OutputStream outputStream = new FileOutputStream(destFile);
        byte[] buff = new byte[1024];
        int bytesRead;
        // read returns -1 at end of file, and the loop stops on any count not above zero.
        while ((bytesRead = inputStream.read(buff)) > 0) {
            outputStream.write(buff, 0, bytesRead);
        }
        inputStream.close();
        outputStream.close();
        return true;
    }

    /**
     * Must run before any billing method, since it supplies the key, the service intent, the
     * package and the product list, and then starts the bind. Calling it again rebinds with the
     * new values.
     */
    public void InitIAP(String key, String IABI, String IABP, String ID, String items) {
        RSAKey = key;
        IABIntent = IABI;
        IABPackage = IABP;
        bundleId = ID;
        // "coins,gems,pack" yields three ids. Spaces around commas are kept as part of each id.
        shopItemSKUs = items.split(",");
        doBindService();
    }

    public static String getKeyValue(String keyName) {
        return KeyValueStorage.getValue(keyName);
    }

    /**
     * Asks the billing service for details of every configured id and sends the product ids it
     * returns to the "IAP Manager" object. A non-zero response sends nothing, and remote or JSON
     * errors are only logged.
     */
    public void RefreshShopItems() {
        ArrayList<String> skuList = new ArrayList<String>();
        for (String item : shopItemSKUs) {
            skuList.add(item);
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            // 3 is the billing API version, and "inapp" selects one-time products rather than
            // subscriptions.
            Bundle skuDetails = mService.getSkuDetails(3, bundleId, "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                List<String> list = new ArrayList<String>();
                // Ids the store does not know are left out of DETAILS_LIST, so the reported list
                // can be shorter than shopItemSKUs.
                for (String details : detailsList) {
                    JSONObject jsonProduct = new JSONObject(details);
                    String productId = jsonProduct.getString("productId");
                    list.add(productId);
                }
                // List.toString produces a string such as "[coins, gems]", with brackets and
                // comma-space separators, and the receiver has to parse that format.
                UnityPlayer.UnitySendMessage("IAP Manager", "onMarketItemsRefreshFinished", list.toString());
            }
        } catch (RemoteException e) {
            ParsisDebug(TAG, e.getMessage());
        } catch (JSONException e) {
            ParsisDebug(TAG, e.getMessage());
        }
    }

    /**
     * Reads owned subscriptions and applies only the first one. When none is owned it removes
     * subs_item, clearing a lapsed subscription locally. A non-zero response code leaves the
     * stored value untouched.
     */
    public void RefreshSubs() {// check for owned subscriptions
        try {
            // A null continuation token fetches only the first page of results.
            Bundle ownedItems = mService.getPurchases(3, bundleId, "subs", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList.size() > 0) {
                    UpdateSubscription(purchaseDataList.get(0), signatureList.get(0));
                } else {
                    playerPref.edit().remove("subs_item").apply();
                    ParsisDebug(TAG, "No Subscription Founded");

                }
            }
        } catch (RemoteException e) {
            ParsisDebug(TAG, e.getMessage());

        }
    }

    /**
     * Consumes at most one owned item per call, the first one listed. Any others stay owned until
     * a later call, which here happens only at the next service connection.
     */
    public void ConsumeInventory() {// consume owned in-app items
        try {
            Bundle ownedItems = mService.getPurchases(3, bundleId, "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList.size() > 0) {
                    ConsumeSingleItem(purchaseDataList.get(0), signatureList.get(0));
                }
            }
        } catch (RemoteException e) {
            ParsisDebug(TAG, e.getMessage());

        }
    }

    public void ConsumeSingleItem(String purchaseData, String SignatureValue) {
        try {
            // A bad signature stops here before anything is consumed or stored, so the item stays
            // owned and is retried by ConsumeInventory.
            if (!Security.verifyPurchase(RSAKey, purchaseData, SignatureValue)) {
                ParsisDebug(TAG, "sign failed");
                return;
            }
            JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
            // developerPayload carries the SignValue given to launchPurchaseFlow. It is stored
            // together with the token.
            String purchaseSign = jo.getString("developerPayload");
            String token = jo.getString("purchaseToken");
            ParsisDebug(TAG, "Buy Item Completed: " + sku);
            // Consuming makes the product buyable again. Only code 0 records the purchase and
            // notifies Unity; any other code leaves the item owned for ConsumeInventory to retry
            // later.
            int Code = mService.consumePurchase(3, bundleId, token);
            ParsisDebug(TAG, "Consume Finished: Code " + Code);
            if (Code == 0) {
                // Overwrites the previous entry, so only the latest consumed purchase is kept, in
                // the form payload;token, for example "p1;tok9".
                playerPref.edit().putString("iap_item", purchaseSign + ";" + token).apply();
                ParsisDebug(TAG, "Purchase consume finished!");
                UnityPlayer.UnitySendMessage("IAP Manager", "onBuyMarketItemFinished", "");
            }
        } catch (JSONException e) {
            ParsisDebug(TAG, "Failed to parse purchase data." + e.getMessage());
        } catch (RemoteException e) {
            ParsisDebug(TAG, "Failed to parse purchase data." + e.getMessage());
        }
    }

    /**
     * Verifies and stores a subscription purchase without consuming it, because subscriptions stay
     * owned while active. A JSON error is logged, and nothing is stored or reported.
     */
    public void UpdateSubscription(String purchaseData, String SignatureValue) {
        try {
            if (!Security.verifyPurchase(RSAKey, purchaseData, SignatureValue)) {
                ParsisDebug(TAG, "sign failed");
                return;
            }
            JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
            String purchaseSign = jo.getString("developerPayload");
            String token = jo.getString("purchaseToken");
            ParsisDebug(TAG, "Buy Subs Completed: " + sku);
            // Uses the same payload;token form as iap_item, under subs_item, replacing any earlier
            // subscription.
            playerPref.edit().putString("subs_item", purchaseSign + ";" + token).apply();
            UnityPlayer.UnitySendMessage("IAP Manager", "onSubsUpdateFinished", "");
        } catch (JSONException e) {
            ParsisDebug(TAG, "Failed to parse purchase data." + e.getMessage());
        }
    }

    /**
     * Gets a buy intent for sku with SignValue as the developer payload and opens the store UI
     * under request code 100, which onActivityResult sends to ConsumeSingleItem.
     */
    public void launchPurchaseFlow(final String sku, final String SignValue) {
        ParsisDebug(TAG, sku + " , " + SignValue);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, bundleId, sku, "inapp", SignValue);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {// a non-zero response, such as an owned or unavailable item, has no buy intent
                ParsisDebug(TAG, "No buy intent: Code " + buyIntentBundle.getInt("RESPONSE_CODE"));
                return;
            }
            // The empty Intent and three zeros mean no fill-in data and no flag changes.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    100, new Intent(),
                    0, 0, 0);
        } catch (RemoteException e) {
            ParsisDebug(TAG, e.getMessage());
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as launchPurchaseFlow but for the "subs" type under request code 200, which
     * onActivityResult routes to UpdateSubscription.
     */
    public void launchSubsFlow(final String sku, final String SignValue) {
        ParsisDebug(TAG, sku + " , " + SignValue);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, bundleId, sku, "subs", SignValue);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {// a non-zero response, such as an owned or unavailable item, has no buy intent
                ParsisDebug(TAG, "No buy intent: Code " + buyIntentBundle.getInt("RESPONSE_CODE"));
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    200, new Intent(),
                    0, 0, 0);
        } catch (RemoteException e) {
            ParsisDebug(TAG, e.getMessage());
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// handle purchase flow results
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 100) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                ParsisDebug(TAG, "Buy Item Result: " + resultCode);
                if (resultCode == RESULT_OK) {
                    ConsumeSingleItem(purchaseData, dataSignature);
                }
            } else if (requestCode == 200) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                ParsisDebug(TAG, "Buy Subs Result: " + resultCode);
                if (resultCode == RESULT_OK) {
                    UpdateSubscription(purchaseData, dataSignature);
                }
            }
        }
    }

    /**
     * time is passed as the Toast duration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG. The toast is posted to the UI thread, so this can be called from any
     * thread.
     */
    public void showToast(final String info, final int time) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once the activity is finishing.
                        if (!isFinishing()) {
                            Toast.makeText(ctx, info, time).show();
                        }
                    }
                }
        );
    }

    /**
     * Non-cancelable dialog whose single button restarts the app. Back presses and outside taps
     * cannot dismiss it.
     */
    public void showForceRestartMessage(final String title, final String info, final String str) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Showing a dialog on a finishing activity can throw BadTokenException,
                        // which this check avoids.
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false).setPositiveButton(str, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    RestartApp();
                                }
                            }).create().show();
                        }
                    }
                }
        );
    }

    /**
     * Non-cancelable dialog offering restart on the positive button and process exit on the
     * negative one.
     */
    public void showRestartMessage(final String title, final String info, final String restart, final String exit) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false).setPositiveButton(restart, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    RestartApp();
                                }
                            }).setNegativeButton(exit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ExitApp();
                                }
                            }).create().show();
                        }
                    }
                });
    }

    /**
     * Non-cancelable dialog whose single button ends the process.
     */
    public void showExitMessage(final String title, final String info, final String str) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false).setPositiveButton(str, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ExitApp();
                                }
                            }).create().show();
                        }
                    }
                });
    }

    public void showCheatMessage(final String title, final String info, final String contactSupport, final String supportid) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false).setPositiveButton(contactSupport, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + supportid));
                                    try {
                                        ctx.startActivity(telegram);
                                    } catch (ActivityNotFoundException e) {
                                        ParsisDebug(TAG, e.getMessage());
                                    }
                                    ExitApp();
                                }
                            }).create().show();
                        }
                    }
                });
    }

    /**
     * Ends the process at once, without onPause or onDestroy running.
     */
    public void ExitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Schedules the launch activity through AlarmManager 100 ms ahead and then exits, so the
     * system starts a fresh process. A null context, package manager or launch intent is logged
     * and the app keeps running, as is any exception.
     */
    public void RestartApp() {
        try {
            if (ctx != null) {
                PackageManager pm = ctx.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Fixed request code that identifies this PendingIntent.
                        // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                        // RTC does not wake a sleeping device, so the relaunch can wait until the
                        // screen is on.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        ParsisDebug(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    ParsisDebug(TAG, "Was not able to restart application, PM null");
                }
            } else {
                ParsisDebug(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            ParsisDebug(TAG, "Was not able to restart application");
        }
    }

    /**
     * Shares gameLink as plain text, limited to one messenger package, through a chooser titled
     * with the Persian text in appName.
     */
    public void inviteFriend(String gameLink) {
        String appName = "دعوت دوستان";
        Intent sendInt = new Intent(Intent.ACTION_SEND);
        sendInt.setType("text/plain");
        sendInt.setPackage("org.telegram.messenger");
        sendInt.putExtra(Intent.EXTRA_TEXT, gameLink);
        Intent shareInt = Intent.createChooser(sendInt, appName);
        ctx.startActivity(shareInt);
    }

    /**
     * Returns whether appName is installed as a package, by probing getPackageInfo and treating
     * NameNotFoundException as absent.
     */
    public boolean isAppAvailablePrivate(String appName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same probe as isAppAvailablePrivate, but the answer goes to the Unity object ObjName as the
     * string "true" or "false".
     */
    public void isAppAvailable(String ObjName, String appName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            UnityPlayer.UnitySendMessage(ObjName, "onAppCheckedInstall", "true");
        } catch (PackageManager.NameNotFoundException e) {
            UnityPlayer.UnitySendMessage(ObjName, "onAppCheckedInstall", "false");
        }
    }

    public void showTelegramChannel(String channel) {
        Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + channel));
        try {
            ctx.startActivity(telegram);
        } catch (ActivityNotFoundException e) {
            ParsisDebug(TAG, e.getMessage());
        }
    }

    /**
     * Tries the profile page in the app's own package first. If that package is absent, it falls
     * back to the https web URL in any handler; failure there is not caught.
     */
    public void showInstagramChannel(String name) {
        try {
            Intent insta = new Intent(Intent.ACTION_VIEW);
            insta.setData(Uri.parse("http://instagram.com/_u/" + name));
            insta.setPackage("com.instagram.android");
            ctx.startActivity(insta);
        } catch (ActivityNotFoundException ex) {
            ctx.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/" + name)));
        }
    }

    /**
     * Opens the store page of appId for one of three exact store names; any other name does
     * nothing. Only the GooglePlay branch catches a missing store app. The other two branches
     * throw ActivityNotFoundException when their app is absent.
     */
    public void showApp(String appId, String store) {
        if (store.equals("CafeBazaar")) {
            Intent devPage = new Intent(Intent.ACTION_VIEW);
            devPage.setData(Uri.parse("bazaar://details?id=" + appId));
            devPage.setPackage("com.farsitel.bazaar");
            ctx.startActivity(devPage);
        } else if (store.equals("GooglePlay")) {
            Uri marketUri = Uri.parse("market://details?id=" + appId);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (store.equals("Myket")) {
            String marketURL = "myket://details?id=";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(marketURL + appId);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Opens the developer's page in the named store. Any unrecognized store name, like GooglePlay,
     * opens nothing.
     */
    public void ourGames(String dev, String store) {
        if (store.equals("CafeBazaar")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + dev));
            intent.setPackage("com.farsitel.bazaar");
            ctx.startActivity(intent);
        } else if (store.equals("GooglePlay")) {// nothing is opened for Google Play
        } else if (store.equals("Myket")) {
            Intent devPage = new Intent(Intent.ACTION_VIEW);
            devPage.setData(Uri.parse("myket://developer/" + dev));
            ctx.startActivity(devPage);
        }
    }

    /**
     * Opens the rating or comment screen of appId in the named store. GooglePlay reuses showApp,
     * which opens the plain details page.
     */
    public void rateUsOnStore(String appId, String store) {
        if (store.equals("CafeBazaar")) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + appId));
            intent.setPackage("com.farsitel.bazaar");
            ctx.startActivity(intent);
        } else if (store.equals("GooglePlay")) {
            showApp(appId, store);
        } else if (store.equals("Myket")) {
            Intent intent = new Intent();
            String marketURL = "myket://comment?id=";
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(marketURL + appId);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Forced upgrade: the only button opens the store page and then ends the process right away.
     */
    public void showUpgradeMessage(final String bundleID, final String title, final String info, final String upgrade, final String store) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false)
                                    .setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showApp(bundleID, store);
                                            ExitApp();
                                        }
                                    }).create().show();
                        }
                    }
                });
    }

    /**
     * Optional upgrade: the positive button opens the store page and keeps the game running, while
     * the null listener on conti simply dismisses the dialog.
     */
    public void showOptionalUpgradeMessage(final String bundleID, final String title, final String info, final String upgrade, final String conti, final String store) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(title).setMessage(info).setCancelable(false)
                                    .setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showApp(bundleID, store);
                                        }
                                    })
                                    .setNegativeButton(conti, null).create().show();
                        }
                    }
                }
        );
    }

    /**
     * Captures the window's root view and writes it as a JPEG at quality 100 to me.jpg at the root
     * of external storage, replacing any earlier shot. Any failure, including missing storage
     * permission, is only printed.
     */
    public void takeScreenshot() {
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/me.jpg";
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The copy is made before the cache is disabled, because disabling it can free the
            // cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the permission only when it is missing on Android 6.0 or later, using request code
     * 0. If it is already granted, no result is sent to Unity, so callers should check
     * hasPermission first.
     */
    public static void requestPermission(String permission) {
        if (!hasPermission(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UnityPlayer.currentActivity.requestPermissions(new String[]{permission},
                    0);
        }
    }

    /**
     * Before Android 6.0 permissions are granted at install, so this returns true without asking.
     */
    public static boolean hasPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (UnityPlayer.currentActivity
                .getApplicationContext().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    UnityPlayer.UnitySendMessage("Android Plugin", "onPermissionFinished", "true");
                } else {
                    // permission denied
                    UnityPlayer.UnitySendMessage("Android Plugin", "onPermissionFinished", "false");
                }
                return;
            }
        }
    }

    /**
     * The tag argument is ignored. Every message is logged at info level under the tag "Unity"
     * with a ParsisDebug prefix.
     */
    public static void ParsisDebug(String tag, String info) {
        Log.i("Unity", "ParsisDebug : " + info);
    }

    /**
     * Compares the signing fingerprint from FP with three expected values. If none matches, it
     * removes ClientData from the preferences and ends the process. When skl is "debug", it only
     * logs the fingerprint and returns, which shows the value to paste as a key.
     */
    public void FillScreen(String skl, String tg_key1, String tg_key2) {
        if (skl.equals("debug")) {
            ParsisDebug(TAG, "Warning FP is DEBUG! - FP : " + FP());
            return;
        } else if (skl.equals(FP()) || tg_key1.equals(FP()) || tg_key2.equals(FP())) {
            return;// if correct key
        }
        playerPref.edit().remove("ClientData").apply();
        ExitApp();

    }

    /**
     * Returns the SHA-1 of the app's first signing certificate as 40 lowercase hex digits without
     * separators, the format that FillScreen compares against. It reads ctx, so it needs onCreate
     * to have run.
     */
    public static String FP() {
        Context mContext = ctx;
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used; any additional signers are ignored.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        String finger = null;

        try {
            finger = b2H(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return finger;
    }


    /**
     * Turns each byte into two lowercase hex digits, so 20 digest bytes become 40 characters.
     */
    public static String b2H(byte[] bytes) {
        final StringBuilder hexstr = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends a negative byte: -1 gives "ffffffff", which the trim below
            // cuts to "ff", while 10 gives "a", which is padded to "0a".
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length();

            if (len == 1) {
                hex = "0" + hex;
            }

            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }

            hexstr.append(hex.toLowerCase());
        }

        return hexstr.toString();
    }

}
