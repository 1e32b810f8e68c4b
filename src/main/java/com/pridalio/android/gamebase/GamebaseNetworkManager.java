/*
 * Wraps the base NetworkManager as a process-wide singleton and republishes its connectivity
 * changes. initialize creates the wrapped manager from the application context and registers a
 * listener that forwards each status change here, where it is logged and published to observers as
 * a "network" event with the status code and a readable type name. The query methods read the
 * wrapped manager directly, so initialize must be called before them.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.NetworkManager.OnChangedStatusListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.HashSet;
import java.util.Set;

final class GamebaseNetworkManager {
    private static final String TAG = GamebaseNetworkManager.class.getSimpleName();

    private NetworkManager mNetworkManager;
    private Set<OnChangedStatusListener> mListeners = new HashSet<>();

    private static class Singleton {
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }

    public static GamebaseNetworkManager getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseNetworkManager() {

    }

    public void initialize(Context applicationContext) {
        mNetworkManager = new NetworkManager(applicationContext);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    /**
     * Forwards status changes from the wrapped manager to the private onChangedStatus below.
     */
    OnChangedStatusListener mNetworkChangedListener = new OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int status) {
            GamebaseNetworkManager.this.onChangedStatus(status);
        }
    };

    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    public int getType() {
        return mNetworkManager.getType();
    }

    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }

    private void onChangedStatus(int status) {
        Logger.d(TAG, "onChangedStatus(" + status + ")");

        // Connectivity is re-read from the manager here rather than taken from the reported
        // status.
        if(isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        // fire event
        ObserverData data = new ObserverData.Builder("network").code(status).message(networkTypeString(status)).build();
        GamebaseObserverManager.getInstance().onUpdate(data);
    }

    /**
     * Maps a status code to a readable name, for example TYPE_WIFI to "wifi"; TYPE_NOT and any
     * unlisted code give "undefined".
     */
    private String networkTypeString(int type) {
        String networkType = "undefined";

        switch(type) {
            case NetworkManager.TYPE_ANY:
                networkType = "any";
                break;

            case NetworkManager.TYPE_MOBILE:
                networkType = "mobile";
                break;

            case NetworkManager.TYPE_WIFI:
                networkType = "wifi";
                break;

            case NetworkManager.TYPE_NOT:
            default:
                networkType = "undefined";
                break;
        }

        return networkType;
    }
}
