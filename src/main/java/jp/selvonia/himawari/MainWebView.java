/*
 * Wraps the game's WebViewBridge. init enables JavaScript and attaches the page client and the
 * long-press listener, and the other methods pass lifecycle, navigation and focus calls on to the
 * bridge. Each of these methods checks for null first, so a call before init does nothing.
 */
package jp.selvonia.himawari;

import android.app.Activity;
import android.webkit.WebView;

import triaina.webview.WebViewBridge;

/**
 * ゲームを表示するWebView(ブリッジ)のラッパー.
 * init前(startApp前にアクティビティが止まったとき)に呼ばれても何もしない.
 */
public final class MainWebView {

    private WebViewBridge webView = null;

    private MainWebViewClient client = null;

    /**
     * 初期化
     * @param activity MainActivity
     * @param bridge レイアウトのWebViewBridge
     */
    public void init(MainActivity activity, WebViewBridge bridge) {
        this.webView = bridge;
        bridge.getSettings().setJavaScriptEnabled(true);
        this.client = new MainWebViewClient(activity);
        bridge.setWebViewClient(this.client);
        bridge.setOnLongClickListener(new MainWebViewOnLongClickListener(activity));
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 履歴があれば戻る
     * @return 戻ったらtrue
     */
    public boolean goBack() {
        // Returns false both before init and when there is no history, which leaves the back press
        // to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        // The client is destroyed first and then nulled, so a second destroy call skips it. The
        // bridge is destroyed after the client.
        if (client != null) {
            client.destroy();
            client = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public void setFocus(Activity activity) {
        if (webView != null) {
            webView.requestFocus();
        }
    }
}
