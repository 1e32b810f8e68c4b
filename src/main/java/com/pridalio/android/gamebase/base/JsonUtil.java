package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link JSONObject}/{@link JSONArray} 와 {@link Map}/{@link List} 사이의 변환 유틸리티입니다.
 * 중첩된 객체와 배열도 재귀적으로 변환합니다.
 */
public final class JsonUtil {

    private JsonUtil() {}

    /**
     * JSON 문자열을 Map 으로 변환합니다.
     * @throws JSONException JSON 객체 형식이 아닌 경우
     * @throws NullPointerException jsonString 이 null 인 경우
     */
    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        if (jsonString == null) {
            throw new NullPointerException("jsonString is null");
        }
        return toMap(new JSONObject(jsonString));
    }

    /**
     * JSONObject 를 Map 으로 변환합니다. (JSONObject.NULL 은 null 로 바뀝니다.)
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        }
        return json;
    }

    /**
     * Map 은 JSONObject 로, List 등 Iterable 은 JSONArray 로 변환하고, 그 밖의 값은 그대로 반환합니다.
     * @return 변환된 값, object 가 null 이면 null
     */
    public static Object toJSONObject(Object object) throws JSONException {
        if (object == null) {
            return null;
        }

        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                Object value = entry.getValue();
                json.put(String.valueOf(entry.getKey()), (value == null) ? JSONObject.NULL : toJSONObject(value));
            }
            return json;
        }

        if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object value : (Iterable<?>) object) {
                json.put((value == null) ? JSONObject.NULL : toJSONObject(value));
            }
            return json;
        }

        return object;
    }

    /**
     * Map 을 JSON 문자열로 변환합니다.
     * @return JSON 문자열, map 이 null 이면 null
     */
    public static String toJSONString(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        return toJSONObject(map).toString();
    }
}
