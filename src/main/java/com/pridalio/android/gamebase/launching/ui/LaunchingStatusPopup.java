/*
 * Shows one non-cancelable dialog chosen by launching status code and reports its closing through
 * a single OnCloseListener call. show stores the listener, then either closes at once for playable
 * codes other than 201 or builds an update, maintenance or plain dialog with strings from
 * DisplayLanguage. The update button hands off to a MarketOpener whose close callback finishes the
 * flow, and the maintenance detail button opens a WebView dialog. Each path ends in onClosed,
 * which clears the listener before calling it, so only the first path to finish notifies the
 * caller.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocol;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

/**
 * 런칭 상태 팝업.
 * <ul>
 * <li>업데이트 필수/권장: 업데이트 버튼으로 마켓을 열고, 마켓에서 돌아오면 닫힌다.</li>
 * <li>점검: 자세히 보기 버튼으로 점검 페이지를 웹뷰로 보여준다. 페이지의
 * gamebase://getMaintenanceInfo?callback=... 요청은 {@link MaintenanceProtocol}이 처리한다.</li>
 * <li>그 밖의 플레이 불가 상태: 상태 메시지와 닫기 버튼.</li>
 * </ul>
 * 보여줄 것이 없는 상태(플레이 가능)이면 바로 닫힌다.
 * ({@link #onActivityResult(int, int, Intent)}를 전달받아야 한다.)
 */
public final class LaunchingStatusPopup {
    private static final String TAG = LaunchingStatusPopup.class.getSimpleName();

    /**
     * Passed to MarketOpener so that the market's return can be recognized. It differs from
     * NoticePopup's 0x4e01, so both popups can forward results from the same activity.
     */
    static final int REQUEST_CODE_MARKET = 0x4e02;

    public interface OnCloseListener {
        void onClose();
    }

    @Nullable
    private OnCloseListener mCloseListener;

    /**
     * DisplayLanguage를 읽으므로 마켓을 열 때 만든다.
     */
    @Nullable
    private MarketOpener mMarketOpener;

    public void show(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                     @Nullable OnCloseListener closeListener) {
        final LaunchingStatus status = launchingInfo.getStatus();
        Logger.d(TAG, "show(" + status.getCode() + ")");
        // The listener is replaced on every show, so calling show again before the first popup
        // closes drops the earlier listener.
        mCloseListener = closeListener;

        // Example: code 200 closes at once with no dialog; 201 is playable but still gets the
        // recommend-update dialog; 300 and 303 fall through to dialogs.
        if (status.isPlayable() && status.getCode() != LaunchingStatus.RECOMMEND_UPDATE) {
            onClosed();
            return;
        }

        DisplayLanguage.LanguageSet languageSet = DisplayLanguage.getLanguageSet();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(status.getMessage())
                .setCancelable(false);

        DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClosed();
            }
        };

        // For 300 the update button is the only button, so that dialog can be left only through
        // the market path; 201 also gets a close button.
        if (status.getCode() == LaunchingStatus.REQUIRE_UPDATE || status.getCode() == LaunchingStatus.RECOMMEND_UPDATE) {
            builder.setPositiveButton(languageSet.launching_update_now_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button click dismisses the dialog, but the listener is not called here;
                    // it is called later from MarketOpener's close callback.
                    openMarket(activity, launchingInfo.getMarketUrl());
                }
            });
            // 권장 업데이트는 업데이트하지 않고 닫을 수 있다.
            if (status.getCode() == LaunchingStatus.RECOMMEND_UPDATE) {
                builder.setNegativeButton(languageSet.common_close_button, closeClickListener);
            } else {
                builder.setTitle(languageSet.launching_update_required_title);
            }
        } else if (status.isInspecting()) {
            builder.setTitle(languageSet.launching_maintenance_title);
            final LaunchingMaintenanceInfo maintenanceInfo = launchingInfo.getMaintenanceInfo();
            // Without a URL the maintenance dialog offers only the close button.
            if (!TextUtils.isEmpty(maintenanceInfo.getUrl())) {
                builder.setPositiveButton(languageSet.launching_maintenance_detail_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The protocol is built at click time and carries the status message along
                        // with the maintenance fields.
                        showMaintenancePage(activity, maintenanceInfo, maintenanceInfo.toProtocol(status.getMessage()));
                    }
                });
            }
            builder.setNegativeButton(languageSet.common_close_button, closeClickListener);
        } else {
            // Any other code, playable or not, that is neither an update code nor an inspecting
            // code gets only a close button.
            builder.setPositiveButton(languageSet.common_close_button, closeClickListener);
        }

        builder.show();
    }

    private void openMarket(@NonNull Activity activity, String marketUrl) {
        // A new opener is created on each click, and onActivityResult reaches only the latest one.
        mMarketOpener = new MarketOpener();
        mMarketOpener.openMarket(activity, marketUrl, new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                onClosed();
            }
        }, REQUEST_CODE_MARKET);
    }

    /**
     * 점검 페이지를 웹뷰 Dialog로 보여준다. 닫기 버튼으로 닫으면 상태 팝업도 닫힌다.
     */
    private void showMaintenancePage(@NonNull final Activity activity, @NonNull LaunchingMaintenanceInfo maintenanceInfo,
                                     @NonNull final WebProtocol protocol) {
        Logger.d(TAG, "showMaintenancePage(" + maintenanceInfo.getUrl() + ")");

        WebView webView = new WebView(activity);
        // JavaScript is enabled because the maintenance page's script issues the custom-scheme
        // request.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only URLs whose scheme and host both equal the MaintenanceProtocol constants go
                // to the protocol; every other URL returns false and the WebView loads it itself.
                if (MaintenanceProtocol.SCHEME.equals(uri.getScheme()) && MaintenanceProtocol.ACTION.equals(uri.getHost())) {
                    return protocol.shouldHandleCustomScheme(activity, view, url);
                }
                return false;
            }
        });
        webView.loadUrl(maintenanceInfo.getUrl());

        // The status dialog was already dismissed by the detail click, so this dialog's close
        // button is the only way left to finish the flow.
        new AlertDialog.Builder(activity)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(DisplayLanguage.getLanguageSet().common_close_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClosed();
                    }
                })
                .show();
    }

    /**
     * 리스너는 한 번만 호출한다.
     */
    private void onClosed() {
        Logger.d(TAG, "Closed");
        // The listener is copied to a local and the field is cleared before the call, so a second
        // call finds null and a listener that calls show again keeps its new listener.
        OnCloseListener listener = mCloseListener;
        mCloseListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The opener is null until the update button is used, so earlier results are ignored here;
        // filtering by request code is left to MarketOpener.
        if (mMarketOpener != null) {
            mMarketOpener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
