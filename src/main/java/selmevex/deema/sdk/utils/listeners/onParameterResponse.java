/*
 * Callback that receives a single SendParameter result through processFinish.
 */
package selmevex.deema.sdk.utils.listeners;

import selmevex.deema.sdk.vast.model.SendParameter;

public interface onParameterResponse {
    void processFinish(SendParameter sendParameter);

}
