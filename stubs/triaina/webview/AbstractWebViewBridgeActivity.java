// Stand-in for the triaina WebView bridge library's AbstractWebViewBridgeActivity (a stand-in, not the real library).
package triaina.webview;

import android.app.Activity;
import android.os.Bundle;

import triaina.webview.annotation.Layout;
import triaina.webview.annotation.WebViewBridgeResouce;

/**
 * WebViewBridge を持つアクティビティの基底.
 * onCreate で @Layout のレイアウトを設定し、@WebViewBridgeResouce のブリッジに自身を呼び出し先として渡す.
 */
public abstract class AbstractWebViewBridgeActivity extends Activity {

    private WebViewBridge webViewBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            setContentView(layout.value());
        }
        WebViewBridgeResouce resource = getClass().getAnnotation(WebViewBridgeResouce.class);
        if (resource != null) {
            webViewBridge = (WebViewBridge) findViewById(resource.value());
            webViewBridge.setReceiver(this);
        }
    }

    public WebViewBridge getWebViewBridge() {
        return webViewBridge;
    }
}
