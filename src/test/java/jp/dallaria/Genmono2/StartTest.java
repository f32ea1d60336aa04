/*
 * Checks what starting Genmono2 sets up: the default notification channel, the engine's GL view as
 * the first content child, a ready billing connection and no native calls yet. It also checks that
 * destroying the activity ends the billing connection.
 */
package jp.dallaria.Genmono2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheGlViewAndConnectsBillingUntilDestroyed() {
        ActivityController<Genmono2> controller = Robolectric.buildActivity(Genmono2.class).setup();
        Genmono2 activity = controller.get();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("channel_default"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(activity.billingClient.isReady());
        assertTrue(ShadowGenmono2.received().isEmpty());

        // The stub's endConnection clears isReady, so a false value here means the activity ended
        // the connection on its way through pause, stop and destroy.
        controller.pause().stop().destroy();
        assertFalse(activity.billingClient.isReady());
    }
}
