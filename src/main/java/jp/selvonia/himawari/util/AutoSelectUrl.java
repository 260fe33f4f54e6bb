/*
 * Reads the app and API base URLs from string resources. On the first call that passes a Context,
 * it caches the host part of the app, API and view URLs in static fields. getAppHost and the other
 * two host getters take no Context and return null until one of the Context methods has run.
 */
package jp.selvonia.himawari.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import jp.selvonia.himawari.R;
import jp.selvonia.himawari.Urls;

/**
 * 接続先URLの選択. URLは文字列リソース(app_url, api_url, view_url)から読む.
 * ホスト名はContextを取る最初の呼び出しで覚える.
 */
public final class AutoSelectUrl {

    private static String appHost;
    private static String apiHost;
    private static String viewHost;

    private AutoSelectUrl() {}

    /**
     * デバッグビルドかどうか
     * @param context Context
     * @return debuggableならtrue
     */
    public static boolean isDebuggable(Context context) {
        initHosts(context);
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** アプリ(ゲーム)のURL. 末尾のスラッシュなし */
    public static String getAppUrl(Context context) {
        initHosts(context);
        // The URL is read from resources on every call; only the hosts are cached.
        return context.getString(R.string.app_url);
    }

    /** APIのURL. 末尾のスラッシュなし */
    public static String getApiUrl(Context context) {
        initHosts(context);
        return context.getString(R.string.api_url);
    }

    /** ゲームのトップページのURL */
    public static String get_GAME_TOP_PAGE_URL(Context context) {
        return getAppUrl(context) + Urls.GAME_TOP_PAGE_URL;
    }

    public static String getAppHost() {
        return appHost;
    }

    public static String getOtomeApihost() {
        return apiHost;
    }

    public static String getOtomeViewhost() {
        return viewHost;
    }

    // ホスト名を覚える(最初の一回のみ)
    private static void initHosts(Context context) {
        // appHost serves as the done flag: after the first run all three hosts are set together,
        // and later calls skip parsing.
        if (appHost == null) {
            appHost = Uri.parse(context.getString(R.string.app_url)).getHost();
            apiHost = Uri.parse(context.getString(R.string.api_url)).getHost();
            viewHost = Uri.parse(context.getString(R.string.view_url)).getHost();
        }
    }
}
