/*
 * Shows a launching notice in a non-cancelable dialog and reports its closing once through
 * OnCloseListener. The OK button closes it at once. When the notice has a URL, a neutral button
 * starts an ACTION_VIEW activity for result, and the popup counts as closed when the host forwards
 * the matching result or when that launch throws.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * 런칭 공지 팝업.
 * 공지에 URL이 있으면 자세히 보기 버튼으로 URL을 열고, 그 화면이 닫히면 팝업이 닫힌 것으로 처리한다.
 * ({@link #onActivityResult(int, int, Intent)}를 전달받아야 한다.)
 */
public final class NoticePopup {
    private static final String TAG = NoticePopup.class.getSimpleName();

    static final int REQUEST_CODE_NOTICE_DETAIL = 0x4e01;

    public interface OnCloseListener {
        void onClose();
    }

    @Nullable
    private OnCloseListener mCloseListener;

    public void show(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo,
                     @Nullable OnCloseListener closeListener) {
        Logger.d(TAG, "show()");
        // The listener is replaced on every show, so a second show before the first closes drops
        // the earlier listener.
        mCloseListener = closeListener;

        DisplayLanguage.LanguageSet languageSet = DisplayLanguage.getLanguageSet();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(noticeInfo.getTitle())
                .setMessage(noticeInfo.getMessage())
                .setCancelable(false)
                .setPositiveButton(languageSet.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClosed();
                    }
                });

        // A null or empty URL hides the detail button, leaving OK as the only way out.
        if (!TextUtils.isEmpty(noticeInfo.getUrl())) {
            builder.setNeutralButton(languageSet.launching_maintenance_detail_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The click dismisses the dialog, but the listener is not called here; closing
                    // waits for the activity result or for a launch failure.
                    openDetail(activity, noticeInfo.getUrl());
                }
            });
        }

        builder.show();
    }

    private void openDetail(@NonNull Activity activity, @NonNull String url) {
        Logger.d(TAG, "openDetail(" + url + ")");
        try {
            // This throws when no app can handle the URL, for example ActivityNotFoundException,
            // and the catch below then closes the popup directly.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CODE_NOTICE_DETAIL);
        } catch (Exception e) {
            // 페이지를 열 수 없으면 공지를 본 것으로 하고 닫는다.
            Logger.w(TAG, "openDetail(" + url + ") occur the exception: " + e.getMessage());
            onClosed();
        }
    }

    /**
     * 리스너는 한 번만 호출한다.
     */
    private void onClosed() {
        Logger.d(TAG, "Closed");
        // The field is cleared before the call, so a second result or click after closing finds
        // null and does nothing.
        OnCloseListener listener = mCloseListener;
        mCloseListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts as closed, RESULT_CANCELED from the back key included; other
        // request codes, such as LaunchingStatusPopup's 0x4e02, are ignored.
        if (requestCode == REQUEST_CODE_NOTICE_DETAIL) {
            Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
            onClosed();
        }
    }
}
