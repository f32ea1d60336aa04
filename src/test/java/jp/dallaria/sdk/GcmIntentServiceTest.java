/*
 * Feeds GcmIntentService one intent of each GCM message type. It checks that only a plain message
 * reaches the game and is shown as a notification whose tap opens Genmono2.
 */
package jp.dallaria.sdk;

import static jp.dallaria.Genmono2.ShadowGenmono2.received;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import jp.dallaria.Genmono2.Genmono2;
import jp.dallaria.Genmono2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void messageReachesTheGameAndIsShownOtherTypesAreIgnored() {
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));
        // send_error and deleted_messages must be dropped: no notification is posted, and nothing
        // reaches the game, as the exact list checked later shows.
        service.onHandleIntent(new Intent().putExtra("message_type", "send_error").putExtra("message", "no"));
        service.onHandleIntent(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "no"));
        assertEquals(0, notifications.size());

        // "gcm" is the plain-message type in the GoogleCloudMessaging stub. So the message extra
        // must both reach the game and become the notification text.
        service.onHandleIntent(new Intent().putExtra("message_type", "gcm").putExtra("message", "hello"));
        assertEquals(List.of("didReceiveNotification hello"), received());
        assertEquals(1, notifications.size());
        // The notification is fetched by R.string.app_name, the same id that the FCM path posts
        // under.
        Notification notification = notifications.getNotification(R.string.app_name);
        assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Genmono2.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
