// Stand-in for the triaina WebView bridge library's @WebViewBridgeResouce annotation (a stand-in, not the real library).
package triaina.webview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** レイアウト内の WebViewBridge の ID. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WebViewBridgeResouce {
    int value();
}
