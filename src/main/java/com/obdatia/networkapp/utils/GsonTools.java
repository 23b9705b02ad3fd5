/*
 * Maps JSON text onto bean classes with one shared Gson instance, either as a single object or
 * element by element from a JSONArray.
 */
package com.obdatia.networkapp.utils;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON of the server's answers into beans.
 */
public class GsonTools {

    private static final Gson GSON = new Gson();

    public static <T> T getVo(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> getList(JSONArray array, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list, not null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optString hands Gson each element as text; an object element becomes its JSON
            // string.
            list.add(GSON.fromJson(array.optString(i), cls));
        }
        return list;
    }
}
