package com.pridalio.android.gamebase.base;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 공통 유틸리티입니다.
 */
public final class Utility {
    private static final String TAG = "Utility";

    private Utility() {}

    /**
     * 클래스의 public static String 상수 중에 value 와 같은 값이 있는지 확인합니다.
     * @param className 패키지를 포함한 클래스 이름 (중첩 클래스는 {@link Class#getName()} 형식)
     * @param value 찾을 값
     * @return 같은 값의 상수가 있으면 true, 클래스가 없거나 값이 없으면 false
     */
    public static boolean containsStringInClass(String className, String value) {
        if (value == null) {
            return false;
        }

        try {
            Class<?> clazz = ClassUtil.getClassForName(className);
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && field.getType() == String.class
                        && value.equals(field.get(null))) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "Class not found: " + className);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "Cannot read the constants of " + className + ": " + e.getMessage());
        }

        return false;
    }
}
