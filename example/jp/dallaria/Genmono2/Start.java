/*
 * Prints, under Robolectric, which activity the app's launch intent starts, the view it shows and
 * the native calls the game received while starting. It asserts nothing, so it fails only when
 * launching throws.
 */
package jp.dallaria.Genmono2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start, under Robolectric as the Android host: launches the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, and prints it, its content view and what the game received.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package manager answers from the manifest. With no MAIN/LAUNCHER activity
        // this is null, and the next statement throws a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so any native call made
        // while resuming is already in the log printed below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started: " + activity);
        System.out.println("Content view: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        List<String> received = ShadowGenmono2.received();
        System.out.println("The game received: " + (received.isEmpty() ? "nothing" : ""));
        for (String call : received) {
            System.out.println("  " + call);
        }
    }
}
