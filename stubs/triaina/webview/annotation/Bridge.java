// Stand-in for the triaina WebView bridge library's @Bridge annotation (a stand-in, not the real library).
package triaina.webview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 呼び出し先 (ページが送る dest) の名前. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bridge {
    String value();
}
