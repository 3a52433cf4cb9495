/*
 * Serves calls from the rest of the program with Android platform services: opening links and a
 * support mail, purchase and restore actions, analytics events, Facebook, Apple and Google
 * sign-in, saving images and audio to public storage, and window flags. Most methods work through
 * the NeActivity given to the constructor, which supplies the context, window, Firebase auth,
 * analytics and sign-in clients. Purchase and restore first check connectivity with isOnline, then
 * defer to PurchaseController and report back through Callback. logEvents merges the base fields
 * from getEventParam with the event's JSON and sends the result to devtodev and AppsFlyer. Sign-in
 * outcomes are reported as JSON strings through Callback.sendSignCallBackInfo. flagNoSleepAndroid
 * holds the last keep-screen-on state so AndroidNoSleep can skip repeated requests.
 */
package com.telbelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.elephantgames.cstomhiddenobjects.googpremium.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to the one NeActivity passed to its constructor, and all of its platform
 * work goes through that activity.
 */
public class ExternalTools {
    /**
     * Log tag for most messages here; several methods pass the same text "ExternalTools" as a
     * literal instead.
     */
    private final String TAG = "ExternalTools";
    public static String EXTRA_MESSAGE = "rating";
    /**
     * Request code passed to startActivityForResult when TrySignIn opens the Google sign-in
     * screen; the activity's onActivityResult receives this value when that screen returns.
     */
    static final int RC_SIGN_IN = 7;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;
    /**
     * Last keep-screen-on state applied by AndroidNoSleep, with 1 meaning on. Because it starts at
     * 0, a first call with 0 changes nothing. It is written on the calling thread before the
     * queued UI work runs.
     */
    public int flagNoSleepAndroid = 0;

    /**
     * Every method that needs a Context, window, auth or sign-in client reaches it through this
     * activity, which is set once by the constructor.
     */
    private NeActivity sNeActivity;

    public ExternalTools(NeActivity activity) {
        sNeActivity = activity;
    }

    public void openURL(String sURL) {
        Log.d(TAG, "sURL = " + sURL);

        // ACTION_VIEW lets the system choose a browser or other handler for the parsed URI. If no
        // app can handle it, startActivity throws ActivityNotFoundException back to the caller.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
        sNeActivity.startActivity(browserIntent);
    }

    public void showPrivacy() {
        Log.d(TAG, "showPrivacy");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/#/privacy"));
        sNeActivity.startActivity(browserIntent);
    }

    public void showTerms() {
        Log.d(TAG, "showTerms");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/#/terms"));
        sNeActivity.startActivity(browserIntent);
    }

    public void showSupport() {
        Log.d(TAG, "showSupport");

        // The recipient is read from the config key "support.url" and goes into EXTRA_EMAIL as a
        // one-element array, which is the form that extra takes.
        String[] to = {Callback.getConfigInfo("support.url")};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);


        // The subject gathers diagnostics: game name, store, SDK level with release, device, model
        // with product and, when found, version name and code. An example shape is "<name> <store>
        // os_version:33(13) device: ... game_version:1.2_45".
        String message = "";
        message += Callback.getConfigInfo("notEngine.gameName");
        message += ' ' + NeActivity.GetStore();
        message += " os_version:" + android.os.Build.VERSION.SDK_INT + "(" + android.os.Build.VERSION.RELEASE + ")";
        message += " device: " + android.os.Build.DEVICE;
        message += " Model: " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

