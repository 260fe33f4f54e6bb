/*
 * Checks UserInfo's rules for saving a user to preferences and restoring one from transfer data.
 * It uses the shared singleton against the Robolectric application.
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import jp.selvonia.himawari.transfer.TransferDataBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that saving and restoring the user rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserInfo user = UserInfo.getInstance();

    @Test
    public void savedUserNeedsNameAndPasswordAndKeepsItsIdWhenNoneIsGiven() {
        // With an empty password, getFromPref reports that no user is saved.
        user.set(app, 5, "u5", "");
        assertFalse(user.getFromPref(app));
        // Passing UserInfo.NONE as the id keeps the id 5 stored by the previous call.
        user.set(app, UserInfo.NONE, "u5", "secret");
        assertTrue(user.getFromPref(app));
        assertEquals(5, user.getUserId());
    }

    @Test
    public void transferDataRestoresOnlyACompleteUser() {
        user.set(app, 7, "u7", "pw7");
        TransferDataBuilder data = new TransferDataBuilder();
        user.putDataAll(data);
        user.set(app, 8, "u8", "pw8");

        TransferDataBuilder partial = new TransferDataBuilder();
        partial.append("username", "u9");
        // Transfer data holding only a username is ignored, so the current user u8 stays.
        user.setDataAll(app, partial);
        assertEquals("u8", user.getUserName());

        // The full data taken from user 7 restores the id and password along with the name.
        user.setDataAll(app, data);
        assertTrue(user.getFromPref(app));
        assertEquals(7, user.getUserId());
        assertEquals("pw7", user.getPassword());
    }
}
