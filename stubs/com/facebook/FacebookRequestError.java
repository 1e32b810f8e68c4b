/*
 * Keeps a Graph error's code and message; getException wraps them.
 */
package com.facebook;

/**
 * Stand-in for the error of a failed Graph request.
 */
public final class FacebookRequestError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException("(#" + mErrorCode + ") " + mErrorMessage);
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorCode:" + mErrorCode + " errorMessage:" + mErrorMessage + "}";
    }
}
