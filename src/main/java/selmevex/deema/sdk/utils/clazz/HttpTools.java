/*
 * Issues HTTP GET requests in pairs: each request has one version built on HttpURLConnection and
 * one built on OkHttp. The pingers and the JSON fetchers start a new thread per call and return at
 * once. The fetchers deliver a parsed JSONObject or an error message to the onDeemaResponse
 * callback from that background thread. The public-IP lookups run on a separate thread but block
 * the caller on FutureTask.get until a result arrives. The stream getters run on the caller's
 * thread and hand an open response body back to the caller.
 */
package selmevex.deema.sdk.utils.clazz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import selmevex.deema.sdk.utils.listeners.onDeemaResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * This class performs basic connection operation
 */
public class HttpTools {
    private static String TAG = "DeemaSDKLog:HttpTools";

    /**
     * Sends a GET to url on a new thread and only logs the status code. The body is never read and
     * nothing is reported back. A null or empty url is logged and no thread is started.
     */
    public static void httpGetURL(final String url) {
        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        VastLog.v(TAG, "connection to URL:" + url);
                        URL mUrl = new URL(url);
                        // setFollowRedirects is static, so it turns on redirect following for
                        // every HttpURLConnection created later in the process, not only this one.
                        HttpURLConnection.setFollowRedirects(true);
                        connection = (HttpURLConnection) mUrl.openConnection();
                        // Only the connect phase is bounded here, at 5000 ms.
                        connection.setConnectTimeout(5000);
                        connection.setRequestProperty("Connection", "close");
                        connection.setRequestMethod("GET");
                        // Asking for the response code is what actually sends the request and
                        // waits for the status line.
                        int response = connection.getResponseCode();
                        VastLog.v(TAG, "response code:" + response + ", for URL:" + url);
                    } catch (Exception e) {
                        VastLog.w(TAG, url + ": " + e.getMessage() + ":" + e.toString());
                    } finally {
                        // Disconnecting in finally releases the socket whether the request
                        // succeeded or threw.
                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (Exception e) {
                            VastLog.w(TAG, "Error in close Connection");
                        }
                    }
                }
            }.start();
        } else VastLog.w(TAG, "url is null or empty");


    }

    /**
     * Same ping as httpGetURL, but through a new OkHttpClient per call, so OkHttp's default
     * timeouts and redirect handling apply instead of the settings above.
     */
    public static void httpGetURLByOkhttp(final String url) {
        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {

                    int response = 0;
                    try {
                        VastLog.v(TAG, "connection to URL:" + url);
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        Response data = client.newCall(request).execute();
                        response = data.code();
                        // Closing the Response releases its connection; the body is discarded
                        // unread.
                        data.close();

                        VastLog.v(TAG, "response code:" + response + ", for URL:" + url);
                    } catch (Exception e) {
                        VastLog.w(TAG, url + ": " + e.getMessage() + ":" + e.toString());
                    }

                }
            }.start();
        } else VastLog.w(TAG, "url is null or empty");


    }

    /**
     * Fetches url on a new thread and reports to deemaResponse: onSuccess with the body parsed as
     * a JSONObject for status 200, otherwise onError. Callbacks run on the worker thread. A null
     * or empty url calls onError at once on the caller's thread and starts no thread.
     */
    public static void httpGetURLDeema(final String url, final onDeemaResponse deemaResponse) {
        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {
                    HttpsURLConnection connection = null;
                    try {
                        VastLog.v(TAG, "connection to URL:" + url);
                        URL mUrl = new URL(url);
                        // The cast needs an https URL. Any other scheme throws ClassCastException,
                        // which the catch below turns into onError with the exception message.
                        connection = (HttpsURLConnection) mUrl.openConnection();
                        VastLog.v(TAG, "before response log:" + url);

                        int response = connection.getResponseCode();
                        VastLog.v(TAG, "response code:" + response + ", for URL:" + url);
                        if (response == HttpURLConnection.HTTP_OK) {
                            VastLog.d(TAG, ErrorString.e02_01 + response);
                            // Lines are joined without separators, which leaves valid JSON intact
                            // because line breaks there are only whitespace.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuffer buffer = new StringBuffer();
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }
                            reader.close();

                            // A body that is not a JSON object throws JSONException here and is
                            // reported through onError instead of onSuccess.
                            JSONObject result = new JSONObject(buffer.toString());

                            deemaResponse.onSuccess(result);
                        } else {

                            VastLog.d(TAG, ErrorString.e02_01 + response);
                            // For a 404 reply, for example, the message is "Error: Server response
                            // code: 404".
                            deemaResponse.onError("Error: Server response code: " + String.valueOf(response));
                        }
                    } catch (Exception e) {
                        VastLog.w(TAG, url + ": " + e.getMessage() + ":" + e.toString());
                        deemaResponse.onError(e.getMessage());
                    } finally {

                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (Exception e) {
                            deemaResponse.onError(e.getMessage());
                        }
                    }
                }
            }.start();


        } else {
            VastLog.w(TAG, ErrorString.e02_02);
            deemaResponse.onError(ErrorString.e02_02);
        }


    }

    /**
     * OkHttp version of httpGetURLDeema, with the same callbacks and the same immediate onError
     * for an empty url. A failed execute reports onError from the inner catch; data then stays
     * null, so the status handling is skipped.
     */
    public static void httpGetURLDeemaByOkhttp(final String url, final onDeemaResponse deemaResponse) {
        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {


                    int response = 0;
                    try {
                        VastLog.v(TAG, "connection to URL:" + url);
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        Response data = null;
                        try {
                            data = client.newCall(request).execute();
                        } catch (Exception e) {
                            VastLog.e(TAG, e.getMessage());
                            deemaResponse.onError(e.getMessage());
                        }

                        if (data != null) {
                            response = data.code();
                            VastLog.v(TAG, "response code:" + response + ", for URL:" + url);
                            if (response == HttpURLConnection.HTTP_OK) {
                                VastLog.d(TAG, ErrorString.e02_01 + response);
                                // ResponseBody.string() reads the whole body and closes it, so
                                // this path needs no explicit close. A parse failure goes to the
                                // outer catch.
                                JSONObject result = new JSONObject(data.body().string());

                                deemaResponse.onSuccess(result);
                            } else {

                                VastLog.d(TAG, ErrorString.e02_01 + response);
                                data.close();
                                deemaResponse.onError("Error: Server Response Code: " + String.valueOf(response));
                            }

                        }


                    } catch (Exception e) {
                        VastLog.w(TAG, url + ": " + e.getMessage() + ":" + e.toString());
                        deemaResponse.onError(e.getMessage());
                    }
                }
            }.start();


        } else {
            VastLog.w(TAG, ErrorString.e02_02);
            deemaResponse.onError(ErrorString.e02_02);
        }


    }

    /**
     * Returns the device's public IP as reported by a fixed plain-HTTP echo endpoint, blocking the
     * calling thread until a worker thread finishes. The result is null when there is no connected
     * active network, when the request throws, or when the wait fails. A non-200 reply yields an
     * empty string.
     */
    public static String getPublicIPAddress(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network state is read once on the caller's thread and checked inside the task, so when
        // offline the task returns null without touching the network.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        FutureTask<String> futureTask = new FutureTask<>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {

                        if (info == null || !info.isAvailable() || !info.isConnected()) {
                            VastLog.d(TAG, ErrorString.e02_03);

                            return null;
                        }
                        String currentLine = null;
                        StringBuilder response = new StringBuilder();
                        HttpURLConnection connection = null;
                        try {

                            connection = (HttpURLConnection) new URL("http://checkip.amazonaws.com/").openConnection();

                            connection.setRequestProperty("User-Agent", "Android-device");
                            // Both timeouts are 15000 ms, so a slow endpoint can hold the caller
                            // for roughly 30 s in total.
                            connection.setReadTimeout(15000);
                            connection.setConnectTimeout(15000);
                            connection.setRequestMethod("GET");
                            connection.setRequestProperty("Content-type", "application/json");

                            connection.connect();

                            int responseCode = connection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                                BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                                // Lines are concatenated without separators, so a reply of an
                                // address followed by a newline comes back as only the address.
                                while ((currentLine = streamReader.readLine()) != null) {
                                    response.append(currentLine);
                                }
                                streamReader.close();
                            }

                            connection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (connection != null) {
                                connection.disconnect();
                            }
                            return null;
                        }
                        return response.toString();

                    }
                });
        // The request runs off the caller's thread, but get() below waits for it, so the caller
        // still blocks until it ends.
        new Thread(futureTask).start();

        try {
            // Interrupted or failed waits fall through to the final return null.
            return futureTask.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * OkHttp version of getPublicIPAddress, with the same blocking and the same null outcome when
     * offline. A failed execute is only logged: data stays null and the method returns an empty
     * string rather than null.
     */
    public static String getPublicIPAddressByOkhttp(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        FutureTask<String> futureTask = new FutureTask<>(
                new Callable<String>() {
                    @Override
                    public String call() {

                        if (info == null || !info.isAvailable() || !info.isConnected()) {
                            VastLog.d(TAG, ErrorString.e02_03);

                            return null;
                        }

                        String currentLine = null;
                        StringBuilder response = new StringBuilder();
                        try {

                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url("http://checkip.amazonaws.com/")
                                    .build();

                            Response data = null;
                            try {
                                data = client.newCall(request).execute();
                            } catch (Exception e) {
                                VastLog.e(TAG, e.getMessage());
                            }

                            if (data != null) {
                                int responseCode = data.code();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    InputStream inputStream = new BufferedInputStream(data.body().byteStream());
                                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                                    while ((currentLine = streamReader.readLine()) != null) {
                                        response.append(currentLine);
                                    }
                                }
                                // This close covers both the 200 and the non-200 case. An
                                // exception while reading skips it and returns null instead.
                                data.close();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        return response.toString();

                    }
                });
        new Thread(futureTask).start();

        try {
            return futureTask.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Opens urlString on the caller's thread and returns the body stream for status 200. It
     * returns null for any other status or for a failure inside the try. MalformedURLException and
     * IOException from the two lines before the try propagate to the caller.
     */
    public static InputStream getHttpConnection(String urlString) throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        HttpURLConnection httpConnection = null;
        try {

            // A non-HTTP URL fails this cast; the ClassCastException is caught and null is
            // returned.
            httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage" + ex.toString());
        } finally {
            try {
                // On success the caller reads the body, so only a failed request is disconnected.
                if (httpConnection != null && stream == null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {
                VastLog.w(TAG, "Error in close Connection");
            }
        }
        return stream;
    }

    /**
     * OkHttp variant of getHttpConnection that never throws: any failure, including a malformed
     * url, returns null. A non-200 Response is closed here. For 200 the returned stream keeps the
     * Response open until the caller closes the stream.
     */
    public static InputStream getHttpConnectionByOkhttp(String urlString) {
        InputStream stream = null;

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            Response response = client.newCall(request).execute();

            if (response.code() == HttpURLConnection.HTTP_OK) {
                stream = response.body().byteStream();
            } else {
                response.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return stream;
    }


}
