// Stand-in for the devtodev analytics SDK, which can't be reached here: it logs each custom event
// it is given, parameter by parameter, under "DTDAnalytics".
package com.devtodev.analytics.external.analytics;

import android.util.Log;

import java.util.Map;

public class DTDAnalytics {
    private static final String TAG = "DTDAnalytics";
    public static final DTDAnalytics INSTANCE = new DTDAnalytics();

    public void customEvent(String eventName, DTDCustomEventParameters parameters) {
        Log.d(TAG, "customEvent " + eventName);
        for (Map.Entry<String, Object> entry : parameters.values.entrySet()) {
            Log.d(TAG, eventName + " " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
