package com.dallero.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.data.model.AdObject;

/**
 * The SMS action of an ad: sends its text to its number when SEND_SMS is granted, otherwise asks
 * for the permission (answered in ADView.onRequestPermissionsResult) or, when not asking, opens
 * the SMS composer with the text filled in.
 */
public class SmsHandler {

    public SmsHandler(Activity activity, AdObject adObject, boolean askPermission) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsManager.getDefault().sendTextMessage(adObject.getSmsNumber(), null, adObject.getSmsText(), null, null);
        } else if (askPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, ADView.REQUEST_SMS);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + adObject.getSmsNumber()));
            intent.putExtra("sms_body", adObject.getSmsText());
            activity.startActivity(intent);
        }
    }
}
