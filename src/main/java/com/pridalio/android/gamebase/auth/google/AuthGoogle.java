/*
 * Adapts Google Sign-In through GoogleApiClient to the AuthProvider interface. login, logout and
 * withdraw each record their operation in mOperatingState and run it at once only if the client is
 * connected; otherwise connect is called and onConnected replays the recorded operation. Login
 * starts the sign-in activity, and the host must pass onActivityResult through so that
 * handleSignInResult can build a credential from the server auth code, along with a profile. A
 * connection failure either starts a resolution, which reconnects through onActivityResult, or
 * ends a pending login as an error. Each login outcome helper reports to the stored callback once,
 * then drops it and the activity.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Google ID 인증 모듈 (AuthProvider)
 */
public class AuthGoogle implements AuthProvider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = AuthGoogle.class.getSimpleName();
    private static final String DOMAIN = AuthGoogle.class.getCanonicalName();

    /**
     * RC_SIGN_IN results finish a sign-in. A REQUEST_RESOLVE_ERROR result reconnects after a
     * resolution, or ends a pending login as canceled.
     */
    private static final int RC_SIGN_IN = 1000;
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private String mProviderName;

    /**
     * Built in initialize from the client id; every other operation uses it, so initialize has to
     * run first.
     */
    private GoogleApiClient mGoogleApiClient;
    private AuthProviderCredential mCredential;

    private LoginCallback mLoginCallback;
    private AuthGoogleProfile mProfile;
    /**
     * Used to start the sign-in and resolution activities; set by login and cleared once a login
     * outcome is reported.
     */
    private Activity mActivity;

    private enum OperatingState {
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW
    }

    /**
     * Operation waiting on the connection. onConnected replays it, and it returns to NONE when a
     * sign-out, revoke or sign-in result arrives or when a connection fails without a resolution.
     */
    private OperatingState mOperatingState;

    @Override
    public void initialize(Context context, AuthProviderConfiguration configuration) {
        Logger.d(TAG, "initialize()");
        Validate.notNull(context, "applicationContext");
        Validate.notNull(configuration, "authProviderInfo");

        // The Play services version is read from resources only so it can be logged.
        int googlePlayServiceVersion = context.getResources().getInteger(R.integer.google_play_services_version);
        Logger.d(TAG, "Auth Google Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Google Play Service Version: " + googlePlayServiceVersion);

        mProviderName = configuration.getProviderName();
        final String clientId = configuration.getClientId();

        Validate.notNullOrEmpty(clientId, "clientId");

        Logger.i(TAG, "clientId: " + clientId);

        // Both an ID token and a server auth code are requested for the client id, but only the
        // server auth code goes into the credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .build();

        // This object is registered for both connection callbacks, so onConnected and
        // onConnectionFailed drive the deferred operations.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration configuration,
            @Nullable LoginCallback callback) {
        Logger.d(TAG, "login()");
        // The activity and callback are stored first because signIn may run later from
        // onConnected, and it needs mActivity.
        mActivity = activity;
        mLoginCallback = callback;
        invokeSignInApiByState(OperatingState.LOGIN);
    }

    /**
     * Local state is cleared and success is reported at once, while the sign-out itself may still
     * be waiting on a connection; its result is only logged.
     */
    @Override
    public void logout(@Nullable LogoutCallback callback) {
        Logger.d(TAG, "logout()");
        invokeSignInApiByState(OperatingState.LOGOUT);

        mCredential = null;
        mProfile = null;

        if(callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Same as logout, except that revokeAccess runs on the connected client, which removes the
     * app's granted access rather than only signing out.
     */
    @Override
    public void withdraw(@Nullable WithdrawCallback callback) {
        Logger.d(TAG, "withdraw()");
        invokeSignInApiByState(OperatingState.WITHDRAW);

        mCredential = null;
        mProfile = null;

        if(callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Returns the credential's authorization code; handleSignInResult builds that credential from
     * the server auth code. It is null before login and after logout or withdraw.
     */
    @Override
    public String getAccessToken() {
        if(mCredential == null) {
            return null;
        }
        return mCredential.getAuthorizationCode();
    }

    /**
     * The Google account id stored in the profile at sign-in, or null when no profile is held.
     */
    @Override
    public String getUserId() {
        if(mProfile == null) {
            return null;
        }
        return mProfile.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    /**
     * The state is recorded first so that, when the client is not connected, onConnected can
     * replay it; NONE has no case in the switch, so a connection with nothing pending does
     * nothing. Example: logout while disconnected sets LOGOUT, calls connect and returns;
     * onConnected calls back here, now connected, and signOut runs.
     */
    private void invokeSignInApiByState(OperatingState operatingState) {
        Logger.d(TAG, "invokeSignInApiByState(" + operatingState + ")");
        mOperatingState = operatingState;

        if(!isConnected()) {
            connect();
            return;
        }

        switch(operatingState) {
            case LOGIN:
                signIn();
                break;
            case LOGOUT:
                signOut();
                break;
            case WITHDRAW:
                revokeAccess();
                break;
        }
    }

    private void connect() {
        Logger.d(TAG, "connect()");
        mGoogleApiClient.connect();
    }

    private boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN and is finished in
     * handleSignInResult.
     */
    private void signIn() {
        Logger.d(TAG, "signIn()");

        if(isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * The state returns to NONE only inside the result callback, so an operation requested before
     * then replaces it.
     */
    private void signOut() {
        Logger.d(TAG, "signOut()");

        if(isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    /**
     * Like signOut, the state is reset only when the revoke result arrives.
     */
    private void revokeAccess() {
        Logger.d(TAG, "revokeAccess()");

        if(isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    /**
     * Maps the sign-in result to exactly one outcome. A null result counts as a cancel, and a
     * success needs a server auth code to build the credential and profile. SIGN_IN_CANCELLED is a
     * cancel, and any other status becomes a login error carrying Google's status code and
     * message. The state is reset to NONE in every branch.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d(TAG, "handleSignInResult: " + (result == null ? "null" : result.isSuccess()));

        if(result == null) {
            onLoginCancel();
        } else if (result.isSuccess()) {
            Logger.v(TAG, "Signed in successfully.");

            GoogleSignInAccount acct = result.getSignInAccount();
            Validate.notNull(acct, "acct");

            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();

            String idToken = acct.getIdToken();
            String serverAuthCode = acct.getServerAuthCode();

            Logger.i(TAG, "personName: " + personName);
            Logger.i(TAG, "personGivenName: " + personGivenName);
            Logger.i(TAG, "personFamilyName: " + personFamilyName);
            Logger.i(TAG, "personEmail: " + personEmail);
            Logger.i(TAG, "personId: " + personId);
            Logger.i(TAG, "personPhoto: " + personPhoto);

            Logger.i(TAG, "idToken received: " + (idToken != null));
            Logger.i(TAG, "serverAuthCode received: " + (serverAuthCode != null));

            // Without a server auth code no credential can be built, so the sign-in is reported as
            // a failure even though Google accepted it.
            if( serverAuthCode == null ) {
                Logger.w(TAG, "Google serverAuthCode is null");
                onLoginError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_PROVIDER_LOGIN_FAILED, "Google serverAuthCode is null"));
            } else {

                mCredential = new AuthProviderCredential(mProviderName, serverAuthCode);

                mProfile = new AuthGoogleProfile();
                mProfile.setDisplayName(personName);
                mProfile.setGivenName(personGivenName);
                mProfile.setFamilyName(personFamilyName);
                mProfile.setEmail(personEmail);
                mProfile.setUserId(personId);

                // The photo is optional; the profile's photo URL stays unset when the account has
                // none.
                if (personPhoto != null) {
                    mProfile.setPhotoUrl(personPhoto.toString());
                }

                onLoginSuccess(mCredential, mProfile);
            }
        } else {
            Logger.v(TAG, "Signed out.");
            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();

            Logger.v(TAG, "resultStatusCode: " + resultStatusCode);
            Logger.v(TAG, "resultStatusMessage: " + resultStatusMessage);

            if(resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                onLoginCancel();
            } else {
                // Google's status code and message are wrapped in a GamebaseException, which is
                // nested inside the AUTH_PROVIDER_LOGIN_FAILED error so the caller sees both.
                GamebaseException gamebaseException = new GamebaseException(
                        DOMAIN,
                        result.getStatus().getStatusCode(),
                        result.getStatus().getStatusMessage());

                onLoginError(GamebaseError.newError(
                        DOMAIN,
                        GamebaseError.AUTH_PROVIDER_LOGIN_FAILED,
                        gamebaseException));
            }
        }
        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() - RequestCode: " + requestCode + ", ResultCode: " + resultCode);

        // Other request codes are ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // A resolved error reconnects, and onConnected runs the pending operation.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                // A declined resolution clears the pending operation so that a later connection
                // does not replay it, and any pending login is reported as canceled.
                mOperatingState = OperatingState.NONE;
                onLoginCancel();
            }
        }
    }

    /**
     * Replays whatever operation was recorded when the connection was requested.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d(TAG, "onConnected()");
        invokeSignInApiByState(mOperatingState);
    }

    /**
     * Nothing is done on suspension; the recorded operation stays in place.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.d(TAG, "onConnectionFailed()");

        // The resolution needs mActivity, which is set only by login. Without it the failure is
        // final.
        if(result.hasResolution() && mActivity != null) {
            try {
                Logger.v(TAG, "Start resolution for result.");
                result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
            } catch(IntentSender.SendIntentException e) {
                Logger.v(TAG, "There was an error with the resolution intent. Try again.");
                // If the resolution intent cannot be sent, the client simply tries to connect
                // again.
                mGoogleApiClient.connect();
            }
            // The pending operation stays, so that onConnected runs it after the reconnect.
        } else {
            // The dialog is shown only for a login, because only login sets the activity it needs.
            if(mOperatingState == OperatingState.LOGIN) {
                Logger.v(TAG, "Show dialog using GoogleApiAvailability.getErrorDialog().");
                showErrorDialog(result.getErrorCode());
            }

            // Only a login has a callback to fail; logout and withdraw have already reported
            // success.
            if(mLoginCallback != null) {
                GamebaseException gamebaseException = new GamebaseException(
                        DOMAIN,
                        result.getErrorCode(),
                        result.getErrorMessage());

                onLoginError(GamebaseError.newError(
                        DOMAIN,
                        GamebaseError.AUTH_PROVIDER_LOGIN_FAILED,
                        gamebaseException));
            }

            mOperatingState = OperatingState.NONE;
        }
    }

    /**
     * The dialog uses REQUEST_RESOLVE_ERROR, so its result returns through onActivityResult the
     * same way a resolution does.
     */
    private void showErrorDialog(int errorCode) {
        if(mActivity != null) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            Dialog errorDialog = googleApiAvailability.getErrorDialog(mActivity, errorCode, REQUEST_RESOLVE_ERROR);
            // There is no dialog for an error that the user cannot resolve.
            if(errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    /**
     * Like onLoginCancel and onLoginError, it reports once, nulls the callback so later results
     * are ignored, and releases the activity.
     */
    private void onLoginSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
        if(mLoginCallback != null) {
            mLoginCallback.onSuccess(credential, profile);
            mLoginCallback = null;
        }
        mActivity = null;
    }

    private void onLoginCancel() {
        if(mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
        mActivity = null;
    }

    private void onLoginError(GamebaseException gamebaseException) {
        if(mLoginCallback != null) {
            mLoginCallback.onError(gamebaseException);
            mLoginCallback = null;
        }
        mActivity = null;
    }

}
