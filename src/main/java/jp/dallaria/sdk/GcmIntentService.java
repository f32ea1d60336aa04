/*
 * Handles intents delivered by Google Cloud Messaging on the IntentService worker thread.
 * onHandleIntent classifies each intent by message type. Send-error and deleted types are
 * recognised but do nothing. For an ordinary message, the "message" extra goes to
 * Genmono2.didReceiveNotification and is then shown as a notification that opens Genmono2 when
 * tapped.
 */
package jp.dallaria.sdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.dallaria.Genmono2.Genmono2;
import jp.dallaria.Genmono2.R;

public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        // The name given to the superclass names the worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // コンテキストを取得
        Context context = getApplicationContext();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Putting the constant first means a null message type fails every check and nothing
        // happens.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            // 送信エラー
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            // サーバ上で削除されたメッセージが存在
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // 通常のメッセージ

            Genmono2.didReceiveNotification(intent.getStringExtra("message"));
// 通知
            Intent intentApp = new Intent(this, Genmono2.class);
            // FLAG_UPDATE_CURRENT with the fixed request code 0 updates the existing pending
            // intent rather than making a new one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setTicker( intent.getStringExtra("message") );//一瞬
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentTitle("幻獣物語２");//固定
            builder.setContentText(intent.getStringExtra("message"));
            builder.setWhen(System.currentTimeMillis());
            // DEFAULT_ALL uses the system default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // Using R.string.app_name as a fixed id means each new message replaces the previous
            // notification instead of adding another.
            notificationManager.notify(R.string.app_name, notification);
        }

    }
}
