package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.analytics.data.LevelUpData;

/**
 * Request class to record level up event.
 */
public final class LevelUpRequest extends SetUserMetaDataRequest {
    /**
     * @param data Level up time, user level, channelId, characterId.
     * @param requestBaseInfo Basic informations to analytics request
     */
    public LevelUpRequest(LevelUpData data, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(RequestType.LEVEL_UP, requestBaseInfo);
        // The map is built once here, so later changes to data do not reach this request. A null
        // data throws.
        putPayload("userMetaData", data.toMap());
    }
}
