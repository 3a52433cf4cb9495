/*
 * Drives the buy, debug-buy and restore paths through ExternalTools using the billing client's
 * test hooks. nextFlowResponseForTest sets what the next purchase flow reports, and
 * setupResponseForTest sets what connection setup reports at the next restart. Results are read
 * from ownership flags, lines logged under the billing and Callback tags, and the latest alert
 * dialog.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends RunningApp {
    private static String dialogMessage() {
        // Drains the main looper first, because the failure dialog is posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void buyUnpaidOwnsNothingAndHidesTheWait() {
        tools.buyPress();
        assertFalse(PurchaseController.getInstance().isBuyWallPurchased());
        // With no response set, the flow for the full_version product reports 1, which is
        // USER_CANCELED in the billing library, so no dialog appears.
        assertTrue(logs("BillingClient").contains("launchBillingFlow full_version -> 1"));
        // fullHideWait is logged first under Callback, even on a cancel.
        assertEquals("fullHideWait", logs("Callback").get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void boughtFullGameIsOwnedAndRestoredAfterARestart() {
        BillingClient.nextFlowResponseForTest = BillingClient.BillingResponseCode.OK;
        tools.buyPress();
        assertTrue(tools.isFullBought());

        // The recreated activity's startup purchase query finds the bought product again.
        restart();
        assertTrue(PurchaseController.getInstance().isBuyWallPurchased());
        tools.restorePurchase();
        assertTrue(logs("Callback").contains("RestorePurchaseCallback restored:true checkComplete:true"));
    }

    @Test
    public void buyOfflineShowsNoInternetAndStartsNoFlow() {
        setOnline(false);
        tools.buyPress();
        assertEquals(tools.getStringResourceByName("str_no_internet_connection"), dialogMessage());
        assertFalse(String.join("\n", logs("BillingClient")).contains("launchBillingFlow"));
        assertTrue(logs("Callback").contains("fullHideWait"));
    }

    @Test
    public void failedSetupOrPurchaseShowsPurchaseFailed() {
        String failed = tools.getStringResourceByName("str_inapp_failed");
        BillingClient.nextFlowResponseForTest = BillingClient.BillingResponseCode.ERROR;
        tools.buyPress();
        assertEquals(failed, dialogMessage());

        BillingClient.setupResponseForTest = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        restart();
        assertFalse(tools.checkEnableInAppPurchase());
        // Clears the earlier dialog so the next assertion reads the new one.
        ShadowAlertDialog.reset();
        tools.buyPress();
        assertEquals(failed, dialogMessage());
        // The second fullHideWait line comes from the second buy.
        assertEquals("fullHideWait", logs("Callback").get(1));
    }

    @Test
    public void debugPurchaseCountsOnlyOnceBillingReportsIt() {
        // Without an OK flow response, the debug purchase is not counted.
        tools.testBuyPress();
        assertFalse(tools.isTestBought());
        BillingClient.nextFlowResponseForTest = BillingClient.BillingResponseCode.OK;
        tools.testBuyPress();
        assertTrue(tools.isTestBought());
    }

    @Test
    public void restoreReportsWhyNothingWasRestored() {
        tools.restorePurchase();
        setOnline(false);
        tools.restorePurchase();
        assertEquals(tools.getStringResourceByName("str_no_internet_connection"), dialogMessage());

        setOnline(true);
        BillingClient.setupResponseForTest = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        restart();
        tools.restorePurchase();
        assertEquals(tools.getStringResourceByName("str_inapp_notallowed"), dialogMessage());
        // Three restores, logged in order: online with nothing owned, offline, and after a failed
        // setup where the purchase check never completed.
        assertEquals("[RestorePurchaseCallback restored:false checkComplete:true, "
                + "RestorePurchaseCallback restored:false checkComplete:true, "
                + "RestorePurchaseCallback restored:false checkComplete:false]", logs("Callback").toString());
    }
}
