// Stand-in for the AppsFlyer attribution SDK, which can't be reached here: it keeps the install's
// AppsFlyer id and logs each event it is given, parameter by parameter, under "AppsFlyerLib".
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName);
        for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
            Log.d(TAG, eventName + " " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
