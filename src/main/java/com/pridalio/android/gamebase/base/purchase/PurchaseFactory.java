package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

/**
 * Creates the purchase adapter of a type by reflection: "IAP" loads
 * com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter. A type whose adapter is not in
 * the project throws ReflectionException.
 */
class PurchaseFactory {
    private static final String ADAPTER_PACKAGE = "com.pridalio.android.gamebase.purchase.";

    static Purchasable newPurchasable(String type) throws ReflectionException {
        String className = ADAPTER_PACKAGE + type.toLowerCase() + ".Purchase" + type.toUpperCase() + "Adapter";
        try {
            Class<?> adapterClass = ClassUtil.getClassForName(className);
            return (Purchasable) adapterClass.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new ReflectionException("Not supported purchase type(" + type + ")", ex);
        }
    }
}
