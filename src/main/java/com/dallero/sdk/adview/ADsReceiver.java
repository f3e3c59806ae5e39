package com.dallero.sdk.adview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.RequestManager;
import com.dallero.sdk.data.db.local.entities.InstallRecord;

/**
 * Only packages with a stored install record are handled.
 */
public class ADsReceiver extends BroadcastReceiver {
    private static final String TAG = "ADsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // Package broadcasts carry a package: URI, whose scheme-specific part is the package name.
            String packageName = data.getSchemeSpecificPart();
            AdProcessor processor = AdProcessor.getInstance(context);
            InstallRecord installRecord = processor.getDatabase().getPackageInstalledTable().findByPackageName(packageName);
            if (installRecord != null) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    processor.getDatabase().getPackageInstalledTable().markInstalled(installRecord.getId());
                    RequestManager.reportPackageAdded(processor, installRecord, 1);
                    return;
                }
                // Any action other than PACKAGE_ADDED is treated as a removal, unless it is part of an
                // update, which leaves the app installed.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                processor.getDatabase().getPackageInstalledTable().markRemoved(installRecord.getId());
                RequestManager.reportPackageRemoved(processor, installRecord);
            }
        }
    }
}
