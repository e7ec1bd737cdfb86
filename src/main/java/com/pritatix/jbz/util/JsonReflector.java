/*
 * Serializes an object to a JSON string. Each field declared on its own class is paired with a
 * public no-argument getter named "get" plus the capitalized field name, e.g. "name" leads to
 * getName.
 */
package com.pritatix.jbz.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsonReflector {

    public static String toJsonString(Object obj) {
        JSONObject json = new JSONObject();
        if (obj != null) {
            Field[] fields = obj.getClass().getDeclaredFields();
            try {
                // A field with no such getter, or whose getter fails or returns null, is left out.
                // An exception from putOpt ends the loop but keeps the entries already added.
                for (Field field : fields) {
                    Object value = invokeGetter(field.getName(), obj);
                    if (null != value) {
                        json.putOpt(field.getName(), value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    private static String capitalize(String s) {
        byte[] bs = s.getBytes();
        bs[0] -= ('a' - 'A');
        return new String(bs);
    }

    private static Object invokeGetter(String property, Object o) {
        try {
            property = "get" + capitalize(property);
            Method method = o.getClass().getMethod(property);
            return method.invoke(o);
        } catch (Exception e) {
        }
        return null;
    }
}
