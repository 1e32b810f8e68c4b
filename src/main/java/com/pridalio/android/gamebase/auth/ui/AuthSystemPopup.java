/*
 * Shows the ban dialog and reports its closing once through OnCloseListener. It closes from the
 * close button, from a failed attempt to open the CS page, or when the host activity forwards the
 * CS page's result to onActivityResult. Each of these paths ends in onClosed(), which clears the
 * listener before calling it.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

import java.text.DateFormat;
import java.util.Date;

/**
 * 인증 모듈이 보여주는 시스템 팝업.
 * 제재 팝업은 제재 사유, 기간, 고객센터 정보를 보여준다. 고객센터 URL 이 있으면 문의 버튼으로 그 페이지를 열고,
 * 페이지에서 돌아오면 닫힌다. ({@link #onActivityResult(int, int, Intent)}를 전달받아야 한다.)
 */
public final class AuthSystemPopup {
    private static final String TAG = AuthSystemPopup.class.getSimpleName();

    /**
     * Marks the CS page's result, and onActivityResult ignores every other request code.
     */
    static final int REQUEST_CODE_CS_PAGE = 0x4e11;

    public interface OnCloseListener {
        void onClose();
    }

    @Nullable
    private OnCloseListener mCloseListener;

    public void showBanPopup(@NonNull final Activity activity, @Nullable final BanInfo banInfo,
                             @Nullable OnCloseListener closeListener) {
        Logger.d(TAG, "showBanPopup()");
        // Replaces any listener left by an earlier call, so only the latest caller hears of the
        // close.
        mCloseListener = closeListener;

        DisplayLanguage.LanguageSet languageSet = DisplayLanguage.getLanguageSet();
        // Not cancelable, so the back key or an outside tap cannot dismiss the dialog without the
        // listener running.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(languageSet.ban_title)
                .setMessage(makeBanMessage(banInfo))
                .setCancelable(false)
                .setPositiveButton(languageSet.common_close_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClosed();
                    }
                });

        // The contact button appears only when a CS URL is present; otherwise the close button is
        // the only way out.
        if (banInfo != null && !TextUtils.isEmpty(banInfo.csUrl)) {
            builder.setNegativeButton(languageSet.ban_contact_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button press dismisses the dialog, but the listener waits until the CS
                    // page returns or fails to open.
                    openCsPage(activity, banInfo.csUrl);
                }
            });
        }

        builder.show();
    }

    /**
     * 사유, 기간(영구 제재가 아니면 종료 시각), 고객센터 정보를 줄 단위로 잇는다.
     */
    @NonNull
    private static String makeBanMessage(@Nullable BanInfo banInfo) {
        if (banInfo == null) {
            return "";
        }

        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(banInfo.message)) {
            message.append(banInfo.message);
        }
        // A permanent ban (endDate -1), or an endDate of 0, gets no period line.
        if (banInfo.endDate > 0) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            message.append('\n')
                    .append(dateFormat.format(new Date(banInfo.beginDate)))
                    .append(" ~ ")
                    .append(dateFormat.format(new Date(banInfo.endDate)));
        }
        if (!TextUtils.isEmpty(banInfo.csInfo)) {
            message.append('\n').append(banInfo.csInfo);
        }
        // trim() removes the leading newline left when the reason is empty: an empty message,
        // endDate -1 and csInfo "Help" build "\nHelp", which returns as "Help".
        return message.toString().trim();
    }

    /**
     * 고객센터 페이지를 연다. 열 수 없으면 바로 닫힌다.
     */
    private void openCsPage(@NonNull Activity activity, @NonNull String csUrl) {
        Logger.d(TAG, "openCsPage(" + csUrl + ")");
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(csUrl)), REQUEST_CODE_CS_PAGE);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No activity can open the CS page: " + e.getMessage());
            // No result will arrive when no activity can show the URL, so the popup reports itself
            // closed here.
            onClosed();
        }
    }

    /**
     * 리스너는 한 번만 호출한다.
     */
    private void onClosed() {
        Logger.d(TAG, "Closed");
        OnCloseListener listener = mCloseListener;
        // Cleared before the call, so any second path that reaches onClosed() finds null and does
        // nothing.
        mCloseListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CS_PAGE) {
            onClosed();
        }
    }
}
