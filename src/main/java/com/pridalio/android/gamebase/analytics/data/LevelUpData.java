package com.pridalio.android.gamebase.analytics.data;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplementary analytics data will be expressed along with Level up event.
 */
public class LevelUpData {
    /**
     * User level
     */
    public int userLevel;

    /**
     * Level up time
     */
    public long levelUpTime = -1L; // negative number is considered as not initialized

    /**
     * Channel ID
     */
    public String channelId;

    /**
     * Character ID selected by the user
     */
    public String characterId;

    private LevelUpData() {
    }

    /**
     * @param userLevel User level
     */
    public LevelUpData(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Convert this class to Map.
     *
     * @return Data converted to Map.
     */
    @NonNull
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        // userLevel is always sent; only the other fields are optional.
        map.put("userLevel", userLevel);

        // The default of -1 means "not set", so any negative value is left out. Zero counts as set
        // and is sent.
        if (levelUpTime >= 0) {
            map.put("levelUpTime", levelUpTime);
        }

        // Null or empty IDs are left out rather than sent as blank keys.
        if (channelId != null && !channelId.isEmpty()) {
            map.put("channelId", channelId);
        }

        if (characterId != null && !characterId.isEmpty()) {
            map.put("characterId", characterId);
        }

        return map;
    }
}
