package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 이용이 제한된 사용자의 제재 정보.
 * 서버가 로그인 실패 응답의 "ban" 항목으로 알려주며, 고객센터 정보는 런칭 정보에서 채운다.
 */
public class BanInfo extends ValueObject {

    /** 제재된 사용자 아이디 */
    public String userId;

    /** 제재 종류 (예: TEMPORARY, PERMANENT) */
    public String banType;

    /** 제재 시작 시각 (epoch milliseconds) */
    public long beginDate;

    /** 제재 종료 시각 (epoch milliseconds, 영구 제재는 -1) */
    public long endDate;

    /** 제재 사유 */
    public String message;

    /** 고객센터 정보 */
    public String csInfo;

    /** 고객센터 URL */
    public String csUrl;
}
