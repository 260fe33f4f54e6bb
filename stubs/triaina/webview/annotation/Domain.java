// Stand-in for the triaina WebView bridge library's @Domain annotation (a stand-in, not the real library).
package triaina.webview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** ページのドメイン (この代替品では検査しない). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Domain {
    String[] value();
}
