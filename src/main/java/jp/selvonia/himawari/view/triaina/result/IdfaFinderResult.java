/*
 * Carries the advertising id back to the page, under the key advertisingId in BridgeTest's reply.
 */
package jp.selvonia.himawari.view.triaina.result;

import triaina.webview.entity.Result;

/**
 * 広告IDブリッジの結果.
 */
public class IdfaFinderResult implements Result {

    private final String advertisingId;

    public IdfaFinderResult(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}
