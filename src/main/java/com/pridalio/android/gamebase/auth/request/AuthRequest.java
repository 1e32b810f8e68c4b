/*
 * Builds authentication requests for the "gateway" product over the WebSocket request layer, and
 * supplies the payload maps those requests carry. The constructor fixes the product, server API
 * version, app id and retry count, and it adds the access-token header only when a token exists.
 * Three static helpers assemble maps: identity-provider login data from a provider configuration
 * and credential, a provider name paired with its access token, and a snapshot of device and app
 * details read from GamebaseSystemInfo at call time.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

class AuthRequest extends WebSocketRequest {

    private static final String TAG = "AuthRequest";

    private static final String AUTH_PRODUCT_ID = "gateway";
    /**
     * Retry count passed to the WebSocketRequest constructor for every request built here.
     */
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;


    AuthRequest(final String uri, final String accessToken) {
        super(AUTH_PRODUCT_ID, uri, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), AUTH_REQUEST_RETRY_COUNT);

        // A null or empty token means no header at all, so a request made without a token carries
        // no X-TCGB-Access-Token key rather than an empty one.
        if (!TextUtils.isEmpty(accessToken)) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    static Map<String, Object> newPayloadIdpInfo(
            @NonNull AuthProviderConfiguration configuration,
            @NonNull AuthProviderCredential credential) {
        String idPCode = configuration.getProviderName();
        String clientId = configuration.getClientId();
        String clientSecret = configuration.getClientSecret();
        String accessToken = credential.getAccessToken();
        String accessTokenSecret = credential.getAccessTokenSecret();
        String authorizationCode = credential.getAuthorizationCode();


        // Provider name and client id are the only values checked here; the client secret and the
        // three credential values are optional.
        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        Map<String, Object> payload = new HashMap<>();
        payload.put("idPCode", idPCode);
        payload.put("clientId", clientId);
        // Optional values are left out of the map when null or empty; for example, a configuration
        // without a client secret and a credential holding only an access token yield just
        // idPCode, clientId and accessToken.
        if (!TextUtils.isEmpty(clientSecret)) {
            payload.put("clientSecret", clientSecret);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            payload.put("accessToken", accessToken);
        }
        if (!TextUtils.isEmpty(accessTokenSecret)) {
            payload.put("accessTokenSecret", accessTokenSecret);
        }
        if (!TextUtils.isEmpty(authorizationCode)) {
            payload.put("authorizationCode", authorizationCode);
        }

        return payload;
    }

    static Map<String, Object> newPayloadTokenInfo(
            @NonNull String providerName,
            @NonNull String accessToken) {
        // Both values are checked before the map is built, so a blank name or token never reaches
        // the payload.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        Map<String, Object> payload = new HashMap<>();
        payload.put("idPCode", providerName);
        payload.put("accessToken", accessToken);

        return payload;
    }

    static Map<String, Object> newPayloadMember() {
        // Each value is read from the GamebaseSystemInfo singleton when this method runs, so the
        // payload reflects current state such as network and language; a null getter result is
        // stored as null, since HashMap accepts null values.
        Map<String, Object> payload = new HashMap<>();
        payload.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        payload.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        payload.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        payload.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        payload.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        payload.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        payload.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        payload.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        payload.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        payload.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        payload.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        payload.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        payload.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        payload.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return payload;
    }

}
