package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the Google sign-in status codes a sign-in result or call status carries.
 */
public final class GoogleSignInStatusCodes {
    public static final int SUCCESS = 0;
    /** A call that needs a signed-in account found none. */
    public static final int SIGN_IN_REQUIRED = 4;
    /** The user closed the sign-in screen. */
    public static final int SIGN_IN_CANCELLED = 16;

    private GoogleSignInStatusCodes() {
    }
}
