/*
 * Groups store code and purchase type constants and hands creation of a Purchasable for a type
 * string to PurchaseFactory, passing on any ReflectionException it throws.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PurchaseProvider {

    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String ONESTORE = "ONESTORE";
        public static final String ONGATE = "ONGATE";

        public static boolean isValid(String storeCode) {
            // Utility is given this class's name and the code to test.
            return Utility.containsStringInClass(StoreCode.class.getName(), storeCode);
        }
    }

    public static class Type {

        public static final String IAP = "IAP";
    }

    public static Purchasable newPurchasable(String type) throws ReflectionException {
        return PurchaseFactory.newPurchasable(type);
    }
}
