// Stand-in for Google sign-in, which can't be reached here. The picker's result carries the account
// as extras "id", "name", "email"; its ID token holds them as base64url JSON claims. No id: failed.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        if (data == null || data.getStringExtra("id") == null) {
            task.setException(new IllegalStateException("Google sign-in cancelled or failed"));
            return task;
        }
        try {
            JSONObject claims = new JSONObject().put("sub", data.getStringExtra("id"))
                    .putOpt("name", data.getStringExtra("name")).putOpt("email", data.getStringExtra("email"));
            byte[] json = claims.toString().getBytes(StandardCharsets.UTF_8);
            // Unlike a real ID token, this is bare base64url JSON, with no header or signature.
            task.setResult(new GoogleSignInAccount(Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP)));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }
}
