/*
 * Turns a numeric endpoint id into a full request URL by appending a fixed path to the base URL
 * from ApiConfig; RequestConfig resolves its URL through here once, when it is constructed.
 */
package com.dallero.sdk.ha.network;

import androidx.annotation.NonNull;

import com.dallero.sdk.prefs.ApiConfig;

public class EndpointUrls {

    /**
     * The strings are joined with no separator, so the base URL must end with '/': a base of "B/"
     * and the path "api/v2/load" give "B/api/v2/load".
     */
    private static String buildUrl(ApiConfig config, String endPoint) {
        return config.getBaseUrl() + endPoint;
    }

    @NonNull
    public static String getEndpoint(ApiConfig config, int endpointId) {
        switch (endpointId) {
            case 1:
                return buildUrl(config, "api/v2/initialize");
            case 2:
                return buildUrl(config, "api/v2/register");
            case 3:
                return buildUrl(config, "api/v2/load");
            case 4:
                return buildUrl(config, "api/v2/show");
            case 5:
                return buildUrl(config, "api/v2/statistics");
            case 6:
                return buildUrl(config, "api/v2/install");
            case 7:
                return buildUrl(config, "api/v2/uninstall");
            case 8:
                return buildUrl(config, "api/v2/token-valid");
            case 9:
                return buildUrl(config, "api/v2/setsdklog");
        }
        // Ids outside 1 to 9 give an empty string rather than null, which keeps the @NonNull
        // contract.
        return "";
    }
}
