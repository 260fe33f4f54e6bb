/*
 * Steers a WebView's navigation and error handling. URLs with the application scheme are parsed
 * and sent to purchase, data-transfer or movie handlers, while mailto and off-host URLs go to
 * external activities. View-host URLs that lack an identifier parameter are reloaded with one.
 * shouldOverrideUrlLoading and onPageStarted apply the same checks and share three fields: appUrl
 * drops a repeated application call, currentUrl keeps the latest seen URL, and failingUrl, set by
 * either onReceivedError overload, makes callbacks for an already failed page return early. HTTP
 * auth challenges with token realms get a new access token through ServerApiUtil, and
 * loadByNewAccessToken then reloads the current page with it.
 */
package jp.selvonia.himawari;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selvonia.himawari.net.HttpResponder;
import jp.selvonia.himawari.net.VersionCheckAsyncTask;
import jp.selvonia.himawari.transfer.TransferFile;
import jp.selvonia.himawari.util.AutoSelectUrl;
import jp.selvonia.himawari.util.LogUtil;
import jp.selvonia.himawari.util.ServerApiUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import triaina.webview.exception.SkipDomainCheckRuntimeException;

final class MainWebViewClient extends WebViewClient {
    private static final String TAG = MainWebViewClient.class.getSimpleName();

    /**
     * Realm value that makes onReceivedHttpAuthRequest refresh the token first, falling back to a
     * full auth call when the refresh answers invalid_grant.
     */
    private static final String EXPIRED_TOKEN = "expired_token";

    /**
     * Realm value that makes onReceivedHttpAuthRequest skip the refresh and go straight to
     * ServerApiUtil.auth.
     */
    private static final String INVALID_TOKEN = "invalid_token";

    /**
     * URI scheme that marks a page-to-app call; such URLs are stopped or consumed instead of
     * loaded, and their query is dispatched by onAppFnc.
     */
    private static final String SCHEME_APPLICATION = "application";

    private static final String SCHEME_MAILTO = "mailto";

    private final MainActivity activity;

    /**
     * Last application-scheme URL passed to onAppFnc; an identical URL arriving again is treated
     * as a duplicate callback until onPageStarted clears this for an ordinary page.
     */
    private String appUrl;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    public void destroy() {
    }

