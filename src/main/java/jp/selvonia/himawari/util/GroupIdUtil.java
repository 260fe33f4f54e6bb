/*
 * Gets or creates an ID kept in a shared folder on external storage, so apps that read the same
 * file see one value, and registers it with the server together with the client IDs of sibling
 * apps. fetchGroupId reads the file's first line, and issues and writes a random UUID when the
 * file is absent or blank; storage problems become StoragePermissionDeniedException. assignGroupId
 * sends the registration and only logs the outcome. deleteGroupId removes the file, so the next
 * fetch issues a new ID.
 */
package jp.selvonia.himawari.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.selvonia.himawari.net.HttpResponder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループID.
 * 同じメーカーの兄弟アプリと外部ストレージ上のファイルで共有するID.
 */
public final class GroupIdUtil {

    /** ログ用タグ. */
    private static final String TAG = GroupIdUtil.class.getSimpleName();

    /** 兄弟アプリ(クライアントID -> パッケージ名). */
    public static final Map<String, String> OTHER_INSTALLING_APPS = new LinkedHashMap<String, String>();
    static {
        // LinkedHashMap keeps these two entries in insertion order when iterated.
        OTHER_INSTALLING_APPS.put("asagao_android", "jp.selvonia.asagao");
        OTHER_INSTALLING_APPS.put("tsubaki_android", "jp.selvonia.tsubaki");
    }

    /** 兄弟アプリと共有するフォルダ名. */
    private static final String GROUP_ID_DIR = "selvonia";

    /** グループIDのファイル名. */
    private static final String GROUP_ID_FILE = "group_id";

    private static File getFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), GROUP_ID_DIR), GROUP_ID_FILE);
    }

    /**
     * グループIDを取得する. 無いときは発行してファイルに保存する.
     * @return グループID
     * @throws StoragePermissionDeniedException 外部ストレージを読み書きできないとき
     */
    public static String fetchGroupId() throws StoragePermissionDeniedException {
        // Without mounted storage the file can't be read or written, so the caller gets the same
        // exception as for an I/O failure.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StoragePermissionDeniedException("external storage is not mounted");
        }
        File file = getFile();
        try {
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                try {
                    String groupId = reader.readLine();
                    // Only the first line counts, trimmed of surrounding whitespace. A blank or
                    // empty first line is treated like a missing file, and a new ID replaces it.
                    if (groupId != null && !groupId.trim().isEmpty()) {
                        LogUtil.d(TAG, "fetchGroupId : read groupId=" + groupId.trim());
                        return groupId.trim();
                    }
                } finally {
                    // The reader is closed in finally, so it is released whether the ID is
                    // returned or the code falls through to issue a new one.
                    reader.close();
                }
            }
            // 無いので発行する
            String groupId = UUID.randomUUID().toString();
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(groupId.getBytes("UTF-8"));
            } finally {
                os.close();
            }
            LogUtil.d(TAG, "fetchGroupId : issued groupId=" + groupId);
            return groupId;
        } catch (IOException e) {
            // Any I/O failure, including a permission refusal, is rethrown as
            // StoragePermissionDeniedException carrying the original class name and message, so
            // callers handle one exception type.
            throw new StoragePermissionDeniedException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * グループIDとインストールされている兄弟アプリをサーバーに登録する.
     * @param context Context
     * @param groupId グループID
     * @param clientIds 兄弟アプリのクライアントID
     * @param username ユーザー名
     */
    public static void assignGroupId(Context context, String groupId, List<String> clientIds, String username) {
        LogUtil.d(TAG, "assignGroupId : groupId=" + groupId + ", clientIds=" + clientIds);
        ServerApiUtil.assignGroupId(context, groupId, clientIds, username, new HttpResponder() {
            @Override
            public void onFinish(String response, boolean maintenance) {
                // The outcome is only logged; the caller is never told whether registration
                // succeeded.
                if (maintenance) {
                    LogUtil.w(TAG, "メンテナンス中");
                    return;
                }
                try {
                    if (new JSONObject(response).optBoolean("result")) {
                        LogUtil.d(TAG, "グループID登録成功");
                    } else {
                        LogUtil.e(TAG, "assignGroupId : result=" + response);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getClass().getName());
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * グループIDのファイルを削除する.
     */
    public static void deleteGroupId() {
        boolean deleted = getFile().delete();
        LogUtil.d(TAG, "deleteGroupId : " + deleted);
    }

    /**
     * 外部ストレージを読み書きできない.
     */
    public static class StoragePermissionDeniedException extends Exception {
        public StoragePermissionDeniedException(String message) {
            super(message);
        }
    }
}
