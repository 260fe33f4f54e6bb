// Stand-in for the triaina WebView bridge library's WebViewBridge (a stand-in, not the real library):
// a small working replacement written from its callers.
package triaina.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import triaina.webview.annotation.Bridge;
import triaina.webview.entity.Params;
import triaina.webview.entity.Result;
import triaina.webview.exception.SkipDomainCheckRuntimeException;

/**
 * ページと受け手 (アクティビティ) の @Bridge メソッドをつなぐ WebView.
 * ページは JS_INTERFACE.call('{"dest": "...", "id": "...", "params": {...}}') を呼び、
 * 受け手の @Bridge(dest) メソッドがメインスレッドで動く. 引数は Callback (id 付き) か、
 * params のキーと同名のフィールドを設定した Params.
 */
public class WebViewBridge extends WebView {
    private static final String TAG = WebViewBridge.class.getSimpleName();

    /** ページから見える JavaScript インタフェースの名前. */
    public static final String JS_INTERFACE = "WebViewBridge";

    /** Callback.succeed が呼ぶページ側の関数. */
    public static final String JS_RECEIVER = "WebViewBridgeCallback";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Object receiver;

    public WebViewBridge(Context context) {
        super(context);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
    }

    public WebViewBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
    }

    /** @Bridge メソッドを持つ呼び出し先を設定します. */
    public void setReceiver(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client == null ? null : new DelegatingClient(client));
    }

    /** ページに渡すインタフェース. 呼び出しはメインスレッドへ回す. */
    public final class JsInterface {
        @JavascriptInterface
        public void call(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(json);
                }
            });
        }
    }

    private void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String dest = json.getString("dest");
            Method method = findMethod(dest);
            if (method == null) {
                Log.w(TAG, "no @Bridge method for dest=" + dest);
                return;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            if (types.length == 1) {
                if (Callback.class.isAssignableFrom(types[0])) {
                    args[0] = new Callback<Result>(json.optString("id", null));
                } else if (Params.class.isAssignableFrom(types[0])) {
                    args[0] = toParams(types[0], json.optJSONObject("params"));
                }
            }
            Log.d(TAG, "dispatch dest=" + dest);
            method.invoke(receiver, args);
        } catch (JSONException e) {
            Log.e(TAG, "bad bridge message: " + message, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Method findMethod(String dest) {
        if (receiver == null) {
            return null;
        }
        for (Method method : receiver.getClass().getMethods()) {
            Bridge bridge = method.getAnnotation(Bridge.class);
            if (bridge != null && bridge.value().equals(dest)) {
                return method;
            }
        }
        return null;
    }

    private Object toParams(Class<?> type, JSONObject json) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object params = constructor.newInstance();
        if (json == null) {
            return params;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                if (!json.has(name) || json.isNull(name)) {
                    continue;
                }
                Class<?> t = field.getType();
                field.setAccessible(true);
                if (t == String.class) {
                    field.set(params, json.getString(name));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(params, json.getBoolean(name));
                } else if (t == int.class || t == Integer.class) {
                    field.set(params, json.getInt(name));
                }
            }
        }
        return params;
    }

    /** アプリの WebViewClient に委ね、onPageStarted の SkipDomainCheckRuntimeException で処理を終える. */
    @SuppressWarnings("deprecation")
    private static final class DelegatingClient extends WebViewClient {
        private final WebViewClient client;

        DelegatingClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                client.onPageStarted(view, url, favicon);
            } catch (SkipDomainCheckRuntimeException e) {
                Log.d(TAG, "onPageStarted: skip domain check: " + url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(view, dontResend, resend);
        }
    }
}
