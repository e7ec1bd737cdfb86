/*
 * Serialises any object to JSON, with a new Gson instance on every call.
 */
package com.pritatix.jbz.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
