/*
 * Receives the product query started by Genmono2.startBilling and opens the Play purchase screen
 * for the first returned product; the outcome of that screen arrives at the activity's
 * PurchasesUpdatedListener.
 */
package jp.dallaria.Genmono2;

import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuDetailsCallback implements SkuDetailsResponseListener {
    final Genmono2 owner;

    SkuDetailsCallback(Genmono2 genmono) {
        owner = genmono;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Only the first entry is used, matching the single id that startBilling queries.
        SkuDetails skuDetails = skuDetailsList.get(0);
        Log.d("PBL", "skuDetails: " + skuDetails);
        final Genmono2 activity = Genmono2.me;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId("billing@ganmono2")
                .build();
        // Uses the owner's billing client but the static Genmono2.me as the activity that shows
        // the purchase screen; the response code is only logged.
        BillingResult launchResult = owner.billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d("PBL", "launchBillingFlowのresponseCode: " + launchResult.getResponseCode());
    }
}
