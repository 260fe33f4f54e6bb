package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the page asks of the app (account transfer, purchase, movie), and the web navigation rules. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Top page URL with its trailing slash; the movie and purchase tests expect the app to return
     * to it or build on it.
     */
    private final String top = Host.url(R.string.app_url, "/");

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void dataTransferSignsInAsTheGivenAccount() {
        Host.launch();
        String name = UserInfo.getInstance().getUserName();
        String password = UserInfo.getInstance().getPassword();
        // 別の端末の新しいユーザー
        UserInfo.getInstance().set(app, -1, "", "");
        // Together with the user cleared just above, dropping the access token makes the relaunch
        // create a different user, as on a new device.
        AccessTokenSingleton.getInstance().remove(app);
        MainActivity activity = Host.launch().get();
        assertFalse(name.equals(UserInfo.getInstance().getUserName()));

        // dataTransfer_start signs in with the given name and password, then loads the transfer
        // finish page carrying the newly issued token.
        assertTrue(Host.open(activity, "application://?func=dataTransfer_start&username=" + name + "&password=" + password));
        assertEquals(name, UserInfo.getInstance().getUserName());
        assertEquals(Host.url(R.string.api_url, Urls.DATA_TRANSFER_FINISH_URI_STRING) + "?access_token=" + Host.token(),
                Host.lastUrl(activity));

        // The same link with a wrong password ends in ErrorActivity instead.
        Host.open(activity, "application://?func=dataTransfer_start&username=" + name + "&password=wrong");
        assertEquals(ErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndFinished() {
        // Adjust keeps tracked events in static state, so it is cleared before this test reads the
        // first event.
        Adjust.reset();
        MainActivity activity = Host.launch().get();
        Host.billing.addProduct("gem_120", 120);

        Host.open(activity, "application://?func=purchase_start&itemId=gem_120&developerPayload=p1");
        Host.billing.markPaid();
        // markPaid before delivering the billing result makes this purchase a paid one; Host.drain
        // is called before the checks.
        activity.onActivityResult(1001, Host.billing.purchaseResultCode(), Host.billing.purchaseResultData());
        Host.drain();

        // A paid purchase consumes exactly one purchase token, loads the finish page with an order
        // id, and tracks one Adjust event whose revenue 120 JPY comes from the product price.
        assertEquals(1, Host.billing.consumedTokens().size());
        String finish = Host.lastUrl(activity);
        assertTrue(finish, finish.startsWith(Host.url(R.string.api_url, Urls.PURCHASE_FINISH_URI_STRING) + "?order_id=GPA."));
        AdjustEvent event = Adjust.getTrackedEvents().get(0);
        assertEquals(activity.getString(R.string.purchase_event_token), event.getEventToken());
        assertEquals(120.0, event.getRevenue(), 0);
        assertEquals("JPY", event.getCurrency());

        // 同じ購入をもう一度送るとサーバーが断る: エラーページ、消費しない
        Intent again = Host.billing.purchaseResultData();
        // Sending the same result again is refused by the server, so the app loads the error page
        // and the consumed count stays at 1.
        activity.onActivityResult(1001, Activity.RESULT_OK, again);
        Host.drain();
        assertTrue(Host.lastUrl(activity).startsWith(Host.url(R.string.api_url, Urls.PURCHASE_ERROR_URI_STRING) + "?order_id=GPA."));
        assertEquals(1, Host.billing.consumedTokens().size());
    }

    @Test
    public void unpaidOrBadPurchaseEndsOnErrorPage() {
        MainActivity activity = Host.launch().get();
        Host.billing.addProduct("gem_120", 120);
        String error = Host.url(R.string.api_url, Urls.PURCHASE_ERROR_URI_STRING) + "?access_token=" + Host.token();

        Host.open(activity, "application://?func=purchase_start&itemId=gem_120&developerPayload=p1");
        // Without markPaid the result ends on the purchase error page carrying the access token.
        activity.onActivityResult(1001, Host.billing.purchaseResultCode(), Host.billing.purchaseResultData());
        Host.drain();
        assertEquals(error, Host.lastUrl(activity));

        // The error URL is the same each time, so loading the top page first ensures the next
        // equality proves a new error-page load.
        activity.webView().getWebView().loadUrl(top);
        // A purchase link without developerPayload also ends on the error page.
        Host.open(activity, "application://?func=purchase_start&itemId=gem_120");
        assertEquals(error, Host.lastUrl(activity));

        activity.webView().getWebView().loadUrl(top);
        // So does an itemId the billing service does not know.
        Host.open(activity, "application://?func=purchase_start&itemId=unknown&developerPayload=p1");
        assertEquals(error, Host.lastUrl(activity));
    }

    @Test
    public void noGoogleAccountShowsItsDialog() {
        // When billing is reported as unsupported, launch shows the no-Google-account dialog.
        Host.billing.setBillingSupported(false);
        MainActivity activity = Host.launch().get();

        assertEquals(activity.getString(R.string.no_google_account_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void navigationRules() {
        MainActivity activity = Host.launch().get();
        WebView view = activity.webView().getWebView();

        // Outside web links and mailto links go to another activity through an intent, while a
        // page under the app URL returns false so the WebView loads it.
        assertTrue(Host.open(activity, "https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Host.open(activity, "mailto:support@example.com"));
        assertEquals("mailto:support@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(Host.open(activity, top + "mypage/"));

        String viewPage = Host.url(R.string.view_url, "/login?a=1");
        // A view_url page is loaded by the app with identifier=himawari_android appended; once
        // tagged, the same URL is no longer taken over.
        assertTrue(Host.open(activity, viewPage));
        assertEquals(viewPage + "&identifier=himawari_android", Host.lastUrl(activity));
        assertFalse(Host.open(activity, Host.lastUrl(activity)));
        // 値の無いパラメータ
        Host.open(activity, Host.url(R.string.view_url, "/login?a"));
        // A parameter without a value is written as a= before the identifier is added.
        assertEquals(Host.url(R.string.view_url, "/login?a=&identifier=himawari_android"), Host.lastUrl(activity));

        // トップページ以外では背景画像を隠す
        Host.client(activity).onPageStarted(view, top, null);
        // The background image stays visible on the top page and becomes invisible as soon as
        // another page starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
        Host.client(activity).onPageStarted(view, top + "mypage/", null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView1).getVisibility());

        // A load error for the main frame opens ErrorActivity.
        Host.client(activity).onReceivedError(view, mainFrameRequest(top + "mypage/"), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(ErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the anonymous Runnable record that the resend message was
        // handled.
        final boolean[] resent = {false};
        Message resend = Message.obtain(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                resent[0] = true;
            }
        });
        // Form resubmission shows a confirmation dialog; its positive button leads to the resend
        // message being handled.
        Host.client(activity).onFormResubmission(view, null, resend);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.form_resubmission_dlg_title), shadowOf(dialog).getMessage().toString());
        Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(resent[0]);

        // Back steps back in the WebView while it can and finishes the activity once it cannot.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(view).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // java.net.URI の読めないリンクでも落ちない
        assertTrue(Host.open(activity, "https://example.com/a b"));
        // Here open still returns true, and starting a page whose URL holds a space must not throw
        // either.
        Host.client(activity).onPageStarted(view, top + "a b", null);
    }

    @Test
    public void movieSkipOrEndReturnsToPortraitTopPage() {
        MainActivity activity = Host.launch().get();
        VideoView video = (VideoView) activity.findViewById(R.id.videoView1);

        // movie_play switches to landscape and shows the video view. Skip restores portrait, hides
        // the view, reloads the top page with the token, and logs a VIEW_ITEM event named by the
        // movie id.
        Host.open(activity, "application://?func=movie_play&movieId=op.mp4");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, video.getVisibility());
        activity.findViewById(R.id.videoSkipButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(top + "?access_token=" + Host.token(), Host.lastUrl(activity));
        // Only the newest logged event and its params are checked, so events logged earlier at
        // launch do not matter.
        List<String> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals(FirebaseAnalytics.Event.VIEW_ITEM, events.get(events.size() - 1));
        assertEquals("op.mp4", FirebaseAnalytics.getInstance(activity).getLoggedParams().get(events.size() - 1)
                .getString(FirebaseAnalytics.Param.ITEM_NAME));

        // 次のページの後なら同じ動画をもう一度
        activity.webView().getWebView().loadUrl(top + "movie/");
        Host.client(activity).onPageStarted(activity.webView().getWebView(), top + "movie/", null);
        Host.open(activity, "application://?func=movie_play&movieId=op.mp4");
        assertEquals(View.VISIBLE, video.getVisibility());
        // Ending the video through its completion listener leads to the same portrait top page as
        // the skip button.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(top + "?access_token=" + Host.token(), Host.lastUrl(activity));
    }

    /**
     * Builds a main-frame GET request for the given URL, so the error is taken as a failure of the
     * page itself; the remaining members return fixed values.
     */
    private static WebResourceRequest mainFrameRequest(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
