// Stand-in for the triaina WebView bridge library's Params (a stand-in, not the real library).
package triaina.webview.entity;

/** ページから渡される引数の印. 実装クラスは引数なしのコンストラクタと JSON のキーと同名のフィールドを持つ. */
public interface Params {
}
