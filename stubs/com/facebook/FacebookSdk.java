// Stand-in for the Facebook SDK's FacebookSdk: the client token is read where the real SDK reads it,
// the app manifest's meta-data "com.facebook.sdk.ClientToken".
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static String getClientToken() {
        try {
            return applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ClientToken");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
