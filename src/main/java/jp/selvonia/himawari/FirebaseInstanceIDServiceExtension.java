/*
 * Receives FCM token refreshes and stores the current token under TOKEN_KEY in a private
 * preferences file named by PREFERENCES_NAME. Both constants are public so other code can read the
 * same file and key.
 */
package jp.selvonia.himawari;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.selvonia.himawari.util.LogUtil;

/**
 * FCMトークンの更新を受け取り、端末に保存する.
 * サーバーへの送信はMainActivity.sendFCMTokenToServerで行う.
 */
public class FirebaseInstanceIDServiceExtension extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIDServiceExtension.class.getSimpleName();

    /** トークンを保存するプリファレンス名. */
    public static final String PREFERENCES_NAME = "fcm_token";

    /** トークンのキー. */
    public static final String TOKEN_KEY = "token";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        LogUtil.d(TAG, "onTokenRefresh : token=" + token);

        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit();
        editor.putString(TOKEN_KEY, token);
        // commit writes synchronously and replaces any earlier token, so the file holds the newest
        // one received here.
        editor.commit();
    }
}
