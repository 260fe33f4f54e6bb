/*
 * Saves the user info and access token to a JSON file on external storage, in a folder named after
 * the package, and reads them back into the UserInfo and AccessTokenSingleton singletons. Saving
 * gathers both through AbstractPreference.putDataAll into one TransferDataBuilder and writes its
 * JSON as UTF-8. Loading reads the whole file, parses it and hands the same builder to setDataAll.
 * A missing, unreadable or malformed file makes each load return false without changing the stored
 * values.
 */
package jp.selvonia.himawari.transfer;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.selvonia.himawari.AbstractPreference;
import jp.selvonia.himawari.AccessTokenSingleton;
import jp.selvonia.himawari.UserInfo;
import jp.selvonia.himawari.util.LogUtil;

import org.json.JSONException;

/**
 * 引き継ぎファイル.
 * ユーザー情報とアクセストークンを外部ストレージに保存し、再インストール後に読み戻す.
 */
public final class TransferFile {

    /** ログ用タグ. */
    private static final String TAG = TransferFile.class.getSimpleName();

    /** ファイル名. 保存先は 外部ストレージ/パッケージ名/ */
    private static final String FILE_NAME = "transfer.json";

    private static final TransferFile instance = new TransferFile();

    private TransferFile() {}

    public static TransferFile getInstance() {
        return instance;
    }

    private File getFile(Context context) {
        // The path depends only on external storage and the package name, so save, load, exists
        // and delete all address the same file.
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        return new File(dir, FILE_NAME);
    }

    /**
     * ユーザー情報とアクセストークンを保存する. ユーザーが無いときは保存しない.
     * @param context Context
     */
    public void saveTransferData(Context context) {
        // An empty user name means there is nothing to carry over, so no file is written and an
        // older file stays as it is.
        if ("".equals(UserInfo.getInstance().getUserName())) {
            LogUtil.d(TAG, "saveTransferData : no user");
            return;
        }
        TransferDataBuilder builder = new TransferDataBuilder();
        UserInfo.getInstance().putDataAll(builder);
        AccessTokenSingleton.getInstance().putDataAll(builder);

        File file = getFile(context);
        // mkdirs creates the package folder on the first save. Opening the stream replaces any
        // earlier file contents.
        file.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(builder.build().getBytes("UTF-8"));
            LogUtil.d(TAG, "saveTransferData : " + file);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        } finally {
            close(os);
        }
    }

    /**
     * ユーザー情報とアクセストークンを読み込む.
     * @param context Context
     * @return アクセストークンを読み込めたらtrue
     */
    public boolean loadTransferData(Context context) {
        TransferDataBuilder builder = read(context);
        if (builder == null) {
            return false;
        }
        UserInfo.getInstance().setDataAll(context, builder);
        AccessTokenSingleton.getInstance().setDataAll(context, builder);
        // The result reflects the token held after restoring, so a token already in memory before
        // the call also gives true even when the file held none.
        return AccessTokenSingleton.getInstance().getAccessToken() != null;
    }

    /**
     * 指定したデータだけを読み込む.
     * @param context Context
     * @param preference 読み込み先
     * @return 読み込めたらtrue (ユーザー情報はユーザー名があればtrue)
     */
    public boolean loadTransferData(Context context, AbstractPreference preference) {
        TransferDataBuilder builder = read(context);
        if (builder == null) {
            return false;
        }
        preference.setDataAll(context, builder);
        // Success is judged per target: a non-empty user name for UserInfo, and for any other
        // preference, whether a token is held afterwards.
        if (preference instanceof UserInfo) {
            return !"".equals(UserInfo.getInstance().getUserName());
        }
        return AccessTokenSingleton.getInstance().getAccessToken() != null;
    }

    /**
     * 引き継ぎファイルがあるか.
     * @param context Context
     * @return あればtrue
     */
    public boolean isExistTransferData(Context context) {
        return getFile(context).exists();
    }

    /**
     * 引き継ぎファイルを削除する.
     * @param context Context
     */
    public void delete(Context context) {
        boolean deleted = getFile(context).delete();
        LogUtil.d(TAG, "delete : " + deleted);
    }

    /**
     * ファイルを読む.
     * @return 読めないときはnull
     */
    private TransferDataBuilder read(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            LogUtil.d(TAG, "no transfer file : " + file);
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of file, which ends the loop. Bytes are decoded only after
            // all chunks are collected, so a multi-byte character split across two 1024-byte reads
            // still decodes correctly.
            for (int size; (size = is.read(buf)) > 0;) {
                os.write(buf, 0, size);
            }
            return new TransferDataBuilder(os.toString("UTF-8"));
        } catch (IOException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getClass().getName());
            LogUtil.e(TAG, e.getMessage());
        } finally {
            close(is);
        }
        return null;
    }

    /**
     * Close failures are only logged, so cleanup never replaces the caller's result or exception.
     */
    private void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }
}
