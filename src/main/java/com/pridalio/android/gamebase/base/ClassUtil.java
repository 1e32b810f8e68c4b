package com.pridalio.android.gamebase.base;

/**
 * 클래스 로딩 유틸리티입니다.
 */
public final class ClassUtil {

    private ClassUtil() {}

    /**
     * 이름으로 클래스를 찾습니다.
     * @param className 패키지를 포함한 클래스 이름
     * @throws ClassNotFoundException 클래스가 없는 경우
     */
    public static Class<?> getClassForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
