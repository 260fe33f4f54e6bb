/*
 * Talks to the game server over HTTP. The public methods build form parameters or URLs from the
 * saved access token, the client id and UserInfo. They then post on a background AsyncTask, run a
 * blocking request for callers already off the main thread, or load a page into a WebView with the
 * token and client header. Every exchange goes through request, which returns null on failure;
 * post turns that null into the fixed error body and flags 503 replies as maintenance.
 */
package jp.selvonia.himawari.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selvonia.himawari.AccessToken;
import jp.selvonia.himawari.AccessTokenSingleton;
import jp.selvonia.himawari.R;
import jp.selvonia.himawari.Urls;
import jp.selvonia.himawari.UserInfo;
import jp.selvonia.himawari.net.HttpResponder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームサーバーとの通信.
 * 非同期の呼び出しは応答を HttpResponder.onFinish(本文, メンテナンス中か) でメインスレッドに返す.
 */
public final class ServerApiUtil {
    private static final String TAG = ServerApiUtil.class.getSimpleName();

    /** 通信に失敗したときに返す本文 */
    private static final String CONNECTION_ERROR = "{\"error\":\"connection_error\"}";

    private ServerApiUtil() {}

    /**
     * HTTPの応答(ステータスコードと本文)
     */
    public static final class Response {
        /**
         * status is the raw HTTP code, error codes included; body is "" when the reply has no
         * entity.
         */
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** メンテナンス中(503)かどうか */
        public boolean isMaintenance() {
            return status == HttpStatus.SC_SERVICE_UNAVAILABLE;
        }
    }

    public static String appendQueryParameter(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * アクセストークンがあればURLに付ける
     */
    public static String appendAccessToken(String url) {
        // Reads whatever token the shared singleton holds at call time, so URLs built before a
        // refresh keep the old token.
        AccessToken token = AccessTokenSingleton.getInstance().getAccessToken();
        if (token == null) {
            return url;
        }
        return appendQueryParameter(url, "access_token", token.getAccessToken());
    }

    /**
     * WebViewの読み込みに付けるヘッダ
     */
    public static Map<String, String> getExtraHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        // Same client id resource that createUser, auth and refreshToken send as client_id.
        headers.put("X-Client-Id", context.getString(R.string.auth_client_id));
        return headers;
    }

