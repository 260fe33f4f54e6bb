// Stand-in for the triaina WebView bridge library's Result (a stand-in, not the real library).
package triaina.webview.entity;

/** ページへ返す結果の印. 宣言したフィールドが JSON になる. */
public interface Result {
}
