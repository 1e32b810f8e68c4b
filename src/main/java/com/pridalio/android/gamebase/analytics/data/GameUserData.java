package com.pridalio.android.gamebase.analytics.data;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplementary analytics data will be expressed along with Login event.
 */
public class GameUserData {
    /**
     * User level
     */
    public int userLevel;

    /**
     * Channel ID
     */
    public String channelId;

    /**
     * Character ID selected by the user
     */
    public String characterId;

    private GameUserData() {
    }

    /**
     * @param userLevel User level.
     */
    public GameUserData(int userLevel) {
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

        // userLevel is always sent, even 0, because an int has no unset state.
        map.put("userLevel", userLevel);

        // Optional fields are left out of the map entirely when null or empty, so the key is
        // absent rather than blank.
        if (channelId != null && !channelId.isEmpty()) {
            map.put("channelId", channelId);
        }

        if (characterId != null && !characterId.isEmpty()) {
            map.put("characterId", characterId);
        }

        return map;
    }
}
