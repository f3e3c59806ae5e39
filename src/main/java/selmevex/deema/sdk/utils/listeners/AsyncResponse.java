/*
 * Callback that receives a single String result through processFinish.
 */
package selmevex.deema.sdk.utils.listeners;

public interface AsyncResponse {

    public void processFinish(String output);
}
