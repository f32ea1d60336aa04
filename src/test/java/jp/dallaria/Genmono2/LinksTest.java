/*
 * Drives Genmono2's link handling and static link helpers under Robolectric. It checks the intents
 * they start and what reaches the game's native side as lines in ShadowGenmono2.received(). It
 * also checks how LMWebView loads a page, shows and hides its loading dialog, and handles its
 * options menu. Each test gets a fresh Genmono2 from start(). Each assertion on a started intent
 * takes the one intent that the helper call just before it started.
 */
package jp.dallaria.Genmono2;

import static jp.dallaria.Genmono2.ShadowGenmono2.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dallaria.sdk.LMWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private ActivityController<Genmono2> controller;
    private Genmono2 activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Genmono2.class).setup();
        activity = controller.get();
    }

    /**
     * Returns a started intent that has not been taken yet and removes it, or null if there is
     * none.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void roomLinkReachesTheGameOnceOnNextResume() {
        // A VIEW intent for a host other than room must send nothing. Only the room link's id, 42,
        // is expected to reach the game.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("genmono2://other?id=7")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("genmono2://room?id=42")));
        // Two pause/resume cycles are run, yet the expected list holds one call. So the pending
        // room id must be delivered on the first resume and then cleared.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(List.of("lobiGoEnemyRoom 42"), received());

        // A room link carried by the launching intent, not by onNewIntent, must reach the game as
        // well. After recreate the log gains a single "7", so the rebuilt activity must not send
        // it a second time.
        ActivityController<Genmono2> launched = Robolectric.buildActivity(Genmono2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("genmono2://room?id=7"))).setup();
        launched.recreate();
        assertEquals(List.of("lobiGoEnemyRoom 42", "lobiGoEnemyRoom 7"), received());
    }

    @Test
    public void webViewLoadsThePageAndItsMenuAndDialogWork() {
        // openLocalView must start LMWebView with an asset-page URL built from the name plus
        // ".html", carried in the url extra.
        Genmono2.openLocalView("help");
        Intent intent = nextStarted();
        assertEquals(LMWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/help.html", intent.getStringExtra("url"));

        Genmono2.openWebView("https://example.com/news");
        // The started intent is replayed into a real LMWebView activity, so its onCreate loads the
        // url extra into the R.id.LMWebViewer view.
        LMWebView web = Robolectric.buildActivity(LMWebView.class, nextStarted()).setup().get();
        WebView view = web.findViewById(R.id.LMWebViewer);
        assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());

        // Robolectric's WebView loads nothing and never fires client callbacks, so the test calls
        // them itself.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://example.com/news", null);
        // The latest dialog shown is taken to be the loading dialog. It must hide after
        // onPageFinished, and also after onReceivedError on a second load.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        client.onPageFinished(view, "https://example.com/news");
        assertFalse(dialog.isShowing());
        client.onPageStarted(view, "https://example.com/news", null);
        client.onReceivedError(view, -2, "offline", "https://example.com/news");
        assertFalse(dialog.isShowing());

        // onCreateOptionsMenu is called directly with a RoboMenu, so items can be picked without
        // any UI. Item 1 must reload the view with the blog page and keep the activity open. Item
        // 0 must finish the activity.
        RoboMenu menu = new RoboMenu(web);
        web.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        web.onOptionsItemSelected(menu.getItem(1));
        assertEquals("http://official-blog.example", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        web.onOptionsItemSelected(menu.getItem(0));
        assertTrue(web.isFinishing());
    }

    @Test
    public void outsideLinks() {
        // openLine returns 1 and form-encodes the text into the VIEW URI. For example, "hi there&"
        // becomes "hi+there%26": the space turns into + and & into %26.
        assertEquals(1, Genmono2.openLine("hi there&"));
        Intent line = nextStarted();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/hi+there%26", line.getDataString());

        Genmono2.openTwitter("tweet");
        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("text/plain", tweet.getType());
        assertEquals("tweet", tweet.getStringExtra(Intent.EXTRA_TEXT));

        Genmono2.openURL("https://example.com/");
        assertEquals("https://example.com/", nextStarted().getDataString());

        // No matching launcher activity is installed yet, so openLobi must fall back to the web
        // page. The back scheme is percent-encoded with lowercase hex.
        Genmono2.openLobi();
        assertEquals("https://web.lobi.co/category/218470?backScheme=genmono2%3a%2f%2f", nextStarted().getDataString());
        // Registering a MAIN/LAUNCHER activity under that package makes openLobi use the app's own
        // scheme instead, with the same category and back scheme.
        ComponentName lobi = new ComponentName("com.kayac.nakamap", "com.kayac.nakamap.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(lobi);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(lobi, launcher);
        Genmono2.openLobi();
        assertEquals("lobi://public_groups_tree?category=218470&backScheme=genmono2%3a%2f%2f", nextStarted().getDataString());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no activity resolves. openLine must catch it and return 0.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(0, Genmono2.openLine("hi"));
    }
}
