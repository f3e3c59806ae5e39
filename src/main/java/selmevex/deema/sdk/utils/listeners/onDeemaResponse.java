/*
 * Callback that receives either a JSONObject on success or an error string.
 */
package selmevex.deema.sdk.utils.listeners;

import org.json.JSONObject;

public interface onDeemaResponse {
    void onSuccess(JSONObject response);

    void onError(String error);
}