    /**
     * True when the host matches none of the three AutoSelectUrl hosts; a URL with no host also
     * counts as outside, since no host string equals null.
     */
    private boolean isOutsideHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (!AutoSelectUrl.getAppHost().equals(host)
                && !AutoSelectUrl.getOtomeApihost().equals(host)
                && !AutoSelectUrl.getOtomeViewhost().equals(host)) {
            return true;
        } else {
            return false;
        }
    }

    private void openByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Latest non-null URL seen by the navigation callbacks; loadByNewAccessToken falls back to it
     * when the WebView reports no URL.
     */
    private String currentUrl;

    /**
     * Main-frame URL from the last onReceivedError; while it matches, callbacks for that exact URL
     * return early so the error screen is not followed by a retry of the same page. Nothing here
     * clears it; a later error replaces it.
     */
    private String failingUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.i(TAG, "shouldOverrideUrlLoading : " + url);
        // Returning true tells the WebView not to load the URL itself, so a URL that already
        // failed is swallowed here.
        if (url != null
                && failingUrl != null
                && url.equals(failingUrl)) {
            return true;
        }

        if(url != null) {
            currentUrl = url;
        }

        // app fnc
        URI aUri = newURI(url);
        // Application-scheme URLs are consumed whether or not they are duplicates; returning true
        // keeps the WebView from trying to load them.
        if (isAppFnc(aUri)) {
            // Callbackの重複呼び出し対策
            if (url.equals(appUrl)) {
                LogUtil.w(TAG, "shouldOverrideUrlLoading : dupe called url=" + url);
                return true;
            }
            appUrl = url;
            onAppFnc(view, aUri);
            return true;
        }

        // mailto
        if (isMailTo(aUri)) {
            onMailTo(url);
            return true;
        }

        // hostcheck
        if (isOutsideHost(url)) {
            openByBrowser(url);
            return true;
        }

        // View-host pages must carry identifier; without it the URL is rebuilt from scheme,
        // authority, path and existing parameters plus identifier set to the auth_client_id
        // string, then reloaded with the extra headers. The rebuilt URL has identifier, so this
        // branch does not fire for it again. Parameter order follows HashMap iteration, not the
        // original query.
        if (isOtomeViewHost(url)) {
            Uri uri = Uri.parse(url);
            Map<String, String> map = getQueryMap(uri.getQuery());
            if (!map.containsKey("identifier")) {
                String newUrl = null;
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(uri.getScheme());
                builder.encodedAuthority(uri.getEncodedAuthority());
                builder.path(uri.getPath());

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.appendQueryParameter("identifier",
                        activity.getString(R.string.auth_client_id));

                newUrl = builder.toString();

                view.loadUrl(newUrl, ServerApiUtil.getExtraHeaders(activity));
                return true;
            }

        }
        // False lets the WebView load app-host URLs, and view-host URLs that already have
        // identifier, itself.
        return false;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        LogUtil.i(TAG, "onPageStarted : " + url);

        // Same failing-URL guard as shouldOverrideUrlLoading, needed here because loads started by
        // loadUrl do not pass through that method.
        if (url != null
                && failingUrl != null
                && url.equals(failingUrl)) {
            return;
        }

        URI aUri = newURI(url);
        // Application URLs caught here are stopped and dispatched; the method then throws
        // SkipDomainCheckRuntimeException on both the first and the duplicate call, so none of the
        // code below runs for them.
        if (isAppFnc(aUri)) {
            view.stopLoading();

            // Callbackの重複呼び出し対策
            if (url.equals(appUrl)) {
                LogUtil.w(TAG, "onStart : dupe called url=" + url);
                throw new SkipDomainCheckRuntimeException();
            }
            appUrl = url;
            onAppFnc(view, aUri);
            throw new SkipDomainCheckRuntimeException();
        }

        // Unlike shouldOverrideUrlLoading, currentUrl is updated only after the application check,
        // so this method never records an application-scheme URL.
        if(url != null) {
            currentUrl = url;
        }
        // 新しいページでは同じアプリ呼び出しをまた受け付ける
        appUrl = null;

        // host check
        if (isOutsideHost(url)) {
            view.stopLoading();
            openByBrowser(url);
            return;
        }

        // Same identifier rewrite as shouldOverrideUrlLoading; the current load is stopped first
        // so only the rebuilt URL continues.
        if (isOtomeViewHost(url)) {
            Uri uri = Uri.parse(url);
            Map<String, String> map = getQueryMap(uri.getQuery());
            if (!map.containsKey("identifier")) {

                String newUrl = null;
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(uri.getScheme());
                builder.encodedAuthority(uri.getEncodedAuthority());
                builder.path(uri.getPath());

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.appendQueryParameter("identifier",
                        activity.getString(R.string.auth_client_id));

                newUrl = builder.toString();
                view.stopLoading();
                view.loadUrl(newUrl, ServerApiUtil.getExtraHeaders(activity));
                return;
            }
        }

        // Every page that gets past the checks above is made visible and focusable.
        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);

        // The game top page keeps its current background and imageView1; any other page gets a
        // white background with the image hidden.
        boolean isGameTop = isGameTopUrl(url);

        LogUtil.d(TAG, "onPageStarted : isGameTop: " + isGameTop);

        if (!isGameTop) {
            activity.getWebViewBridge().setBackgroundColor(Color.WHITE);
            ImageView imageView = (ImageView) activity.findViewById(R.id.imageView1);
            imageView.setVisibility(View.INVISIBLE);

            LogUtil.d(TAG, "set white on webView background.");
        }

    }

    /**
     * True only when the host equals the view host exactly; a subdomain or a null host gives
     * false.
     */
    private boolean isOtomeViewHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (AutoSelectUrl.getOtomeViewhost().equals(host)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Compares only paths, so host and query are ignored: "/game/top?x=1" matches a top page whose
     * path is "/game/top". A URL without a path, or one newURI cannot parse, yields false.
     */
    private boolean isGameTopUrl(String url) {
        boolean flag = false;

        URI uri = newURI(url);
        String pathOfUrl = uri == null ? null : uri.getPath();
        if (pathOfUrl == null) {
            LogUtil.e(TAG, "Path is null. url=" + url);
            flag = false;
        } else {
            String pathOfGameTop = newURI(AutoSelectUrl.get_GAME_TOP_PAGE_URL(activity)).getPath();
            flag = pathOfUrl.equals(pathOfGameTop);
            LogUtil.d(TAG, "pathOfUrl=" + pathOfUrl + ", pathOfGameTop=" + pathOfGameTop
                    + ", flag=" + flag);
        }

        return flag;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.i(TAG, "onPageFinished : url=" + url);

        // A finish for the failing URL stops the page again and skips the push check and transfer
        // save below.
        if (url != null
                && failingUrl != null
                && url.equals(failingUrl)) {
            view.stopLoading();
            return;
        }

        // Every other finished page is reported to the push scheduler and then triggers
        // TransferFile.saveTransferData.
        activity.getPushScheduler().checkPageUrl(url);

        if(url != null) {
            currentUrl = url;
        }

        TransferFile.getInstance().saveTransferData(activity);

        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        // The SDK checks split the work: this overload acts only from API 23, the deprecated one
        // only below it, so one error is never handled by both.
        if (Build.VERSION.SDK_INT >= 23) {
            LogUtil.e(TAG, "onReceivedError:" + String.valueOf(error.getErrorCode()) + ":" +
                    error.getDescription() + ":" + request.getUrl().toString() + ":" +
                    request.isForMainFrame());
            // Sub-resource failures are only logged; only a main-frame failure records failingUrl
            // and opens ErrorActivity.
            if(request.isForMainFrame()) {
                failingUrl = request.getUrl().toString();
                view.stopLoading();
                ErrorActivity.start(activity);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // This overload has no main-frame flag, so every error it receives is treated as a page
        // failure.
        if (Build.VERSION.SDK_INT < 23) {
            LogUtil.e(TAG, "onReceivedError:" + String.valueOf(errorCode) + ":" + description + ":" + failingUrl);
            // The parameter shadows the field of the same name, so the field needs this.
            this.failingUrl = failingUrl;

            view.stopLoading();
            ErrorActivity.start(activity);
        }
    }

    /**
     * Splits the query on & and each piece on its first =, so "a=1&b&c=x=y" gives a=1, b="" and
     * c="x=y". A repeated name keeps its last value, no decoding happens here, and a null query
     * gives an empty map.
     */
    private Map<String, String> getQueryMap(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                String[] pair = param.split("=", 2);
                String name = pair[0];
                String value = pair.length > 1 ? pair[1] : "";
                map.put(name, value);
            }
        }

        return map;
    }

    /**
     * Picks the URL from the WebView, then currentUrl, then the game top page, drops any old
     * access_token parameter and appends the one now in AccessTokenSingleton. So
     * "?p=1&access_token=old" becomes p=1 plus the new token, with scheme, authority and path kept
     * and the extra headers sent.
     */
    private void loadByNewAccessToken(WebView webView) {
        String url = webView.getUrl();
        if (url == null) {
            if (currentUrl != null) {
                url = currentUrl;
            } else {
                url = AutoSelectUrl.get_GAME_TOP_PAGE_URL(activity);
            }
        }

        Uri uri = Uri.parse(url);
        Map<String, String> map = getQueryMap(uri.getQuery());
        if (map.containsKey("access_token")) {
            map.remove("access_token");
        }

        String newUrl = null;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.encodedAuthority(uri.getEncodedAuthority());
        builder.path(uri.getPath());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        builder.appendQueryParameter("access_token",
                AccessTokenSingleton.getInstance().getAccessToken().getAccessToken());

        newUrl = builder.toString();

        LogUtil.d(TAG, "refreshToken : url = " + newUrl);
        webView.loadUrl(newUrl, ServerApiUtil.getExtraHeaders(activity));

    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view,
            final HttpAuthHandler handler,
            String host,
            String realm) {
        LogUtil.i(TAG, "onReceivedHttpAuthRequest : realm=" + realm);

        String url = view.getUrl();
        // ページ読み込み中に
        // エラー画面が表示された場合のURL変化によるリトライ処理へのループを想定
        if (url != null
                && failingUrl != null
                && url.equals(failingUrl)) {
            view.stopLoading();
            return;
        }

        // For expired_token, a VersionCheckAsyncTask starts alongside the refresh. A reply without
        // an error key is stored as the new token and the page reloads; invalid_grant leads to a
        // full auth call; any other error or a parse failure opens ErrorActivity.
        if (EXPIRED_TOKEN.equals(realm)) {
            new VersionCheckAsyncTask(activity).execute();

            ServerApiUtil.refreshToken(activity, new HttpResponder() {
                @Override
                public void onFinish(String result, boolean isMaintenance) {
                    // A maintenance reply ends the flow; the stored token and page stay unchanged
                    // and showMaintenance takes over the view.
                    if (isMaintenance) {
                        // メンテナンス
                        LogUtil.w(TAG, "メンテナンス中");
                        ServerApiUtil.showMaintenance(activity, view);
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (!jo.has("error")) {
                            AccessTokenSingleton.getInstance().setAccessToken(activity,
                                    new AccessToken(result));
                            loadByNewAccessToken(view);

                        } else if ("invalid_grant".equals(jo.getString("error"))) {
                            // access_tokenのリフレッシュに失敗した場合、再度認証API呼び出し
                            ServerApiUtil.auth(activity, new HttpResponder() {
                                @Override
                                public void onFinish(String result, boolean isMaintenance) {
                                    if (isMaintenance) {
                                        // メンテナンス中表示
                                        LogUtil.w(TAG, "メンテナンス中");
                                        ServerApiUtil.showMaintenance(activity,
                                                view);
                                    } else {

                                        LogUtil.d(TAG, "result=" + result);
                                        try {
                                            // The auth result is stored without an error-key
                                            // check; if building the AccessToken throws,
                                            // ErrorActivity opens.
                                            AccessTokenSingleton.getInstance()
                                                    .setAccessToken(activity,
                                                            new AccessToken(result));
                                            loadByNewAccessToken(view);
                                        } catch (Exception e) {
                                            LogUtil.e(TAG, e.getClass().getName());
                                            LogUtil.e(TAG, e.getMessage());
                                            ErrorActivity.start(activity);
                                        }
                                    }
                                }
                            });

                        } else {
                            // 想定しないエラー
                            LogUtil.e(TAG, result);
                            ErrorActivity.start(activity);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                        ErrorActivity.start(activity);
                    }
                }
            });

        } else if (INVALID_TOKEN.equals(realm)) {
            // For invalid_token, auth is called directly and the page reloads on success, with the
            // same maintenance and exception handling as the refresh path.
            ServerApiUtil.auth(activity, new HttpResponder() {
                @Override
                public void onFinish(String result, boolean isMaintenance) {
                    if (isMaintenance) {
                        // メンテナンス
                        LogUtil.w(TAG, "メンテナンス中");
                        ServerApiUtil.showMaintenance(activity, view);
                        return;
                    }
                    LogUtil.d(TAG, "result=" + result);
                    try {
                        AccessTokenSingleton.getInstance().setAccessToken(activity,
                                new AccessToken(result));
                        loadByNewAccessToken(view);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getClass().getName());
                        LogUtil.e(TAG, e.getMessage());
                        ErrorActivity.start(activity);
                    }
                }
            });
        } else {
            // Other realms get WebViewClient's default handling.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Returns null for a string that is not a valid URI, after logging and opening ErrorActivity;
     * isAppFnc and isMailTo treat null as false.
     */
    private URI newURI(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            ErrorActivity.start(activity);
        }

        return uri;
    }

    private boolean isAppFnc(URI uri) {
        return uri != null && SCHEME_APPLICATION.equals(uri.getScheme());
    }

    private boolean isMailTo(URI uri) {
        return uri != null && SCHEME_MAILTO.equals(uri.getScheme());
    }

    /**
     * Decodes the query with URLEncodedUtils as UTF-8, where a repeated name keeps its last value,
     * and dispatches on func. A missing func goes to purchaseError, an unknown one to
     * ErrorActivity. movie_play matches by substring, so any func containing it plays, but only
     * with movieId present.
     */
    private void onAppFnc(WebView view, URI uri) {
        LogUtil.d(TAG, "onAppFnc : uri = " + uri);
        List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");

        Map<String, String> request = new HashMap<String, String>();
        for (NameValuePair nvp : list) {
            request.put(nvp.getName(), nvp.getValue());
        }

        if (!request.containsKey("func")) {
            LogUtil.e(TAG, "onAppFnc : uri=" + uri + ", request=" + request);
            ServerApiUtil.purchaseError(activity, view, null);
            return;
        }
        String func = request.get("func");

        if ("purchase_start".equals(func)) {
            purchaseStart(view, request);
        } else if ("dataTransfer_start".equals(func)) {
            dataTransferStart(view, request);
        } else if ((func != null && func.contains("movie_play"))
                && null != request.get("movieId")) {
            activity.moviePlay(request.get("movieId"));

        } else {
            LogUtil.e(TAG, "onAppFnc : uri=" + uri + ", request=" + request);
            ErrorActivity.start(activity);
        }
    }

    private void onMailTo(String url) {
        LogUtil.d(TAG, "onMailTo : " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Set by the positive button of onFormResubmission and left set only when that prompt had no
     * resend message; while set, a later positive click sends this stored message instead.
     */
    private Message dontResend;

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend,
            final Message resend) {
        LogUtil.d(TAG, "onFormResubmission");
        LogUtil.d(TAG, "dontResend=" + dontResend);
        LogUtil.d(TAG, "resend=" + resend);
        // The dialog cannot be cancelled, so one of the two buttons must answer; the negative
        // button sends this prompt's dontResend message.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.form_resubmission_dlg_title))
                .setCancelable(false)
                .setPositiveButton(
                        activity.getString(R.string.dlg_btn_text_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (MainWebViewClient.this.dontResend != null) {
                                    MainWebViewClient.this.dontResend.sendToTarget();
                                } else {
                                    MainWebViewClient.this.dontResend = dontResend;
                                    if (resend != null) {
                                        resend.sendToTarget();
                                        MainWebViewClient.this.dontResend = null;
                                    }
                                }
                            }
                        }
                ).setNegativeButton(
                        activity.getString(R.string.dlg_btn_text_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dontResend != null) {
                                    dontResend.sendToTarget();
                                }
                            }
                        }
                ).show();
    }

    /**
     * Both itemId and developerPayload must be present; a missing one, or a RemoteException or
     * SendIntentException from purchaseItem, goes to ServerApiUtil.purchaseError.
     */
    private void purchaseStart(final WebView view, Map<String, String> request) {
        if (!request.containsKey("itemId")) {
            LogUtil.e(TAG, "purchaseStart : request=" + request.toString());
            ServerApiUtil.purchaseError(activity, view, null);
            return;

        }

        if (!request.containsKey("developerPayload")) {
            LogUtil.e(TAG, "purchaseStart : request = " + request.toString());
            ServerApiUtil.purchaseError(activity, view, null);
            return;
        }

        try {
            purchaseItem(view,
                            request.get("itemId"),
                            request.get("developerPayload"));
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            ServerApiUtil.purchaseError(activity, view, null);
        } catch (IntentSender.SendIntentException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            ServerApiUtil.purchaseError(activity, view, null);
        }
    }

    /* Reads the billing response code from the bundle; a missing code is treated as OK (0).
     */
    private int getResponseCodeFromBundle(Bundle b) {
        Object code = b.get("RESPONSE_CODE");
        if (code == null) {
            LogUtil.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (code instanceof Integer) {
            return ((Integer) code).intValue();
        } else if (code instanceof Long) {
            // A Long code is narrowed to int; any other type throws a RuntimeException, which
            // purchaseStart does not catch.
            return (int) ((Long) code).longValue();
        } else {
            LogUtil.e(TAG, "Unexpected type for bundle response code.");
            LogUtil.e(TAG, code.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: "
                    + code.getClass().getName());
        }
    }

    /**
     * Requests a buy intent from the billing service (API version 3, inapp type) and, on response
     * 0, launches it with request code 1001, so the result returns through the activity's
     * onActivityResult under that code. A non-zero response goes to purchaseError; a null service
     * returns with only a log entry.
     */
    public void purchaseItem(WebView view, String sku, String developerPayload)
            throws RemoteException,
            IntentSender.SendIntentException {

        LogUtil.d(TAG, "purchasingItem(" + sku + "," + developerPayload + ") START");

        IInAppBillingService service = activity.iabService().getService();
        if (null == service) {
            LogUtil.e(TAG, "purchasingItem : service=null");
            return;
        }

        Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(),
                sku, "inapp", developerPayload);
        int response = getResponseCodeFromBundle(buyIntentBundle);
        if (response == 0) {
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0,
                    0, 0);

        } else {
            LogUtil.e(TAG, "purchasingItem : BILLING FAILED (" + response + ")");
            ServerApiUtil.purchaseError(activity, view, null);
        }

    }

    /**
     * Needs both username and password, which are stored via UserInfo.set with UserInfo.NONE
     * before auth is called. A result without an error key becomes the new access token and
     * dataTransferFinish follows; an error key, a parse failure or a missing parameter opens
     * ErrorActivity.
     */
    private void dataTransferStart(final WebView view, Map<String, String> request) {
        LogUtil.d(TAG, "dataTransferStart");

        if (!request.containsKey("username")) {
            LogUtil.e(TAG, "dataTransferStart : request=" + request.keySet());
            ErrorActivity.start(activity);
            return;
        }

        if (!request.containsKey("password")) {
            LogUtil.e(TAG, "dataTransferStart : request = " + request.keySet());
            ErrorActivity.start(activity);
            return;
        }

        UserInfo.getInstance().set(
                activity,
                UserInfo.NONE,
                request.get("username"),
                request.get("password"));
        ServerApiUtil.auth(activity, new HttpResponder() {
            @Override
            public void onFinish(String result, boolean isMaintenance) {
                if (isMaintenance) {
                    // メンテナンス
                    LogUtil.w(TAG, "メンテナンス中");
                    ServerApiUtil.showMaintenance(activity, view);
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("error")) {
                        LogUtil.e(TAG, result);
                        ErrorActivity.start(activity);
                    } else {
                        AccessTokenSingleton.getInstance().setAccessToken(activity,
                                new AccessToken(result));

                        ServerApiUtil.dataTransferFinish(activity, view);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getClass().getName());
                    LogUtil.e(TAG, e.getMessage());
                    ErrorActivity.start(activity);
                }
            }
        });
    }
}
