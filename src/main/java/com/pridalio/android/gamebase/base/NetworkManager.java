/*
 * Reports the device's active connection as one of four int codes and pushes changes to a single
 * listener. The constructor reads the starting code into mStatus and then registers a connectivity
 * broadcast receiver on the application context. Each broadcast recomputes the code with getType
 * and calls the listener only when it differs from mStatus, so repeated broadcasts for the same
 * kind of network are dropped. isConnected, getType and getTypeName each query ConnectivityManager
 * again instead of reading mStatus.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 단말의 네트워크 연결 상태를 확인하고, 연결 상태 변경 브로드캐스트를 받아 리스너에 알립니다.
 * 상태 값: {@link #TYPE_NOT} (-1, 연결 없음), {@link #TYPE_MOBILE} (0), {@link #TYPE_WIFI} (1),
 * {@link #TYPE_ANY} (2, 그 밖의 연결)
 */
@SuppressWarnings("deprecation")
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    public static final int TYPE_NOT = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ANY = 2;

    /**
     * 네트워크 상태 변경 리스너
     */
    public interface OnChangedStatusListener {
        /**
         * @param status 변경된 네트워크 상태 (-1, 0, 1, 2)
         */
        void onChangedStatus(int status);
    }

    private final ConnectivityManager mConnectivityManager;
    private OnChangedStatusListener mListener;
    /**
     * The last code the receiver saw; it is used only to suppress duplicate notifications.
     */
    private int mStatus;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast that is not a connectivity change.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }

            int status = getType();
            Logger.v(TAG, "Connectivity changed: " + mStatus + " -> " + status);
            // For example, moving from one Wi-Fi network to another gives 1 -> 1 and no callback.
            if (status == mStatus) {
                return;
            }
            mStatus = status;

            // Reads the field once so a listener cleared between the check and the call cannot
            // cause a NullPointerException.
            OnChangedStatusListener listener = mListener;
            if (listener != null) {
                listener.onChangedStatus(status);
            }
        }
    };

    /**
     * 생성과 함께 연결 상태 변경 브로드캐스트를 받기 시작합니다.
     * @param context 앱 컨텍스트
     */
    public NetworkManager(Context context) {
        Validate.notNull(context, "context");
        // Uses the application context when there is one, otherwise the context as given.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConnectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before registering, so the first broadcast is compared with a real starting code.
        mStatus = getType();
        applicationContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnChangedNetworkStatusListener(OnChangedStatusListener listener) {
        mListener = listener;
    }

    private NetworkInfo getActiveNetworkInfo() {
        // getSystemService may return null; then every query reports no connection.
        if (mConnectivityManager == null) {
            return null;
        }
        try {
            return mConnectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Logger.w(TAG, "ACCESS_NETWORK_STATE permission is required: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return 네트워크가 연결되어 있으면 true
     */
    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return 현재 네트워크 상태 (-1 연결 없음, 0 모바일, 1 와이파이, 2 그 밖의 연결)
     */
    public int getType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not connected yet also counts as -1.
        if (info == null || !info.isConnected()) {
            return TYPE_NOT;
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            // All mobile subtypes map to 0; any other type, such as Ethernet, falls to the default
            // and maps to 2.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return TYPE_MOBILE;
            default:
                return TYPE_ANY;
        }
    }

    /**
     * @return 연결된 네트워크의 이름 (예: "WIFI", "MOBILE"), 연결이 없으면 "NONE"
     */
    public String getTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Returns the platform's type name, not one of this class's int codes.
        return info.getTypeName();
    }
}
