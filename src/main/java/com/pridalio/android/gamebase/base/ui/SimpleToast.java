package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * 토스트 메시지를 UI 스레드에서 보여줍니다.
 */
public final class SimpleToast {

    private SimpleToast() {}

    /**
     * @param activity 토스트를 띄울 액티비티
     * @param message 메시지
     * @param duration {@link Toast#LENGTH_SHORT} 또는 {@link Toast#LENGTH_LONG}
     */
    public static void showToast(final Activity activity, final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }
}
