package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

/**
 * 마켓을 여는 역할을 하는 클래스.
 */
final class MarketOpener {
    public static final String TAG = "MarketOpener";

    public interface OnCloseListener {
        public void onClose();
    }

    private String toastMessageMarketNotInstalled =
            DisplayLanguage.getLanguageSet().android_launching_market_app_not_exist_message;

    /**
     * 마켓이 닫힐 때 처리할 Listener.
     */
    private OnCloseListener         mCloseListener;
    /**
     * onActivityResult()에서 확인할 reqCode.
     */
    private int                     mRequestCode;

    /**
     * 마켓 앱을 실행하고 마켓이 닫혔을 때의 후처리를 한다.<br>
     * OnActivityResult(int, int, Intent)를 전달받아야 한다.
     *
     * @param activity 마켓을 열 Activity
     * @param marketUrl 마켓 URL
     * @param closeListener 마켓이 닫힐 때 동작 할 Listener
     */
    void openMarket(@NonNull Activity activity, @NonNull String marketUrl,
                    @Nullable OnCloseListener closeListener, int requestCode) {
        Logger.d(TAG, "openMarket(" + marketUrl + ")");

        mCloseListener = closeListener;
        mRequestCode = requestCode;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));

            activity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "openMarket(" + marketUrl + ") occur the exception");
            Logger.w(TAG, e.getMessage());
            Logger.w(TAG, "This device may do not have the market application.");

            showToastWhenMarketDoesNotExist(activity);
            onClosed();
        } catch (Exception e) {
            Logger.w(TAG, "openMarket(" + marketUrl + ") occur the exception");
            Logger.w(TAG, e.getMessage());
            onClosed();
        }
    }

    /**
     * 마켓 앱이 설치되지 않은 경우 Toast 메시지.
     *
     * @param activity 마켓을 열 Activity
     */
    public void showToastWhenMarketDoesNotExist(@NonNull Activity activity) {
        // 마켓앱이 기기내에 설치되어 있지 않은 경우
        Gamebase.Util.showToast(
                activity.getApplicationContext(), toastMessageMarketNotInstalled, Toast.LENGTH_LONG);
    }

    /**
     * 마켓이 닫혔을 때 호출되는 CallBack 함수.
     */
    private void onClosed() {
        Logger.d(TAG, "Closed");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

    /**
     * {@link Activity#onActivityResult(int, int, Intent)} 대신 사용.
     *
     * @param requestCode 요청 코드
     * @param resultCode 응답 코드
     * @param data 응답 데이터
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {

            Logger.d(TAG, "onActivityResult(" +
                    "RequestCode: " + requestCode + ", " +
                    "ResultCode: " + resultCode + ", " +
                    "data: " + data + ")");

            onClosed();
        }
    }

}
