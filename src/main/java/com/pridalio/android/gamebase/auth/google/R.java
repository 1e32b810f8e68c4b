package com.pridalio.android.gamebase.auth.google;

/**
 * 리소스 인덱스 정의
 */
public final class R {

    private R() {
    }

    /** integer 리소스 */
    public static final class integer {

        private integer() {
        }

        /** 앱에 포함된 Google Play 서비스 버전 */
        public static final int google_play_services_version = 0x7f080004;
    }
}
