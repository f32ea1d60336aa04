/*
 * Checks Genmono2's purchase path against the BillingClient stub. An unpaid flow must reach the
 * game as a cancel message. A paid one must be consumed and handed over on the next resume as
 * URL-encoded JSON and signature. A second purchase of an item still owned must be refused, an
 * older purchase must be consumed without being handed on, and a failed consume must be reported.
 */
package jp.dallaria.Genmono2;

import static jp.dallaria.Genmono2.ShadowGenmono2.received;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The method name and its message are joined by one space, so the message argument itself
     * begins with two newlines.
     */
    private static final String CANCELLED = "finishPurchaseFailedWithMessage \n\nキャンセルされました。";

    private ActivityController<Genmono2> controller;
    private Genmono2 activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Genmono2.class).setup();
        activity = controller.get();
    }

    /**
     * The stub answers queryPurchasesAsync synchronously, so the list is filled before get(0),
     * which throws if nothing is owned.
     */
    private Purchase owned() {
        List<Purchase> owned = new ArrayList<>();
        activity.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.addAll(purchases));
        return owned.get(0);
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        Genmono2.startPurchase("gem");
        assertEquals(List.of(CANCELLED), received());
    }

    @Test
    public void boughtItemIsConsumedAndHandedToTheGameOnNextResume() throws Exception {
        // Without this the stub cancels every flow, as in the previous test.
        activity.billingClient.setPaying(true);
        Genmono2.startPurchase("gem");
        Purchase purchase = owned();
        // Stripping the stub's toString prefix recovers the raw purchase JSON.
        String json = purchase.toString().replace("Purchase. Json: ", "");
        assertEquals("billing@ganmono2", new JSONObject(json).getString("obfuscatedAccountId"));
        // Nothing reaches the game during the purchase itself. The two resume cycles that follow
        // must deliver it exactly once, with receipt and signature each URL-encoded as UTF-8.
        assertEquals(List.of(), received());

        controller.pause().resume();
        controller.pause().resume();
        assertEquals(List.of("finishPurchaseSuccess " + URLEncoder.encode(json, "UTF-8") + " "
                + URLEncoder.encode(purchase.getSignature(), "UTF-8")), received());
    }

    @Test
    public void ownedItemsOldPurchasesAndFailedConsumes() throws Exception {
        activity.billingClient.setPaying(true);
        Genmono2.startPurchase("gem");
        // The first item is only handed on at resume and is still owned, so the stub answers
        // ITEM_ALREADY_OWNED and the game gets the already-owned message.
        Genmono2.startPurchase("gem");
        assertEquals(List.of("finishPurchaseFailedWithMessage \nこのアイテムは既に購入済みです。\n\n処理が完了するまで\nしばらくお待ちください。"),
                received());
        // Clears all logs, so received() starts empty for the checks that follow.
        ShadowLog.clear();

        // Bought before 2021-09-06: consumed, not handed on.
        JSONObject old = new JSONObject(owned().toString().replace("Purchase. Json: ", ""))
                .put("purchaseTime", 1600000000000L);
        activity.handlePurchase(new Purchase(old.toString(), "sig"));
        // The old purchase carries the owned item's token, so consuming it removes that item from
        // the stub. Even after a resume, the game receives nothing.
        controller.pause().resume();
        assertEquals(List.of(), received());

        // Nothing owned under that token any more: the consume fails.
        activity.handlePurchase(new Purchase(old.toString(), "sig"));
        assertEquals(List.of("finishPurchaseFailedWithMessage \n購入済みアイテムの\n処理に失敗しました。\n\nしばらくしてからアプリを\n再起動して再度ご確認ください。"),
                received());
    }
}