    /**
     * ユーザー作成
     */
    public static void createUser(Context context, HttpResponder responder) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Unlike the calls made after sign-in, this one carries no access_token parameter.
        params.add(new BasicNameValuePair("client_id", context.getString(R.string.auth_client_id)));
        post(AutoSelectUrl.getApiUrl(context) + Urls.CREATE_USER_URI_STRING, params, responder);
    }

    /**
     * 認証(UserInfoのユーザー名とパスワードでトークン発行)
     */
    public static void auth(Context context, HttpResponder responder) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Password grant built from the credentials in UserInfo; the reply body reaches the
        // responder unparsed, and nothing here stores a token.
        params.add(new BasicNameValuePair("grant_type", "password"));
        params.add(new BasicNameValuePair("username", UserInfo.getInstance().getUserName()));
        params.add(new BasicNameValuePair("password", UserInfo.getInstance().getPassword()));
        params.add(new BasicNameValuePair("client_id", context.getString(R.string.auth_client_id)));
        post(AutoSelectUrl.getApiUrl(context) + Urls.AUTH_URI_STRING, params, responder);
    }

    /**
     * リフレッシュトークンでトークンを再発行
     */
    public static void refreshToken(Context context, HttpResponder responder) {
        AccessToken token = AccessTokenSingleton.getInstance().getAccessToken();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "refresh_token"));
        // With no saved token the refresh_token field is sent empty rather than left out.
        params.add(new BasicNameValuePair("refresh_token", token == null ? "" : token.getRefreshToken()));
        params.add(new BasicNameValuePair("client_id", context.getString(R.string.auth_client_id)));
        post(AutoSelectUrl.getApiUrl(context) + Urls.AUTH_URI_STRING, params, responder);
    }

    /**
     * プッシュ通知トークンの登録
     */
    public static void registerGCM(Context context, String token, HttpResponder responder) {
        // accessTokenParams puts access_token first when a token exists; the push token follows
        // it.
        List<NameValuePair> params = accessTokenParams();
        params.add(new BasicNameValuePair("token", token));
        post(AutoSelectUrl.getApiUrl(context) + Urls.REGISTER_GCM_ID_URI_STRING, params, responder);
    }

    /**
     * プッシュ通知の開封報告(応答は見ない)
     */
    public static void sendPushNoticeId(Context context, String pushNoticeScheduleId) {
        List<NameValuePair> params = accessTokenParams();
        params.add(new BasicNameValuePair("push_notice_schedule_id", pushNoticeScheduleId));
        // Sent to the app URL rather than the API URL, with a null responder, so post's
        // onPostExecute drops the reply.
        post(AutoSelectUrl.getAppUrl(context) + Urls.REACTION_PUSH_NOTICE_ID_URI_STRING, params, null);
    }

    /**
     * 購入の検証
     */
    public static void purchase(Context context, String purchaseData, String signature,
            HttpResponder responder) {
        List<NameValuePair> params = accessTokenParams();
        // purchaseData and signature are forwarded as given; nothing is checked on this side.
        params.add(new BasicNameValuePair("purchase_data", purchaseData));
        params.add(new BasicNameValuePair("signature", signature));
        post(AutoSelectUrl.getApiUrl(context) + Urls.PURCHASE_URI_STRING, params, responder);
    }

    /**
     * グループIDとインストール済みの兄弟アプリを登録
     */
    public static void assignGroupId(Context context, String groupId, List<String> clientIds,
            String username, HttpResponder responder) {
        List<NameValuePair> params = accessTokenParams();
        params.add(new BasicNameValuePair("group_id", groupId));
        // Client ids are joined with commas, e.g. ["a", "b"] gives "a,b"; an empty list gives "".
        params.add(new BasicNameValuePair("client_ids", TextUtils.join(",", clientIds)));
        params.add(new BasicNameValuePair("username", username));
        post(AutoSelectUrl.getApiUrl(context) + Urls.ASSIGN_GROUP_ID_URI_STRING, params, responder);
    }

    /**
     * スタミナの取得(同期. メインスレッド以外で呼ぶ)
     * @return スタミナ. 取れないときは-1
     */
    public static int getStaminaValue(Context context) {
        // A null params argument makes request send a GET, so the token travels in the query
        // rather than a form field.
        Response res = request(appendAccessToken(
                AutoSelectUrl.getAppUrl(context) + Urls.STAMINA_NOTICE_URI_STRING), null);
        // A failed connection (null) and any non-200 status, 503 maintenance included, all map to
        // -1.
        if (res == null || res.status != HttpStatus.SC_OK) {
            return -1;
        }
        try {
            JSONObject jo = new JSONObject(res.body);
            // getInt also throws JSONException when the value cannot be read as an int, which the
            // catch turns into -1.
            return jo.has("stamina") ? jo.getInt("stamina") : -1;
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * バージョンチェック(同期. メインスレッド以外で呼ぶ)
     * @return 応答. 通信に失敗したときはnull
     */
    public static Response checkVersion(Context context) {
        // Stays 0 if the package lookup fails, so the check is still sent.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("version_code", Integer.toString(versionCode)));
        // Unlike the other server calls this POST runs synchronously and returns the whole
        // Response, so the caller can read both the status and isMaintenance.
        return request(AutoSelectUrl.getApiUrl(context) + Urls.VERSION_CHECK_URI_STRING, params);
    }

    /**
     * 購入完了ページ
     */
    public static void purchaseFinish(Context context, WebView webView, String orderId) {
        String url = AutoSelectUrl.getApiUrl(context) + Urls.PURCHASE_FINISH_URI_STRING;
        // A null order id leaves the URL without an order_id parameter.
        if (orderId != null) {
            url = appendQueryParameter(url, "order_id", orderId);
        }
        // load appends the access token after order_id, e.g. "…?order_id=1&access_token=t".
        load(context, webView, url);
    }

    /**
     * 購入エラーページ
     */
    public static void purchaseError(Context context, WebView webView, String orderId) {
        String url = AutoSelectUrl.getApiUrl(context) + Urls.PURCHASE_ERROR_URI_STRING;
        if (orderId != null) {
            url = appendQueryParameter(url, "order_id", orderId);
        }
        load(context, webView, url);
    }

    /**
     * データ引き継ぎ完了ページ
     */
    public static void dataTransferFinish(Context context, WebView webView) {
        load(context, webView, AutoSelectUrl.getApiUrl(context) + Urls.DATA_TRANSFER_FINISH_URI_STRING);
    }

    /**
     * メンテナンス表示(ゲームのトップページを読み込む)
     */
    public static void showMaintenance(Context context, WebView webView) {
        // No separate maintenance URL is used; the top page is loaded with the token and header
        // like any other page.
        load(context, webView, AutoSelectUrl.get_GAME_TOP_PAGE_URL(context));
    }

    private static void load(Context context, WebView webView, String url) {
        LogUtil.d(TAG, "load : url=" + url);
        // The URL is logged before the token is appended, so this log line never holds the token.
        webView.loadUrl(appendAccessToken(url), getExtraHeaders(context));
    }

    // アクセストークン(あれば)を入れたパラメータ
    private static List<NameValuePair> accessTokenParams() {
        // Returns a new mutable list on each call, since every caller appends its own fields.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AccessToken token = AccessTokenSingleton.getInstance().getAccessToken();
        if (token != null) {
            params.add(new BasicNameValuePair("access_token", token.getAccessToken()));
        }
        return params;
    }

    // 非同期でPOSTして応答をresponderに渡す
    private static void post(final String url, final List<NameValuePair> params,
            final HttpResponder responder) {
        // AsyncTask runs request off the main thread and delivers onPostExecute on the main
        // thread; each call builds a new task, because a task can be executed only once.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... v) {
                return request(url, params);
            }

            @Override
            protected void onPostExecute(Response res) {
                // A null responder only drops the reply; the request has still been sent.
                if (responder == null) {
                    return;
                }
                if (res == null) {
                    // A null Response means request caught an exception, so the fixed error body
                    // is passed with maintenance false.
                    responder.onFinish(CONNECTION_ERROR, false);
                } else {
                    // Every status reaches the responder as body text only; 503 alone sets the
                    // maintenance flag.
                    responder.onFinish(res.body, res.isMaintenance());
                }
            }
        }.execute();
    }

    /**
     * HTTP通信(同期). paramsがnullならGET, あればフォームでPOST
     * @return 応答. 通信に失敗したときはnull
     */
    private static Response request(String url, List<NameValuePair> params) {
        LogUtil.d(TAG, (params == null ? "GET " : "POST ") + url);
        // A new client per call, shut down in finally, so no connection is kept between requests.
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        // 5000 ms each for connecting and for waiting on data; a timeout raises an IOException
        // subclass, so the result is null.
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        try {
            final HttpUriRequest req;
            if (params == null) {
                req = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                // Form body in UTF-8, e.g. a=1 and b="x y" give "a=1&b=x+y".
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                req = post;
            }
            final HttpResponse httpResponse = httpClient.execute(req);
            final HttpEntity entity = httpResponse.getEntity();
            // The whole body is read here, before finally shuts the connection manager down.
            final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            final int status = httpResponse.getStatusLine().getStatusCode();
            // 本文はパスワードやトークンを含むことがあるので出さない
            LogUtil.d(TAG, "status=" + status);
            return new Response(status, body);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
