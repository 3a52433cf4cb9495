// Stand-in for Firebase Auth, which can't be reached here. A Google credential signs in the user its
// ID token names; a provider sign-in opens the provider's page and stays pending until its Task is completed.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private Task<AuthResult> pending;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Task<AuthResult> task = signingIn();
        try {
            // Unlike Firebase, nothing verifies this token; the whole token is decoded as base64
            // JSON claims.
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken, Base64.URL_SAFE), "UTF-8"));
            task.setResult(new AuthResult(new FirebaseUser(claims.getString("sub"),
                    claims.optString("name", null), claims.optString("email", null))));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    /** The provider sign-in that is still waiting for its page, else null. */
    public Task<AuthResult> getPendingAuthResult() {
        return pending != null && !pending.isComplete() ? pending : null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + provider.providerId
                + "/auth/authorize?scope=" + Uri.encode(String.join(" ", provider.scopes)))));
        pending = signingIn();
        return pending;
    }

    private Task<AuthResult> signingIn() {
        Task<AuthResult> task = new Task<>();
        task.addOnSuccessListener(result -> currentUser = result.getUser());
        return task;
    }
}
