package jp.selvonia.himawari.transfer;

import org.json.JSONException;
import org.json.JSONObject;

import jp.selvonia.himawari.util.LogUtil;

/**
 * 引き継ぎデータ(キーと値の組)の入れ物.
 * ファイルにはJSONの文字列で保存する.
 */
public final class TransferDataBuilder {

    /** ログ用タグ. */
    private static final String TAG = TransferDataBuilder.class.getSimpleName();

    private final JSONObject data;

    /**
     * 空のデータを作る.
     */
    public TransferDataBuilder() {
        this.data = new JSONObject();
    }

    /**
     * 保存されていた文字列から読み込む.
     * @param json build()で作った文字列
     * @throws JSONException JSONでないとき
     */
    public TransferDataBuilder(String json) throws JSONException {
        this.data = new JSONObject(json);
    }

    /**
     * データを追加する. 値がnullのときはそのキーを持たない.
     * @param key キー
     * @param value 値
     */
    public void append(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * データを取得する.
     * @param key キー
     * @return 値. 無いときはnull
     */
    public String getData(String key) {
        return data.optString(key, null);
    }

    /**
     * 保存用の文字列を作る.
     * @return JSONの文字列
     */
    public String build() {
        return data.toString();
    }
}
