package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the Google sign-in options: whether a sign-in also returns an ID token and a server
 * auth code, each for the given server client id.
 */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

    final String mIdTokenClientId;
    final String mServerAuthCodeClientId;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId) {
        mIdTokenClientId = idTokenClientId;
        mServerAuthCodeClientId = serverAuthCodeClientId;
    }

    public static final class Builder {
        private String mIdTokenClientId;
        private String mServerAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            mIdTokenClientId = options.mIdTokenClientId;
            mServerAuthCodeClientId = options.mServerAuthCodeClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            mIdTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenClientId, mServerAuthCodeClientId);
        }
    }
}
