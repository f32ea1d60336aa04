/*
 * Creates the default notification channel once at process start, before any push notification can
 * be posted.
 */
package jp.dallaria.Genmono2;

import android.app.Application;

public class Genmono2Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Genmono2NotificationChannel.init(this);
    }
}
