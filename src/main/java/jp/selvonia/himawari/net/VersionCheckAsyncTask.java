/*
 * Asks the server on a background thread whether this app version is still accepted, then acts on
 * the main thread. Maintenance shows the maintenance page. A false result opens a non-cancelable
 * dialog whose button opens the store page and finishes the activity. Anything else does nothing.
 */
package jp.selvonia.himawari.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import jp.selvonia.himawari.MainActivity;
import jp.selvonia.himawari.R;
import jp.selvonia.himawari.Urls;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バージョンチェック.
 * 古いバージョンならストアへ誘導するダイアログを出す.
 */
public final class VersionCheckAsyncTask extends AsyncTask<Void, Void, ServerApiUtil.Response> {

    /** ログ用タグ. */
    private static final String TAG = VersionCheckAsyncTask.class.getSimpleName();

    /** MainActivity. */
    private final MainActivity activity;

    /**
     * コンストラクタ.
     *
     * @param activity MainActivity
     */
    public VersionCheckAsyncTask(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ServerApiUtil.Response doInBackground(final Void... params) {
        // Runs off the main thread, so only the network call happens here and no views are
        // touched.
        return ServerApiUtil.checkVersion(activity);
    }

    /**
     * 通信やJSONの失敗はログのみ(ページの読み込みやトークン処理の側でエラー画面を出す).
     */
    @Override
    protected void onPostExecute(final ServerApiUtil.Response res) {
        // A finishing activity is skipped, so no dialog or page change is attempted on a screen
        // that is closing.
        if (res == null || activity.isFinishing()) {
            LogUtil.w(TAG, "onPostExecute : no response");
            return;
        }
        // メンテナンス
        if (res.isMaintenance()) {
            LogUtil.w(TAG, "メンテナンス中");
            ServerApiUtil.showMaintenance(activity, activity.webView().getWebView());
            return;
        }
        try {
            // getBoolean throws when result is missing or can't be read as a boolean. That case is
            // only logged, so an unreadable body never blocks the user with the update dialog.
            if (!new JSONObject(res.body).getBoolean("result")) {
                LogUtil.w(TAG, "バージョンが古い : " + res.body);
                showUpdateDialog();
            }
        } catch (final JSONException e) {
            LogUtil.e(TAG, "onPostExecute : " + e.getMessage());
        }
    }

    /**
     * アップデートを促すダイアログ
     */
    private void showUpdateDialog() {
        // Because the dialog can't be cancelled, back can't dismiss it, and the store button is
        // the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.version_update_message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dlg_btn_text_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(Urls.getGooglePlayAppUriString(activity))));
                                // Finishing after the store is launched closes the outdated app
                                // instead of letting play continue.
                                activity.finish();
                            }
                        })
                .show();
    }
}
