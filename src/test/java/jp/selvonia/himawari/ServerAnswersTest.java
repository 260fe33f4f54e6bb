/*
 * Checks how MainActivity reacts to the server's answers. These are a required version above the
 * app's, maintenance mode, expired or invalid access tokens, and error replies to user creation
 * and token requests. Each test sets the server's state through Host.server before or during the
 * run. It then inspects dialogs, started activities, the last URL loaded into the WebView, and the
 * requests recorded through Host.
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import jp.selvonia.himawari.net.CreateUserHttpResponder;
import jp.selvonia.himawari.net.GetAccessTokenHttpResponder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Version check, maintenance, expired and invalid tokens; error answers. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {
    private final String top = Host.url(R.string.app_url, "/");

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void outdatedVersionSendsUserToPlayStore() {
        // Requiring version code 2 makes the installed build count as outdated, so launch shows
        // the update dialog.
        Host.server.setRequiredVersionCode(2);
        MainActivity activity = Host.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.version_update_message), shadowOf(dialog).getMessage().toString());
        // The positive button opens a VIEW intent for this package's store page and finishes the
        // activity.
        Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Urls.GOOGLE_PLAY_APPS_URI_STRING + "?id=jp.selvonia.himawari", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenanceAnswerShowsMaintenancePage() {
        Host.server.setMaintenance(true);
        MainActivity activity = Host.launch().get();

        // In maintenance the WebView stays on the top page, no user is saved, and no other
        // activity is started.
        assertEquals(top, Host.lastUrl(activity));
        assertFalse(UserInfo.getInstance().getFromPref(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRefreshedElseSignedInAgainAndPageReloaded() {
        MainActivity activity = Host.launch().get();
        WebView view = activity.webView().getWebView();
        // tab=2 is there to show that the reload keeps other query parameters while access_token
        // is moved to the end with a new value.
        view.loadUrl(Host.url(R.string.app_url, "/mypage/?access_token=") + Host.token() + "&tab=2");

        String old = Host.token();
        Host.server.expireTokens();
        // An auth request whose realm is expired_token makes the app ask for a refresh-token
        // grant; Host.drain is called before the outcome is checked.
        Host.client(activity).onReceivedHttpAuthRequest(view, null, "127.0.0.1", "expired_token");
        Host.drain();
        assertTrue(Host.sent("POST /api/token/issue|grant_type=refresh_token"));
        assertNotEquals(old, Host.token());
        // The page is reloaded with tab=2 first and the newly issued token appended.
        assertEquals(Host.url(R.string.app_url, "/mypage/?tab=2&access_token=") + Host.token(), Host.lastUrl(activity));

        // リフレッシュトークンも無効: 再度サインイン
        Host.server.revokeRefreshTokens();
        // Clearing the recorded requests means the next check can only match the password grant
        // caused by this round.
        Host.server.clearRequests();
        old = Host.token();
        Host.client(activity).onReceivedHttpAuthRequest(view, null, "127.0.0.1", "expired_token");
        Host.drain();
        assertTrue(Host.sent("POST /api/token/issue|grant_type=password"));
        assertNotEquals(old, Host.token());

        // 不正なトークン: サインイン
        Host.server.clearRequests();
        // The invalid_token realm leads to a password-grant sign-in, followed by the same reload
        // with the new token.
        Host.client(activity).onReceivedHttpAuthRequest(view, null, "127.0.0.1", "invalid_token");
        Host.drain();
        assertTrue(Host.sent("POST /api/token/issue|grant_type=password"));
        assertEquals(Host.url(R.string.app_url, "/mypage/?tab=2&access_token=") + Host.token(), Host.lastUrl(activity));
    }

    @Test
    public void errorAnswersOpenErrorScreen() {
        MainActivity activity = Host.launch().get();
        String user = UserInfo.getInstance().getUserName();

        // パスワードが欠けたユーザー作成の応答は保存しない
        new CreateUserHttpResponder(activity).onFinish("{\"entry\":{\"id\":9,\"username\":\"x\"}}", false);
        // A create-user answer without a password opens ErrorActivity, and the saved user name
        // stays as it was.
        assertEquals(ErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user, UserInfo.getInstance().getUserName());

        // An invalid_grant answer to the token request also opens ErrorActivity; that intent is
        // used below to build the error screen.
        new GetAccessTokenHttpResponder(activity).onFinish("{\"error\":\"invalid_grant\"}", false);
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

        // エラー画面からアプリに戻る
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // The retry button starts MainActivity again and finishes the error screen.
        screen.findViewById(R.id.errorRetryButton).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
