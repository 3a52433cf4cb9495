/*
 * Keeps one billing connection for the game's activity and tracks whether the buy-wall product is
 * owned. The constructor, called from start, connects. When setup reports OK, it flags
 * initialization, queries owned in-app purchases, sets buyWallPurchased, and then flags the check
 * as complete. buy and DebugPurchase share launchBillingFlow, which looks up product details
 * before opening the purchase screen. Results arrive in onPurchasesUpdated, which marks ownership,
 * shows a failure dialog for anything but OK or a user cancel, and tells the game to hide its wait
 * screen.
 */
package com.telbelor;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/** The game's purchases through Google Play Billing: the buy-wall product unlocks the full game. */
public class PurchaseController implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseController";
    private static PurchaseController sInstance;

    /**
     * True after an OK setup. A disconnect sets it back to false.
     */
    public boolean _billing_initialize_succeeded = false;
    /**
     * Set once the startup purchase query has answered, whatever its result. It stays false if
     * setup never succeeds.
     */
    public boolean _billing_check_purchase_complete = false;
    /**
     * Only ever set to true, either by the startup query or by a successful purchase.
     */
    private boolean buyWallPurchased = false;
    private final Activity activity;
    private final BillingClient billingClient;

    private PurchaseController(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // The connection is asynchronous: the constructor returns before either callback fires.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _billing_initialize_succeeded = true;
                    checkPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                _billing_initialize_succeeded = false;
            }
        });
    }

    /** Connects billing for the activity; the controller lives as long as it does. */
    static void start(Activity activity) {
        // Each call replaces the shared instance, dropping the previous controller's flags.
        sInstance = new PurchaseController(activity);
    }

    public static PurchaseController getInstance() {
        return sInstance;
    }

    public static String getStoreName() {
        return "GooglePlay";
    }

    public String getBuyWallSku() {
        return Callback.getConfigInfo("buywall.sku");
    }

    public boolean isBuyWallPurchased() {
        return buyWallPurchased;
    }

    private void checkPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        markOwned(purchases);
                    }
                    // Set even when the query fails, so it means the check finished, not that
                    // anything was found.
                    _billing_check_purchase_complete = true;
                });
    }

    private void markOwned(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // The buy-wall id is read from config on every purchase. A purchase counts when any of
            // its products equals that id.
            if (purchase.getProducts().contains(getBuyWallSku())) {
                buyWallPurchased = true;
            }
        }
    }

    public void buy() {
        // The outcome comes back through onPurchasesUpdated, because this controller is the
        // client's listener.
        launchBillingFlow(billingClient, activity, getBuyWallSku());
    }

    /** Looks the product up and launches its purchase flow; the client's listener gets the outcome. */
    static void launchBillingFlow(final BillingClient client, final Activity activity, String sku) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build();
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (billingResult, productDetailsList) -> {
                    // On an error, or when no product matches the id, only the response code is
                    // logged and no purchase screen opens.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        Log.e(TAG, "queryProductDetails " + billingResult.getResponseCode());
                        return;
                    }
                    // Only the first returned detail is used, since the query asks for a single
                    // id.
                    BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.get(0)).build();
                    client.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated " + code);
        // An OK result with a null list falls to the next branch and shows the failure dialog.
        // USER_CANCELED closes quietly.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            markOwned(purchases);
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseFailedDialog();
        }
        // Called on every outcome, including cancels and errors.
        Callback.fullHideWait();
    }

    public void purchaseFailedDialog() {
        // Posted to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title, message and button text are looked up by resource name through
                // ExternalTools.
                AlertDialogBuilder.operationFailedDialog(activity,
                        Callback.getStringById("str_inapp_purchase"),
                        Callback.getStringById("str_inapp_failed"),
                        Callback.getStringById("common_cancel"));
            }
        });
    }
}
