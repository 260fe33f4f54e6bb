/*
 * Gates debug, info, warning and error logging on one flag held by a single shared instance. The
 * static methods read that flag, so nothing is logged until init(true) is called on getInstance().
 */
package jp.selvonia.himawari.util;

import android.util.Log;

/**
 * ログ出力. init(true) のときだけ android.util.Log に出力する.
 */
public final class LogUtil {

    /**
     * Created eagerly, so the static methods can read the flag from the first call; the flag
     * starts false.
     */
    private static final LogUtil instance = new LogUtil();

    /** ログ出力の有効/無効 */
    private boolean enabled = false;

    private LogUtil() {}

    public static LogUtil getInstance() {
        return instance;
    }

    /**
     * 初期化
     * @param enabled ログを出すかどうか
     */
    public void init(boolean enabled) {
        this.enabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (instance.enabled) {
            // String.valueOf passes a null message on as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (instance.enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (instance.enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (instance.enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
