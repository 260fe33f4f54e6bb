package jp.selvonia.himawari;

import android.content.Context;

import jp.selvonia.himawari.transfer.TransferDataBuilder;

/**
 * 引き継ぎファイルに保存する設定.
 */
public interface AbstractPreference {

    /**
     * 保存するデータを全て書き出す
     * @param transferDataBuilder 書き出し先
     */
    void putDataAll(TransferDataBuilder transferDataBuilder);

    /**
     * 引き継ぎデータから全て復元する
     * @param context Context
     * @param transferDataBuilder 読み込んだデータ
     */
    void setDataAll(Context context, TransferDataBuilder transferDataBuilder);
}
