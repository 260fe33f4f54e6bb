package jp.selvonia.himawari.net;

/**
 * サーバー通信の応答を受け取る.
 */
public interface HttpResponder {

    /**
     * 応答受信(メインスレッドで呼ばれる)
     * @param response 応答の本文. 通信に失敗したときは {"error":"connection_error"}
     * @param maintenance メンテナンス中(HTTP 503)ならtrue
     */
    void onFinish(String response, boolean maintenance);
}
