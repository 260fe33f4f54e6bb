/*
 * Holds the server API paths, store links and game page paths as constants, plus a helper that
 * builds this app's Play Store details link. The private constructor keeps the class from being
 * instantiated.
 */
package jp.selvonia.himawari;

import android.content.Context;

import jp.selvonia.himawari.util.ServerApiUtil;

public class Urls {

    private Urls() {}

    /**
     * These API entries carry no scheme or host, only a path.
     */
    public static final String VERSION_CHECK_URI_STRING = "/api/version/check";
    public static final String CREATE_USER_URI_STRING = "/api/user/create";
    public static final String AUTH_URI_STRING = "/api/token/issue";
    public static final String ASSIGN_GROUP_ID_URI_STRING = "/api/groupId/assign";
    public static final String REGISTER_GCM_ID_URI_STRING = "/api/device/register";
    public static final String PURCHASE_URI_STRING = "/api/googleplay/purchase";
    public static final String PURCHASE_FINISH_URI_STRING = "/api/googleplay/purchase/finish";
    public static final String PURCHASE_ERROR_URI_STRING = "/api/googleplay/purchase/error";
    public static final String DATA_TRANSFER_FINISH_URI_STRING = "/api/dataTransfer/finish";

    public static final String GOOGLE_PLAY_APPS_URI_STRING = "https://play.google.com/store/apps/details";
    public static final String GOOGLE_PLAY_URI_STRING = "https://play.google.com";

    // ゲームのURLパス名
    //トップページ
    public static final String GAME_TOP_PAGE_URL = "/";
    //マイページ
    public static final String GAME_MY_PAGE_URL = "/mypage/";
    //プッシュ通知リアクション
    public static final String REACTION_PUSH_NOTICE_ID_URI_STRING = "/push/notice/reaction";
    //スタミナ通知設定
    public static final String STAMINA_NOTICE_URI_STRING = "/stamina/push/notice/settings";


    /**
     * Passes the details URL, the key "id" and this app's package name to
     * ServerApiUtil.appendQueryParameter, so the link points at the store page of the running
     * package.
     */
    public static final String getGooglePlayAppUriString(Context context) {
        return ServerApiUtil.appendQueryParameter(
                GOOGLE_PLAY_APPS_URI_STRING,
                "id",
                context.getPackageName());
    }

}
