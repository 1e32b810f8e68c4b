package com.pridalio.android.gamebase.launching.data;

/**
 * 런칭 시 보여줄 공지 정보 (launching.notice).
 */
public class LaunchingNoticeInfo {

    String title;
    String message;

    /**
     * 자세히 보기 페이지 URL. 없으면 null.
     */
    String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
