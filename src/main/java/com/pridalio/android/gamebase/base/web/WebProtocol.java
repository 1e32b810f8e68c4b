package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * 웹뷰에서 사용자 정의 스킴(예: gamebase://)의 URL 을 처리하는 프로토콜입니다.
 * 웹뷰 화면에 전달될 수 있도록 {@link Parcelable} 입니다.
 */
public interface WebProtocol extends Parcelable {

    /**
     * 사용자 정의 스킴의 URL 을 처리합니다.
     * @param activity 웹뷰를 보여주는 액티비티
     * @param webView URL 을 요청한 웹뷰
     * @param url 처리할 URL
     * @return URL 을 처리했으면 true (웹뷰는 URL 을 로드하지 않음)
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}
