/*
 * Hosts the game's web pages in a bridged WebView and runs the native services around it. Startup
 * goes from onCreate through the storage permission check to awakeApp and then startApp. startApp
 * confirms Google Play services, builds the WebView, three sound channels and the video views, and
 * then picks a login path: a saved access token or transfer token launches the game at once, saved
 * credentials start authentication, and otherwise a new user is created. Page script calls the
 * @Bridge methods for sound, movies, screen size, data transfer and the advertising ID, while
 * onActivityResult passes purchase results to the server and to Adjust.
 */
package jp.selvonia.himawari;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.selvonia.himawari.movie.MovieManager;
import jp.selvonia.himawari.music.Loop;
import jp.selvonia.himawari.music.MusicManager;
import jp.selvonia.himawari.music.MusicTracks;
import jp.selvonia.himawari.net.CreateUserHttpResponder;
import jp.selvonia.himawari.net.GetAccessTokenHttpResponder;
import jp.selvonia.himawari.net.HttpResponder;
import jp.selvonia.himawari.net.PurchaseHttpResponder;
import jp.selvonia.himawari.net.VersionCheckAsyncTask;
import jp.selvonia.himawari.service.IabService;
import jp.selvonia.himawari.transfer.TransferFile;
import jp.selvonia.himawari.util.AutoSelectUrl;
import jp.selvonia.himawari.util.GroupIdUtil;
import jp.selvonia.himawari.util.IabUtil;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;
import jp.selvonia.himawari.view.triaina.params.MusicPlayParams;
import jp.selvonia.himawari.view.triaina.result.DataTransferResult;
import jp.selvonia.himawari.view.triaina.result.IdfaFinderResult;
import jp.selvonia.himawari.view.triaina.result.ScreenSizeResult;

import org.json.JSONException;
import org.json.JSONObject;

import triaina.webview.AbstractWebViewBridgeActivity;
import triaina.webview.Callback;
import triaina.webview.WebViewBridge;
import triaina.webview.annotation.Bridge;
import triaina.webview.annotation.Domain;
import triaina.webview.annotation.Layout;
import triaina.webview.annotation.WebViewBridgeResouce;

