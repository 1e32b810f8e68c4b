package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * JSON 으로 주고받는 데이터 객체의 기반 클래스입니다. (Gson 으로 직렬화합니다.)
 */
public class ValueObject {
    private static final Gson GSON = new Gson();

    /**
     * JSON 문자열로 주어진 타입의 객체를 만듭니다.
     * @return 생성된 객체, json 이 null 이면 null
     * @throws com.google.gson.JsonSyntaxException JSON 이 타입과 맞지 않는 경우
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * @return 이 객체의 JSON 문자열
     */
    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
