/*
 * Builds one notification on channel "notifi" from the caller's icons, texts and tap intent. The
 * large icon is decoded from a resource id, and the message is shown both collapsed and expanded.
 */
package util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

/**
 * Builds the app's notifications, on the channel "notifi" that MCareApplication creates.
 */
public class NotificationHelper {

    public static Notification build(Context context, int smallIcon, int largeIcon, String title, String msg, PendingIntent intent) {
        // BigTextStyle repeats msg so that a long message can be read in full when the
        // notification is expanded. setAutoCancel removes the notification once its content intent
        // is tapped.
        return new NotificationCompat.Builder(context, "notifi")
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
    }
}
