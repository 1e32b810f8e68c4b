package com.facebook;

/**
 * Stand-in for the Facebook SDK result listener of an operation such as login.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
