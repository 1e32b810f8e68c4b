package com.pridalio.android.gamebase.auth;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 인증 API 의 실패 응답을 Gamebase 오류로 바꾼다.
 * 회원 상태를 뜻하는 서버 결과 코드는 그에 맞는 Gamebase 오류 코드로, 그 밖의 코드는 서버 오류로 만든다.
 */
public final class AuthErrorManager {

    private static final String TAG = AuthErrorManager.class.getSimpleName();

    /** 서버 결과 코드: 이용이 제한된 회원 */
    private static final int SERVER_BANNED_MEMBER = -4010205;

    /** 서버 결과 코드: 존재하지 않거나 유효하지 않은 회원 */
    private static final int SERVER_INVALID_MEMBER = -4010204;

    /**
     * 실패 응답으로 오류를 만든다. 서버 결과 코드, 메시지, transactionId 는 원인 예외에 담긴다.
     *
     * @param domain   오류 도메인
     * @param apiName  실패한 API 이름
     * @param response 서버의 실패 응답
     * @return 제재된 회원은 7, 유효하지 않은 회원은 6, 그 밖에는 서버 오류
     */
    public GamebaseException newErrorByResponse(String domain, String apiName, @NonNull WebSocketResponse response) {
        int resultCode = response.getResultCode();
        Logger.d(TAG, "newErrorByResponse(" + apiName + ", " + resultCode + ")");

        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("transactionId", response.getTransactionId());

        GamebaseException serverError = GamebaseError.newErrorByServerError(
                domain, apiName, resultCode, response.getResultMessage(), extra);

        switch (resultCode) {
            case SERVER_BANNED_MEMBER:
                return GamebaseError.newError(domain, GamebaseError.BANNED_MEMBER, serverError);
            case SERVER_INVALID_MEMBER:
                return GamebaseError.newError(domain, GamebaseError.INVALID_MEMBER, serverError);
            default:
                return serverError;
        }
    }
}
