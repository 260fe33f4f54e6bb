/*
 * Checks under Robolectric how the app handles push tokens, opened push notices, and the login and
 * stamina reminder alarms. Each test starts from Host.setUp and launches MainActivity through
 * Host. Host.finished then stands for a page finishing its load, and the activity reacts to it.
 * Scheduled alarms are read back from the shadow AlarmManager held in alarms, and server traffic
 * is checked through Host.sent.
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.selvonia.himawari.util.ServerApiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push token and push-notice reaction; login and stamina reminders. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base app URL with an empty path; the tests append paths such as /mypage/ or
     * /tutorial/route/complete to it.
     */
    private final String page = Host.url(R.string.app_url, "");
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Host.setUp();
        // getNextScheduledAlarm removes the alarm it returns and peekNextScheduledAlarm does not,
        // so the tests choose between them to control what later checks can still see.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pushTokenIsRegisteredThenForgotten() {
        // Refreshing the token before any launch stores a token in the service's preferences, so
        // the launch has something to register.
        Robolectric.setupService(FirebaseInstanceIDServiceExtension.class).onTokenRefresh();
        SharedPreferences prefs = app.getSharedPreferences(FirebaseInstanceIDServiceExtension.PREFERENCES_NAME, 0);
        String token = prefs.getString(FirebaseInstanceIDServiceExtension.TOKEN_KEY, "");
        assertFalse(token.isEmpty());

        Host.launch();
        assertTrue(Host.sent("POST /api/device/register|access_token=" + Host.token() + "&token=" + token));
        // The stored token is removed once it has been sent with the access token, so it is not
        // registered twice.
        assertFalse(prefs.contains(FirebaseInstanceIDServiceExtension.TOKEN_KEY));
    }

    @Test
    public void openedNotificationReportsItsSchedule() {
        Host.launch(new Intent(app, MainActivity.class).putExtra("pushNoticeScheduleId", "42"));

        // The pushNoticeScheduleId extra on the launch intent is reported back to the server as
        // push_notice_schedule_id.
        assertTrue(Host.sent("POST /push/notice/reaction|push_notice_schedule_id=42"));
    }

    @Test
    public void loginReminderIsSetOnceAfterTutorialAndPostedByAlarmReceiver() throws Exception {
        MainActivity activity = Host.launch().get();
        long now = System.currentTimeMillis();
        Host.finished(activity, page + "/mypage/");
        // A mypage load before the tutorial is complete schedules nothing.
        assertNull(alarms.peekNextScheduledAlarm());

        Host.finished(activity, page + "/tutorial/route/complete");
        Host.finished(activity, page + "/mypage/");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time should be one day after the time read just after launch; the 60000 ms
        // tolerance absorbs the time the test itself takes.
        assertEquals(now + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);
        Host.finished(activity, page + "/mypage/");
        // The earlier get removed the reminder, so null here shows that the third mypage load
        // scheduled no second one.
        assertNull(alarms.peekNextScheduledAlarm());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Delivering the alarm's saved intent to AlarmReceiver posts the login message as
        // notification id 100.
        new AlarmReceiver().onReceive(app, fired);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(100);
        assertEquals(app.getString(R.string.ln_login_message), shadowOf(notification).getContentText().toString());

        // 通知はそれぞれ開ける
        NotificationSender.sendNotification(app, 101, "title", "content", null);
        // Both the reminder and the notification sent directly must carry content intents that can
        // be sent without throwing.
        notification.contentIntent.send();
        notifications.getNotification(101).contentIntent.send();
    }

    @Test
    public void loginReminderIsCancelledOnALaterDayAndNotSetAgain() {
        MainActivity activity = Host.launch().get();
        Host.finished(activity, page + "/tutorial/route/complete");
        Host.finished(activity, page + "/mypage/");
        // Removes the reminder set after the tutorial, so that the emptiness checks below see only
        // alarms scheduled later.
        alarms.getNextScheduledAlarm();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // A login date different from today's makes the next mypage load behave as a later day.
        prefs.edit().putString("LN_login_date", "2020_0_1").commit();

        Host.finished(activity, page + "/mypage/");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // On that later day nothing is scheduled and the LN_login key has been removed.
        assertFalse(prefs.contains("LN_login"));
        Host.finished(activity, page + "/tutorial/route/complete");
        Host.finished(activity, page + "/mypage/");
        // Completing the tutorial again and loading mypage does not bring the reminder back.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void staminaReminderFollowsServerStamina() {
        MainActivity activity = Host.launch().get();
        int stamina = ServerApiUtil.getStaminaValue(activity);
        long now = System.currentTimeMillis();

        Host.finished(activity, page + "/user/settings/");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm waits 180000 ms per point below 100, with at least one step: stamina 40 gives
        // 60 × 180000 = 10800000 ms after now, and stamina 100 or more gives 180000 ms.
        assertEquals(now + Math.max(100 - stamina, 1) * 180000L, alarm.triggerAtTime, 60000);
        assertEquals(app.getString(R.string.ln_stamina_message),
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_notification_context"));

        // スタミナが取れないときは今のアラームのまま
        Host.server.expireTokens();
        // With tokens expired the stamina cannot be read, so the page load leaves the alarm at its
        // earlier trigger time.
        Host.finished(activity, page + "/minigame/work?id=1");
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
