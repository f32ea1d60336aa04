// Stand-in for Google Play Billing's client (the billing service can't be had here). It answers
// unpaid: every purchase flow ends USER_CANCELED. Only a test's own call to setPaying(true) makes
// launchBillingFlow buy the item, which then stays owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored here, while Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;
    private boolean paying;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: lets the purchase flow buy instead of being cancelled. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and calls back synchronously, while Play Billing connects to the Play
     * service and reports the result later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Returns details for every SKU asked for, while Play Billing returns only products set up for
     * the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        if (paying) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            if (findOwned(sku, null) == null) {
                code = BillingResponseCode.OK;
                bought = new ArrayList<>();
                bought.add(Purchase.make(sku, params.obfuscatedAccountId));
                owned.addAll(bought);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(code), bought);
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The SKU type is ignored here, while Play Billing answers only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = findOwned(null, params.purchaseToken);
        owned.remove(purchase);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    private Purchase findOwned(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().get(0).equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
