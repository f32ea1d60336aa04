/*
 * Registers the single channel that push notifications are posted to; channels exist only from API
 * 26, so older versions return without doing anything.
 */
package jp.dallaria.Genmono2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class Genmono2NotificationChannel {
    static final String CHANNEL_ID_DEFAULT = "channel_default";

    public static void init(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if(notificationManager != null) {
            // Calling this on every start makes no duplicate: creating a channel whose id already
            // exists keeps the existing one.
            NotificationChannel channelDefault = new NotificationChannel(
                    CHANNEL_ID_DEFAULT, "default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channelDefault);
        }
    }
}
