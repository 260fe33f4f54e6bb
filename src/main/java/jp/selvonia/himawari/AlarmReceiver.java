/*
 * Turns an alarm broadcast into a notification, reading the id, title and text from the intent
 * extras and handing them to NotificationSender.
 */
package jp.selvonia.himawari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selvonia.himawari.util.LogUtil;

/**
 * NotificationSchedulerで設定したアラームを受け取り、通知を表示する.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0; a missing title or text arrives as null.
        int id = intent.getIntExtra("alarm_notification_id", 0);
        String title = intent.getStringExtra("alarm_notification_title");
        String content = intent.getStringExtra("alarm_notification_context");
        LogUtil.d("LocalPush", "onReceive " + intent.getType() + " id=" + id);

        NotificationSender.sendNotification(context, id, title, content, null);
    }
}
