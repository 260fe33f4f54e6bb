// Stand-in for the triaina WebView bridge library's Callback (a stand-in, not the real library).
package triaina.webview;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

import triaina.webview.entity.Result;

/**
 * ページからの呼び出し 1 回分の返信先.
 * succeed で結果を {"id": 呼び出しの id, "result": {結果のフィールド}} にして
 * ページの WebViewBridge.JS_RECEIVER(json) を呼ぶ.
 */
public class Callback<T extends Result> {
    private static final String TAG = Callback.class.getSimpleName();

    private final String id;

    public Callback(String id) {
        this.id = id;
    }

    public void succeed(final WebViewBridge bridge, T result) {
        final String script;
        try {
            JSONObject json = new JSONObject();
            for (Class<?> c = result.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(result);
                    json.put(field.getName(), value == null ? JSONObject.NULL : value);
                }
            }
            script = WebViewBridge.JS_RECEIVER + "(" + new JSONObject().put("id", id).put("result", json) + ")";
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Log.d(TAG, "succeed: " + script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bridge.evaluateJavascript(script, null);
        } else {
            bridge.post(new Runnable() {
                @Override
                public void run() {
                    bridge.evaluateJavascript(script, null);
                }
            });
        }
    }
}
