// Stand-in for Google Play Billing's BillingClient: the Play store can't be reached here. It answers
// unpaid: setup succeeds, nothing is owned and a launched flow ends cancelled. Only a test's own
// change of the *ForTest fields makes setup fail or a purchase go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    /** The answer that setup gives. */
    public static int setupResponseForTest = BillingResponseCode.OK;
    /** The outcome of the next launched flow only: OK buys the product. */
    public static int nextFlowResponseForTest = BillingResponseCode.USER_CANCELED;
    /** The products that the store account owns. */
    public static final Set<String> ownedForTest = new HashSet<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(setupResponseForTest));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : ownedForTest) {
            purchases.add(new Purchase(productId));
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * Any id gets details in this stub. The real store answers only for products set up for the
     * app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /**
     * This calls the purchases listener before returning. The real client shows the Play screen
     * and reports later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        int code = nextFlowResponseForTest;
        nextFlowResponseForTest = BillingResponseCode.USER_CANCELED;
        Log.d(TAG, "launchBillingFlow " + productId + " -> " + code);
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            ownedForTest.add(productId);
            purchases = Collections.singletonList(new Purchase(productId));
        }
        listener.onPurchasesUpdated(new BillingResult(code), purchases);
        return new BillingResult(BillingResponseCode.OK);
    }
}
