/*
 * Analytics event kinds, whose name() is sent as the requestType payload.
 */
package com.pridalio.android.gamebase.analytics.request;

public enum RequestType {
    /**
     * Renaming a constant changes the string sent to the server.
     */
    LOGIN,
    LEVEL_UP;
}
