/*
 * Saves WebView images on long press: an image hit with a URL starts DownloadImageAsyncTask with
 * the user agent and a time-stamped name; other hits are only logged.
 */
package jp.selvonia.himawari;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;

import jp.selvonia.himawari.net.DownloadImageAsyncTask;
import jp.selvonia.himawari.util.LogUtil;

public final class MainWebViewOnLongClickListener implements View.OnLongClickListener {
    private final Context context;

    public MainWebViewOnLongClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView wv = (WebView) v;
        WebView.HitTestResult hr = wv.getHitTestResult();

        int type = hr.getType();
        String extra = hr.getExtra();
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            String ua = wv.getSettings().getUserAgentString();
            if (extra != null) {
                Time now = new Time();
                now.setToNow();
                // Time.format reads strftime codes, so the name is app_code, an underscore and a
                // fourteen-digit year-to-second stamp.
                new DownloadImageAsyncTask(context, ua,
                        now.format(context.getString(R.string.app_code) + "_%Y%m%d%H%M%S"))
                        .execute(extra);
            }
        } else {
            LogUtil.w("WebView", "onLongClick : type=" + type);
            if (extra != null) {
                LogUtil.w("WebView", "onLongClick : extra=" + extra);
            }
        }

        // Returning false leaves the long press unconsumed for other handlers.
        return false;
    }
}
