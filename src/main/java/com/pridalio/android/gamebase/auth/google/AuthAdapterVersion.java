package com.pridalio.android.gamebase.auth.google;

/**
 * gamebase Auth Google Adapter version.
 */

public class AuthAdapterVersion {

    
    /**
     * Version string of this adapter, logged during initialize.
     */
    public static final String BUILD = "2.0.0";
}
