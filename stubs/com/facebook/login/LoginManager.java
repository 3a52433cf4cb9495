// Stand-in for the Facebook SDK's LoginManager, whose login page and servers can't be had here. The
// login activity's result carries the account as the extras "id", "name" and "email", or "error";
// any other result that is not RESULT_OK is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                callback.onCancel();
            } else {
                try {
                    callback.onSuccess(new LoginResult(new AccessToken(new JSONObject().put("id", data.getStringExtra("id"))
                            .putOpt("name", data.getStringExtra("name")).putOpt("email", data.getStringExtra("email")))));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    /**
     * This starts a plain intent. The real call opens Facebook's login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putExtra("permissions", String.join(",", permissions)), LOGIN_REQUEST_CODE);
    }
}
