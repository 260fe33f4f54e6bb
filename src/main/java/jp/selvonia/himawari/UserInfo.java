/*
 * Keeps the single in-memory copy of the account's id, name and password. The values are persisted
 * to the package-named SharedPreferences that other classes also use, and are copied into
 * data-transfer payloads. set updates the fields and writes them out at once, also registering the
 * name as the Adjust session callback parameter user_id; getFromPref reloads them. putDataAll and
 * setDataAll move the same three keys in and out of a TransferDataBuilder, and setDataAll goes
 * through set so that transferred data is persisted too.
 */
package jp.selvonia.himawari;

import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;

import jp.selvonia.himawari.transfer.TransferDataBuilder;
import jp.selvonia.himawari.util.LogUtil;

public final class UserInfo implements AbstractPreference {

    private static final String TAG = UserInfo.class.getSimpleName();

    /**
     * Marks an unknown id. set and setToPref skip it, so it never overwrites a known id in memory
     * or in preferences.
     */
    public static final int NONE = -1;

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final UserInfo instance = new UserInfo();

    private int user_id = NONE;
    private String username = "";
    private String password = "";

    private UserInfo() {}

    public static UserInfo getInstance() {
        return instance;
    }

    public int getUserId() {
        LogUtil.d(TAG, "getUserId() -> user_id=" + user_id);
        return user_id;
    }

    public String getUserName() {
        LogUtil.d(TAG, "getUserName() -> username=" + username);
        return username;
    }

    public String getPassword() {
        // Unlike the other getters, this one does not log the value itself.
        LogUtil.d(TAG, "getPassword()");
        return password;
    }

    public void set(Context context, int user_id, String username, String password) {
        LogUtil.d(TAG, "set");
        // Passing NONE keeps the current id, while the name and password are always replaced, even
        // by empty strings.
        if (user_id != NONE) {
            this.user_id = user_id;
        }
        this.username = username;
        this.password = password;

        LogUtil.d(TAG, "user_id=" + this.user_id);
        LogUtil.d(TAG, "username=" + this.username);

        setToPref(context);
    }

    private void setToPref(Context context) {
        LogUtil.d(TAG, "setToPref");
        SharedPreferences sharedPreference = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        if (user_id != NONE) {
            editor.putInt("user_id", user_id);
        }
        editor.putString("username", username);
        editor.putString("password", password);
        // commit writes synchronously, so the values are saved before this method returns.
        editor.commit();

        // usernameをadjustのuser_idとして設定する
        Adjust.removeSessionCallbackParameter("user_id");
        Adjust.addSessionCallbackParameter("user_id", username);
    }

    public boolean getFromPref(Context context) {
        LogUtil.d(TAG, "getFromPref");
        SharedPreferences sharedPreference = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // The fields are overwritten before validation, so a false result still leaves the empty
        // values in memory. A stored name and password with no stored id return true with user_id
        // set to NONE.
        user_id = sharedPreference.getInt("user_id", NONE);
        username = sharedPreference.getString("username", "");
        password = sharedPreference.getString("password", "");

        if ("".equals(username)) {
            LogUtil.w(TAG, "no username");
            return false;
        }
        if ("".equals(password)) {
            LogUtil.w(TAG, "no password");
            return false;
        }

        LogUtil.d(TAG, "user_id=" + user_id);
        LogUtil.d(TAG, "username=" + username);
        return true;
    }

    @Override
    public void putDataAll(TransferDataBuilder transferDataBuilder) {
        // NONE is written as "-1", which set later treats as no id.
        transferDataBuilder.append("user_id", Integer.toString(user_id));
        transferDataBuilder.append("username", username);
        transferDataBuilder.append("password", password);
    }
    @Override
    public void setDataAll(Context context, TransferDataBuilder transferDataBuilder) {
        final String userId = transferDataBuilder.getData("user_id");
        final String userName = transferDataBuilder.getData("username");
        final String password = transferDataBuilder.getData("password");
        // All three keys must be present or nothing changes; a non-numeric id makes
        // Integer.parseInt throw NumberFormatException.
        if (userId != null && userName != null && password != null) {
            set(context, Integer.parseInt(userId), userName, password);
        }
    }

}
