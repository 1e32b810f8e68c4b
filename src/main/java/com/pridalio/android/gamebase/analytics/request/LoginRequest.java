package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.analytics.data.GameUserData;

/**
 * Request class to record Login event.
 */
public final class LoginRequest extends SetUserMetaDataRequest {
    /**
     * @param data User level, channelId, characterId.
     * @param requestBaseInfo Basic informations to analytics request
     */
    public LoginRequest(GameUserData data, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(RequestType.LOGIN, requestBaseInfo);
        // The map is built once here, so later changes to data do not reach this request. A null
        // data throws.
        putPayload("userMetaData", data.toMap());
    }
}
