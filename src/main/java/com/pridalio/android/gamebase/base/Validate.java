package com.pridalio.android.gamebase.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 인자와 앱 설정을 검사하는 유틸리티 클래스입니다.
 */
public final class Validate {
    private static final String TAG = "Validate";

    private static final String NO_INTERNET_PERMISSION_REASON =
            "No internet permissions granted for the app, please add " +
            "<uses-permission android:name=\"android.permission.INTERNET\" /> " +
            "to your AndroidManifest.xml.";

    private Validate() {}

    /**
     * @throws IllegalArgumentException arg 가 null 인 경우
     */
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * @throws IllegalArgumentException arg 가 null 이거나 빈 문자열인 경우
     */
    public static void notNullOrEmpty(String arg, String name) {
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * 앱의 AndroidManifest.xml 에 INTERNET 권한이 선언되어 있는지 검사합니다.
     * @param context 앱 컨텍스트
     * @param shouldThrow true 이면 권한이 없을 때 예외를 던지고, false 이면 경고 로그만 남깁니다.
     * @return 권한이 선언되어 있으면 true
     * @throws IllegalStateException shouldThrow 가 true 이고 권한이 없는 경우
     */
    public static boolean hasInternetPermissions(Context context, boolean shouldThrow) {
        notNull(context, "context");

        boolean declared = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.INTERNET.equals(permission)) {
                        declared = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "Package not found: " + context.getPackageName());
        }

        if (!declared) {
            if (shouldThrow) {
                throw new IllegalStateException(NO_INTERNET_PERMISSION_REASON);
            }
            Logger.w(TAG, NO_INTERNET_PERMISSION_REASON);
        }

        return declared;
    }
}