        try {
            PackageInfo packageInfo = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
            message += " game_version:" + packageInfo.versionName + "_" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "game_version:" + (e.getMessage() == null ? "game_version failed!" : e.getMessage()));
        }
        // the mail subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

        // The chooser lets the user pick among mail apps rather than going to a default one.
        sNeActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void moreGamesPress(String sURL) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
        sNeActivity.startActivity(browserIntent);
    }

    public void ratePress() {
        Log.d(TAG, "ratePress");
    }

    public boolean isFullBought(){
        // Returns true when either the real buy-wall purchase or the debug purchase is recorded.
        return (PurchaseController.getInstance().isBuyWallPurchased() || isTestBought());
    }

    public boolean isTestBought(){
        return DebugPurchase.getInstance().isBought();
    }


    public String getStringResourceByName(String name) {
        String packageName = sNeActivity.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException. The name must therefore match an existing string
        // resource.
        int resId = sNeActivity.getResources().getIdentifier(name, "string", packageName);
        return sNeActivity.getString(resId);
    }

    public void buyPress()
    {
        Log.d(TAG, "buyPress");

        // When offline, the failure dialog is queued on the UI thread while fullHideWait runs at
        // once on the calling thread, so the wait indicator can go away before the dialog shows.
        if (!internetConnection()) {
            Log.d(TAG, "buyPress no internet");
            // no internet
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from building the dialog is caught and logged, so the queued
                    // UI work ends normally.
                    try {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_no_internet_connection"),
                                Callback.getStringById("common_cancel"));

                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                }
            });
            Callback.fullHideWait();
        } else {
            Log.d(TAG, "getAppstoreName:" + PurchaseController.getStoreName());
            // When online, the purchase goes ahead only if billing setup reported success.
            // Otherwise the purchase-failed dialog shows and the wait indicator is hidden, just as
            // in the offline case.
            if (PurchaseController.getInstance()._billing_initialize_succeeded) {
                PurchaseController.getInstance().buy();
            } else {
                Log.e(TAG, "_billing_initialize_succeeded is false");
                PurchaseController.getInstance().purchaseFailedDialog();
                Callback.fullHideWait();
            }
        }

    }

    public void testBuyPress(){
        // Sends a debug purchase of the same SKU that the real buy uses.
        DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku());
    }

    public void restorePurchase()
    {
        Log.d(TAG, "restorePurchase");

        // Each of the three branches ends in exactly one RestorePurchaseCallback call. In the two
        // failure branches that call runs on the UI thread after the dialog attempt, so it is
        // reached even when the dialog throws.
        if (!internetConnection()) {
            Log.d(TAG, "restorePurchase no internet");
            // no internet
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_no_internet_connection"),
                                Callback.getStringById("common_cancel"));
                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                    // The first argument false reports that nothing was restored. The second
                    // passes along whether the billing purchase check has finished.
                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
                }
            });
        } else if (!checkEnableInAppPurchase()) {
            Log.d(TAG, "restorePurchase no enable InAppPurchase");
            // no enable inAppPurchase
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                                Callback.getStringById("str_inapp_purchase"),
                                Callback.getStringById("str_inapp_notallowed"),
                                Callback.getStringById("common_cancel"));
                    } catch (Exception e) {
                        Log.e(TAG, "no_internet_connection:" + (e.getMessage() == null ? "no_internet_connection failed!" : e.getMessage()));
                    }
                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
                }
            });
        } else {
            // With billing available, the restore result is taken from GetPortIapPur. When that is
            // true, both flags are reported true regardless of the billing check state, and this
            // callback runs on the calling thread.
            if (Callback.GetPortIapPur()){
                Callback.RestorePurchaseCallback(true, true);
            } else {
                Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
            }
        }
    }

    /**
     * Builds the common analytics fields for one event; hub events leave out profile_name. Start
     * events get extra device, network, install and display fields: SE_StartGame outside the hub,
     * or SE_StartPH and SE_StartSession inside it. The method returns a new mutable map, which
     * logEvents then extends.
     */
    public Map<String, Object> getEventParam( boolean isHub, String eventName ) {

        Map<String, Object> sLogEventParams = new HashMap<String, Object>();

        if (!isHub) {
            sLogEventParams.put("profile_name", Callback.GetCurrentProfile());
        }
        sLogEventParams.put("game_id", Callback.getConfigInfo("application.gameId"));

        sLogEventParams.put("session", Callback.GetCountSession());

        Date now = Calendar.getInstance().getTime();

        // Milliseconds elapsed since the start time recorded by the activity.
        long timeInterval = (now.getTime() - sNeActivity.getStartTime().getTime());
        // Each unit takes the remainder below the next larger unit and divides by its own size, so
        // whole days are dropped. For example, 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives
        // "1h:1m:1s".
        long hours       = (timeInterval % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        long minutes     = (timeInterval % (60 * 60 * 1000) / (60 * 1000));
        long seconds     = (timeInterval % (60 * 1000) / (1000));
        String sTime = hours + "h:" + minutes + "m:" + seconds + "s";
        sLogEventParams.put("game_time", sTime);

        // The pattern puts the day first and uses a 24-hour clock; a new formatter is built on
        // each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        sLogEventParams.put("timestamp", simpleDateFormat.format(now));
        sLogEventParams.put("store", PurchaseController.getStoreName());

        // Event names are resolved through Callback.getEventName, so these comparisons follow
        // whatever names that mapping returns.
        if( (!isHub && eventName.equals(Callback.getEventName("SE_StartGame"))) ||
                ( isHub && (eventName.equals(Callback.getEventName("SE_StartPH")) || eventName.equals(Callback.getEventName("SE_StartSession")) )) ) {
            SharedPreferences mPrefs = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            DisplayMetrics displayMetrics = sNeActivity.getResources().getDisplayMetrics();
            // Returns an empty string when nothing has been stored under "sMediaSource" in
            // "MyPreferences".
            String sMediaSource = mPrefs.getString("sMediaSource", "");

            sLogEventParams.put("device_id", sNeActivity.getAndroidID());
            // device_id and firebase_id both hold the value returned by getAndroidID.
            sLogEventParams.put("firebase_id", sNeActivity.getAndroidID());
            sLogEventParams.put("ip", getIPAdress());
            sLogEventParams.put("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
            sLogEventParams.put("mediasource", sMediaSource);
            sLogEventParams.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext()));

            try {
                PackageInfo packageInfo = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
                sLogEventParams.put("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Log.e(TAG, writer.toString());
            }
            sLogEventParams.put("screen", "w:" + displayMetrics.widthPixels + " h:" + displayMetrics.heightPixels);
            sLogEventParams.put("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
            // fb_id holds the client token reported by FacebookSdk.
            sLogEventParams.put("fb_id", FacebookSdk.getClientToken());
        }

        return sLogEventParams;
    }

    /**
     * Formats the IPv4 address of the Wi-Fi connection. The int from WifiInfo holds the first
     * octet in its lowest byte.
     */
    public String getIPAdress() {
        WifiManager wm = (WifiManager) sNeActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * Adds one value to a devtodev parameter set according to its exact runtime class. String,
     * Integer, Double and Long are added unchanged, Boolean as the text "true" or "false", and
     * null as "empty". Any other class, such as a nested JSON object or array, is not added.
     */
    public void putParamObject( DTDCustomEventParameters event, String key, Object value ){
        if (value != null) {
            // Class names are compared as strings, so only these exact classes match.
            String type = value.getClass().getName();
            if (type.equals("java.lang.String")) {
                event.add(key, value.toString());
            } else if (type.equals("java.lang.Integer")) {
                event.add(key, (Integer) value);
            } else if (type.equals("java.lang.Double")) {
                event.add(key, (Double) value);
            } else if (type.equals("java.lang.Long")) {
                event.add(key, (Long) value);
            } else if (type.equals("java.lang.Boolean")) {
                event.add(key, (Boolean) value ? "true" : "false");
            }
        } else {
            event.add(key, "empty");
        }
    }

    /**
     * Sends one event to devtodev and AppsFlyer, carrying the fields from getEventParam plus the
     * top-level keys of sJson.
     */
    public void logEvents(String eventName, String sJson, boolean isHub){
        Log.d(TAG, "logEvents eventName = " + eventName + "; isHub = " + isHub + "; sJson = " + sJson );

        DTDAnalytics dtdAnalytics = DTDAnalytics.INSTANCE;

        Map<String, Object> sLogEventParams = getEventParam(isHub, eventName);
        DTDCustomEventParameters params = new DTDCustomEventParameters();

        // An empty sJson sends only the base fields. JSON keys overwrite base fields of the same
        // name; for example, {"store":"x"} replaces the store value.
        if (!sJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(sJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sLogEventParams.put(key, jsonObject.get(key));
                }

            } catch (JSONException e) {
                Log.d(TAG, "logEvents ERROR:"+e.getLocalizedMessage() );
            }
        }
        for (Map.Entry<String, Object> entry : sLogEventParams.entrySet()) {
            putParamObject(params, entry.getKey(), entry.getValue());
        }
        // devtodev gets the converted params while AppsFlyer gets the raw map. A Boolean therefore
        // reaches AppsFlyer as a Boolean but devtodev as text, and types skipped by putParamObject
        // still reach AppsFlyer.
        dtdAnalytics.customEvent(eventName, params);
        AppsFlyerLib.getInstance().logEvent(sNeActivity.getApplicationContext(), eventName, sLogEventParams);

        // The hub's first-open event also goes to the activity's Firebase analytics, with item_id
        // set to "id-" plus the package name. The preference keyed by that event name is then set
        // to false.
        if (isHub && eventName.equals(Callback.getEventName("SE_FirstOpenPH"))) {
            Bundle firebaseParams = new Bundle();
            firebaseParams.putString("item_id", "id-" + sNeActivity.getPackageName());
            firebaseParams.putString("item_name", sNeActivity.getPackageName());

            sNeActivity.getAnalytics().logEvent(eventName, firebaseParams);
            SharedPreferences mPrefs = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = mPrefs.edit();
            preferencesEditor.putBoolean(Callback.getEventName("SE_FirstOpenPH"), false);
            // commit writes synchronously, so the flag is on disk before logEvents returns.
            preferencesEditor.commit();
        }
    }

    public boolean checkEnableInAppPurchase() {
        Log.d("ExternalTools", "checkEnableInAppPurchase Android");
        // This is the same flag that buyPress checks; it reports only whether billing setup
        // succeeded.
        return PurchaseController.getInstance()._billing_initialize_succeeded;
    }

    public boolean IsGameCanStart() {
        Log.d("ExternalTools", "IsGameCanStart Android");
        return true;
    }

    public void GDPRDeleteData() {
        Log.d("ExternalTools", "GDPRDeleteData Android");
    }

    public String GDPRLoadData() {
        Log.d("ExternalTools", "GDPRLoadData Android");
        // Returns this install's AppsFlyer ID.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity);
    }


    public String GetBuildVersion() {
        Log.d("ExternalTools", "GetBuildVersion Android");

        // Prefixing "" turns whatever getBuildVersion returns into its string form.
        return "" + NeActivity.getBuildVersion();
    }

    public void firstLaunch() {
    }

    public boolean isRatedFunc() {
        return false;
    }

    public String getLang() {

        // Falls back to "en" only when the runtime reports no available locales. Otherwise it
        // returns the default locale's language code, such as "de".
        if(Locale.getAvailableLocales().length > 0) {
            return Locale.getDefault().getLanguage();
        } else {
            return "en";
        }
    }

    public boolean internetConnection() {

        // Gives the same result as isOnline.
        if (isOnline()) {
            return true;
        } else {
            // no internet
            return false;
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) sNeActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline. A
        // network that is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Starts sign-in for the source "fb", "apple" or "google"; any other value does nothing.
     * Outcomes are sent to Callback.sendSignCallBackInfo as JSON with "source" and "result"
     * ("complete", "canceled" or "error"), plus user fields on success. When no Google user is
     * signed in, the Google path instead hands off to a sign-in activity.
     */
    public void TrySignIn(final String sSource) {
        Log.d(TAG, "TrySignIn sSource:" + sSource);

        try {
            // One object is shared by every callback of this call, so keys set before a failure
            // are still present when the error is reported.
            final JSONObject dataSign = new JSONObject();
            dataSign.put("source", sSource);
            // The three source checks are separate ifs, and compareTo == 0 is an exact,
            // case-sensitive match. For Facebook, a new callback is registered on the shared
            // LoginManager with the activity's callback manager, and then login asks for the
            // public_profile and email permissions.
            if (sSource.compareTo("fb") == 0) {//Facebook
                /**Register **/
                LoginManager.getInstance().registerCallback(sNeActivity.getCallbackManager(),
                        new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            // Login succeeded, but nothing is reported until a second,
                            // asynchronous Graph request returns the profile fields.
                            Log.d(TAG, "TrySignIn onSuccess sSource:" + sSource);

                            /** make the API call */
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            // A failed request hands no object; it ends as an error below.
                                            if (object == null) object = new JSONObject();
                                            Log.d(TAG, "TrySignIn onSuccess onCompleted object:" + object.toString());

                                            try {
                                                dataSign.put("result", "complete");
                                                // getString throws when name or id is missing, which
                                                // leads to onError below. The caller then sees
                                                // "result" as "error" even though "complete" was put
                                                // first.
                                                dataSign.put("name", object.getString("name"));
                                                dataSign.put("id", object.getString("id"));
                                                // The email field is only returned when the user granted the email permission.
                                                dataSign.put("email", object.optString("email", "empty"));
                                                Callback.sendSignCallBackInfo(dataSign.toString());
                                            } catch (JSONException e) {
                                                Log.d(TAG, "TrySignIn onCompleted source:" + sSource + " ERROR:" + e.toString());
                                                // Calls the enclosing FacebookCallback's onError, so
                                                // this failure is reported the same way as a login
                                                // error.
                                                onError(new FacebookException(e.toString()));
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Asks the me endpoint for only id, name and email.
                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "TrySignIn onCancel sSource:" + sSource);

                            try {
                                // The user closed the login dialog; this is reported as "canceled"
                                // with no user fields.
                                dataSign.put("result", "canceled");
                                Callback.sendSignCallBackInfo(dataSign.toString());
                            } catch (JSONException e) {
                                Log.d(TAG, "TrySignIn onCancel source:" + sSource + " ERROR:" + e.toString());
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d(TAG, "TrySignIn onError sSource:" + sSource);

                            try {
                                dataSign.put("result", "error");
                                Callback.sendSignCallBackInfo(dataSign.toString());
                            } catch (JSONException e) {
                                Log.d(TAG, "TrySignIn onError source:" + sSource + " ERROR:" + e.toString());
                            }
                        }
                    });
                 /**Register end**/

                /** Login **/
                LoginManager.getInstance().logInWithReadPermissions(sNeActivity,
                        Arrays.asList("public_profile", "email"));
                /** Login end**/
            }
            // Apple sign-in goes through Firebase Auth's generic OAuth provider with the id
            // "apple.com", asking for the email and name scopes.
            if (sSource.compareTo("apple") == 0) {//Apple
                OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
                provider.setScopes(new ArrayList<String>() {{
                    add("email");
                    add("name");
                }});

                // A pending result means a provider sign-in is already in progress, so the code
                // listens to that one instead of starting a second flow. The built provider is
                // used only when nothing is pending.
                Task<AuthResult> pending = sNeActivity.getAuth().getPendingAuthResult();
                if (pending != null) {
                    pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // User is signed in.
                                    Log.d(TAG, "checkPending:onSuccess:" + authResult);

                                    // Success on either path ends in the same user-info report.
                                    firebaseAuthWithAppleSendUserInfo(authResult.getUser());
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Handle failure.
                                    Log.w(TAG, "checkPending:onFailure", e);
                                    // Failure on either path is reported through the same Apple
                                    // error method.
                                    firebaseAuthWithAppleError();
                                }
                            });
                } else {
                    Log.d(TAG, "TrySignIn pending: null");
                    sNeActivity.getAuth().startActivityForSignInWithProvider(sNeActivity, provider.build())
                            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // User is signed in.
                                    Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                    FirebaseUser user = authResult.getUser();
                                    firebaseAuthWithAppleSendUserInfo(user);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Handle failure.
                                    Log.w(TAG, "activitySignIn:onFailure", e);
                                    firebaseAuthWithAppleError();
                                }
                            });
                }
            }
            if (sSource.compareTo("google") == 0) {//Google

                // An already signed-in Firebase user is reported at once, without opening the
                // sign-in screen.
                FirebaseUser user = sNeActivity.getFirebaseCurrentUser();
                if (user != null) {
                    firebaseAuthWithGoogleSendUserInfo(user);
                } else {
                    // Otherwise the Google sign-in screen opens, and its result returns to the
                    // activity's onActivityResult under RC_SIGN_IN.
                    Intent signInIntent = sNeActivity.getSignInClient().getSignInIntent();
                    sNeActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn source:" + sSource + " ERROR:" + e.toString());
        }
    }

    /**
     * Reports a completed Apple sign-in. Display name and email fall back to "empty" when the user
     * record has none, and the name goes under "username" rather than "name" as in the Facebook
     * report.
     */
    public void firebaseAuthWithAppleSendUserInfo(FirebaseUser user) {
        try {
            JSONObject dataSign = new JSONObject();
            dataSign.put("source", "apple");
            dataSign.put("result", "complete");
            dataSign.put("username", (user.getDisplayName() != null ? user.getDisplayName() : "empty"));
            dataSign.put("id", user.getUid());
            dataSign.put("email", (user.getEmail() != null ? user.getEmail() : "empty"));
            Callback.sendSignCallBackInfo(dataSign.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleSendUserInfo source:apple ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reports a failed Apple sign-in with no user fields.
     */
    public void firebaseAuthWithAppleError() {
        try {
            JSONObject dataSign = new JSONObject();
            dataSign.put("source", "apple");
            dataSign.put("result", "error");
            Callback.sendSignCallBackInfo(dataSign.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleError source:apple ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Exchanges a Google ID token, with no access token, for a Firebase credential and signs in.
     * The listener is tied to the activity, so Tasks removes it if the activity stops first. The
     * outcome goes to the send-info or error method below.
     */
    public void firebaseAuthWithGoogle(final String tokenId) {
        AuthCredential credential = GoogleAuthProvider.getCredential(tokenId, null);
        sNeActivity.getAuth().signInWithCredential(credential)
                .addOnCompleteListener(sNeActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, send the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            // Reads the user from the auth instance, which now holds the account
                            // that just signed in.
                            FirebaseUser user = sNeActivity.getAuth().getCurrentUser();
                            firebaseAuthWithGoogleSendUserInfo(user);
                        } else {
                            // Sign in failed, report the error.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            firebaseAuthWithGoogleError();
                        }
                    }
                });
    }


    /**
     * Unlike the Apple report, a null display name or email is passed straight to put. org.json's
     * put with a null value removes that key, so such fields are simply absent.
     */
    public void firebaseAuthWithGoogleSendUserInfo(FirebaseUser user) {
        try {
            JSONObject dataSign = new JSONObject();
            dataSign.put("source", "google");
            dataSign.put("result", "complete");
            dataSign.put("username", user.getDisplayName());
            dataSign.put("id", user.getUid());
            dataSign.put("email", user.getEmail());
            Callback.sendSignCallBackInfo(dataSign.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleSendUserInfo source:google ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reports a failed Google sign-in with no user fields.
     */
    public void firebaseAuthWithGoogleError() {
        try {
            JSONObject dataSign = new JSONObject();
            dataSign.put("source", "google");
            dataSign.put("result", "error");
            Callback.sendSignCallBackInfo(dataSign.toString());
        } catch (JSONException e) {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleError source:google ERROR:" + e.getLocalizedMessage());
        }
    }

    public void SignOut(String sSource) {
        // Only "google" signs out of Firebase Auth here; other sources are ignored.
        if (sSource.compareTo("google") == 0) {//Google
            sNeActivity.getAuth().signOut();
        }
    }

    /**
     * Saves image bytes as a JPEG in the public Pictures folder, named from app_name and the last
     * path part of sID, then asks the media scanner to index the file.
     */
    public void AndroidSaveToPhotos(String sID, byte[] _data) throws IOException {
        Log.d("ExternalTools", "androidSaveToPhotos sID = " + sID);
        // Takes the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole sID
        // is used; for example, "levels/scene12" gives "scene12".
        String photoName = sID.substring(sID.lastIndexOf('/') + 1);
        try {

            final String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

            int stringId = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
            // Colons are dropped and spaces become underscores. For example, "My Game: HD" becomes
            // "My_Game_HD", which gives the file "My_Game_HD_scene12.jpg".
            String sAppName = sNeActivity.getResources().getString(stringId).replace(":","").replace(" ","_");
            String imageName = sAppName + "_" + photoName;

            File file = new File(dirPath, imageName + ".jpg");
            // Try-with-resources closes the stream even if compressing fails. An existing file
            // with the same name is overwritten.
            try (OutputStream fOutputStream = new FileOutputStream(file)) {
                InputStream inputStream = new ByteArrayInputStream(_data, 0, _data.length);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bytes can be in any format BitmapFactory decodes, and they are re-encoded as
                // JPEG at quality 85. If they cannot be decoded, decodeStream returns null and the
                // exception that follows ends in the catch below.
                Bitmap realImage = BitmapFactory.decodeStream(inputStream, null, options);
                realImage.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                fOutputStream.flush();
            }
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri imageUri = Uri.fromFile(file);

            scanFileIntent.setData(imageUri);
            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // full rescan.
            sNeActivity.sendBroadcast(scanFileIntent);

        } catch (Exception e) {
            Log.d("ExternalTools", "AndroidSaveToPhotos error = " + (e.getMessage() == null ? "AndroidSaveToPhotos failed!" : e.getMessage()));
            Log.e("ExternalTools", "ExternalTools - AndroidSaveToPhotos:" +  (e.getMessage() != null ?  e.getMessage() : "AndroidSaveToPhotos failed!" ));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.e("ExternalTools", writer.toString());
        }
    }

    /**
     * Writes the bytes unchanged to the public Music folder as "<app_name>_<last path part>.mp3",
     * then requests a media scan. Unlike the photo path, the app name keeps its spaces and colons.
     */
    public void AndroidSaveToMusics(String sID, byte[] _data) throws IOException {
        Log.d("ExternalTools", "AndroidSaveToMusics sID = " + sID);

        String musicName = sID.substring(sID.lastIndexOf('/') + 1);
        try {

            final String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();



            int stringId = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
            String sAppName = sNeActivity.getResources().getString(stringId);
            String musicFileName = ((sAppName != null ? sAppName : "music") + "_" + musicName);

            File file = new File(dirPath, musicFileName + ".mp3");
            try (OutputStream fOutputStream = new FileOutputStream(file)) {
                Log.d("ExternalTools", "AndroidSaveToMusics data.length = " + _data.length);
                // The bytes are written exactly as given, with no check that they hold MP3 data.
                fOutputStream.write(_data);
                fOutputStream.flush();
            }
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri musicUri = Uri.fromFile(file);

            scanFileIntent.setData(musicUri);
            sNeActivity.sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            Log.d("ExternalTools", "AndroidSaveToMusics error = " + (e.getMessage() == null ? "AndroidSaveToMusics failed!" : e.getMessage()));
        }
    }

    /**
     * Turns keep-screen-on on for flag 1 and off for any other value, skipping a call that repeats
     * the last applied value. For example, the calls 1, 1, 0, 5 give on, skipped, off, then off
     * again, because 5 differs from the stored 0.
     */
    public void AndroidNoSleep(int flag){
        Log.d("ExternalTools", "AndroidNoSleep flag = " + flag + " flagNoSleepAndroid:" + flagNoSleepAndroid);

        if( (flag == 1) && (flag != flagNoSleepAndroid) ) {
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Besides setting the window flag, this inflates main_layout afresh with
                    // keepScreenOn and sets it as the content view, replacing the current view
                    // tree.
                    View my_view = sNeActivity.getLayoutInflater().inflate(R.layout.main_layout, null);
                    my_view.setKeepScreenOn(true);
                    sNeActivity.setContentView(my_view);
                }
            });
            // Updated at once, before the UI runnable runs, so a quick second call with the same
            // value is already skipped.
            flagNoSleepAndroid = flag;
        } else if (flag != flagNoSleepAndroid) {
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sNeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    View my_view = sNeActivity.getLayoutInflater().inflate(R.layout.main_layout, null);
                    my_view.setKeepScreenOn(false);
                    sNeActivity.setContentView(my_view);
                }
            });
            // Stores the exact value given, so any later value that differs from it, even another
            // non-1 value, clears the flag again.
            flagNoSleepAndroid = flag;
        }
    }

    public void enableMultitouch(boolean bVal) {
        // Passes straight through with the same argument.
        EnableMultiTouchAndroid(bVal);
    }

    /**
     * Each call sets or clears the window's split-touch flag, inflates main_layout again and makes
     * it the new content view.
     */
    public void EnableMultiTouchAndroid( boolean bVal ) {
        Log.d("ExternalTools", "EnableMultiTouch bVal = " + bVal);
        if ( bVal ) {
            Log.d("ExternalTools", "EnableMultiTouch bVal = " + bVal + " addFlag");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View my_view = sNeActivity.getLayoutInflater().inflate(R.layout.main_layout, null);
                    sNeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
                    sNeActivity.setContentView(my_view);
                }
            });
        } else {
            Log.d("ExternalTools", "EnableMultiTouch bVal = " + bVal + " clearFlag");
            sNeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View my_view = sNeActivity.getLayoutInflater().inflate(R.layout.main_layout, null);
                    sNeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
                    sNeActivity.setContentView(my_view);
                }
            });
        }
    }

    public void requestPurchaseStateUpdate() {

    }
}
