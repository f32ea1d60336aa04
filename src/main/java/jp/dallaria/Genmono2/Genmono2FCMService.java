/*
 * Handles Firebase Cloud Messaging events: each new token is stored in the Cocos2d-x key-value
 * store for the game to read, and each data message becomes a local notification on the default
 * channel. Tapping the notification opens the Genmono2 activity.
 */
package jp.dallaria.Genmono2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Genmono2FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Stored under GM_AUTH_DTOKEN each time the token changes, replacing the previous value.
        Cocos2dxHelper.setStringForKey("GM_AUTH_DTOKEN", token);
    }

    @Override
    public void onDeletedMessages() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map post nothing; one without a body key shows an empty
        // text.
        if(remoteMessage.getData().size() == 0) return;
        Log.d("ContentValues", "data_message: " + remoteMessage.getData());

        String message = "";
        Map<String, String> data = remoteMessage.getData();
        if(data.containsKey("body")) {
            message = data.get("body");
        }
        Intent intent = new Intent(this, Genmono2.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Genmono2NotificationChannel.CHANNEL_ID_DEFAULT)
                .setContentIntent(pendingIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_genmono2)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setColor(ContextCompat.getColor(this, R.color.colorPush))
                .setContentTitle("幻獣物語２")
				.setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // The id is a fixed resource constant, so each new notification replaces the one still
            // shown instead of adding another.
            notificationManager.notify(R.string.app_name, builder.build());
        }

    }
}
