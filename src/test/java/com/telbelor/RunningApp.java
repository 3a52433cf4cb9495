/*
 * Resets the billing stub's static state before each test, so setup answers OK and nothing is
 * owned, then builds NeActivity and takes its ExternalTools; subclasses can rebuild it, switch
 * connectivity and read the messages logged under a tag.
 */
package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The app as the game finds it: NeActivity started, with the billing stand-in unpaid. */
public abstract class RunningApp {
    protected NeActivity activity;
    protected ExternalTools tools;
    private NetworkInfo network;

    @Before
    public void start() {
        // These fields are static, so without this a purchase made in one test would still show as
        // owned in the next.
        BillingClient.setupResponseForTest = BillingClient.BillingResponseCode.OK;
        BillingClient.ownedForTest.clear();
        restart();
    }

    protected void restart() {
        activity = Robolectric.setupActivity(NeActivity.class);
        tools = activity.getExternalTools();
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the first active network seen, so a later setOnline(true) can restore it after
        // going offline.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
