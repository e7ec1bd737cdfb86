/*
 * Sends HTTP POST requests and returns the response body as a string, or null on an IOException.
 * The overloads fill in null headers and the 5000 ms default timeouts, then call doRequest, which
 * logs the URL and body, sets headers, writes the body and reads the reply through StreamUtils.
 */
package com.pritatix.jbz.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.pritatix.jbz.AppConfig;

public class HttpRequest {

    /**
     * Milliseconds; used only by the overloads that take no timeouts.
     */
    private static int connectTimeout = 5000;
    private static int readTimeout = 5000;

    public static String post(String strUrl, String postData) {
        return post(strUrl, postData, null);
    }

    public static String post(String strUrl, String postData, Map<String, String> headers) {
        return post(strUrl, postData, headers, connectTimeout, readTimeout);
    }

    public static String post(String strUrl, String postData, Map<String, String> headers, int connect, int read) {
        return doRequest("POST", strUrl, postData, headers, connect, read);
    }

    private static String doRequest(String methodName, String strUrl, String postData, Map<String, String> headers, int connect, int read) {
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStream in = null;
        Logger.logMessage(AppConfig.logTag, strUrl + "\n" + postData);
        String result;
        try {
            URL url = new URL(strUrl);
            // Only a URL starting with lowercase "https" is cast to HttpsURLConnection; both
            // branches then configure the connection the same way.
            if (strUrl.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            urlConnection.setConnectTimeout(connect);
            urlConnection.setReadTimeout(read);
            urlConnection.setRequestMethod(methodName);
            // A "cookie" entry is sent as "Cookie". The loop below also sets every entry under its
            // own key, including "cookie".
            if (headers != null && !headers.isEmpty() && !TextUtils.isEmpty(headers.get("cookie"))) {
                urlConnection.setRequestProperty("Cookie", headers.get("cookie"));
            }

            urlConnection.setDoInput(true);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }

            // With null postData nothing is written, but the request is still sent with the POST
            // method.
            if (postData != null) {
                urlConnection.setDoOutput(true);
                out = urlConnection.getOutputStream();
                out.write(postData.getBytes());
                out.flush();
                out.close();
            }

            in = urlConnection.getInputStream();
            // HTTP error statuses make getInputStream throw IOException, so they end in null; the
            // finally block still runs after this return and closes both streams and the
            // connection.
            return StreamUtils.readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only after an IOException, so it is always null here.
        return result;
    }
}
