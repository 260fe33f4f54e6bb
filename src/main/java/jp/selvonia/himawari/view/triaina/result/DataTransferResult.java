/*
 * Carries the user name and password back to the page; BridgeTest finds both under these field
 * names in the reply.
 */
package jp.selvonia.himawari.view.triaina.result;

import triaina.webview.entity.Result;

/**
 * データ引き継ぎブリッジの結果.
 */
public class DataTransferResult implements Result {

    private final String username;

    private final String password;

    public DataTransferResult(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
