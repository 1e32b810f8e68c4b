package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAccounts;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook login manager. {@link #logInWithReadPermissions} starts the login
 * screen for result; the host answers it:
 * <ul>
 * <li>RESULT_OK logs in. The result Intent may name the user with the extra "id" and give the
 * profile fields "name", "email", "gender", "birthday"; without "id" (or without an Intent) a new
 * user id is made. The user gets a new current access token "&lt;user id&gt;.&lt;random&gt;" with the
 * asked permissions, so a server can tell the user from the token.</li>
 * <li>RESULT_CANCELED cancels; any other result code is a login error.</li>
 * </ul>
 */
public final class LoginManager {
    private static final String TAG = "LoginManager";

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    /** Request code of the login screen. */
    private static final int LOGIN_REQUEST_CODE = 0x0FB1;

    private static final String[] PROFILE_FIELDS = {"name", "email", "gender", "birthday"};

    private static final LoginManager INSTANCE = new LoginManager();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The permissions the pending login asked for. */
    private List<String> mPendingPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (FacebookSdk.getApplicationContext() == null) {
            throw new FacebookException("The SDK has not been initialized; call FacebookSdk.sdkInitialize first");
        }
        if (FacebookSdk.isDebugEnabled()) {
            Log.d(TAG, "logInWithReadPermissions(" + permissions + ")");
        }
        mPendingPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(activity.getPackageName())
                .putExtra("applicationId", FacebookSdk.getApplicationId())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (FacebookSdk.isDebugEnabled()) {
            Log.d(TAG, "login result: " + resultCode);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Login failed (result code " + resultCode + ")"));
            return;
        }

        String userId = (data != null) ? data.getStringExtra("id") : null;
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000000000L);
        }

        JSONObject profile = new JSONObject();
        try {
            for (String field : PROFILE_FIELDS) {
                if (data != null && data.getStringExtra(field) != null) {
                    profile.put(field, data.getStringExtra(field));
                }
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        FacebookAccounts.putProfile(userId, profile);

        AccessToken accessToken = new AccessToken(
                userId + "." + UUID.randomUUID().toString().replace("-", ""),
                FacebookSdk.getApplicationId(),
                userId,
                mPendingPermissions,
                new Date(System.currentTimeMillis() + AccessToken.VALIDITY_MILLIS));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
