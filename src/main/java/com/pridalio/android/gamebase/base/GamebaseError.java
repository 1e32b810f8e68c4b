/*
 * Maps integer error codes to default English messages and builds GamebaseException instances from
 * them. Every factory gets its text through getMessage, which falls back to the UNKNOWN_ERROR text
 * for any code missing from the table, so any int code may be passed. The append variants add a
 * parenthesised detail after the default text, and newErrorByServerError nests the server's own
 * code and message in a cause exception. The table is filled once in the static initializer and is
 * only read after that.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Gamebase 오류 코드와 코드별 기본 메시지를 정의하고 {@link GamebaseException}을 생성합니다.
 */
public final class GamebaseError {

    // 공통
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_JSON_FORMAT = 4;
    public static final int INVALID_MEMBER = 6;
    public static final int BANNED_MEMBER = 7;
    public static final int NOT_GUEST_OR_TRANSFER_NOT_ALLOWED = 9;
    public static final int NOT_SUPPORTED = 10;
    public static final int NOT_CALLED_ACTIVE_APP = 32;

    // 네트워크
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;

    // 인증
    public static final int AUTH_USER_CANCELED = 3001;
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    public static final int AUTH_PROVIDER_LOGIN_FAILED = 3009;
    public static final int AUTH_ALREADY_IN_PROGRESS = 3010;
    public static final int AUTH_TOKEN_LOGIN_NO_TOKEN = 3102;
    public static final int AUTH_TOKEN_LOGIN_NO_LAST_LOGGED_IN_PROVIDER = 3103;
    public static final int AUTH_ALREADY_LOGGED_IN = 3201;
    public static final int AUTH_INVALID_PROVIDER_CONFIGURATION = 3202;

    // 론칭
    public static final int LAUNCHING_NOT_PLAYABLE = 3701;

    // 결제
    public static final int PURCHASE_NOT_INITIALIZED = 4001;
    public static final int PURCHASE_USER_CANCELED = 4002;
    public static final int PURCHASE_IN_PROGRESS = 4003;
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    // 푸시
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
    public static final int PUSH_ALREADY_IN_PROGRESS = 5102;
    public static final int PUSH_UNKNOWN_ERROR = 5999;

    // 서버
    public static final int SERVER_ERROR = 8001;

    /**
     * Also the fallback key in getMessage, so its entry must stay in MESSAGES or unknown codes
     * would get a null message.
     */
    public static final int UNKNOWN_ERROR = 999;

