package com.telbelor;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What the game's engine answers and is told. The engine is not part of this project: the values
 * come from the app's config and preferences, and what the engine is told is logged under "Callback".
 */
public class Callback {
    private static final String TAG = "Callback";
    static final String COUNT_SESSION = "countSession";
    static final String CURRENT_PROFILE = "currentProfile";
    private static Properties config;

    /** The value of a key in assets/config.properties, or null when it is not there. */
    public static String getConfigInfo(String key) {
        // Loaded once, on first use. If the asset cannot be read, the empty Properties stays
        // cached, so every key answers null for the rest of the process.
        if (config == null) {
            config = new Properties();
            // Needs NeActivity to have been created, since getInstance() is null before its
            // onCreate.
            try (InputStream in = NeActivity.getInstance().getAssets().open("config.properties")) {
                config.load(in);
            } catch (IOException e) {
                Log.e(TAG, "config.properties", e);
            }
        }
        return config.getProperty(key);
    }

    public static String getStringById(String id) {
        return NeActivity.getInstance().getExternalTools().getStringResourceByName(id);
    }

    public static String getEventName(String id) {
        return getConfigInfo("event." + id);
    }

    public static String GetCurrentProfile() {
        // Answers an empty string until a profile has been stored. This is the same preferences
        // file that NeActivity writes.
        return NeActivity.getInstance().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString(CURRENT_PROFILE, "");
    }

    public static int GetCountSession() {
        // Answers 0 until NeActivity.onCreate has counted a first session.
        return NeActivity.getInstance().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt(COUNT_SESSION, 0);
    }

    public static boolean GetPortIapPur() {
        // Needs PurchaseController.start to have run. It stays false until the purchase check or a
        // purchase marks the buy-wall product owned.
        return PurchaseController.getInstance().isBuyWallPurchased();
    }

    public static void fullHideWait() {
        Log.d(TAG, "fullHideWait");
    }

    public static void RestorePurchaseCallback(boolean restored, boolean checkComplete) {
        Log.d(TAG, "RestorePurchaseCallback restored:" + restored + " checkComplete:" + checkComplete);
    }

    public static void sendSignCallBackInfo(String info) {
        Log.d(TAG, "sendSignCallBackInfo " + info);
    }
}
