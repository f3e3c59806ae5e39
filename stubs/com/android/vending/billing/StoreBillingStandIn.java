// Stand-in for the app store's in-app billing service (the store app, e.g. CafeBazaar or Myket,
// cannot be had here): the binder its billing service hands out when MainActivity binds it.
// It answers unpaid from what its caller gives it: the catalogue (addItem) and the purchases made
// through buy(), which the caller's own call completes as the store's purchase screen would.
// Purchase data is signed SHA1withRSA with the private key the caller hands it, as the store
// signs with the key pair whose public half the app holds.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StoreBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final PrivateKey signingKey;
    private final Map<String, String> catalogue = new HashMap<>(); // sku -> type
    private final List<String[]> owned = new ArrayList<>(); // {package, type, token, data, signature}

    public StoreBillingStandIn(Context context, PrivateKey signingKey) {
        this.context = context;
        this.signingKey = signingKey;
    }

    public synchronized void addItem(String type, String sku) {
        catalogue.put(sku, type);
    }

    /**
     * Completes the purchase that a BUY_INTENT asks for: the item becomes owned and the answer the
     * store's screen returns (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) is given back.
     */
    public synchronized Intent buy(Intent buyIntent) throws JSONException, GeneralSecurityException {
        String packageName = buyIntent.getStringExtra("packageName");
        String type = buyIntent.getStringExtra("type");
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("packageName", packageName)
                .put("productId", buyIntent.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.add(new String[]{packageName, type, token, data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (type.equals(catalogue.get(sku))) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!type.equals(catalogue.get(sku))) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(packageName) && purchase[1].equals(type)) {
                data.add(purchase[3]);
                signatures.add(purchase[4]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
            String[] purchase = it.next();
            if (purchase[0].equals(packageName) && purchase[1].equals("inapp") && purchase[2].equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
