package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 로그인 결과로 받는 인증 토큰. 서버 응답의 "token"(Gamebase 토큰), "member"(회원 정보와 매핑 목록),
 * 로그인이 제재로 실패한 경우의 "ban"(제재 정보)을 담는다.
 */
public class AuthToken extends ValueObject {

    /**
     * 회원 정보
     */
    private static final class Member {
        String userId;

        /** 회원에 매핑된 인증 제공자 목록 */
        List<AuthMappingInfo> authList;
    }

    /**
     * 회원에 매핑된 인증 제공자 하나의 정보
     */
    public static final class AuthMappingInfo {
        public String userId;

        /** 인증 제공자 식별자 */
        public String idPCode;

        /** 인증 제공자의 사용자 식별자 */
        public String authKey;

        /** 매핑 시각 (epoch milliseconds) */
        public long regDate;
    }

    /*
     * Gamebase 토큰
     */
    @NonNull
    AuthGamebaseToken token = new AuthGamebaseToken();

    /*
     * 회원 정보, 로그인하지 않았으면 null
     */
    @Nullable
    Member member;

    /*
     * 제재 정보, 제재된 회원의 로그인 실패 응답에만 있다
     */
    @Nullable
    BanInfo ban;

    @Nullable
    public String getUserId() {
        if (member == null) {
            return null;
        }
        return member.userId;
    }

    @Nullable
    public String getAccessToken() {
        return token.getAccessToken();
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken gamebaseToken) {
        token = gamebaseToken;
    }

    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        if (member == null) {
            return null;
        }
        return member.authList;
    }

    /**
     * 로그인한 회원의 매핑 목록을 바꾼다.
     */
    public void setAuthMappingList(@Nullable List<AuthMappingInfo> authMappingList) {
        member.authList = authMappingList;
    }

    /**
     * 매핑된 인증 제공자 식별자 목록을 반환한다.
     *
     * @return 인증 제공자 식별자 목록, 매핑이 없으면 빈 목록
     */
    @NonNull
    public List<String> getAuthMappingInfoKeyList() {
        List<String> keyList = new ArrayList<String>();
        List<AuthMappingInfo> authMappingList = getAuthMappingList();

        if (authMappingList != null) {
            for (AuthMappingInfo authMappingInfo : authMappingList) {
                keyList.add(authMappingInfo.idPCode);
            }
        }
        return keyList;
    }

    @Nullable
    public BanInfo getBanInfo() {
        return ban;
    }
}
