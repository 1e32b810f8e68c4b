/*
 * Runs the SDK's account flows as one process-wide singleton: login by provider name, by a
 * caller-supplied credential or by the stored token, adding and removing provider mappings,
 * logout, withdrawal, transfer-key issue and account transfer. It owns the current AuthToken and
 * the last logged-in provider name, and keeps both in preferences: the provider name as is, and
 * the token's gamebase part as JSON. The login and add-mapping flows share one chain: caller
 * checks, a launching-status check, an optional provider-side login through AuthProviderManager,
 * then a WebSocket request through AuthClient. Each reply either commits session state or becomes
 * an error through AuthErrorManager. Those flows set a shared in-progress flag once their checks
 * pass, and the wrapped callbacks clear it. Successful logins and transfers start the heartbeat
 * and notify token listeners, while logout and withdrawal stop it and notify them with the reset
 * token.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthClient;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.auth.listeners.OnAuthListener;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Package-private and final with a private constructor, so the only object is the one handed out
 * by getInstance.
 */
final class GamebaseAuth extends GamebaseModule {

    /**
     * Used as the tag for the Logger calls throughout this class.
     */
    private static final String TAG = GamebaseAuth.class.getSimpleName();
    /**
     * Passed as the error domain whenever this class builds a GamebaseException, so errors from
     * these flows can be told apart from other modules' errors by domain.
     */
    private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();

    /**
     * Holder idiom: the JVM initializes this nested class, and so constructs INSTANCE, only on the
     * first getInstance call, and class initialization guarantees that construction happens once
     * even under concurrent first calls.
     */
    private static class Singleton {
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }

    /**
     * Registered auth listeners. The copy-on-write set ignores a second registration of the same
     * listener and lets onAuthTokenUpdate iterate a snapshot, so a listener may add or remove
     * listeners from inside its callback without a ConcurrentModificationException.
     */
    private Set<OnAuthListener> apiListeners = new CopyOnWriteArraySet<OnAuthListener>();

    /** 인증 제공자를 관리한다. */
    private AuthProviderManager mAuthProviderManager;

    /**
     * Built in initialize; turns a rejected WebSocketResponse into a GamebaseException labelled
     * with the API name, and is used on the server-side failure paths of every flow below.
     */
    private AuthErrorManager mAuthErrorManager;

    /** 인증 토큰. */
    private AuthToken mAuthToken;

    /**
     * Created together with the instance rather than in initialize, so showBanPopup and
     * onActivityResult can reach it whatever the initialization state.
     */
    private AuthSystemPopup mSystemPopup = new AuthSystemPopup();

    /**
     * True from startAuthProcess until a wrapped callback fires; read and written only through the
     * synchronized accessors near the end of the class.
     */
    private boolean mIsOnAuthProcess;

    /**
     * Set once in initialize as the AND of two options, so the ban popup appears only when both
     * the caller option and the setting are true.
     */
    private boolean mEnableBanPopup;

    /**
     * Ban details recorded from the latest failed login whose error code was BANNED_MEMBER; reset
     * to null just before each token login, idpLogin or addMapping request is sent.
     */
    private BanInfo mBanInfo;

    /**
     * In-memory copy of the value stored under the auth_last_logged_in_provider preference; loaded
     * in initialize and afterwards changed only through setLastLoggedInProvider, which updates
     * both together.
     */
    private String mLastLoggedInProvider;

    /**
     * Private so that the holder's INSTANCE is the only object ever built.
     */
    private GamebaseAuth() {
    }

