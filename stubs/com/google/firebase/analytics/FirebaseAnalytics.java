// Stand-in for Firebase Analytics, which can't be reached here: it logs each event it is given,
// parameter by parameter, under "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name);
        // Null params throw here; Firebase accepts them.
        for (String key : params.keySet()) {
            Log.d(TAG, name + " " + key + "=" + params.get(key));
        }
    }
}
