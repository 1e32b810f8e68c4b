/*
 * Builds one auth API request per call and hands it, with the caller's callback, to the shared
 * GamebaseWebSocket singleton, so connection state, retries and threading all live there.
 * GamebaseWebSocket.initialize() must have run first, because its send step uses the client that
 * call builds. After a socket error the request is sent again one second later, up to the
 * request's retry count. A server reply ends the request, and a non-null callback is posted to the
 * main looper.
 */
package com.pridalio.android.gamebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferKeyRequest;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.request.TransferKeyWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;

/**
 * 인증 API 요청을 만들어 공용 GamebaseWebSocket 으로 보낸다. 응답은 callback 으로 그대로 전달된다.
 */
public final class AuthClient {

    private static final String TAG = AuthClient.class.getSimpleName();

    /**
     * Private constructor, so callers use only the static methods.
     */
    private AuthClient() {
    }

    /**
     * Only the provider name is logged, and the request carries no access token, since
     * IdPLoginRequest passes null to its base.
     */
    public static void requestIdpLogin(@NonNull AuthProviderConfiguration configuration,
                                       @NonNull AuthProviderCredential credential,
                                       @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIdpLogin(" + configuration.getProviderName() + ")");
        GamebaseWebSocket.getInstance().request(new IdPLoginRequest(configuration, credential), callback);
    }

    /**
     * The same access token goes to the request base and also into the tokenInfo payload, together
     * with the provider name.
     */
    public static void requestTokenLogin(@NonNull String providerName, @NonNull String accessToken,
                                         @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTokenLogin(" + providerName + ")");
        GamebaseWebSocket.getInstance().request(new TokenLoginRequest(providerName, accessToken), callback);
    }

    /**
     * isForceMapping becomes the forcing payload flag, and the request constructor checks userId
     * with Validate.notNullOrEmpty before anything reaches the socket.
     */
    public static void requestAddMapping(@NonNull String userId, @NonNull String accessToken, boolean isForceMapping,
                                         @NonNull AuthProviderConfiguration configuration,
                                         @NonNull AuthProviderCredential credential,
                                         @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping(" + configuration.getProviderName() + ", " + isForceMapping + ")");
        GamebaseWebSocket.getInstance().request(
                new AddMappingRequest(userId, accessToken, isForceMapping, configuration, credential), callback);
    }

    /**
     * providerName is sent as the idPCode parameter, and both it and userId are checked as not
     * null or empty before sending.
     */
    public static void requestRemoveMapping(@NonNull String providerName, @NonNull String userId, @NonNull String accessToken,
                                            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestRemoveMapping(" + providerName + ")");
        GamebaseWebSocket.getInstance().request(new RemoveMappingRequest(providerName, userId, accessToken), callback);
    }

    /**
     * Logout and withdraw build the same shape: userId as a parameter, the token to the base, and
     * no payload.
     */
    public static void requestLogout(@NonNull String userId, @NonNull String accessToken,
                                     @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestLogout()");
        GamebaseWebSocket.getInstance().request(new LogoutRequest(userId, accessToken), callback);
    }

    public static void requestWithdraw(@NonNull String userId, @NonNull String accessToken,
                                       @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestWithdraw()");
        GamebaseWebSocket.getInstance().request(new WithdrawRequest(userId, accessToken), callback);
    }

    /**
     * gamebaseId goes in the payload, while userId goes as a parameter.
     */
    public static void requestIssueTransferKey(long gamebaseId, @NonNull String userId, @NonNull String accessToken,
                                               @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIssueTransferKey()");
        GamebaseWebSocket.getInstance().request(new IssueTransferKeyRequest(gamebaseId, userId, accessToken), callback);
    }

    /**
     * Unlike the other logged-in calls, accessToken may be null here, and the transfer key is
     * checked as not null or empty.
     */
    public static void requestTransferKeyWithIdPLogin(@NonNull String transferKey, @Nullable String accessToken,
                                                      @NonNull AuthProviderConfiguration configuration,
                                                      @NonNull AuthProviderCredential credential,
                                                      @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTransferKeyWithIdPLogin(" + configuration.getProviderName() + ")");
        GamebaseWebSocket.getInstance().request(
                new TransferKeyWithIdPLoginRequest(transferKey, accessToken, configuration, credential), callback);
    }
}
