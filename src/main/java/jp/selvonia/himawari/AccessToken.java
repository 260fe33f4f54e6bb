/*
 * Holds an access and refresh token pair, built either by parsing a token server's JSON reply or
 * directly from two stored strings, and exposes both values read-only.
 */
package jp.selvonia.himawari;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクセストークンとリフレッシュトークン.
 */
public final class AccessToken {

    private final String accessToken;
    private final String refreshToken;

    /**
     * トークンサーバーの応答から作る
     * @param json 応答の本文
     * @throws JSONException access_tokenがないとき
     */
    public AccessToken(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        this.accessToken = jo.getString("access_token");
        // The refresh token is optional: when the key is absent the field becomes null instead of
        // throwing, unlike access_token above.
        this.refreshToken = jo.optString("refresh_token", null);
    }

    AccessToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