    /**
     * 인증 모듈을 초기화한다.
     *
     * @param context 호출자의 컨텍스트 정보
     * @param isSandbox 런칭 정보의 앱이 샌드박스 앱인지 여부
     */
    public void initialize(@NonNull Context context, boolean isSandbox, boolean showBanPopupOption, boolean showBanPopupSetting) {
        // Reads both the IdP settings and the force-remote settings from the current launching
        // info, so launching info must already be available when this runs.
        LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();

        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();
        LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        Map<String, Object> forceRemoteSettingsMap = null;

        // The force-remote settings are optional: any failure converting them, including a missing
        // settings object, is only logged at info level and leaves the map null, and the provider
        // manager then receives that null.
        try {
            forceRemoteSettingsMap = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        // AuthProvider 초기화.
        mAuthProviderManager = new AuthProviderManager();
        mAuthProviderManager.initialize(context, idpInfo, forceRemoteSettingsMap, isSandbox);

        mAuthErrorManager = new AuthErrorManager();

        // A fresh token is seeded with the gamebase token persisted by saveGamebaseToken, so
        // whatever the last setAuthToken call stored is restored when the module is initialized
        // again.
        mAuthToken = new AuthToken();
        mAuthToken.setGamebaseToken(loadGamebaseToken());

        mLastLoggedInProvider = loadLastLoggedInProviderName();

        // Example: option true and setting false give false, so a banned user then gets only the
        // error callback and never sees the popup.
        mEnableBanPopup = showBanPopupOption && showBanPopupSetting;
        // Resetting here means that calling initialize again clears an in-progress flag left over
        // from an earlier flow.
        mIsOnAuthProcess = false;
    }

    /**
     * 로그인 여부를 반환한다.
     *
     * @return 로그인 여부
     */
    public boolean isLogin() {
        // Login state is derived only from a non-empty user id on the current token; getAuthToken
        // never returns null, so this works even before initialize has created a token.
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }

    /**
     * 접근이 제한된 사용자의 제재에 대한 상세 정보를 반환한다.
     *
     * @return 접근이 제한된 사용자의 제재 정보, 접근이 제한된 사용자가 아니라면 null을 반환한다.
     */
    public BanInfo getBanInfo() {
        Logger.d(TAG, "getBanInfo()");

        // Null means no ban was recorded since the last reset; after a recorded ban, setBanInfo
        // guarantees a non-null object even when the response carried no ban details.
        if (mBanInfo == null) {
            Logger.w(TAG, "mBanInfo == null");
        } else {
            Logger.v(TAG, "BanInfo : " + mBanInfo.toString());
        }
        return mBanInfo;
    }


    /**
     * 지난 로그인에 사용된 인증 제공자로 로그인한다.
     *
     * @param activity Android {@link Activity} 객체
     * @param callback 결과 콜백
     */
    public void loginForLastLoggedIn(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Wrapping before the first check lets the early rejections and the final server reply
        // share one exit path through the same wrapper.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling loginForLastLoggedIn");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Unlike the two login overloads, this path does not reject a session that is already
        // logged in; it only refuses to overlap another running flow.
        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        startAuthProcess();

        // Both inputs come from state restored in initialize: the provider name loaded from
        // preferences and the access token held by the current AuthToken.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 마지막 로그인 시 사용한 인증 제공자 적용.
        if (TextUtils.isEmpty(providerName)) {
            // A missing provider name is checked before a missing token, so with neither stored
            // the caller sees the no-last-provider error, and in both cases the wrapper clears the
            // flag just set.
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_NO_LAST_LOGGED_IN_PROVIDER);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }
        // 액세스 토큰 적용.
        if (TextUtils.isEmpty(accessToken)) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_NO_TOKEN);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // This path uses the cached launching status instead of requesting a refresh as the other
        // login and add-mapping flows do; a non-playable status becomes LAUNCHING_NOT_PLAYABLE
        // with the status code and message kept as its cause.
        LaunchingStatus launchingStatus = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(launchingStatus, "status");

