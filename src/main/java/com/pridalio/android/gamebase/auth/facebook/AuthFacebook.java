/*
 * Adapts Facebook Login to the AuthProvider interface. initialize configures the SDK with the
 * client id and registers a single LoginManager callback on a CallbackManager. login either
 * refreshes an existing access token or opens the login screen with read permissions, and both
 * paths end in onLoginSuccess. onLoginSuccess fetches the user's profile through a Graph "me"
 * request before it reports a credential and profile. Cancel and error outcomes go to the same
 * stored LoginCallback, which is nulled after its first report, so it gets at most one result. The
 * host must pass activity results to onActivityResult so that the CallbackManager can deliver the
 * login outcome.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 인증 모듈 (AuthProvider)
 */
public class AuthFacebook implements AuthProvider {

    private static final String TAG = AuthFacebook.class.getSimpleName();
    private static final String DOMAIN = AuthFacebook.class.getCanonicalName();

    /**
     * Key in the merged additional info whose value replaces the requested read permissions, but
     * only when that value is a List.
     */
    private static final String EXTRA_PERMISSION_KEY = "facebook_permission";

    /**
     * Created in initialize and used by onActivityResult, so initialize has to run first or
     * onActivityResult throws a NullPointerException.
     */
    private CallbackManager mCallbackManager;

    /**
     * Set when the profile request succeeds and cleared by logout and withdraw; it holds the
     * provider name and the token.
     */
    private AuthProviderCredential mCredential;

    private String mProviderName;

    /**
     * List handed to logInWithReadPermissions; setupPermission decides its value.
     */
    private List<String> mPermission;

    /**
     * Callback for the login in progress: set by login and nulled once a success, cancel or error
     * has reached it.
     */
    private LoginCallback mLoginCallback;

    /**
     * Built from the Graph response JSON; it keeps its previous value when that JSON is null or
     * fails to parse.
     */
    private AuthFacebookProfile mProfile;

    /**
     * The permission list is reset to null before setupPermission so the defaults apply when the
     * configuration has no list, and the application id is set before sdkInitialize so the SDK
     * starts with it.
     */
    @Override
    public void initialize(Context context, @NonNull AuthProviderConfiguration configuration) {
        Validate.notNull(context, "applicationContext");
        Validate.notNull(configuration, "configuration");

        String sdkVersion = FacebookSdk.getSdkVersion();
        Logger.d(TAG, "Auth Facebook Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Facebook SDK Version: " + sdkVersion);

        mProviderName = configuration.getProviderName();
        // Clearing the list here means a repeated initialize falls back to the defaults instead of
        // keeping a list from an earlier configuration.
        mPermission = null;

        FacebookSdk.setIsDebugEnabled(configuration.isDebugMode());

        final String clientId = configuration.getClientId();

        setupPermission(configuration.mergeAdditionalInfoWithConsolePriority());

        Logger.i(TAG, "providerName: " + mProviderName);
        Logger.i(TAG, "clientId: " + clientId);
        Logger.i(TAG, "permission: " + mPermission);

        Validate.notNullOrEmpty(clientId, "clientId");

        FacebookSdk.setApplicationId(clientId);
        FacebookSdk.sdkInitialize(context);

        // The callback registered on this manager turns results passed through onActivityResult
        // into onLoginSuccess, onLoginCancel or onLoginError.
        mCallbackManager = CallbackManager.Factory.create();
        registerCallback(mCallbackManager);
    }

