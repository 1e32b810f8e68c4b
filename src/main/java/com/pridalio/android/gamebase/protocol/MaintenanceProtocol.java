/*
 * Passes maintenance details into a web page that calls back through a custom-scheme URL. When
 * such a URL is handled, the page's JavaScript function name is read from its "callback" query
 * parameter. The stored local begin and end times are formatted for the device locale, and that
 * function is then invoked with six quoted string arguments. The object can be written to a Parcel
 * as one Bundle and rebuilt by CREATOR from the same eight keys. The constructor is the only place
 * the final fields are set.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceProtocol implements WebProtocol {

    /**
     * Public identifiers for this protocol; shouldHandleCustomScheme itself does not check the URL
     * against them.
     */
    public static final String ACTION = "getMaintenanceInfo";
    public static final String SCHEME = "gamebase";

    /**
     * Bundle keys shared by writeToParcel and CREATOR; changing a key on only one side makes the
     * rebuilt field null or 0.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";
    private static final String LOCAL_BEGIN_DATE_KEY = "local_begin_date";
    private static final String LOCAL_END_DATE_KEY = "local_end_date";
    private static final String PAGE_TYPE_CODE_KEY = "page_type_code";

    public MaintenanceProtocol(String message, String detailMessage, String beginDate, String endDate, String timeZone,
                               long localBeginDate, long localEndDate, String pageTypeCode) {

        // 고정 메시지
        mMessage = message;
        mDetailMessage = detailMessage;

        // 콘솔 사용자 입력 항목
        mBeginDate = beginDate;
        mEndDate = endDate;
        mTimeZone = timeZone;
        mLocalBeginDate = localBeginDate;
        mLocalEndDate = localEndDate;
        mPageTypeCode = pageTypeCode;
    }

    /**
     * Every path returns true, including the one where the URL carries no callback.
     */
    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String urlToHandle) {
        // 페이지의 callback 함수에 전달하는 인자 (시간은 기기의 Locale에 맞춰 표시된다.)
        // message : 점검 메시지
        // begin_date
        // begin_time : 점검 시작 일시
        // end_date
        // end_time : 점검 종료 일시
        // detail_message : 점검 자세한 내용

        String callbackFunction = Uri.parse(urlToHandle).getQueryParameter("callback");

        // Display follows the device's current default locale, not the stored time zone string.
        Locale locale = Locale.getDefault();

        // Both values are epoch milliseconds; a value of 0 formats as the start of the epoch in
        // the device's time zone.
        Date startDate = new Date(mLocalBeginDate);
        Date endDate = new Date(mLocalEndDate);

        String beginDateText;
        String endDateText;

        // MEDIUM gives a date with an abbreviated month in many locales, and LONG time includes
        // the time zone name.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);

        beginDateText = dateFormat.format(startDate);
        String beginTimeText = timeFormat.format(startDate);

        endDateText = dateFormat.format(endDate);
        String endTimeText = timeFormat.format(endDate);

        // 콜백 함수가 정의되었는지 확인
        if (TextUtils.isEmpty(callbackFunction)) {
            // Without a function name nothing is called on the page, though the dates above have
            // already been formatted.
            Logger.w("ContentValues", "Maintenance callback parameter is empty.");
            return true;
        }

        // With callback "show", this builds javascript:show("msg", "date", "time", "date", "time",
        // "detail"), in that argument order.
        String jsFunction = "javascript:" + callbackFunction + "(";
        // Only the two messages are escaped, since they hold free text. A null message is
        // concatenated as the text null inside the quotes.
        String jsMessage = "\"" + escapeJavaScriptString(mMessage) + "\", ";
        String jsBeginDate = "\"" + beginDateText + "\", ";
        String jsBeginTime = "\"" + beginTimeText + "\", ";
        String jsEndDate = "\"" + endDateText + "\", ";
        String jsEndTime = "\"" + endTimeText + "\", ";
        String jsDetailMessage = "\"" + escapeJavaScriptString(mDetailMessage) + "\"";

        String jsString = jsFunction + jsMessage + jsBeginDate + jsBeginTime + jsEndDate + jsEndTime + jsDetailMessage + ")";

        Logger.d("ContentValues", "call " + jsString);

        // 현재 안드로이드 버전이 4.4(SDK 19버전) 이상인지 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4 이상은 evaluateJavascript 라는 콜백기능 사용
            webView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    // Logs whatever value the page's function returned.
                    Logger.e("ContentValues", result);
                }
            });
        } else {
            // 4.4 미만은 기존 방식대로 javascript 함수를 호출
            webView.loadUrl(jsString);
        }

        return true;
    } // shouldHandleCustomScheme(...)

    // 큰따옴표 문자열 리터럴 안에 넣을 수 있도록 escape 한다. (null은 그대로 둔다.)
    private static String escapeJavaScriptString(String value) {
        // Null is passed back unchanged so the caller's concatenation still works.
        if (value == null) {
            return null;
        }
        // The backslash is replaced first; doing it later would double the backslashes added for
        // quotes and newlines. For example, a"b becomes a\"b. U+2028 and U+2029 are escaped
        // because they would also break a JavaScript string literal.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * No file descriptors are written, so the flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Everything goes into one Bundle, so the read side needs only a single readBundle call.
        Bundle bundle = new Bundle();

        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);
        bundle.putLong(LOCAL_BEGIN_DATE_KEY, mLocalBeginDate);
        bundle.putLong(LOCAL_END_DATE_KEY, mLocalEndDate);
        bundle.putString(PAGE_TYPE_CODE_KEY, mPageTypeCode);

        dest.writeBundle(bundle);
    }

    /**
     * Reads the Bundle with this class's loader and feeds the values to the constructor in the
     * same order as its parameters. A missing long key reads back as 0.
     */
    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(MaintenanceProtocol.class.getClassLoader());
            return new MaintenanceProtocol(bundle.getString(MESSAGE_KEY),
                    bundle.getString(DETAIL_MESSAGE_KEY),
                    bundle.getString(BEGIN_DATE_KEY),
                    bundle.getString(END_DATE_KEY),
                    bundle.getString(TIME_ZONE_KEY),
                    bundle.getLong(LOCAL_BEGIN_DATE_KEY),
                    bundle.getLong(LOCAL_END_DATE_KEY),
                    bundle.getString(PAGE_TYPE_CODE_KEY)
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }

    };

    /**
     * Final, and set only by the constructor, including when the object is rebuilt from a Parcel.
     */
    private final String mMessage;
    private final String mDetailMessage;
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;
    private final long mLocalBeginDate;
    private final long mLocalEndDate;
    private final String mPageTypeCode;

}
