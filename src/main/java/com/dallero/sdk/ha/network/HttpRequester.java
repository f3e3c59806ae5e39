/*
 * Makes blocking HTTP calls with HttpURLConnection. get and post send a request, read the whole
 * reply through readStream and wrap it with the status code in an HttpResponse; post first turns
 * its JSONObject into a form-encoded body with encodeParams. downloadStream instead hands back the
 * open body stream. Each caught exception is printed, logged and passed to the given
 * ErrorReporter, after which get and post return null. RequestSender calls get and post from a
 * worker thread, because every method here waits on the network.
 */
package com.dallero.sdk.ha.network;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.TapLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpRequester {
    /**
     * Component tag passed to every ErrorReporter.logError call in this class.
     */
    private static String tag = "MainConnection";

    /**
     * Only a 15-second read timeout is set; the connect phase uses the connection's default.
     * Returns null instead of throwing when the URL is malformed or I/O fails.
     */
    static HttpResponse get(ErrorReporter report,String urlString) {
        HttpURLConnection urlConnection;
        TapLogger.logHidden("GET->" + urlString);
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();
            InputStream inputStream = null;
            // Non-200 replies are read from the error stream so the server's error body still
            // reaches the caller; getErrorStream may return null, which leaves the body empty.
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
            }else {
                inputStream = urlConnection.getErrorStream();
            }
            String response = "";
            if(inputStream !=null)
                response = readStream(report,inputStream);
            return new HttpResponse(urlConnection.getResponseCode(), response);


        } catch (MalformedURLException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 12101 ------>>>",5);
            report.logError(e,tag,"tryToGetConnect");
        } catch (IOException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 13101 ------>>>",5);
            report.logError(e,tag,"tryToGetConnect");
        }catch (Exception e){
            e.printStackTrace();
            report.logError(e,tag,"tryToGetConnect");
        }


        return null;
    }

    /**
     * Sends items as an application/x-www-form-urlencoded body, with a 20-second connect timeout
     * and a 15-second read timeout. A null items makes encodeParams throw; the catch-all branch
     * reports it and the result is null.
     */
    static HttpResponse post(ErrorReporter report,JSONObject items, String urlString) {
        HttpURLConnection urlConnection;
        TapLogger.logHidden("POST->" + urlString);
        String response = "";
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the writer and the stream, which finishes the request body
            // before getResponseCode reads the reply.
            try (OutputStream os = urlConnection.getOutputStream();
                 BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"))) {
                writer.write(encodeParams(items));
                writer.flush();
            }
            InputStream inputStream = null;
            // Same stream choice as in get: the error stream for anything but 200, and it may be
            // null.
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
            }else {
                inputStream = urlConnection.getErrorStream();
            }
            if(inputStream !=null)
            response = readStream(report,inputStream);


            return new HttpResponse(urlConnection.getResponseCode(),response);

        } catch (ProtocolException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 14101 ------>>>",5);
            report.logError(e,tag,"tryToPostConnect");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 12102 ------>>>",5);
            report.logError(e,tag,"tryToPostConnect");
        } catch (IOException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 13102 ------>>>",5);
            report.logError(e,tag,"tryToPostConnect");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 15103 ------>>>",5);
            report.logError(e,tag,"tryToPostConnect");
        }
        // Reached only after a caught exception, so response is normally still empty here.
        TapLogger.logHiddenAtLevel(response,4);

        return null;
    }

    /**
     * On status 200 this returns the still-open body stream, which the caller owns and must close.
     * For any other status the error body is read into a message, sent to report.log, and null is
     * returned. A null or empty URL returns null at once.
     */
    public static InputStream downloadStream(ErrorReporter report,String strurl) {
        InputStream inputStream = null;
        TapLogger.logHidden("Download->" + strurl);
        if (strurl == null || "".equals(strurl) || strurl.length() == 0)
            return null;

        try {

            TapLogger.logHidden("Download-->" + strurl);
            URL url = new URL(strurl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            if (con.getResponseCode() != 200) {
                inputStream = con.getErrorStream();
                // For example, a 404 gives "Code:404,message:<reason>,url:<url>,error:<body>",
                // with the body part empty when there is no error stream.
                String errorMessage = "Code:" + con.getResponseCode() + ",message:" + con.getResponseMessage() + ",url:" + strurl + ",error:";
                if(inputStream!=null)
                    errorMessage +=readStream(report,inputStream);
                report.log(errorMessage);
                TapLogger.logHiddenAtLevel(errorMessage,5);
                return null;
            }else {
                inputStream = con.getInputStream();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 12100 ------>>>",5);
            report.logError(e,tag,"download");
        } catch (ProtocolException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 14100 ------>>>",5);
            report.logError(e,tag,"download");
        } catch (IOException e) {
            e.printStackTrace();
            TapLogger.log("<<<------ Exception on Ad : Error 13100 ------>>>",5);
            report.logError(e,tag,"download");
        } catch (Exception e) {
            e.printStackTrace();
            report.logError(e,tag,"download");
        }

        // After an exception while connecting this is still null, because inputStream is assigned
        // only once the server has answered.
        return inputStream;
    }

    /**
     * Builds "key=value" pairs joined by '&' in the JSONObject's key order, URL-encoding both
     * sides as UTF-8 and using toString for values. For {"a":"x y","b":1} it gives "a=x+y&b=1"; an
     * empty object gives an empty string.
     */
    private static String encodeParams(JSONObject items) throws Exception {
        boolean isFirstParam = true;
        StringBuilder bodyString = new StringBuilder();
        Iterator<String> keys = items.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = items.get(key);
            if (isFirstParam) {
                isFirstParam = false;
            } else {
                bodyString.append("&");
            }
            bodyString.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        TapLogger.logHiddenAtLevel("items->" + bodyString.toString(),5);
        return bodyString.toString();
    }

    /**
     * Reads the stream line by line as UTF-8 and adds '\n' after every line, so "a\r\nb" comes
     * back as "a\nb\n". The stream is closed in finally even after a read error. An IOException is
     * reported, and whatever was read so far is returned.
     */
    private static String readStream(ErrorReporter report, InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            report.logError(e,tag,"convertStreamToString");
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                report.logError(e,tag,"convertStreamToString");
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
