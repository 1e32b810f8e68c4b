package com.milevo.mobill.api.exception;

/**
 * Error types of the billing library. An error reaches the client as an exception carrying the
 * numeric code of its type; {@link #getErrorCode()} is how a client finds the type again.
 */
public enum InAppExceptionType {
    USER_CANCEL(1001, "The user canceled the purchase."),
    FORCED_TERMINATION_ERROR(1002, "The purchase activity was terminated by force."),
    INAPP_INITIALIZED_ERROR(2001, "The in-app purchase is not initialized. Register the app id and the user id first."),
    INAPP_ITEM_NOT_FOUND_ERROR(2002, "The item is not registered for this app."),
    INAPP_FAILED_ERROR(2003, "The in-app purchase failed: the payment was not made."),
    INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(3001, "The ongate cash is insufficient.");

    private final int mErrorCode;
    private final String mMessage;

    InAppExceptionType(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
