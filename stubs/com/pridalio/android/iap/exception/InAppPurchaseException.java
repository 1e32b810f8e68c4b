package com.pridalio.android.iap.exception;

import com.milevo.mobill.api.exception.InAppExceptionType;

/**
 * Stand-in for the IAP billing client's error: carries the numeric code of an
 * {@link InAppExceptionType}, and that type's message followed by the detail.
 */
public class InAppPurchaseException extends Exception {
    private final int mErrorCode;

    public InAppPurchaseException(InAppExceptionType type, String detail) {
        super(type.getMessage() + " " + detail);
        mErrorCode = type.getErrorCode();
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
