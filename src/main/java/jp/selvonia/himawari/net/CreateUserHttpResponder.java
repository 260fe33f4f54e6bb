/*
 * Handles the server reply to a user creation request. In maintenance mode it shows the
 * maintenance screen in the activity's web view. Otherwise it parses the JSON and opens the error
 * screen on an error key or a parse failure. On success it stores the new user's id, name and
 * password in UserInfo and then requests an access token with a GetAccessTokenHttpResponder.
 */
package jp.selvonia.himawari.net;

import jp.selvonia.himawari.ErrorActivity;
import jp.selvonia.himawari.MainActivity;
import jp.selvonia.himawari.UserInfo;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー作成処理のレスポンス受信.
 */
public final class CreateUserHttpResponder implements HttpResponder {

    /** ログ用タグ. */
    private static final String TAG = CreateUserHttpResponder.class.getSimpleName();

    /**
     * MainActivity.
     */
    private final MainActivity activity;

    /**
     * コンストラクタ.
     *
     * @param activity MainActivity
     */
    public CreateUserHttpResponder(final MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onFinish(final String result, final boolean maintenance) {
	LogUtil.d(TAG, "onFinish : " + "isMaintenance=" + maintenance); //$NON-NLS-1$

	// メンテナンス
	if (maintenance) {
	    LogUtil.w(TAG, "メンテナンス中"); //$NON-NLS-1$
	    ServerApiUtil.showMaintenance(activity, activity.webView().getWebView());
	}
	// メンテナンスでない
	else {
	    JSONObject obj = null;
	    try {
		obj = new JSONObject(result);
		// Any reply that has an error key counts as a failure, whatever its content.
		if (obj.has("error")) { //$NON-NLS-1$
		    LogUtil.e(TAG, "onFinish : " + "result=" + result); //$NON-NLS-1$ //$NON-NLS-2$
		    ErrorActivity.start(activity);
		} else {
		    LogUtil.d(TAG, "OAuthユーザー作成成功"); //$NON-NLS-1$
		    
		    // 登録されたユーザはこれで使う。成功時のみ保存
		    final JSONObject entry = obj.getJSONObject("entry"); //$NON-NLS-1$
		    final int id = entry.getInt("id"); //$NON-NLS-1$
		    final String username = entry.getString("username"); //$NON-NLS-1$
		    final String password = entry.getString("password"); //$NON-NLS-1$
		    UserInfo.getInstance().set(activity, id, username, password);

		    // トークン取得
		    ServerApiUtil.auth(activity, new GetAccessTokenHttpResponder(activity));
		}
	    }
	    // JSONパースエラー
	    catch (final JSONException e) {
		LogUtil.e(TAG, "onFinish : " + e.getMessage()); //$NON-NLS-1$
		ErrorActivity.start(activity);
	    }
	}
    }
}