@SuppressLint("ValidFragment")
@Domain({ "jp", "com" })
@Layout(R.layout.activity_main)
@WebViewBridgeResouce(R.id.webView1)
public final class MainActivity extends AbstractWebViewBridgeActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final static String TAG = MainActivity.class.getSimpleName();

    // Ids matched in onCreateDialog; awakeApp shows DIALOG_ACCOUNT_CLEAR through showDialog.
    public final static int DIALOG_NO_GOOGLE_ACCOUNT = 1;
    public final static int DIALOG_ACCOUNT_CLEAR     = 2;

    // Lets onRequestPermissionsResult tell this activity's storage request apart from any other
    // request, which it passes on to the base class.
    private final static int REQUEST_PERMISSION = 1;

    // Created with the activity but only made usable when startApp calls init with the bridge;
    // loadFirstPage, onFinishMovie and the bridge callbacks all read its inner WebView.
    private final MainWebView webView = new MainWebView();
    // Holds the billing service connection: onDestroy unbinds it and sendPaymentToTracker queries
    // its service for product prices.
    private final IabService iabService = new IabService(this);

    // Set up by startApp through init(this) once Play services are confirmed.
    private final NotificationScheduler pushScheduler = new NotificationScheduler();

    // All three stay null until startApp creates them, which is why the lifecycle and bridge
    // methods null-check them before use.
    private MusicManager musicManagerBgm;
    private MusicManager musicManagerSe;
    private MusicManager musicManagerVoice;

    // Assigned in startApp and read again by onFinishMovie to log which movie was watched.
    private FirebaseAnalytics mFirebaseAnalytics;
    // True while BGM and SE are ducked for a voice clip; returnMusicVolume acts only when it is
    // set, so calling it more than once does nothing extra. It can only become true after startApp
    // has built all three managers.
    private boolean musicVolumeDown = false;

    // Looked up in startApp; moviePlay makes the background, video and skip button visible and
    // onFinishMovie hides them again.
    private ImageView videoBg = null;
    private VideoView video = null;
    private Button videoSkipButton = null;
    private MovieManager movieManager = null;

    // Path taken from the openPath query parameter of the launching deep link by checkOpenUrl.
    // When it is set, loadFirstPage opens it under the app URL instead of the game top page.
    // Nothing here clears it.
    private String firstOpenUrl = null;

    public NotificationScheduler getPushScheduler() {
        return pushScheduler;
    }

    public MainWebView webView() {
        return this.webView;
    }

    public IabService iabService() {
        return this.iabService;
    }

    // Runs once an access token is available. It starts the version check and billing binding,
    // tags Adjust sessions with the user name, uploads any pending FCM token, registers a group id
    // together with the sibling apps found on the device, and finally loads the first page.
    public void launchGame() {
        // バージョンチェックを非同期で始める
        new VersionCheckAsyncTask(this).execute();

        // Google Play Billing処理開始
        IabUtil.bind(this);

        // AdjustにユーザーIDの情報を登録
        String userName = UserInfo.getInstance().getUserName();
        LogUtil.d(TAG,"Adjust Add Session Callback Parameter :" + userName);
        // Adjust attaches this user_id parameter to the session callbacks that follow.
        Adjust.addSessionCallbackParameter("user_id", userName);

        sendFCMTokenToServer();

        // グループIDを発行して登録
        List<String> clientIds = checkOtherInstallingApps();
        // The group id is fetched and then assigned with the installed sibling client ids and the
        // current user name. A StoragePermissionDeniedException is only logged, so loadFirstPage
        // below still runs.
        try {
            String groupId = GroupIdUtil.fetchGroupId();
            GroupIdUtil.assignGroupId(this, groupId, clientIds, UserInfo.getInstance().getUserName());
        } catch (GroupIdUtil.StoragePermissionDeniedException e) {
            LogUtil.e(TAG,e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        }

        // 最初のページを読み込む
        loadFirstPage();
    }

    /**
     * 最初に開くＵＲＬを読み込みます
     */
    public void loadFirstPage() {
        // Picks the deep-link path if there is one: with firstOpenUrl "news" the URL becomes
        // getAppUrl(this) + "/news"; otherwise it is the game top page.
        String url;
        if (firstOpenUrl != null) {
            url = AutoSelectUrl.getAppUrl(this) + "/" + firstOpenUrl;
        } else {
            url = AutoSelectUrl.get_GAME_TOP_PAGE_URL(this);
        }
        WebView web = webView.getWebView();
        LogUtil.d(TAG, "loadFirstPage url=" + url);
        // The access token is added to the URL and the extra headers go with the request, so the
        // server sees the session on the very first page load.
        web.loadUrl(
                ServerApiUtil.appendAccessToken(url),
                ServerApiUtil.getExtraHeaders(this));
    }

    /***************************************************************************
     * アクティビティイベント
     **************************************************************************/
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG,"onBackPressed");
        // goBack reports false when the WebView has no history to return to; the back key then
        // closes the activity.
        if (!this.webView.goBack()) {
            this.finish();
        }
    }

    /***************************************************************************
     * Android OS ライフサイクル
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 21 the legacy cookie sync manager is created early here; startApp creates it
        // again on every API level.
        if (Build.VERSION.SDK_INT < 21){
            CookieSyncManager.createInstance(this);
        }

        // ログを有効化
        LogUtil.getInstance().init(AutoSelectUrl.isDebuggable(this));
        LogUtil.d(TAG, "onCreate");

        // Without write access to external storage, startup stops here until
        // onRequestPermissionsResult calls awakeApp. Until then the WebView, sound and video are
        // not set up.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions);

        } else {
            awakeApp();
        }
    }


    // In debuggable builds, finding a saved user, access token or transfer file offers the
    // clear-account dialog. The dialog does not block, so startup continues underneath it. Crash
    // reporting is turned on only in non-debuggable builds.
    private void awakeApp() {
        if (AutoSelectUrl.isDebuggable(this)) {
            // ユーザーID，Access Token，　引き継ぎ情報を削除するダイアログ出す
            if(UserInfo.getInstance().getFromPref(this) ||
                    AccessTokenSingleton.getInstance().readFromPref(this) ||
                    TransferFile.getInstance().isExistTransferData(this)) {
                showDialog(DIALOG_ACCOUNT_CLEAR);
            }
        }

        if (!AutoSelectUrl.isDebuggable(this)) {
            Fabric.with(this, new Crashlytics());
        }

        // URLチェック終わったら アプリ開始
        checkOpenUrl();
        // checkOpenUrl has to come first. When a token is saved, startApp reaches launchGame and
        // loadFirstPage synchronously, and loadFirstPage reads firstOpenUrl.
        startApp();

        // Reports the push notification that opened the app, if there was one; the boolean result
        // is not used here.
        sendPushNoticeId();
    }

    /**
     * URLスキーマ. openPathを調べる
     */
    private void checkOpenUrl() {
        // Only hierarchical URIs are parsed, because Uri.getQueryParameter throws on opaque URIs.
        // A link whose query is openPath=gacha sets firstOpenUrl to "gacha"; a link without that
        // key leaves it null.
        Uri deepLink = getIntent().getData();
        if (deepLink != null && deepLink.isHierarchical()) {
            String query = deepLink.getQuery();
            LogUtil.d("checkOpenUrl", "query " + query);
            String openPath = deepLink.getQueryParameter("openPath");
            if (openPath != null) {
                firstOpenUrl = openPath;
                LogUtil.d("checkOpenUrl", "firstOpenUrl=" + firstOpenUrl);
            }
        }
    }

    /**
     * パーミッションのリクエスト
     * 外部ストレージへのアクセス許可をユーザーから取るため．
     * @param permissions
     */
    private void requestPermissions(final String... permissions) {
        // If the system asks for a rationale for any of the permissions, which it does after an
        // earlier denial, a non-cancelable explanation dialog is shown and its OK makes the system
        // request. Otherwise the request is made at once. Both paths use REQUEST_PERMISSION, so
        // the answer reaches onRequestPermissionsResult.
        boolean shouldShowDialog = false;
        for (String permission: permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                LogUtil.w(TAG, "Displaying permission rationale to provide additional context.");
                shouldShowDialog = true;
                break;
            }
        }
        if (shouldShowDialog) {
            // 外部ストレージのパーミッションが必要な理由をユーザに説明し、
            // OKをタッチするとパーミッション取得のダイアログを出す。
            (new AlertDialog.Builder(this))
                    .setCancelable(false)
                    .setMessage("このアプリを遊ぶには外部ストレージへのアクセス権が必要です。"
                            + "\nなお、権限の許可によるデータの改ざんや漏えいはございませんので、ご安心下さい。")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The anonymous listener takes the array through setPermissions, which
                        // returns the listener itself so it can be passed straight to
                        // setPositiveButton.
                        private String[] permissions;
                        public DialogInterface.OnClickListener setPermissions(String[] permissions) {
                            this.permissions = permissions;
                            return this;
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_PERMISSION);
                        }
                    }.setPermissions(permissions))
                    .create()
                    .show();
        } else {
            // 説明が不要な場合はそのままパーミッションを要求する。
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    /**
     * プッシュ通知の開封報告
     */
    private boolean sendPushNoticeId() {
        // Reads the pushNoticeScheduleId extra from the launching intent. When it is present, the
        // id is sent through ServerApiUtil and the method returns true. A missing bundle or key
        // returns false and makes no call.
        boolean called = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            LogUtil.d(TAG, bundle.toString());
            String pushNoticeScheduleId = bundle.getString("pushNoticeScheduleId");
            if (pushNoticeScheduleId != null) {
                ServerApiUtil.sendPushNoticeId(this, pushNoticeScheduleId);
                called = true;
            }
        }
        return called;
    }

    /**
     * FCMトークンをサーバーに送信する
     *
     * 登録に成功したら端末に保存していたトークンを削除する．
     */
    private void sendFCMTokenToServer() {
        // A token waiting in these private preferences means it has not been registered yet. The
        // default "" counts as no token, and nothing is sent.
        final SharedPreferences preferences = getSharedPreferences(
                FirebaseInstanceIDServiceExtension.PREFERENCES_NAME,
                MODE_PRIVATE);
        String gcmToken = preferences.getString(FirebaseInstanceIDServiceExtension.TOKEN_KEY, "");
        if (gcmToken == null || gcmToken.isEmpty()) {
            LogUtil.d(TAG, "FCM token is null or empty.");
        } else {
            ServerApiUtil.registerGCM(this, gcmToken, new HttpResponder() {
                @Override
                public void onFinish(String response, boolean maintenance) {
                    // A maintenance reply, or a reply that does not parse, leaves the stored token
                    // in place, so the next launchGame sends it again.
                    if (maintenance) {
                        LogUtil.w(TAG, "メンテナンス中");
                    } else {
                        try {
                            JSONObject data = new JSONObject(response);
                            // The has() check avoids an exception when the key is absent. Only a
                            // result of true removes the token, and commit writes the change
                            // synchronously.
                            if (data.has("result") && data.getBoolean("result")) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.remove(FirebaseInstanceIDServiceExtension.TOKEN_KEY);
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getClass().getName());
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        }
    }

    // Request code given to the Play services resolution dialog; onActivityResult acts only on
    // code 1001 with data.
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Returns true only for ConnectionResult.SUCCESS. An error the user can fix shows the system
    // dialog, and any other error opens ErrorActivity. Both cases return false, and startApp then
    // skips all setup.
    private boolean checkGooglePlayServices() {
        boolean available;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            available = true;
        } else {
            available = false;
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability
                        .getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                LogUtil.w(TAG, "google play version unsupported...");
                ErrorActivity.start(this);
            }
        }
        return available;
    }

    /**
     * インストールされている，兄弟アプリがあるか確認
     * @return
     */
    private List<String> checkOtherInstallingApps() {
        // OTHER_INSTALLING_APPS maps a client id to a package name. A package counts as installed
        // when the package manager returns a launch intent for it, and its client id is then
        // collected. The list is empty when none are found.
        List<String> clientIds = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        for (Map.Entry e : GroupIdUtil.OTHER_INSTALLING_APPS.entrySet()) {
            Intent app = packageManager.getLaunchIntentForPackage((String)e.getValue());
            if (app != null) {
                LogUtil.d(TAG, e.getValue() + " is installed");
                clientIds.add((String)e.getKey());
            } else {
                LogUtil.d(TAG, e.getValue() + " is not installed");
            }
        }
        return clientIds;
    }

    // Does nothing beyond logging unless Play services are available. In that case it builds every
    // native component and then chooses the login path.
    private void startApp() {
        //デバイス情報のログ出力
        showDeviceConfigurationInfo();
        if (checkGooglePlayServices()) {
            LogUtil.d(TAG, "version_code: " + getVersionCode() + ", version_name: " + getVersionName());

            // Cookie STORE
            CookieSyncManager.createInstance(this);
            // The cookie store is synced and set to accept cookies, and expired cookies are
            // dropped before the WebView loads anything.
            CookieSyncManager.getInstance().startSync();

            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeExpiredCookie();

            // WebView
            webView.init(this, this.getWebViewBridge());

            //Bgm用
            this.musicManagerBgm = new MusicManager(this);
            //Se用
            this.musicManagerSe = new MusicManager(this);
            //ボイス用
            this.musicManagerVoice = new MusicManager(this);

            //再生完了リスナーの設定
            setupMusicListener();

            // 動画再生用ビュー
            this.videoBg  = (ImageView)findViewById(R.id.videoViewBg);
            this.video = (VideoView)findViewById(R.id.videoView1);
            this.videoSkipButton = (Button)findViewById(R.id.videoSkipButton);
            // moviePlay and onFinishMovie depend on these four fields, which are set only here.
            this.movieManager = new MovieManager(this.video );

            // firebase analystics のイベント
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Both events are logged on every successful startApp, that is, on each fresh start of
            // the activity.
            mFirebaseAnalytics.logEvent("app_open", null);
            mFirebaseAnalytics.logEvent("login", null);

            //プッシュ通知スケジュールの初期化
            pushScheduler.init(this);

            // Read before the token checks, so it runs even when a saved token wins. The branches
            // are tried in order: token in preferences, token in the transfer file, user in
            // preferences, user in the transfer file, and finally a new user. A fresh install
            // whose transfer file holds only credentials therefore reaches the fourth branch and
            // authenticates.
            boolean existUserInfo = UserInfo.getInstance().getFromPref(this);
            if (AccessTokenSingleton.getInstance().readFromPref(this)) {
                LogUtil.d(TAG, "端末（設定）に保存されていたアクセストークンを読み込み");
                launchGame();
            } else if (TransferFile.getInstance().loadTransferData(this)) {
                LogUtil.d(TAG, "端末（ストレージ）に保存されていたアクセストークンを読み込み");
                launchGame();
            } else if(existUserInfo) {
                LogUtil.d(TAG, "端末（設定）に保存されていたユーザ情報:username=" + UserInfo.getInstance().getUserName());
                // The responder handles the authentication reply; the game is not launched
                // directly on this path.
                ServerApiUtil.auth(this, new GetAccessTokenHttpResponder(this));
            } else if(TransferFile.getInstance().loadTransferData(this, UserInfo.getInstance())){
                LogUtil.d(TAG, "端末（ストレージ）に保存されていたユーザ情報:username=" + UserInfo.getInstance().getUserName());
                ServerApiUtil.auth(this, new GetAccessTokenHttpResponder(this));
            } else {
                LogUtil.d(TAG, "ユーザー作成");
                // The cookie is read only to be logged before the new user is created.
                String cookie = CookieManager.getInstance().getCookie("");
                LogUtil.d(TAG, String.format("cookie: %s", cookie));

                ServerApiUtil.createUser(this, new CreateUserHttpResponder(this));
            }
        }
    }

    // Returns 0 if the package lookup fails; getVersionName returns null the same way. Both are
    // used only for the log line in startApp.
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {}
        return versionCode;
    }

    private String getVersionName() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {}
        return versionName;
    }

    private void showDeviceConfigurationInfo() {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is OpenGL ES 2.0
        // and the comparison means 2.0 or later. The value is only logged.
        final boolean supportsEs2 = activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        LogUtil.d(TAG, String.format("reqGlEsVersion: %s, supportsEs2: %s", activityManager.getDeviceConfigurationInfo().reqGlEsVersion, supportsEs2));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // awakeApp is not called in this case, so nothing is set up until a later result arrives.
        if (grantResults.length == 0) {
            // 要求の中断(キャンセル). 先の要求が残っていれば、その結果を待つ
            Log.i(TAG, "Permission request was interrupted.");
            return;
        }
        Log.i(TAG, "Received response for permission request.");

        // 要求した全てのパーミッションが許可されているか確認する
        for (int result: grantResults) {
            // A single denial is enough to show a non-cancelable dialog whose OK finishes the
            // activity. awakeApp runs only when every result is granted.
            if (result != PackageManager.PERMISSION_GRANTED ) {
                Log.i(TAG, "Permission was NOT granted.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false)
                        .setTitle("パーミッションの設定を変更して下さい")
                        .setMessage("このアプリを遊ぶには外部ストレージへのアクセス権が必要です。"
                                    + "\nお使いの端末の設定より権限の確認をしてください。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
                return;
            }
        }
        // Permission was granted. Do the action.
        Log.i(TAG, "Permissions has now been granted.");
        awakeApp();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is unbound only when one exists. Errors such as unbinding a
        // service that was never bound are caught and logged, so the rest of the teardown still
        // runs.
        LogUtil.d(TAG, "onDestroy");
        // google play の購入処理：unbind
        if (this.iabService.getServiceConnection() != null) {
            try {
                unbindService(this.iabService.getServiceConnection());
            } catch (Exception e) {
                LogUtil.e(TAG, e.getClass().getName());
                LogUtil.e(TAG, e.getMessage());
            }
            LogUtil.d(TAG, "onDestroy:unbindService");
        }

        // WebView：Destroy
        this.webView.destroy();

        // サウンド：destroy
        if (this.musicManagerBgm != null)
            this.musicManagerBgm.destroy();
        if (this.musicManagerSe != null)
            this.musicManagerSe.destroy();
        if (this.musicManagerVoice != null)
            this.musicManagerVoice.destroy();

        // Clears the ducking flag. Because of the invariant on musicVolumeDown, the managers it
        // touches exist whenever it acts.
        returnMusicVolume();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG,"onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG,"onStop");
        // BGM is paused so that onRestart can resume it, while SE and voice are stopped outright.
        // Stopping a voice clip also restores the ducked BGM and SE volume.
        if (this.musicManagerBgm != null) {
            if (this.musicManagerBgm.isPlaying()) {
                this.musicManagerBgm.pause();
            }
        }

        if (this.musicManagerSe != null) {
            if (this.musicManagerSe.isPlaying()) {
                this.musicManagerSe.stop();
            }
        }


        if (this.musicManagerVoice != null) {
            if (this.musicManagerVoice.isPlaying()) {
                this.musicManagerVoice.stop();
                returnMusicVolume();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG,"onRestart");

        // Only BGM left paused by onStop is resumed; sound effects and voice are not restarted.
        if (this.musicManagerBgm != null) {
            if (this.musicManagerBgm.isPaused()) {
                this.musicManagerBgm.resume();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG,"onResume");

        // WebView timers are process-wide, so resumeTimers here and pauseTimers in onPause affect
        // every WebView in the app.
        this.webView.onResume();
        this.webView.resumeTimers();
        this.webView.setFocus(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG,"onPause");

        this.webView.onPause();
        this.webView.pauseTimers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG,"onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

        if (data != null) {
            // Only results under code 1001 that carry a data intent are treated as purchases.
            // Anything else, including a result with null data, is dropped, and the page hears
            // nothing.
            if (requestCode == 1001) {
                onPurchaseResult(resultCode, data);
            }
        }
    }

    /**
     * 購入結果受け取り
     * @param resultCode
     * @param data
     */
    private void onPurchaseResult(int resultCode, Intent data) {
        // Purchase JSON and its signature come from the result extras. RESPONSE_CODE is only
        // logged; success or failure is decided by the activity resultCode.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        LogUtil.d(TAG, "onActivityResult:responseCode=" + data.getIntExtra("RESPONSE_CODE", 0)
                + ", dataSignature=" + dataSignature);

        if (resultCode == Activity.RESULT_OK) {
            onPurchaseResultOk(purchaseData, dataSignature);
        } else {
            onPurchaseResultError(purchaseData);
        }
    }

    /**
     * 購入エラー
     * @param purchaseData
     */
    private void onPurchaseResultError(String purchaseData) {
        // Every path reports exactly one purchaseError. The orderId is included when purchaseData
        // parses and contains one, and null is used otherwise.
        try {
            if (purchaseData != null) {
                String orderId = new JSONObject(purchaseData).getString("orderId");
                ServerApiUtil.purchaseError(this, this.webView.getWebView(), orderId);
            } else {
                ServerApiUtil.purchaseError(this, this.webView.getWebView(), null);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            ServerApiUtil.purchaseError(MainActivity.this, MainActivity.this.webView.getWebView(), null);
        }
    }

    /**
     * 購入処理 成功！
     * @param purchaseData
     * @param signature
     */
    private void onPurchaseResultOk(String purchaseData, String signature) {
        // productId and purchaseToken are required: if either is missing, a JSONException reports
        // an error and the server purchase call is skipped. orderId is optional and stays null
        // when absent.
        try {
            JSONObject jo = new JSONObject(purchaseData);
            String productIdentifier = jo.getString("productId");
            String purchaseToken = jo.getString("purchaseToken");

            LogUtil.d(TAG, "onActivityResult:" + productIdentifier + ":Google play内 購入処理成功");

            String orderId = null;
            try {
                orderId = jo.getString("orderId");
            } catch (JSONException e) {
                LogUtil.w(TAG, String.format("orderId not found in purchaseData[%s]", purchaseData));
            }

            // Price tracking runs before the server call. A JSONException it throws lands in the
            // catch below, which reports an error instead of calling ServerApiUtil.purchase.
            sendPaymentToTracker(productIdentifier, orderId);
            ServerApiUtil.purchase(
                    MainActivity.this,
                    purchaseData,
                    signature,
                    new PurchaseHttpResponder(MainActivity.this, purchaseData, signature, purchaseToken, productIdentifier, orderId)
            );
        } catch (JSONException e) {
            LogUtil.e(TAG, "onPurchaseResultOk : JSONException");
            ServerApiUtil.purchaseError(this, this.webView.getWebView(), null);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "onPurchaseResultOk : RemoteException");
            ServerApiUtil.purchaseError(this, this.webView.getWebView(), null);
        }
    }

    /**
     * Adjustへの通知
     * @param orderID
     * @param productIdentifier
     * @param price
     */
    private void sendPaymentToAdjust(String orderID, String productIdentifier, float price) {
        // The event token comes from a string resource, and revenue is sent in JPY using the price
        // parsed by sendPaymentToTracker.
        String purchaseEventToken = getString(R.string.purchase_event_token);

        AdjustEvent adjEvent = new AdjustEvent(purchaseEventToken);
        adjEvent.setRevenue(price, "JPY");

        Adjust.trackEvent(adjEvent);
    }

    /**
     * GooglePlay 商品データ取得
     * @param productIdentifier
     * @param orderId
     * @throws RemoteException
     * @throws JSONException
     * @throws NumberFormatException
     */
    private void sendPaymentToTracker(String productIdentifier, String orderId)
            throws RemoteException, JSONException, NumberFormatException {
        // Queries details for the one product through billing API version 3, type inapp. Any
        // failure of the query itself, including an absent service, is logged and the method
        // returns quietly.
        Bundle skuDetails = null;

        try {
            skuDetails = iabService.getService().getSkuDetails(
                    3,
                    getPackageName(),
                    "inapp",
                    makeQuerySkus(productIdentifier));
        } catch (Exception e) {
            LogUtil.e(TAG, " sendPaymentToTracker:" + e.getMessage());
            return;
        }

        // A RESPONSE_CODE of 0 means the query succeeded. Every entry is parsed, but only the one
        // whose productId matches is sent to Adjust.
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String thisResponse : responseList) {
                JSONObject object = new JSONObject(thisResponse);
                String sku = object.getString("productId");
                // Everything except digits and dots is removed, so "¥1,200" becomes "1200" and
                // then 1200.0f.
                String priceString = object.getString("price").replaceAll("[^0-9\\.]", "");
                LogUtil.d(TAG, "priceString=" + priceString);
                if (sku.equals(productIdentifier)) {
                    float price = Float.valueOf(priceString);
                    LogUtil.d(TAG, "orderId=" + orderId);
                    LogUtil.d(TAG, "productIdentifier=" + productIdentifier);
                    LogUtil.d(TAG, "price=" + price);
                    sendPaymentToAdjust(orderId, productIdentifier, price);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(TAG, "onConfigurationChanged called!!!");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs made through showDialog are built once per id and then reused by the activity.
        // An unknown id returns null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_NO_GOOGLE_ACCOUNT :
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.no_google_account_message))
                        .setPositiveButton(getString(R.string.dlg_btn_text_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the Google Play URI and closes the activity.
                                Uri uri = Uri.parse(Urls.GOOGLE_PLAY_URI_STRING);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                finish();
                            }})
                        .create();
                break;
            case DIALOG_ACCOUNT_CLEAR :
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getText(R.string.clear_account))
                        .setPositiveButton(getResources().getText(R.string.dlg_btn_text_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the transfer file and group id, resets the user to NONE
                                // with empty name and password, removes the token and finishes.
                                // These are the stores that awakeApp and startApp check.
                                TransferFile.getInstance().delete(getApplicationContext());
                                GroupIdUtil.deleteGroupId();
                                UserInfo.getInstance().set(getApplicationContext(), UserInfo.NONE, "", "");
                                AccessTokenSingleton.getInstance().remove(getApplicationContext());
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getText(R.string.dlg_btn_text_negative), new DialogInterface.OnClickListener() {
                            // Choosing No or cancelling does nothing, because startup has already
                            // continued beneath the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        })
                        .create();
                break;
            default :
                break;
        }
        return dialog;
    }

    // Wraps the single SKU in the ITEM_ID_LIST bundle that getSkuDetails reads.
    private Bundle makeQuerySkus(String sku) {
        Bundle querySkus = new Bundle();
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        return querySkus;
    }

    /***************************************************************************
     * 以降Triainaブリッジ
     **************************************************************************/
    /**
     * データ引き継ぎ
     * @param callback
     */
    @Bridge("jp.selvonia.sg.otome.datatransfer")
    public void triainaDataTransfer(Callback<DataTransferResult> callback) {
        // Answers at once with the stored user name and password. The cast requires MainWebView's
        // inner view to be the bridge view.
        Log.d("Triaina", "jp.selvonia.sg.otome.datatransfer");
        DataTransferResult result = new DataTransferResult(UserInfo.getInstance().getUserName(), UserInfo.getInstance().getPassword());
        callback.succeed((WebViewBridge) this.webView.getWebView(), result);
    }

    /**
     * 音楽再生(Bgm)
     * @param musicPlayParams
     */
    @Bridge("jp.selvonia.sg.otome.audioplayer.bgm")
    public void triainaMusicPlayerBgm(MusicPlayParams musicPlayParams) {
        Log.d("Triaina", "jp.selvonia.sg.otome.audioplayer.bgm");
        // Calls made before startApp has created the managers are ignored.
        if (this.musicManagerBgm != null) {
            triainaMusicPlayer(musicManagerBgm, musicPlayParams);
        }
    }

    /**
     * 音楽再生(Se)
     * @param musicPlayParams
     */
    @Bridge("jp.selvonia.sg.otome.audioplayer.se")
    public void triainaMusicPlayerSe(MusicPlayParams musicPlayParams) {
        Log.d("Triaina", "jp.selvonia.sg.otome.audioplayer.se");
        if (this.musicManagerSe != null) {
            triainaMusicPlayer(musicManagerSe, musicPlayParams);
        }
    }

    /**
     * 音楽再生(Voice)
     * @param musicPlayParams
     */
    @Bridge("jp.selvonia.sg.otome.audioplayer.voice")
    public void triainaMusicPlayerVoice(MusicPlayParams musicPlayParams) {
        Log.d("Triaina", "jp.selvonia.sg.otome.audioplayer.voice");
        if (this.musicManagerVoice != null) {
            // A successful play ducks BGM and SE to VOLUME_DOWN_ON_VOICE_PLAY and sets the flag.
            // "stop" never counts as played, so it falls to the else branch and restores volume.
            // Any other action changes nothing.
            if (triainaMusicPlayer(musicManagerVoice, musicPlayParams)) {
                //プレイ時はボリューム下げ
                this.musicManagerBgm.setVolume(MusicManager.VOLUME_DOWN_ON_VOICE_PLAY);
                this.musicManagerSe.setVolume(MusicManager.VOLUME_DOWN_ON_VOICE_PLAY);
                musicVolumeDown = true;
            } else if ("stop".equals(musicPlayParams.getAction())) {
                //ストップ時はボリューム戻す
                returnMusicVolume();
            }
        }
    }

    /**
     * 再生
     * @param musicManager
     * @param musicPlayParams
     * @return
     */
    private boolean triainaMusicPlayer(MusicManager musicManager, MusicPlayParams musicPlayParams) {
        // Returns true only when the action is "play" and the manager reports a successful start.
        // The track is looked up by audio id, and the loop count comes from the page parameters.
        boolean played = false;
        if ("stop".equals(musicPlayParams.getAction())) {
            musicManager.stop();
        }

        if ("play".equals(musicPlayParams.getAction())) {
            played = musicManager.play(
                    MusicTracks.getTrack(MainActivity.this, musicPlayParams.getAudioId()),
                    new Loop(musicPlayParams.getLoop(), 0));
        }

        return played;
    }

    /**
     * リスナーの設定
     */
    private void setupMusicListener() {
        // When playLoop returns false the voice is treated as finished, and the ducked BGM and SE
        // volumes are restored.
        this.musicManagerVoice.setCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (!MainActivity.this.musicManagerVoice.playLoop()) {
                    returnMusicVolume();
                }
            }
        });
    }

    /**
     * 音量戻し
     */
    private void returnMusicVolume() {
        if (musicVolumeDown) {
            this.musicManagerBgm.setVolume(MusicManager.VOLUME_DEFAULT);
            this.musicManagerSe.setVolume(MusicManager.VOLUME_DEFAULT);
            musicVolumeDown = false;
        }
    }

    /**
     * 動画再生
     * @param fileName
     */
    public void moviePlay(final String fileName) {

        // Any running movie is stopped first. The raw resource name is the part of fileName before
        // the first dot, so "opening.mp4" resolves to raw/opening; getIdentifier returns 0 when no
        // resource matches.
        LogUtil.d(TAG, "stop movie!!!!");

        movieManager.stop();
        String[] resourceName=fileName.split("\\.");
        int resource = getResources().getIdentifier(resourceName[0], "raw", getPackageName());
        Uri videoUri =Uri.parse("android.resource://" + this.getPackageName() + "/" + resource);

        //動画再生用画面を横画面用にセット
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LogUtil.d(TAG, "setRequestedOrientation!!!  SCREEN_ORIENTATION_LANDSCAPE");

        // Skipping pauses playback and then runs the same finish path as natural completion.
        this.videoSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movieManager.pause();
                onFinishMovie(fileName);
            }
        });

        // These three views stay visible over the WebView until onFinishMovie hides them.
        this.videoBg.setVisibility(VideoView.VISIBLE);
        this.video.setVisibility(VideoView.VISIBLE);
        this.videoSkipButton.setVisibility(VideoView.VISIBLE);

        //動画再生
        LogUtil.d(TAG, "start to play movie!!!!");
        movieManager.play(videoUri
                , new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion pauses a player that still reports playing, then restores the
                        // screen and page.
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                        onFinishMovie(fileName);
                    }

                }
                , new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true stops MediaPlayer from also calling the completion
                        // listener, so onFinishMovie runs only once per error.
                        if (mp == null) {
                            LogUtil.e(TAG, "MediaPlayer is null.");
                        } else if (mp.isPlaying()) {
                            mp.pause();
                        }

                        switch(what) {
                            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                LogUtil.e(TAG, "Unspecified media player error.");
                                break;
                            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                LogUtil.e(TAG, "Media server died.");
                                break;
                        }

                        switch(extra) {
                            case MediaPlayer.MEDIA_ERROR_IO:
                                LogUtil.e(TAG, "File or network related operation errors.");
                                break;
                            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                LogUtil.e(TAG, "Bitstream is not conforming to the related coding standard or file spec.");
                                break;
                            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                LogUtil.e(TAG, "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                                break;
                            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                LogUtil.e(TAG, "Some operation takes too long to complete");
                                break;
                            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                                LogUtil.e(TAG, "Low-Level system error.");
                                break;
                        }
                        onFinishMovie(fileName);
                        return true;
                    }
                });
    }

    /**
     * 動画終了時の処理
     * @param fileName
     */
    private void onFinishMovie(String fileName) {
        // Hides the video views, returns to portrait, logs the watched file, saves transfer data
        // and reloads the game top page with the token; firstOpenUrl is not used here.
        this.videoSkipButton.setVisibility(VideoView.GONE);
        this.video.setVisibility(VideoView.GONE);
        this.videoBg.setVisibility(VideoView.GONE);

        //動画再生用画面を縦画面にセット
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LogUtil.d(TAG, "setRequestedOrientation!!!  SCREEN_ORIENTATION_PORTRAIT");
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, null);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, fileName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mp4");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        TransferFile.getInstance().saveTransferData(this);

        // ゲームのトップページを読み込む
        this.webView.getWebView().loadUrl(ServerApiUtil.appendAccessToken(AutoSelectUrl.get_GAME_TOP_PAGE_URL(this)), ServerApiUtil.getExtraHeaders(this));

    }

    /**
     * 画面サイズ
     * @param callback
     */
    @Bridge("jp.selvonia.sg.otome.screensize")
    public void triainaScreenSize(Callback<ScreenSizeResult> callback) {
        // Display.getSize gives the app's usable area in pixels, and dividing by density gives
        // truncated dp. For example, 1080×1920 at density 3.0 gives 360×640, returned as strings.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthPixels = size.x;
        int heightPixels = size.y;

        // dpi 取得(実際の論理サイズ: アプリ上から見える幅・高さ)
        int widthDpi = (int)(widthPixels / metrics.density);
        int heightDpi = (int)(heightPixels / metrics.density);
        LogUtil.d("Triaina", String.format("ScreenSize. Width: %s/%s, Height: %s/%s", widthDpi, widthPixels, heightDpi, heightPixels));

        ScreenSizeResult result = new ScreenSizeResult(Integer.toString(widthDpi), Integer.toString(heightDpi));
        callback.succeed((WebViewBridge) webView.getWebView(), result);
    }

    /**
     * 広告ＩＤ取得
     * @param callback
     */
    @Bridge("jp.selvonia.sg.otome.idfafinder")
    public void triainaIdfaFinder(final Callback<IdfaFinderResult> callback) {
        // When Play services are available, the ID is fetched on a background thread, because the
        // lookup must not run on the main thread. An error the user can fix shows a dialog whose
        // cancel finishes the activity; any other error only shows a toast.
        Log.d("Triaina", "jp.selvonia.sg.otome.idfafinder");

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            // Advertising ID はUIスレッドとは別のスレッドで取得する。
            AsyncTask<Void, Void, String> adTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Each caught failure leaves the ID null.
                    String advertisingId = null;
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        if (adInfo.isLimitAdTrackingEnabled()) {
                            // ユーザーが「Advertising ID の利用を制限」をONにしている場合も
                            // 同じIDを返す
                            advertisingId = adInfo.getId();
                        } else {
                            advertisingId = adInfo.getId();
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    } catch (IllegalStateException e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    } catch (NoClassDefFoundError e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                    }

                    return advertisingId;
                }

                @Override
                protected void onPostExecute(String advertisingID) {
                    // A null ID produces no callback, so the page receives no answer at all in
                    // that case.
                    if (advertisingID != null) {
                        IdfaFinderResult result = new IdfaFinderResult(advertisingID);
                        callback.succeed((WebViewBridge) webView.getWebView(), result);
                    }
                }
            };
            adTask.execute();

        } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            LogUtil.i(TAG, String.format("user can handle this error. resultCode[%s]", resultCode));
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0, // requestCode
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            dialog.show();
        } else {
            LogUtil.e(TAG, String.format("user cannot handle this error. resultCode[%s]", resultCode));
            Toast.makeText(this, "Google Play Services is not available.", Toast.LENGTH_LONG).show();
        }
    }
}
