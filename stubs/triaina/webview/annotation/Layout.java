// Stand-in for the triaina WebView bridge library's @Layout annotation (a stand-in, not the real library).
package triaina.webview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** アクティビティのレイアウト ID. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
