/*
 * Buys one product for debugging on a billing connection of its own, separate from
 * PurchaseController's, and records whether the service reported that product as bought. buy
 * stores the product id, connects a new client and, once setup reports OK, hands over to
 * PurchaseController.launchBillingFlow. The outcome arrives in onPurchasesUpdated, which sets the
 * flag that isBought reads. The instance is created lazily and shared, so the flag and the last
 * product id carry over from one buy call to the next.
 */
package com.telbelor;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/** A purchase made for debugging through the same billing service; it counts once the service reports it. */
public class DebugPurchase implements PurchasesUpdatedListener {
    private static DebugPurchase sInstance;

    private boolean bought = false;
    private String sku;

    public static DebugPurchase getInstance() {
        if (sInstance == null) {
            sInstance = new DebugPurchase();
        }
        return sInstance;
    }

    public boolean isBought() {
        return bought;
    }

    /**
     * Each call builds a new client. A failed setup or a disconnect does nothing, so no flow
     * starts and bought keeps its value.
     */
    public void buy(final Activity activity, final String sku) {
        this.sku = sku;
        final BillingClient client = BillingClient.newBuilder(activity).setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PurchaseController.launchBillingFlow(client, activity, sku);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list counts, and a cancel or error leaves bought
        // unchanged. No code here sets it back to false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(sku)) {
                    bought = true;
                }
            }
        }
    }
}
