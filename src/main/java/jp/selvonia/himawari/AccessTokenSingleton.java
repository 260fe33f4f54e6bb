/*
 * Keeps the single current AccessToken in memory and mirrors it into a private SharedPreferences
 * file, so readFromPref can restore it on a later start. setAccessToken and remove update memory
 * and storage together, while readFromPref only loads. Through AbstractPreference it also writes
 * the pair into, and restores it from, a TransferDataBuilder used by the transfer file.
 */
package jp.selvonia.himawari;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selvonia.himawari.transfer.TransferDataBuilder;
import jp.selvonia.himawari.util.LogUtil;

/**
 * 現在のアクセストークン. SharedPreferencesに保存する.
 */
public final class AccessTokenSingleton implements AbstractPreference {
    private static final String TAG = AccessTokenSingleton.class.getSimpleName();

    /** 保存先のプリファレンス名 */
    private static final String PREFERENCES_NAME = "access_token";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final AccessTokenSingleton instance = new AccessTokenSingleton();

    private AccessToken accessToken = null;

    private AccessTokenSingleton() {}

    public static AccessTokenSingleton getInstance() {
        return instance;
    }

    /**
     * 端末に保存されたトークンを読み込む
     * @return 読み込めたらtrue
     */
    public boolean readFromPref(Context context) {
        SharedPreferences sp = getPreferences(context);
        String access = sp.getString(KEY_ACCESS_TOKEN, "");
        String refresh = sp.getString(KEY_REFRESH_TOKEN, "");
        // Either value missing or empty counts as no token, and the in-memory token is cleared so
        // getAccessToken then returns null.
        if ("".equals(access) || "".equals(refresh)) {
            LogUtil.d(TAG, "readFromPref : no token");
            accessToken = null;
            return false;
        }
        accessToken = new AccessToken(access, refresh);
        return true;
    }

    /**
     * トークンを設定して保存
     */
    public void setAccessToken(Context context, AccessToken accessToken) {
        LogUtil.d(TAG, "setAccessToken");
        this.accessToken = accessToken;
        // commit writes synchronously, so the pair is on disk when this returns. Passing a null
        // refresh token (possible with the JSON constructor) removes that key, and readFromPref
        // then treats the pair as absent.
        getPreferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken.getAccessToken())
                .putString(KEY_REFRESH_TOKEN, accessToken.getRefreshToken())
                .commit();
    }

    /**
     * @return 現在のトークン. ないときはnull
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * トークンを削除
     */
    public void remove(Context context) {
        LogUtil.d(TAG, "remove");
        accessToken = null;
        // clear wipes every key in this preferences file, not only the two token keys.
        getPreferences(context).edit().clear().commit();
    }

    @Override
    public void putDataAll(TransferDataBuilder transferDataBuilder) {
        // With no token held nothing is appended, so the transfer data then has neither key.
        if (accessToken != null) {
            transferDataBuilder.append(KEY_ACCESS_TOKEN, accessToken.getAccessToken());
            transferDataBuilder.append(KEY_REFRESH_TOKEN, accessToken.getRefreshToken());
        }
    }

    @Override
    public void setDataAll(Context context, TransferDataBuilder transferDataBuilder) {
        String access = transferDataBuilder.getData(KEY_ACCESS_TOKEN);
        String refresh = transferDataBuilder.getData(KEY_REFRESH_TOKEN);
        // 両方そろっているときだけ復元
        if (access != null && refresh != null) {
            setAccessToken(context, new AccessToken(access, refresh));
        }
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
