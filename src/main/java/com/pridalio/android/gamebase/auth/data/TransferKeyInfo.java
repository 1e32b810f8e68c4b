package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 계정 이관에 쓰는 이관 키 정보. 이관 키를 다른 기기에서 입력하면 계정이 그 기기로 옮겨진다.
 */
public class TransferKeyInfo extends ValueObject {

    /** 이관 키 (영문 대소문자와 숫자 8자) */
    public String transferKey;

    /** 발급 시각 (epoch milliseconds) */
    public long regDate;

    /** 만료 시각 (epoch milliseconds) */
    public long expirationDate;
}
