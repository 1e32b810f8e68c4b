package com.pridalio.android.gamebase.analytics.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Basic informations to build an analytics request.
 */
public class AnalyticsRequestBaseInfo {
    private final String appId;

    private final String clientVersion;

    private final String serverApiVersion;

    private String userId;

    private String idpCode;

    /**
     * @param appId Gamebase AppID
     * @param clientVersion Client version
     * @param serverApiVersion Version of the analytics server to be connected to
     */
    public AnalyticsRequestBaseInfo(String appId, String clientVersion, String serverApiVersion) {
        this.appId = appId;
        this.clientVersion = clientVersion;
        this.serverApiVersion = serverApiVersion;
    }

    /**
     * @return Gamebase AppID
     */
    @NonNull
    public String getAppId() {
        return appId;
    }

    /**
     * @return Client version
     */
    @NonNull
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * @return Version of the analytics server to be connected to
     */
    @NonNull
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * @return User ID of the current session
     */
    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId User ID of the current session
     */
    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    /**
     * @return Code that represents IDP type
     */
    @Nullable
    public String getIdpCode() {
        return idpCode;
    }

    /**
     * @param idpCode Code that represents IDP type
     */
    public void setIdpCode(@NonNull String idpCode) {
        this.idpCode = idpCode;
    }
}