        if (launchingStatus.isPlayable() == false) {
            final GamebaseException launchingException = new GamebaseException(
                    DOMAIN,
                    launchingStatus.getCode(),
                    launchingStatus.getMessage());

            final GamebaseException exception = GamebaseError.newError(
                    DOMAIN,
                    GamebaseError.LAUNCHING_NOT_PLAYABLE,
                    launchingException);

            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Handles the server reply: the token is parsed before the transport error is checked, and
        // any parse failure is only logged, so the caller may receive whatever token data the
        // response carried, or null, alongside the error.
        WebSocketRequestCallback tokenLoginCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                Validate.notNull(response, "response");

                // On success the new provider name and token are stored by onLoginComplete before
                // the caller's callback runs, so the callback already sees the finished session.
                if (response.isSuccess()) {
                    Logger.d(TAG, "Request tokenLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");
                    // Rejected token logins go to onLastLoggedInLoginFailed, which decides from
                    // the response how much stored state to discard and whether to show the ban
                    // popup.
                    onLastLoggedInLoginFailed(activity, providerName, response, wrappedDataCallback);
                }
            }
        };

        // Clears any ban from an earlier attempt so getBanInfo reflects only the outcome of this
        // request.
        setBanInfo(null);
        AuthClient.requestTokenLogin(providerName, accessToken, tokenLoginCallback);
    }

    /**
     * Unwinds a rejected token login. The response's two flags decide separately whether the
     * stored provider name and the token are dropped; with a null response the token is cleared
     * but the provider name kept. The provider session for that name is then logged out, the error
     * is built, and for a banned member the ban info is recorded and the popup may replace the
     * direct callback.
     */
    private void onLastLoggedInLoginFailed(final Activity activity, String providerName, WebSocketResponse response, final GamebaseDataCallback<AuthToken> callback) {
        AuthToken authToken = null;

        try {
            authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }

        if (response != null) {
            boolean shouldResetLastLoggedInProvider = response.shouldResetLastLoggedInProvider();
            boolean shouldResetAuthToken = response.shouldResetAuthToken();

            // Clearing the provider also overwrites the preference, so the next
            // loginForLastLoggedIn ends early with the no-last-provider error instead of retrying
            // the server.
            if (shouldResetLastLoggedInProvider) {
                setLastLoggedInProvider(null);
            }

            if (shouldResetAuthToken) {
                clearAuthToken();
            }
        } else {
            clearAuthToken();
        }

        mAuthProviderManager.logout(providerName);

        // The error is built from the response before the ban check, because its code is what
        // identifies a banned member.
        final GamebaseException exception = mAuthErrorManager.newErrorByResponse(DOMAIN, "tokenLogin", response);

        if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
            setBanInfo(authToken);

            // With the popup shown, the callback is deferred until the popup closes, so the
            // in-progress flag stays set for as long as the popup is on screen.
            if (mEnableBanPopup == true) {
                showBanPopup(activity, exception, callback);
                return;
            }
        }

        // Failures other than a ban, and bans with the popup disabled, reach the caller with the
        // parsed token next to the error.
        callback.onCallback(authToken, exception);
    }

    /**
     * 지정한 인증 제공자로 로그인한다.
     *
     * @param providerName           인증 제공자 식별자
     * @param additionalProviderInfo 인증 제공자별 인증에 필요한 추가 정보
     * @param callback               결과 콜백
     */
    public void login(
            @NonNull final Activity activity,
            final String providerName,
            @Nullable final Map<String, Object> additionalProviderInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Runs three stages: a launching-status refresh, then the provider's own login through the
        // activity, then idpLogin on the server with the credential that login returned; each
        // stage either hands over to the next or ends through the wrapped callback.
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Checked before the in-progress flag, so a session that is already logged in gets
        // AUTH_ALREADY_LOGGED_IN regardless of other running flows.
        if (isLogin()) {
            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_ALREADY_LOGGED_IN, "You are already logged in.");
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        startAuthProcess();

        // A provider with no configuration fails here, before any network request or provider UI,
        // with the provider name appended to the error message.
        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        // 사용할 수 없는 설정인 경우.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, providerName);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Server reply handler for idpLogin; as in the token flow, the token is parsed first and a
        // transport error is passed on together with whatever was parsed.
        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request idpLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

                    // On rejection the error is built first, then the local token is replaced by
                    // an empty one and the provider session for this name is logged out, so the
                    // rejected attempt leaves neither a Gamebase token nor a provider login
                    // behind.
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "idPLogin", response);
                    clearAuthToken();
                    mAuthProviderManager.logout(providerName);

                    // Same ban handling as the token flow: ban info is recorded, and with the
                    // popup enabled the caller hears back only when it closes, and then with null
                    // data rather than the parsed token.
                    if (responseError.getCode() == GamebaseError.BANNED_MEMBER) {
                        setBanInfo(authToken);

                        if (mEnableBanPopup == true) {
                            showBanPopup(activity, responseError, wrappedDataCallback);
                            return;
                        }
                    }

                    wrappedDataCallback.onCallback(authToken, responseError);
                }
            }
        };

        // 서버와의 통신을 수행한다.
        GamebaseDataCallback<AuthProviderCredential> loginCallback = new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential credential, GamebaseException error) {
                // Runs after the provider login; only a credential obtained without error is sent
                // to the server, and any provider error ends the flow through the wrapper with
                // null data.
                if (error == null) {
                    Logger.d(TAG, "Login to provider successful");
                    setBanInfo(null);
                    AuthClient.requestIdpLogin(providerConfiguration, credential, requestCallback);
                } else {
                    Logger.d(TAG, "Login to provider fail");
                    // 로그인 실패.
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // First stage: the launching status is refreshed if needed, and only a playable status
        // lets the provider login start; a fetch error or a non-playable status ends the flow.
        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    // 가져온 후의 처리.
                    Validate.notNull(status, "status");

                    if (status.isPlayable()) {
                        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
                    } else {
                        final GamebaseException launchingStatusException = new GamebaseException(
                                DOMAIN, status.getCode(), status.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError(
                                DOMAIN, GamebaseError.LAUNCHING_NOT_PLAYABLE,
                                launchingStatusException);
                        wrappedDataCallback.onCallback(null, gamebaseException);
                    }
                } else {
                    // 가져오는 과정 중 오류.
                    wrappedDataCallback.onCallback(null, exception);
                }
            }
        };

        // Starts the chain; nothing else happens in this method afterwards, so every result
        // arrives through the callbacks above.
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * 지정한 인증 제공자로 로그인한다.
     *
     * @param providerCredential 인증 제공자로 로그인 후 받아온 인증 증명
     * @param callback           결과 콜백
     */
    public void login(
            @NonNull final Activity activity,
            @NonNull final AuthProviderCredential providerCredential,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {

        // The provider name is taken from the supplied credential, which must therefore be
        // non-null; this overload never runs the provider's own login.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isLogin()) {
            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_ALREADY_LOGGED_IN, "You are already logged in.");
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        startAuthProcess();

        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        // 사용할 수 없는 설정인 경우.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, providerName);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Reply handling is identical to the name-based login, including the provider logout on
        // failure, even though the credential was obtained by the caller.
        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request idpLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onLoginComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "idPLogin", response);
                    clearAuthToken();
                    mAuthProviderManager.logout(providerName);

                    if (responseError.getCode() == GamebaseError.BANNED_MEMBER) {
                        setBanInfo(authToken);

                        if (mEnableBanPopup == true) {
                            showBanPopup(activity, responseError, wrappedDataCallback);
                            return;
                        }
                    }

                    wrappedDataCallback.onCallback(authToken, responseError);
                }
            }
        };

        // With a playable status the caller's credential goes straight to idpLogin, so this
        // overload has two stages instead of three.
        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    // 가져온 후의 처리.
                    Validate.notNull(status, "status");

                    if (status.isPlayable()) {
                        setBanInfo(null);
                        // 로그인 시작 및 전달.
                        // AuthProvider 에서 로그인한 후, 서버로 idpLogin 요청을 보내 인증하는 경우.
                        AuthClient.requestIdpLogin(providerConfiguration, providerCredential, requestCallback);
                    } else {
                        final GamebaseException launchingStatusException = new GamebaseException(
                                DOMAIN, status.getCode(), status.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError(
                                DOMAIN, GamebaseError.LAUNCHING_NOT_PLAYABLE,
                                launchingStatusException);
                        wrappedDataCallback.onCallback(null, gamebaseException);
                    }

                } else {
                    // 가져오는 과정 중 오류.
                    wrappedDataCallback.onCallback(null, exception);
                }
            }
        };

        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * 지정한 인증 제공자와의 매핑을 추가한다.
     *
     * @param providerName           인증 제공자 식별자
     * @param isForceMapping         강제 매핑 여부
     * @param additionalProviderInfo 인증 제공자별 매핑에 필요한 추가 정보
     * @param callback               결과 콜백
     */
    public void addMapping(
            @NonNull final Activity activity,
            final String providerName,
            final boolean isForceMapping,
            @Nullable final Map<String, Object> additionalProviderInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Links another provider to the logged-in account: after the checks it runs the same
        // status and provider-login stages as login, but the last stage is an addMapping request
        // carrying the current user id, access token and force flag.
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // The reverse of login's check: mapping needs an existing session, so a logged-out caller
        // gets NOT_LOGGED_IN.
        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Captured before any asynchronous stage, so the addMapping request sends the session
        // values current at call time even if the token changes while the provider login runs.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        startAuthProcess();

        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
        // 사용할 수 없는 설정인 경우.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, providerName);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Reply handler for addMapping; the returned token is applied through onAddMappingComplete
        // only on success.
        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request addMapping successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    // Example: a guest session that maps "google" becomes a "google" session with
                    // the returned token; any other session keeps its own token and only takes the
                    // new mapping list.
                    onAddMappingComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                    // A failed mapping logs the provider out but leaves the Gamebase token in
                    // place, so the user stays logged in with the earlier mappings.
                    mAuthProviderManager.logout(providerName);
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
                    wrappedDataCallback.onCallback(authToken, responseError);
                }
            }
        };

        // 서버와의 통신을 수행한다.
        GamebaseDataCallback<AuthProviderCredential> loginCallback = new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(AuthProviderCredential credential, GamebaseException error) {
                // Ban info is cleared here too, but the addMapping failure path never records a
                // ban, so after a mapping attempt getBanInfo returns null.
                if (error == null) {
                    Logger.d(TAG, "Login to provider successful");
                    setBanInfo(null);
                    // 로그인 시작 및 전달.
                    AuthClient.requestAddMapping(userId, accessToken, isForceMapping, providerConfiguration, credential, requestCallback);
                } else {
                    Logger.d(TAG, "Login to provider fail");
                    wrappedDataCallback.onCallback(null, error);
                }
            }
        };

        // Same status gate as login; a non-playable status ends the flow before any provider UI
        // appears.
        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    // 가져온 후의 처리.
                    Validate.notNull(status, "status");

                    if (status.isPlayable()) {
                        // 로그인 시작 및 전달.
                        // 인증 제공자로 로그인을 수행한다.
                        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
                    } else {
                        final GamebaseException launchingStatusException = new GamebaseException(
                                DOMAIN, status.getCode(), status.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError(
                                DOMAIN, GamebaseError.LAUNCHING_NOT_PLAYABLE,
                                launchingStatusException);
                        wrappedDataCallback.onCallback(null, gamebaseException);
                    }
                } else {
                    // 가져오는 과정 중 오류.
                    wrappedDataCallback.onCallback(null, exception);
                }
            }
        };
        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * 지정한 인증 제공자와의 매핑을 추가한다.
     *
     * @param activity           시작된 Activity 객체
     * @param isForceMapping     강제 매핑 여부
     * @param providerCredential 인증 제공자로 로그인 후 받아온 인증 증명
     * @param callback           결과 콜백
     */
    public void addMapping(
            @NonNull final Activity activity,
            final boolean isForceMapping,
            @NonNull final AuthProviderCredential providerCredential,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {

        // Credential overload: the same checks and reply handling as the name-based addMapping,
        // but once the status is playable the supplied credential is sent to the server directly.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        startAuthProcess();

        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
        // 사용할 수 없는 설정인 경우.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, providerName);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request addMapping successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    onAddMappingComplete(providerName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                    mAuthProviderManager.logout(providerName);
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
                    wrappedDataCallback.onCallback(authToken, responseError);
                }
            }
        };

        GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException exception) {
                if (exception == null) {
                    // 가져온 후의 처리.
                    Validate.notNull(status, "status");

                    if (status.isPlayable()) {
                        setBanInfo(null);
                        // 서버로 매핑 추가를 요청한다.
                        AuthClient.requestAddMapping(userId, accessToken, isForceMapping, providerConfiguration, providerCredential, requestCallback);
                    } else {
                        final GamebaseException launchingStatusException = new GamebaseException(
                                DOMAIN, status.getCode(), status.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError(
                                DOMAIN, GamebaseError.LAUNCHING_NOT_PLAYABLE,
                                launchingStatusException);
                        wrappedDataCallback.onCallback(null, gamebaseException);
                    }

                } else {
                    // 가져오는 과정 중 오류.
                    wrappedDataCallback.onCallback(null, exception);
                }
            }
        };

        GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
    }

    /**
     * 지정한 인증 제공자와의 매핑을 제거한다.
     *
     * @param activity     시작된 Activity 객체
     * @param providerName 인증 제공자 식별자
     * @param callback     결과 콜백
     */
    public void removeMapping(
            @NonNull final Activity activity,
            final String providerName,
            @Nullable final GamebaseCallback callback) {
        // Unlinks a provider from the logged-in account with one server request: no
        // launching-status check and no provider login, and the caller receives only an error or
        // null.
        Logger.d(TAG, "removeMapping(" + providerName + ")");
        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");

            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            return;
        }

        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(exception);
            return;
        }

        // The last provider is read only for logging; the request itself uses the providerName
        // argument.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS);
            // Straight to the caller: the wrapper would end the process that is still running.
            if (callback != null) {
                callback.onCallback(exception);
            }
            return;
        }

        startAuthProcess();

        // Parses the returned token only to take its mapping list; a transport error is passed to
        // the caller unchanged.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    wrappedCallback.onCallback(exception);
                    return;
                }

                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request removeMapping successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    // On success the local mapping list is replaced by the server's and that
                    // provider's session is logged out, while the Gamebase token and last provider
                    // stay as they were.
                    onRemoveMappingComplete(providerName, authToken);
                    wrappedCallback.onCallback(null);
                } else {
                    Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "removeMapping", response);
                    wrappedCallback.onCallback(responseError);
                }
            }
        };

        AuthClient.requestRemoveMapping(providerName, userId, accessToken, requestCallback);
    }

    /**
     * 로그아웃한다.
     * 로그아웃의 실패는 로그아웃의 실패 결과를 반환하는 것이 아닌, 로그인 후 액세스 토큰과의 연결을 끊지 못한 것으로 처리한다.
     *
     * @param activity 시작된 Activity 객체
     * @param callback 결과 콜백
     */
    public void logout(final @NonNull Activity activity, @Nullable final GamebaseCallback callback) {
        // Ends the session locally whatever the server answers; the server request only tries to
        // invalidate the access token first.
        Logger.d(TAG, "logout()");
        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling logout");

            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            return;
        }

        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(exception);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Transport errors and rejected responses are logged and then fall through to the same
        // completion as a success, so the callback always receives null.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                // 로그아웃 실패는 실패로 알리지 않도록 한다.
                // 로그아웃의 실패가 의미하는 것은 로그인 후 액세스 토큰과의 연결이 끊기지 않았다는 것을 의미한다.
                // 액세스 토큰의 연결이 끊기지 않아도, 만료되거나 오류가 발생할 수 있으므로 성공으로 처리한다.
                if (exception != null) {
                    Logger.d(TAG, "Request logout occur the Exception.");
                    Logger.d(TAG, exception.toString());
                } else {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.d(TAG, "Request logout successful");
                    } else {
                        Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");
                    }
                }

                // Local teardown runs before the callback, so the caller is notified only once the
                // token has been replaced and the heartbeat stopped.
                onLogoutComplete();
                wrappedCallback.onCallback(null);
            }
        };

        // Logout neither checks nor sets the in-progress flag, so it is not blocked by a running
        // login or mapping flow.
        AuthClient.requestLogout(userId, accessToken, requestCallback);
    }

    /**
     * 회원탈퇴한다. 회원탈퇴의 실패는 회원탈퇴를 성공하지 못한 것으로 처리한다.
     *
     * @param activity 시작된 Activity 객체
     * @param callback 결과 콜백
     */
    public void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        // Deletes the account on the server; unlike logout, a transport error or a rejected
        // response is reported and local state is kept.
        Logger.d(TAG, "withdraw()");
        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling logout");

            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            return;
        }

        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedCallback.onCallback(exception);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                // A transport error leaves the session untouched and goes to the caller as is.
                if (exception != null) {
                    wrappedCallback.onCallback(exception);
                    return;
                }
                Validate.notNull(response, "response");

                // 이미 회원 탈퇴된 경우, 성공으로 처리한다.
                if (response.isSuccess() == true ||
                        response.getResultCode() == -4100401) {
                    // 회원탈퇴 성공.
                    Logger.d(TAG, "Request withdraw successful");
                    // Reached on success and also on result code -4100401; both run the full local
                    // teardown before the callback.
                    onWithdrawComplete();
                    // The exception is null on this path, so the caller receives a null error.
                    wrappedCallback.onCallback(exception);
                } else {
                    Logger.v(TAG, "Request withdraw failed (" + response.getResponseData() + ")");
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "withdraw", response);
                    wrappedCallback.onCallback(responseError);
                }
            }
        };

        AuthClient.requestWithdraw(userId, accessToken, requestCallback);
    }

    /**
     * 계정 데이터 이관을 위한 이관 키를 서버에 요청한다.
     *
     * @param gamebaseId 이관 키 요청에 전달되는 값
     * @param callback   결과 콜백
     */
    public void issueTransferKey(long gamebaseId, final GamebaseDataCallback<TransferKeyInfo> callback) {
        // Requests a transfer key for the logged-in account; needs a session, does not use the
        // in-progress flag and changes no local state.
        Logger.d(TAG, "issueTransferKey(" + gamebaseId + ")");
        final GamebaseDataCallback<TransferKeyInfo> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling transfer");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isLogin() == false) {
            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // 사용자 식별자 적용.
        Validate.notNullOrEmpty(userId, "userId");

        // 액세스 토큰 적용.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if (exception != null) {
                    wrappedDataCallback.onCallback(null, exception);
                    return;
                }
                // Only reached when there was no transport error.
                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request issueTransferKey successful");
                    TransferKeyInfo keyInfo = null;
                    GamebaseException parseError = null;

                    // The key is parsed from the response's transfer section, not the response
                    // data; a parse failure becomes INVALID_JSON_FORMAT with a null key, so the
                    // caller never gets both a key and an error.
                    try {
                        keyInfo = ValueObject.fromJson(response.getTransfer().toString(), TransferKeyInfo.class);
                    } catch (Exception e) {
                        Logger.e(TAG, "An exception occurred from request issueTransferKey : " + e.getMessage());
                        parseError = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                    }
                    wrappedDataCallback.onCallback(keyInfo, parseError);
                } else {
                    Logger.v(TAG, "Request issueTransferKey failed (" + response.getResponseData() + ")");
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "issueTransferKey", response);
                    wrappedDataCallback.onCallback(null, responseError);
                }
            }
        };

        AuthClient.requestIssueTransferKey(gamebaseId, userId, accessToken, requestCallback);
    }

    /**
     * 계정 이관의 마지막 단계로 화면 상에서 입력받은 이관 키를 검증하고 새로운 사용자 식별자 및 액세스 토큰을 발급한다.
     * 로그인되어 있는 경우에는 게스트 계정으로 로그인되어 있어야 한다.
     *
     * @param transferKey 이관 키
     * @param callback    결과 콜백
     */
    public void requestTransfer(String transferKey, final GamebaseDataCallback<AuthToken> callback) {
        // Redeems a transfer key through a guest-provider idpLogin; allowed when logged out or in
        // a guest session, and on success the returned account becomes the session with "guest"
        // stored as the last provider.
        Logger.d(TAG, "requestTransfer(" + transferKey + ")");
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling transfer");

            final GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // 영대소 문자열 및 숫자로만 구성되고 길이가 8인지 검증한다.
        // 8자의 영숫자 조합이 아니라면 오류를 발생시킨다.
        final String transferKeyRegex = "^[a-zA-Z0-9]{8}$";
        // Example: "abCD1234" passes; "abc-1234" (hyphen), "abcd12345" (nine characters) and a
        // null key fail here, before any network request.
        boolean isTransferKeyValid = isRegexMatchedString(transferKey, transferKeyRegex);

        if (isTransferKeyValid == false) {
            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Transfer key must satisfy 8 alphanumeric characters.");
            Logger.w(TAG, exception.getMessage());
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // 로그인 상태인데 게스트 로그인이 아니라면 오류를 발생시킨다.
        final String guestProviderName = "guest";
        // A logged-out caller skips this check; a logged-in one needs "guest" as last provider,
        // compared ignoring case, so "Guest" also passes.
        if (isLogin() == true) {
            if (getLastLoggedInProvider().equalsIgnoreCase(guestProviderName) == false) {
                final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_GUEST_OR_TRANSFER_NOT_ALLOWED, getLastLoggedInProvider());
                Logger.w(TAG, exception.getMessage());
                wrappedDataCallback.onCallback(null, exception);
                return;
            }
        }

        // The guest configuration is required even when logged out, because the transfer request
        // is built from it.
        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(guestProviderName);

        // 사용할 수 없는 설정인 경우.
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, guestProviderName);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // When logged out the access token is null, and the server receives only the key and the
        // guest credential.
        final String accessToken = isLogin() ? getAuthToken().getAccessToken() : null;
        Logger.i(TAG, "access token: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        // The guest credential is built from the guest IdP access token held statically by
        // AuthProviderManager, with null as its third argument.
        final String guestIdPAccessToken = AuthProviderManager.getGuestIdPAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + (TextUtils.isEmpty(guestIdPAccessToken) ? "(empty)" : "(hidden)"));

        AuthProviderCredential guestCredentials = new AuthProviderCredential(guestProviderName, guestIdPAccessToken, null);

        // This flow neither checks nor sets the in-progress flag; the wrapper still clears it when
        // the reply arrives.
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    // A response timeout also disconnects the shared WebSocket before the error is
                    // reported to the caller.
                    if (exception.getCode() == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                        GamebaseWebSocket.getInstance().disconnect();
                    }

                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }
                Validate.notNull(response, "response");

                if (response.isSuccess()) {
                    Logger.d(TAG, "Request requestTransfer successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    // Completes like a login: "guest" saved as last provider, token persisted,
                    // heartbeat started and listeners notified before the caller's callback.
                    onRequestTransferComplete(guestProviderName, authToken);
                    wrappedDataCallback.onCallback(authToken, null);
                } else {
                    Logger.v(TAG, "Request requestTransfer failed (" + response.getResponseData() + ")");
                    final GamebaseException responseError = mAuthErrorManager.newErrorByResponse(DOMAIN, "transferKeyWithIdPLogin", response);
                    wrappedDataCallback.onCallback(authToken, responseError);
                }
            }
        };

        // 서버에 계정 이관을 요청한다.
        AuthClient.requestTransferKeyWithIdPLogin(transferKey, accessToken, providerConfiguration, guestCredentials, requestCallback);
    }

    /**
     * 런칭이 업데이트될 경우 인증 설정을 다시 로드하기 위한 메소드
     *
     * @param launchingInfo Gamebase Launching SDK에서 제공한 최신 런칭 정보
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // Updates that arrive before initialize are dropped; initialize itself reads the launching
        // info current at that moment.
        if (mAuthProviderManager == null) {
            return;
        }

        mAuthProviderManager.onLaunchingInfoUpdate(launchingInfo);
    }

    /**
     * 마지막 접속시 로그인 제공자명을 반환한다.
     *
     * @return 마지막 접속시 로그인 제공자명
     */
    public String getLastLoggedInProvider() {
        // May be null when nothing was stored yet or when a failed token login reset it.
        return mLastLoggedInProvider;
    }

    /**
     * 사용자의 Gamebase 아이디를 반환한다.
     *
     * @return Gamebase 아이디
     */
    public String getUserId() {
        return getAuthToken().getUserId();
    }

    /**
     * 사용자의 액세스토큰을 반환한다.
     *
     * @return 사용자의 액세스토큰.
     */
    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    /**
     * 사용자의 매핑 목록을 반환한다.
     *
     * @return 매핑 목록
     */
    public List<String> getMappingList() {
        // Keys of the mapping info on the current token; successful addMapping and removeMapping
        // calls refresh that list.
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    /**
     * 사용자의 인증 제공자 사용자 식별자를 반환한다.
     *
     * @param providerName 인증 제공자 식별자
     *
     * @return 인증 제공자 사용자 식별자, 로그인하지 않았다면 null을 반환한다.
     */
    public String getAuthProviderUserId(@NonNull final String providerName) {
        // Null before initialize; afterwards the manager answers for the given provider.
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getUserId(providerName);
    }

    /**
     * 사용자의 인증 제공자 액세스토큰을 반환한다.
     *
     * @param providerName 인증 제공자 식별자
     *
     * @return 인증 제공자 액세스토큰, 로그인하지 않았다면 null을 반환한다.
     */
    public String getAuthProviderAccessToken(@NonNull final String providerName) {
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getAccessToken(providerName);
    }

    /**
     * 사용자의 인증 제공자 프로파일을 반환한다.
     *
     * @param providerName 인증 제공자 식별자
     *
     * @return 사용자의 인증 제공자 프로파일, 로그인하지 않았다면 null을 반환한다.
     */
    public AuthProviderProfile getAuthProviderProfile(@NonNull final String providerName) {
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getProfile(providerName);
    }

    /**
     * 인증 제공자와의 연동 작업을 계속한다.
     *
     * @param requestCode 요청 코드
     * @param resultCode  결과 코드
     * @param data        반환 데이터
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is forwarded to both receivers, so provider logins and the ban popup share
        // the activity's result stream.
        if (mAuthProviderManager != null) {
            mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mSystemPopup != null) {
            mSystemPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Records ban details from a failed login's token, or clears them when given null; called with
     * null before requests and with the parsed token on a ban.
     */
    private void setBanInfo(AuthToken authToken) {
        Logger.d(TAG, "setBanInfo(" + ((authToken == null) ? "null" : authToken.toString()) + ")");

        if (authToken == null) {
            mBanInfo = null;
            return;
        }

        mBanInfo = authToken.getBanInfo();

        // A ban without details still yields an empty BanInfo, so getBanInfo stays non-null after
        // any recorded ban.
        if (mBanInfo == null) {
            Logger.w(TAG, "BanInfo is null");
            mBanInfo = new BanInfo();
        }

        // Customer-service info is copied from the launching data when it exists; without
        // launching info the BanInfo keeps only what the token carried.
        LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();

        if (launchingInfo == null) {
            return;
        }

        mBanInfo.csInfo = launchingInfo.getCsInfo();
        mBanInfo.csUrl = launchingInfo.getCsUrl();
    }


    /**
     * Shows the ban popup and calls back only when it closes, always with null data and the given
     * error; with a null callback the popup is shown and nothing else happens.
     */
    private void showBanPopup(@NonNull final Activity activity, @Nullable final GamebaseException exception, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final BanInfo banInfo = getBanInfo();

        mSystemPopup.showBanPopup(activity, banInfo, new AuthSystemPopup.OnCloseListener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
            }
        });
    }

    private GamebaseException newErrorByResponse(String domain, String apiName, WebSocketResponse response) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("transactionId", response.getTransactionId());
        return GamebaseError.newErrorByServerError(domain, apiName, response.getResultCode(), response.getResultMessage(), extra);
    }

    /**
     * Adding the same listener twice registers it once, since the set ignores duplicates.
     */
    public void addOnAuthListener(OnAuthListener listener) {
        apiListeners.add(listener);
    }

    public void removeOnAuthListener(OnAuthListener listener) {
        apiListeners.remove(listener);
    }

    public void removeAllOnAuthListener() {
        apiListeners.clear();
    }

    /**
     * Only listeners that also implement OnAuthTokenUpdateListener are told; others are skipped.
     * Called with the new token after a login or transfer, and with the freshly reset token after
     * logout or withdrawal.
     */
    private void onAuthTokenUpdate(@NonNull AuthToken token) {
        for (OnAuthListener listener : apiListeners) {
            if (listener instanceof OnAuthTokenUpdateListener) {
                ((OnAuthTokenUpdateListener) listener).onAuthTokenUpdate(token);
            }
        }
    }

    /**
     * Provider and token are persisted before the heartbeat starts and before listeners run, so
     * both run against the stored session.
     */
    private void onLoginComplete(@NonNull final String providerName, @NonNull final AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        // Started only here and in onRequestTransferComplete; stopped by logout and withdrawal.
        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * The mapping list is copied onto whatever token is current after the optional swap, so for a
     * former guest it is the new token's own list.
     */
    private void onAddMappingComplete(@NonNull final String providerName, @NonNull final AuthToken authToken) {
        if (TextUtils.isEmpty(mLastLoggedInProvider) == false &&
                mLastLoggedInProvider.equalsIgnoreCase("guest")) {
            setLastLoggedInProvider(providerName);
            setAuthToken(authToken);
        }

        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Removing the mapping of the last logged-in provider leaves mLastLoggedInProvider unchanged;
     * only the mapping list and that provider's session change.
     */
    private void onRemoveMappingComplete(@NonNull final String providerName, @NonNull final AuthToken authToken) {
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
        mAuthProviderManager.logout(providerName);
    }

    /**
     * Unlike a failed token login, logout keeps the last provider name, so it stays readable after
     * logout.
     */
    private void onLogoutComplete() {
        clearAuthToken();
        mAuthProviderManager.logout();

        // Stopped after the token is cleared and before listeners learn of the empty token.
        GamebaseHeartbeat.getInstance().stop();

        onAuthTokenUpdate(mAuthToken);
    }

    /**
     * Same teardown order as logout, but the provider manager runs withdraw instead of logout.
     */
    private void onWithdrawComplete() {
        clearAuthToken();
        mAuthProviderManager.withdraw();

        GamebaseHeartbeat.getInstance().stop();

        onAuthTokenUpdate(mAuthToken);
    }

    private void onRequestTransferComplete(@NonNull final String providerName, @NonNull final AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * Returns null when nothing was ever stored; setLastLoggedInProvider writes the same key.
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");

        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    /**
     * Only the gamebase part of the token is persisted, as a JSON string under
     * auth_gamebase_token.
     */
    private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");

        PreferencesUtil.putString("auth_gamebase_token", gamebaseToken.toJsonString());
    }

    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        // A missing or empty stored string yields a fresh AuthGamebaseToken, so the first
        // initialize after install still gets a token object.
        final String jsonString = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: " + (TextUtils.isEmpty(jsonString) ? "(empty)" : "(hidden)"));

        if (TextUtils.isEmpty(jsonString) == false) {
            return ValueObject.fromJson(jsonString, AuthGamebaseToken.class);
        }

        return new AuthGamebaseToken();
    }

    @NonNull
    private AuthToken getAuthToken() {
        // Lazily creates an empty token so callers never see null, even before initialize runs.
        if (mAuthToken == null) {
            mAuthToken = new AuthToken();
        }

        return mAuthToken;
    }

    /**
     * Null resets to a fresh token; in both cases the token's gamebase part is written to
     * preferences, so clearing also overwrites the stored token.
     */
    private void setAuthToken(@Nullable AuthToken token) {
        if (token != null) {
            mAuthToken = token;
        } else {
            mAuthToken = new AuthToken();
        }

        saveGamebaseToken(mAuthToken.getGamebaseToken());
    }

    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");

        setAuthToken(null);
    }

    /**
     * The preference is written first and the field second; null is passed through to the
     * preference as well.
     */
    private void setLastLoggedInProvider(String providerName) {
        Logger.d(TAG, "setLastLoggedInProvider()");

        PreferencesUtil.putString("auth_last_logged_in_provider", providerName);
        mLastLoggedInProvider = providerName;
    }

    /**
     * Paired with finishAuthProcess, which only the two wrapped callbacks call.
     */
    private void startAuthProcess() {
        setOnAuthProcess(true);
    }

    private void finishAuthProcess() {
        setOnAuthProcess(false);
    }

    /**
     * Synchronized on the singleton so a flag written on one thread is seen by reads on the
     * threads where callbacks run.
     */
    private synchronized boolean isOnAuthProcess() {
        return mIsOnAuthProcess;
    }

    private synchronized void setOnAuthProcess(boolean isOnAuthProcess) {
        mIsOnAuthProcess = isOnAuthProcess;
    }

    private <T> GamebaseDataCallback<T> makeWrappedGamebaseDataCallback(@Nullable final GamebaseDataCallback<T> gamebaseDataCallback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T data, GamebaseException error) {
                // The in-progress flag is cleared on every call through this wrapper. That
                // includes rejections issued before startAuthProcess ran, except 3010, which
                // bypasses the wrapper, and calls from methods that never set the flag.
                finishAuthProcess();

                if (gamebaseDataCallback != null) {
                    gamebaseDataCallback.onCallback(data, error);
                }
            }
        };
    }

    /**
     * Error-only counterpart of the data wrapper, used by removeMapping, logout and withdraw; it
     * clears the flag before forwarding, and a null callback makes it do only that.
     */
    private GamebaseCallback makeWrappedGamebaseCallback(@Nullable final GamebaseCallback gamebaseCallback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException error) {
                finishAuthProcess();

                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(error);
                }
            }
        };
    }

    /**
     * A null target never matches; otherwise it is a match only when the first match found equals
     * the whole string.
     */
    private static boolean isRegexMatchedString(String targetString, String regex) {
        if (targetString == null) {
            return false;
        }

        // 정규식에 맞는 특정 그룹을 추출한다.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(targetString);
        // The later equality check rejects a trailing newline: for "abcd1234\n", $ matches before
        // the final line terminator, so find succeeds with group "abcd1234", which differs from
        // the input.
        final boolean matchesRegex = matcher.find();
        final String matchedString = (matchesRegex) ? matcher.group() : null;

        // 전체 문자열이 정규식에 맞는지 검사한다.
        if (matchesRegex && targetString.equals(matchedString)) {
            return true;
        }

        return false;
    }

    /**
     * Gets an instance of GamebaseAuth object.
     *
     * @return The sinlgeton GamebaseAuth instance.
     */
    public static GamebaseAuth getInstance() {
        // The first call triggers the holder's class initialization and with it the construction
        // of the only instance; later calls return that same object.
        return Singleton.INSTANCE;
    }
}
