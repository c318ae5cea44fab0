/*
 * One shared Gson instance converts JSON to objects and back; Gson is thread-safe, so all callers
 * can share it.
 */
package com.lorvonex.banlance.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }
}
