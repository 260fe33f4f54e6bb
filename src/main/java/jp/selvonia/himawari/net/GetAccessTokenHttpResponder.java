/*
 * Handles the token server's reply on the main thread. A maintenance reply shows the maintenance
 * page. A reply with an error key, or without a parsable access_token, opens ErrorActivity.
 * Otherwise the token is saved and MainActivity.launchGame starts the game.
 */
package jp.selvonia.himawari.net;

import jp.selvonia.himawari.AccessToken;
import jp.selvonia.himawari.AccessTokenSingleton;
import jp.selvonia.himawari.ErrorActivity;
import jp.selvonia.himawari.MainActivity;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクセストークン取得処理のレスポンス受信.
 */
public final class GetAccessTokenHttpResponder implements HttpResponder {

    /** ログ用タグ. */
    private static final String TAG = GetAccessTokenHttpResponder.class.getSimpleName();

    /** MainActivity. */
    private final MainActivity activity;

    /**
     * コンストラクタ.
     *
     * @param activity MainActivity
     */
    public GetAccessTokenHttpResponder(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(final String result, final boolean maintenance) {
        LogUtil.d(TAG, "onFinish : isMaintenance=" + maintenance);

        // メンテナンス
        if (maintenance) {
            LogUtil.w(TAG, "メンテナンス中");
            ServerApiUtil.showMaintenance(activity, activity.webView().getWebView());
            return;
        }
        try {
            // A failed connection arrives as a JSON body with an error key, so it also ends here.
            if (new JSONObject(result).has("error")) {
                LogUtil.e(TAG, "onFinish : result=" + result);
                ErrorActivity.start(activity);
                return;
            }
            // トークンを保存
            AccessTokenSingleton.getInstance().setAccessToken(activity, new AccessToken(result));
        }
        // JSONパースエラー(トークンでない)
        catch (final JSONException e) {
            // AccessToken also throws here when access_token is missing, so an incomplete reply is
            // treated like bad JSON.
            LogUtil.e(TAG, "onFinish : " + e.getMessage());
            ErrorActivity.start(activity);
            return;
        }
        LogUtil.d(TAG, "アクセストークン取得成功");
        // Runs only after the token is stored, because each failure path above returns first.
        activity.launchGame();
    }
}
