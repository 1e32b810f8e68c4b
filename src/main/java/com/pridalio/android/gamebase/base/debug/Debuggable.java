/*
 * Lets an implementing component be told the new debug mode flag.
 */
package com.pridalio.android.gamebase.base.debug;

public interface Debuggable {
    void onDebugModeChanged(boolean isDebugMode);
}