    /**
     * Written only inside the static initializer, which the JVM finishes before other threads can
     * use the class, so later lookups take no lock.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        // A code gets its own text only if it is put here; a constant left out gets "Unknown
        // error." instead.
        MESSAGES.put(NOT_INITIALIZED, "Gamebase is not initialized.");
        MESSAGES.put(NOT_LOGGED_IN, "Not logged in.");
        MESSAGES.put(INVALID_PARAMETER, "Invalid parameter.");
        MESSAGES.put(INVALID_JSON_FORMAT, "Invalid JSON format.");
        MESSAGES.put(INVALID_MEMBER, "Invalid member.");
        MESSAGES.put(BANNED_MEMBER, "Banned member.");
        MESSAGES.put(NOT_GUEST_OR_TRANSFER_NOT_ALLOWED, "Not logged in as guest, or the transfer is not allowed.");
        MESSAGES.put(NOT_SUPPORTED, "Not supported.");
        MESSAGES.put(NOT_CALLED_ACTIVE_APP, "activeApp() has not been called.");
        MESSAGES.put(SOCKET_RESPONSE_TIMEOUT, "The socket response timed out.");
        MESSAGES.put(SOCKET_ERROR, "Socket error.");
        MESSAGES.put(AUTH_USER_CANCELED, "The login was canceled by the user.");
        MESSAGES.put(AUTH_NOT_SUPPORTED_PROVIDER, "Not supported provider.");
        MESSAGES.put(AUTH_PROVIDER_LOGIN_FAILED, "The provider login failed.");
        MESSAGES.put(AUTH_ALREADY_IN_PROGRESS, "Another authentication is already in progress.");
        MESSAGES.put(AUTH_TOKEN_LOGIN_NO_TOKEN, "There is no saved token to log in with.");
        MESSAGES.put(AUTH_TOKEN_LOGIN_NO_LAST_LOGGED_IN_PROVIDER, "There is no last logged in provider.");
        MESSAGES.put(AUTH_ALREADY_LOGGED_IN, "Already logged in.");
        MESSAGES.put(AUTH_INVALID_PROVIDER_CONFIGURATION, "Invalid provider configuration.");
        MESSAGES.put(LAUNCHING_NOT_PLAYABLE, "The launching status is not playable.");
        MESSAGES.put(PURCHASE_NOT_INITIALIZED, "Purchase is not initialized.");
        MESSAGES.put(PURCHASE_USER_CANCELED, "The purchase was canceled by the user.");
        MESSAGES.put(PURCHASE_IN_PROGRESS, "The previous purchase has not finished yet.");
        MESSAGES.put(PURCHASE_NOT_ENOUGH_CASH, "Not enough cash.");
        MESSAGES.put(PURCHASE_EXTERNAL_LIBRARY_ERROR, "The purchase library returned an error.");
        MESSAGES.put(PUSH_EXTERNAL_LIBRARY_ERROR, "The push library returned an error.");
        MESSAGES.put(PUSH_ALREADY_IN_PROGRESS, "A push request is already in progress.");
        MESSAGES.put(PUSH_UNKNOWN_ERROR, "Unknown push error.");
        MESSAGES.put(SERVER_ERROR, "The server returned an error.");
        MESSAGES.put(UNKNOWN_ERROR, "Unknown error.");
    }

    private GamebaseError() {}

    /**
     * @param code Gamebase 오류 코드
     * @return 코드의 기본 메시지, 정의되지 않은 코드는 "Unknown error."
     */
    private static String getMessage(int code) {
        // The int code is autoboxed to an Integer key; an absent code yields null.
        String message = MESSAGES.get(code);
        // For example, getMessage(12345) finds no entry and returns "Unknown error.".
        return (message != null) ? message : MESSAGES.get(UNKNOWN_ERROR);
    }

    public static GamebaseException newError(String domain, int code) {
        // Passes a null cause, so getCause() on the result is null.
        return newError(domain, code, null);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        // The message is only the default text for the code, with no detail added.
        return new GamebaseException(domain, code, getMessage(code), cause);
    }

    /**
     * 코드의 기본 메시지 뒤에 추가 메시지를 붙인 오류를 생성합니다.
     */
    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage, Throwable cause) {
        String message = getMessage(code);
        // A null or empty detail leaves the default text unchanged; for example, code 3 with
        // "userId" gives "Invalid parameter. (userId)".
        if (appendMessage != null && appendMessage.length() > 0) {
            message = message + " (" + appendMessage + ")";
        }
        return new GamebaseException(domain, code, message, cause);
    }

    /**
     * 서버가 실패로 응답한 API 결과를 {@link #SERVER_ERROR} 오류로 만듭니다.
     * 서버의 결과 코드와 메시지는 원인 예외(도메인: API 이름)로, extra(예: transactionId)는 오류에 보관됩니다.
     *
     * @param domain 오류 도메인
     * @param apiName 실패한 API 이름
     * @param resultCode 서버 결과 코드
     * @param resultMessage 서버 결과 메시지
     * @param extra 부가 정보 (null 가능)
     */
    public static GamebaseException newErrorByServerError(String domain, String apiName, int resultCode,
                                                          String resultMessage, Map<String, Object> extra) {
        // The inner exception's domain is the API name and its code is the server's result code,
        // not a Gamebase code.
        GamebaseException serverError = new GamebaseException(apiName, resultCode, resultMessage);
        // The outer code is always SERVER_ERROR; for apiName "login", resultCode 500 and
        // resultMessage "fail", the message becomes "The server returned an error. (api: login,
        // resultCode: 500, resultMessage: fail)".
        GamebaseException exception = newErrorWithAppendMessage(domain, SERVER_ERROR,
                "api: " + apiName + ", resultCode: " + resultCode + ", resultMessage: " + resultMessage,
                serverError);
        // A null extra is allowed; GamebaseException.toString then leaves extras out.
        exception.setExtras(extra);
        return exception;
    }
}
