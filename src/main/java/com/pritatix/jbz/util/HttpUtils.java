/*
 * Sends HTTP GET requests and parses JSON replies with Gson. httpGet returns the body, or
 * StreamUtils.errorJson text with code "1" for an exception, "2" for a non-200 status and "3" for
 * an empty body. getJson passes that text to Gson like any normal body, returning null only on an
 * empty string or a parse failure.
 */
package com.pritatix.jbz.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;

import com.pritatix.jbz.AppConfig;

/**
 * http请求工具类，仅实现 get请求
 */

public class HttpUtils {

    public static String httpGet(String url, int timeout) {

        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            // The protocol is compared case-insensitively, unlike the prefix test in HttpRequest.
            if (requestUrl.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection) requestUrl.openConnection();
            } else {
                conn = (HttpURLConnection) requestUrl.openConnection();
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.connect();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                String readLine = null;
                BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // readLine strips line breaks, so a multi-line body is joined into one line, which
                // is harmless for JSON.
                while ((readLine = bf.readLine()) != null) {
                    sb.append(readLine);
                }
                String str = sb.toString();
                bf.close();
                if (str == null || "".equals(str)) {
                    return StreamUtils.errorJson("3");
                }
                return str;
            }
            return StreamUtils.errorJson("2");
        } catch (Exception e) {
            return StreamUtils.errorJson("1");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The same timeout applies to connecting and to reading, in milliseconds.
     */
    public static <T> T getJson(Class<T> clazz, String url, int timeout) {
        try {
            Logger.logMessage(AppConfig.logTag, "get请求:" + url);
            String jsonData = httpGet(url, timeout);
            if (jsonData == null || "".equals(jsonData)) {
                Logger.logMessage(AppConfig.logTag, "网络连接异常");
                return null;
            }
            try {
                Gson parser = new Gson();
                Logger.logMessage(AppConfig.logTag, jsonData);
                return parser.fromJson(jsonData, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
