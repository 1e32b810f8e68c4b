package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

/**
 * Stand-in for the Google sign-in API. {@link #getSignInIntent} gives the intent the app starts for
 * result; the host answers it like the sign-in screen would:
 * <ul>
 * <li>with a result Intent that names the account (RESULT_OK): signed in. The extra "id" names it,
 * with "displayName", "givenName", "familyName", "email" and "photoUrl" beside it; an Intent
 * without "id" holds no account and is a cancelled sign-in
 * ({@link GoogleSignInStatusCodes#SIGN_IN_CANCELLED}). A "statusCode" extra other than 0 reports
 * that failure instead.</li>
 * <li>without a result Intent (what RESULT_CANCELED carries): {@link #getSignInResultFromIntent}
 * returns null, which the caller takes as a cancel.</li>
 * </ul>
 * A signed-in account gets the tokens the client's options asked for, each
 * "&lt;account id&gt;.&lt;random&gt;", so a server can tell the account from the token.
 */
public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The options of the last sign-in intent, which the answer to it is made with. */
    private GoogleSignInOptions mPendingOptions;

    /** The account signed in last, until sign-out or revoke. */
    private GoogleSignInAccount mSignedInAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        mPendingOptions = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN)
                .setPackage(client.getContext().getPackageName())
                .putExtra("serverClientId", mPendingOptions.mServerAuthCodeClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }

        int statusCode = data.getIntExtra("statusCode", GoogleSignInStatusCodes.SUCCESS);
        if (statusCode != GoogleSignInStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(statusCode, data.getStringExtra("statusMessage")));
        }

        String id = data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "No account was chosen"));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInOptions options = (mPendingOptions != null) ? mPendingOptions : GoogleSignInOptions.DEFAULT_SIGN_IN;

        mSignedInAccount = new GoogleSignInAccount(
                id,
                data.getStringExtra("displayName"),
                data.getStringExtra("givenName"),
                data.getStringExtra("familyName"),
                data.getStringExtra("email"),
                (photoUrl != null) ? Uri.parse(photoUrl) : null,
                (options.mIdTokenClientId != null) ? newToken(id) : null,
                (options.mServerAuthCodeClientId != null) ? newToken(id) : null);
        mPendingOptions = null;
        return new GoogleSignInResult(mSignedInAccount, new Status(GoogleSignInStatusCodes.SUCCESS, "Signed in"));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(forgetAccount("Signed out"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(forgetAccount("Access revoked"));
    }

    private Status forgetAccount(String message) {
        if (mSignedInAccount == null) {
            return new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "No account is signed in");
        }
        mSignedInAccount = null;
        return new Status(GoogleSignInStatusCodes.SUCCESS, message);
    }

    private static String newToken(String accountId) {
        return accountId + "." + UUID.randomUUID().toString().replace("-", "");
    }
}
