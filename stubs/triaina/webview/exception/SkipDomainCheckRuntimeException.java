// Stand-in for the triaina WebView bridge library's SkipDomainCheckRuntimeException (a stand-in, not the real library).
package triaina.webview.exception;

/** WebViewClient.onPageStarted から投げると、ブリッジはそのページの処理をそこで終える. */
public class SkipDomainCheckRuntimeException extends RuntimeException {
}
