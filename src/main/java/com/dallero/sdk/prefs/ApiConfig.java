package com.dallero.sdk.prefs;

import android.content.Context;

import com.dallero.sdk.data.local.prefs.PreferenceStore;

/**
 * The SDK's settings: the stored values of PreferenceStore plus the server's base URL, which
 * EndpointUrls puts before every endpoint and so must end with "/".
 */
public class ApiConfig extends PreferenceStore {
    private String baseUrl = "";

    public ApiConfig(Context context) {
        super(context);
    }

    public boolean isInitialized() {
        return isInitializeDone();
    }

    public void setTestEnabled(boolean testEnabled) {
        setTestMode(testEnabled);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
