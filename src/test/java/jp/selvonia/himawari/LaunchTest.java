/*
 * Covers launch flows against the test server. A first launch creates a user, signs in and loads
 * the top page with the token, and the storage permission gates all server traffic. Later launches
 * reuse the saved token, the saved user or the transfer file on external storage, and a deep link
 * chooses the first page. The group id is sent with the client ids of installed sibling apps, and
 * the debug dialog wipes the saved account. Host.sent matches requests by prefix, in the form
 * "METHOD path|form body".
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import jp.selvonia.himawari.transfer.TransferFile;
import jp.selvonia.himawari.util.GroupIdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** First and later launches, the deep link, the group id, the debug dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * App URL plus "/", the top page each launch should load with ?access_token= appended.
     */
    private final String top = Host.url(R.string.app_url, "/");

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void firstLaunchCreatesUserAndLoadsTopPageWithToken() {
        MainActivity activity = Host.launch().get();

        // The client_id value is the app's auth_client_id resource, as sent by
        // ServerApiUtil.createUser.
        assertTrue(Host.sent("POST /api/user/create|client_id=himawari_android"));
        assertTrue(Host.sent("POST /api/token/issue|grant_type=password&username=" + UserInfo.getInstance().getUserName()));
        assertEquals(top + "?access_token=" + Host.token(), Host.lastUrl(activity));
    }

    @Test
    public void launchWaitsForStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(permissions);
        MainActivity activity = Host.launch().get();
        // With the permission denied, the activity asks for it before doing anything else.
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial must send nothing to the server and end in a dialog whose positive button
        // finishes the activity.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        Host.drain();
        assertTrue(Host.server.requests().isEmpty());
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity = Host.launch().get();
        // 中断された要求(空の結果)の後に本当の結果が届く
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Only this later, non-empty result may continue the launch; the empty one must be
        // ignored.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.drain();
        assertEquals(top + "?access_token=" + Host.token(), Host.lastUrl(activity));
    }

    @Test
    public void laterLaunchesUseSavedTokenSavedUserOrTransferFile() {
        MainActivity first = Host.launch().get();
        Host.finished(first, Host.lastUrl(first));
        String user = UserInfo.getInstance().getUserName();
        String savedToken = Host.token();

        Host.server.clearRequests();
        // Second launch with the token still saved: the same token is used and no sign-in is
        // posted.
        assertEquals(top + "?access_token=" + savedToken, Host.lastUrl(Host.launch().get()));
        assertFalse(Host.sent("POST /api/token/issue"));

        // Removing both the saved token and the transfer file leaves only the saved user, which
        // signs in with the password grant.
        AccessTokenSingleton.getInstance().remove(app);
        TransferFile.getInstance().delete(app);
        MainActivity signedIn = Host.launch().get();
        assertTrue(Host.sent("POST /api/token/issue|grant_type=password&username=" + user));
        String signedInToken = Host.token();
        assertEquals(top + "?access_token=" + signedInToken, Host.lastUrl(signedIn));
        Host.finished(signedIn, top);

        // 再インストール: 設定は消え、外部ストレージの引き継ぎファイルが残る
        app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
        AccessTokenSingleton.getInstance().remove(app);
        Host.server.clearRequests();
        MainActivity reinstalled = Host.launch().get();
        // The user comes back from the transfer file together with its token, and no new user is
        // created.
        assertEquals(user, UserInfo.getInstance().getUserName());
        assertEquals(top + "?access_token=" + signedInToken, Host.lastUrl(reinstalled));
        assertFalse(Host.sent("POST /api/user/create"));

        // トークンの無い引き継ぎファイルからはユーザーだけを読み、サインインする
        app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
        AccessTokenSingleton.getInstance().remove(app);
        Host.finished(reinstalled, top);
        Host.launch();
        assertEquals(user, UserInfo.getInstance().getUserName());
        // With no token available, the user read from the file signs in again.
        assertTrue(Host.sent("POST /api/token/issue|grant_type=password&username=" + user));
    }

    @Test
    public void deepLinkOpensItsPageFirst() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("himawari://open?openPath=mypage/"));
        MainActivity activity = Host.launch(intent).get();

        // openPath "mypage/" is joined to the app URL as "/mypage/" and gets the token.
        assertEquals(Host.url(R.string.app_url, "/mypage/?access_token=") + Host.token(), Host.lastUrl(activity));
    }

    @Test
    public void groupIdIsSentWithTheInstalledSiblings() throws Exception {
        ResolveInfo sibling = new ResolveInfo();
        sibling.activityInfo = new ActivityInfo();
        sibling.activityInfo.packageName = "jp.selvonia.tsubaki";
        sibling.activityInfo.name = "jp.selvonia.tsubaki.MainActivity";
        // Registers a launcher activity for another package, so the app finds that package
        // installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jp.selvonia.tsubaki"), sibling);
        Host.launch();
        String groupId = GroupIdUtil.fetchGroupId();
        // The sibling's client id is sent, not its package name; the parameters follow the order
        // in which ServerApiUtil.assignGroupId adds them.
        assertTrue(Host.sent("POST /api/groupId/assign|access_token=" + Host.token() + "&group_id=" + groupId
                + "&client_ids=tsubaki_android&username=" + UserInfo.getInstance().getUserName()));

        // 同じグループIDを使い続ける; ストレージが使えないときは送らない
        Host.server.clearRequests();
        Host.launch();
        assertTrue(Host.sent("POST /api/groupId/assign|access_token=" + Host.token() + "&group_id=" + groupId));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Host.server.clearRequests();
        Host.launch();
        assertFalse(Host.sent("POST /api/groupId/assign"));
    }

    @Test
    public void debugDialogClearsSavedAccount() {
        MainActivity first = Host.launch().get();
        Host.finished(first, Host.lastUrl(first));
        // The dialog appears on the second launch, once an account has been saved.
        MainActivity second = Host.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.clear_account), shadowOf(dialog).getMessage().toString());
        // Confirming finishes the activity and removes the transfer file, the saved user and the
        // saved token.
        Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(second.isFinishing());
        assertFalse(TransferFile.getInstance().isExistTransferData(app));
        // getFromPref and readFromPref return false when nothing is saved.
        assertFalse(UserInfo.getInstance().getFromPref(app));
        assertFalse(AccessTokenSingleton.getInstance().readFromPref(app));
    }
}
