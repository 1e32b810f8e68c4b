package com.pridalio.android.util;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts a {@link JSONObject} to plain Java collections.
 */
public class Json {
    private final JSONObject jsonObject;

    public Json(@NonNull JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Nested objects become maps, arrays become lists and JSON null becomes null.
     *
     * @return the object as a map
     * @throws JSONException if a value cannot be read
     */
    public Map<String, Object> toMap() throws JSONException {
        return toMap(jsonObject);
    }

    private static Map<String, Object> toMap(@NonNull JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(@NonNull JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
