package com.pridalio.android.gamebase.auth.facebook;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 사용자의 프로파일. Graph API /me 응답의 항목(id, name, email, gender, birthday)을 그대로 담는다.
 */
public class AuthFacebookProfile extends AuthProviderProfile {

    /**
     * @param json Graph API /me 응답
     * @throws JSONException 응답을 읽을 수 없는 경우
     */
    public AuthFacebookProfile(@NonNull JSONObject json) throws JSONException {
        mInformation.putAll(JsonUtil.toMap(json));
    }
}
