package com.pridalio.android.gamebase.auth.facebook;

/**
 * gamebase Auth Facebook Adapter version.
 */

public class AuthAdapterVersion {
     
            
    /**
     * Logged by AuthFacebook.initialize next to the Facebook SDK version.
     */
    public static final String BUILD = "2.0.0";
}
