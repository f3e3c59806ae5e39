/*
 * Sends one configured request. send checks connectivity, then execute runs HttpRequester on a new
 * thread and posts the HttpResponse back to the listener on the main thread. POST bodies come from
 * setPostData, which must be called before send.
 */
package com.dallero.sdk.ha.network;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.TapLogger;

import org.json.JSONObject;

public class RequestSender {

    private RequestConfig request;
    private JSONObject   postData;
    private ConnectivityManager connectivityManager;
    private ResponseListener listener = null;
    private ErrorReporter report;

    public RequestSender(RequestConfig request,ErrorReporter report, ConnectivityManager connectivityManager){
        this.request = request;
        this.report = report;
        this.connectivityManager = connectivityManager;
    }

    /**
     * A null listener keeps the one stored by an earlier call. Without an active network,
     * onNoConnection runs on the calling thread and nothing is sent.
     */
    public void send(ResponseListener listener){
        if (listener != null) {
            this.listener = listener;
        }
        if (NetworkUtils.hasNetwork(connectivityManager,report)) {
            execute();
        } else if (this.listener != null) {
            this.listener.onNoConnection();
        }
    }

    public void setPostData(JSONObject postData){
        this.postData = postData;
    }

    /**
     * Each call starts a fresh thread. A null result reaches onResponse when the request failed or
     * when the method is neither GET nor POST.
     */
    private void execute(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                if (request.getMethod() == RequestMethod.GET) {
                    response = HttpRequester.get(report,request.getUrl());
                }else if (request.getMethod() == RequestMethod.POST) {
                    response = HttpRequester.post(report,postData,request.getUrl());
                    if (response != null)
                        TapLogger.logHidden("Response->"+response.toString());
                }

                // Copied into a final local so the main-thread Runnable can capture it.
                final HttpResponse result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null)
                            listener.onResponse(result);
                    }
                });


            }
        }).start();
    }
}
