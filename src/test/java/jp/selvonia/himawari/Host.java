package jp.selvonia.himawari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.GameServerStandIn;
import standin.PlayBillingStandIn;

/**
 * The host's part, for the start and the tests: the game-server stand-in on the port of the app's
 * settings, the storage permission granted as the user would, the billing stand-in bound where the
 * app asks for Play billing, and the looper and background tasks run until nothing is left.
 */
final class Host {
    static GameServerStandIn server;
    static PlayBillingStandIn billing;
    private static PausedExecutorService executor;

    private Host() {}

    /** Prepares a device with the server reachable; call before each launch of a test. */
    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = GameServerStandIn.start(Uri.parse(app.getString(R.string.app_url)).getPort());
        }
        server.setMaintenance(false);
        server.setRequiredVersionCode(0);
        server.clearRequests();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        billing = new PlayBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "standin.PlayBillingStandIn"), billing);
        // 端末はどの音声ファイルも1秒の音として読める
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        drain();
        return controller;
    }

    static ActivityController<MainActivity> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Runs background tasks and the main looper until both are quiet. */
    static void drain() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!executor.hasQueuedTasks()) {
                    return;
                }
            }
        }
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView().getWebView()).getLastLoadedUrl();
    }

    static String url(int setting, String path) {
        return RuntimeEnvironment.getApplication().getString(setting) + path;
    }

    /** The client that the page's events reach (the bridge's wrapper of the app's client). */
    static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView().getWebView()).getWebViewClient();
    }

    /** The page at url asks the app for something (a link, or an application: call). */
    static boolean open(MainActivity activity, String url) {
        WebView view = activity.webView().getWebView();
        boolean handled = client(activity).shouldOverrideUrlLoading(view, url);
        drain();
        return handled;
    }

    /** The page at url has loaded. */
    static void finished(MainActivity activity, String url) {
        client(activity).onPageFinished(activity.webView().getWebView(), url);
        drain();
    }

    /** Whether the app sent the server a request that starts so. */
    static boolean sent(String prefix) {
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        drain();
    }

    static String token() {
        return AccessTokenSingleton.getInstance().getAccessToken().getAccessToken();
    }
}
