/*
 * Two string helpers: errorJson builds a fixed error object, and readStream drains a stream into a
 * single string.
 */
package com.pritatix.jbz.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    /**
     * errCode is inserted without escaping, so it must hold no quote or backslash. For example
     * "net" gives {"status": "error","code": "lt_err_net"}.
     */
    public static String errorJson(String errCode){
        StringBuffer sb = new StringBuffer();
        sb.append("{\"")
                .append("status").append("\": \"")
                .append("error").append("\",\"")
                .append("code").append("\": \"")
                .append("lt_err_").append(errCode).append("\"}");
        return sb.toString();
    }

    /**
     * Decodes UTF-8 and joins lines with their line breaks dropped, so "a\nb" becomes "ab". Any
     * read error returns "" and discards the text read so far.
     */
    public static String readStream(InputStream is) {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {}

        return "";
    }

}
