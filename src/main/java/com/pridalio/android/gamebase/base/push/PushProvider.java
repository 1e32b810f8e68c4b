package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

/**
 * Creates the push adapter of a type by reflection: "FCM" loads
 * com.pridalio.android.gamebase.push.fcm.PushFCMAdapter. A type whose adapter is not in the
 * project throws ReflectionException.
 */
public class PushProvider {
    private static final String ADAPTER_PACKAGE = "com.pridalio.android.gamebase.push.";

    public static Pushable newPushable(String type) throws ReflectionException {
        String className = ADAPTER_PACKAGE + type.toLowerCase() + ".Push" + type.toUpperCase() + "Adapter";
        try {
            Class<?> adapterClass = ClassUtil.getClassForName(className);
            return (Pushable) adapterClass.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new ReflectionException("Not supported push type(" + type + ")", ex);
        }
    }
}
