/*
 * Checks three things. The FCM service must store a new token where the engine side reads it. Each
 * data message must replace one notification that carries the app's channel, title, icons, color
 * and auto-cancel, with a tap that opens Genmono2. Genmono2's static bridge methods must pass
 * their arguments on to the game unchanged.
 */
package jp.dallaria.Genmono2;

import static jp.dallaria.Genmono2.ShadowGenmono2.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(context.getSystemService(NotificationManager.class));

    @Test
    public void fcmStoresTheTokenAndShowsEachMessageInPlaceOfTheLast() {
        Genmono2FCMService service = Robolectric.buildService(Genmono2FCMService.class).create().get();
        service.onNewToken("token-1");
        // The token is kept under GM_AUTH_DTOKEN through Cocos2dxHelper, where the engine side
        // reads it back.
        assertEquals("token-1", Cocos2dxHelper.getStringForKey("GM_AUTH_DTOKEN", null));

        service.onMessageReceived(new RemoteMessage.Builder("to").addData("body", "first").build());
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("body", "hello").build());
        // Both messages are posted under the one id R.string.app_name, so the second replaces the
        // first and one notification remains.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(R.string.app_name);
        assertEquals("channel_default", notification.getChannelId());
        assertEquals("幻獣物語２", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("hello", notification.tickerText.toString());
        assertEquals(R.drawable.ic_genmono2, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(context.getColor(R.color.colorPush), notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // contentIntent is a PendingIntent. Its saved intent must target Genmono2, so tapping the
        // notification opens the game.
        assertEquals(Genmono2.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message without a body must still notify, with empty text rather than none.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "x").build());
        assertEquals("", notifications.getNotification(R.string.app_name).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bridgesReachTheGameWithTheirArguments() {
        // Each bridge must pass its argument through unchanged. finishPurchaseFailed takes none,
        // so its log line is the bare name.
        Genmono2.didRegisterNotificationsWithDeviceToken("token-2");
        Genmono2.lobiNotReadCountUpdate("3");
        Genmono2.finishPurchaseFailed();
        assertEquals(List.of("didRegisterNotificationsWithDeviceToken token-2", "lobiNotReadCountUpdate 3",
                "finishPurchaseFailed"), received());
        assertEquals(0, Genmono2.setClipBoard("text"));
    }
}
