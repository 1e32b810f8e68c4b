package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * issueTransferKey api의 request 메시지 파라미터를 정의하는 클래스.
 * 로그인한 회원의 계정 이관 키를 발급받는다.
 */
public final class IssueTransferKeyRequest extends AuthRequest {

    private static final String ISSUE_TRANSFER_KEY_API_ID = "issueTransferKey";

    public IssueTransferKeyRequest(long gamebaseId, @NonNull String userId, @NonNull String accessToken) {
        super(ISSUE_TRANSFER_KEY_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        // parameter
        putParameter("userId", userId);

        // payload
        putPayload("gamebaseId", gamebaseId);
    }
}