    /**
     * Maps the three LoginManager outcomes to this class's handlers; a success still goes through
     * the profile request before the caller hears of it.
     */
    private void registerCallback(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onLoginError(exception);
                    }
                });
    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration configuration,
            @Nullable LoginCallback callback) {
        Logger.d(TAG, "Facebook login.");
        Logger.d(TAG, "additionalInfo:" + configuration.toString());
        Validate.notNull(activity, "activity");

        // Permissions are chosen again on every login, so a list in this call's configuration
        // wins; without one, the list from the last setup stays.
        setupPermission(configuration.mergeAdditionalInfoWithConsolePriority());

        // Stored because the result arrives later, through the token refresh callback or through
        // onActivityResult.
        mLoginCallback = callback;
        login(activity, mPermission);
    }

    /**
     * A value under EXTRA_PERMISSION_KEY is taken only when it is a List; any other type or a
     * missing key leaves mPermission as it was, and the three defaults apply only if it is still
     * null. Example: after initialize with no list, the defaults are used; a login whose info
     * holds a two-item list switches to those two; a later login without the key keeps those two.
     */
    private void setupPermission(@NonNull Map<String, Object> additionalInfo) {
        Object permission = additionalInfo.get(EXTRA_PERMISSION_KEY);
        if(permission instanceof List) {
            mPermission = (List<String>)permission;
        }
        if(mPermission == null) {
            mPermission = Arrays.asList(
                    "public_profile",
                    "email",
                    "user_friends"
            );
        }
    }

    /**
     * Logs out of LoginManager, drops the cached credential and profile, and reports success at
     * once without waiting on any result.
     */
    @Override
    public void logout(LogoutCallback callback) {
        LoginManager.getInstance().logOut();
        mCredential = null;
        mProfile = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Runs the same steps as logout: a LoginManager logout, clearing of the credential and
     * profile, then immediate success.
     */
    @Override
    public void withdraw(final WithdrawCallback callback) {
        LoginManager.getInstance().logOut();

        mCredential = null;
        mProfile = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * An existing token is refreshed instead of showing the login screen; only when no token
     * exists, or the refresh fails, does the normal login dialog open.
     */
    private void login(final Activity activity, final List<String> permissions) {
        final AccessToken accessTokenBeforeLogin = AccessToken.getCurrentAccessToken();

        if (accessTokenBeforeLogin != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken token) {
                    Logger.d(TAG, "OnTokenRefreshed(" + token + ")");
                    onLoginSuccess(token);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Logger.d(TAG, "OnTokenRefreshFailed: " + exception.getMessage());
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                }
            });
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Reads the SDK's current token rather than mCredential, so it returns null when no token is
     * held.
     */
    @Override
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        }
        return accessToken.getToken();
    }

    @Override
    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        }
        return accessToken.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    /**
     * Passes activity results to the CallbackManager made in initialize, which delivers the login
     * outcome to the registered callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached from both the login dialog and a token refresh; the caller learns of success only
     * after the Graph profile request answers, and a profile request error is reported as a login
     * error.
     */
    private void onLoginSuccess(final AccessToken accessToken) {
        Validate.notNull(accessToken, "accessToken");
        Logger.d(TAG, "Facebook login success.");

        final String token = accessToken.getToken();
        final String userId = accessToken.getUserId();

        Logger.i(TAG, "Facebook token received: " + (token != null));
        Logger.i(TAG, "Facebook userId: " + userId);

        requestProfile(accessToken, new RequestProfileCallback() {
            @Override
            public void onResponse(GraphResponse response, FacebookException error) {
                if (error == null) {
                    Logger.d(TAG, "Request profile successful");
                    JSONObject json = response.getJSONObject();
                    // The credential holds only the provider name and the token; the third
                    // argument is null.
                    mCredential = new AuthProviderCredential(mProviderName, token, null);
                    // A null JSON body or a JSONException leaves mProfile unchanged, and success
                    // is still reported with whatever profile is held, which may be null.
                    if (json != null) {
                        try {
                            mProfile = new AuthFacebookProfile(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(mCredential, mProfile);
                        mLoginCallback = null;
                    }
                } else {
                    Logger.d(TAG, "Request profile error: " + error);
                    onLoginError(error);
                }
            }
        });
    }

    private void onLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.");

        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }
    }

    /**
     * Wraps the Facebook exception as AUTH_PROVIDER_LOGIN_FAILED under this class's domain;
     * nulling the callback drops any later result for the same login.
     */
    private void onLoginError(final FacebookException exception) {
        Logger.e(TAG, "Facebook login error.", exception);

        if (mLoginCallback != null) {
            mLoginCallback.onError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_PROVIDER_LOGIN_FAILED, exception));
            mLoginCallback = null;
        }
    }

    /**
     * Joins the Graph response and any request error into one call, so onLoginSuccess only has to
     * check whether the error is null.
     */
    private interface RequestProfileCallback {
        void onResponse(GraphResponse response, FacebookException error);
    }

    /**
     * Sends an asynchronous Graph "me" request; an error in the response becomes the
     * FacebookException passed on, otherwise null is passed.
     */
    private void requestProfile(final AccessToken accessToken, @Nullable final RequestProfileCallback callback) {
        Logger.d(TAG, "Request profile.");

        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Logger.v(TAG, "Request profile completed(" + response + ")");
                        FacebookRequestError error = response.getError();
                        FacebookException exception = error != null ? error.getException() : null;
                        if (callback != null) {
                            callback.onResponse(response, exception);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the "me" response to these fields, which AuthFacebookProfile is built from.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

}
