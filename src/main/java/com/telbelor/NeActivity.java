/*
 * Hosts the game. onCreate registers the activity as the process-wide instance and builds the
 * ExternalTools the game calls. It then starts billing, creates the sign-in, Facebook callback and
 * analytics clients that ExternalTools reaches through getters, and counts the session in
 * preferences. onActivityResult routes the Google sign-in result back to ExternalTools and passes
 * every other result to the Facebook callback manager. The static helpers read sInstance, so they
 * depend on onCreate having run.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.elephantgames.cstomhiddenobjects.googpremium.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;

/**
 * The game's activity: it creates the ExternalTools that the game calls, and the billing, sign-in
 * and analytics clients that ExternalTools asks it for.
 */
public class NeActivity extends Activity {
    private static final String TAG = "NeActivity";
    private static NeActivity sInstance;

    private Date startTime;
    private ExternalTools externalTools;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager callbackManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, because billing callbacks read config through Callback, and
        // Callback reaches the activity through getInstance.
        sInstance = this;
        startTime = new Date();
        setContentView(R.layout.main_layout);
        externalTools = new ExternalTools(this);

        // PurchaseController.start replaces any earlier controller, so a recreated activity gets a
        // fresh billing connection and a fresh purchase check.
        PurchaseController.start(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        callbackManager = CallbackManager.Factory.create();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences mPrefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Example: a stored count of 4 becomes 5. commit writes synchronously, so
        // Callback.GetCountSession sees the new value as soon as onCreate returns.
        mPrefs.edit().putInt(Callback.COUNT_SESSION, mPrefs.getInt(Callback.COUNT_SESSION, 0) + 1).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is handled here. Its task is built from the
        // returned intent and checked at once, without a listener.
        if (requestCode == ExternalTools.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                // On success, the account's ID token goes to ExternalTools for the Firebase
                // sign-in. On failure, ExternalTools is told through its error callback.
                externalTools.firebaseAuthWithGoogle(task.getResult().getIdToken());
            } else {
                Log.w(TAG, "Google sign in failed", task.getException());
                externalTools.firebaseAuthWithGoogleError();
            }
        } else {
            // Any other request code belongs to the Facebook login flow.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static NeActivity getInstance() {
        return sInstance;
    }

    public static String GetStore() {
        return PurchaseController.getStoreName();
    }

    /** The versionCode of the app's manifest. */
    public static int getBuildVersion() {
        // Returns 0 when the package cannot be found. It dereferences sInstance, so it needs
        // onCreate to have run.
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getBuildVersion", e);
            return 0;
        }
    }

    public ExternalTools getExternalTools() {
        return externalTools;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Reads the device's ANDROID_ID from secure settings on each call.
     */
    public String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public FirebaseAuth getAuth() {
        return mAuth;
    }

    public FirebaseUser getFirebaseCurrentUser() {
        // Null when no user is signed in to Firebase.
        return mAuth.getCurrentUser();
    }

    public GoogleSignInClient getSignInClient() {
        return mGoogleSignInClient;
    }
}
