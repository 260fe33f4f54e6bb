/*
 * Width and height are strings, so the reply holds them quoted, which BridgeTest's
 * "width":"<digits>" pattern checks.
 */
package jp.selvonia.himawari.view.triaina.result;

import triaina.webview.entity.Result;

/**
 * 画面サイズブリッジの結果(dp).
 */
public class ScreenSizeResult implements Result {

    private final String width;

    private final String height;

    public ScreenSizeResult(String width, String height) {
        this.width = width;
        this.height = height;
    }
}
