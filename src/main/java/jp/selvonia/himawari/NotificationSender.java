/*
 * Posts a local notification right away. sendNotification makes sure the notification channel
 * exists on Android 8.0 and later, then builds a notification that opens MainActivity when tapped
 * and posts it under the caller's id. It returns false only when no NotificationManager is
 * available.
 */
package jp.selvonia.himawari;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import jp.selvonia.himawari.util.LogUtil;

public class NotificationSender {

    private static final String NOTIFICATION_CHANNEL_ID = "notification_local";

    /**
     * Posting again with an id already shown replaces that notification rather than adding a
     * second one; image may be null.
     */
    public static boolean sendNotification(Context context, int id, String title, String content, Bitmap image) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	    if(mNotificationManager != null) {

            // Recreating an existing channel leaves the importance the user set unchanged, so
            // running this on every send is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "通知設定",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("イベントや体力回復の通知を行います");
                channel.enableLights(true);
                channel.enableVibration(true);
                mNotificationManager.createNotificationChannel(channel);
            }

            Notification notification = buildNotification(context, id, title, content, image);
            mNotificationManager.notify(id, notification);
        }
        else{
            return false;
        }
    	return true;
    }

    private static Notification buildNotification(
            Context context, int id, String title, String content, Bitmap image) {

        // 表示するアクティビティを設定
        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished instead of
        // stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the request code (the
        // notification id) gives each notification its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder;
        // Android 8.0 and later require a channel id on the builder, and it must match the channel
        // created in sendNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        }else{
                builder = new Notification.Builder(context);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setContentTitle(title)// 表示するタイトル
                .setContentText(content)// 表示するテキスト
                .setSmallIcon(R.drawable.icon)// ステータスバーに表示するアイコン
                .setSound(soundUri)// 表示時の音
                .setDefaults(Notification.DEFAULT_LIGHTS)// 表示時のライト
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);// 選択時に削除

        // With an image, it becomes the large icon, and on API 16 and later the expanded view
        // shows it as a big picture.
        if(image != null ) {
            builder.setLargeIcon(image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		builder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
            }
        }

        LogUtil.d("Notification","Notification build title="+title+" content="+content);

        // build() exists only from API 16; older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }else{
            return builder.getNotification();
        }
    }



}
