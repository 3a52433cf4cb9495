/*
 * Checks the JSON that ExternalTools reports for each sign-in attempt, read from the newest
 * "Callback" log message. Facebook and Google start an activity for result whose outcome the test
 * feeds to onActivityResult. Apple opens a web page and ends through a pending Firebase auth
 * result that the test completes by hand.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends RunningApp {
    /**
     * Extras that the Facebook stub reads as a signed-in account with id, name and email.
     */
    private static final Intent ACCOUNT = new Intent().putExtra("id", "42").putExtra("name", "Ann").putExtra("email", "ann@mail.example");

    /**
     * Strips the log prefix from the newest callback message, leaving its JSON; with none logged,
     * get(-1) throws.
     */
    private static String lastSign() {
        List<String> sent = logs("Callback");
        return sent.get(sent.size() - 1).replace("sendSignCallBackInfo ", "");
    }

    /**
     * Consumes the next activity started for result; -1 means none was started, as when a
     * signed-in Google account skips the picker.
     */
    private int startedRequestCode() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? -1 : started.requestCode;
    }

    @Test
    public void facebookCompletesCancelsOrFails() {
        tools.TrySignIn("fb");
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, startedRequestCode());
        activity.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, ACCOUNT);
        assertEquals("{\"source\":\"fb\",\"result\":\"complete\",\"name\":\"Ann\",\"id\":\"42\",\"email\":\"ann@mail.example\"}", lastSign());
        tools.TrySignIn("fb");
        // An id alone passes the stub's login, yet the app must report it as error, not complete.
        activity.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("id", "42"));
        assertEquals("{\"source\":\"fb\",\"result\":\"error\"}", lastSign());

        tools.TrySignIn("fb");
        activity.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("{\"source\":\"fb\",\"result\":\"canceled\"}", lastSign());
        tools.TrySignIn("fb");
        // An "error" extra makes the stub call onError even though the result code is OK.
        activity.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("{\"source\":\"fb\",\"result\":\"error\"}", lastSign());
    }

    @Test
    public void googleSignsInOnceUntilSignOut() {
        tools.SignOut("google");
        tools.TrySignIn("google");
        assertEquals(ExternalTools.RC_SIGN_IN, startedRequestCode());
        activity.onActivityResult(ExternalTools.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("email", "ann@mail.example"));
        String complete = "{\"source\":\"google\",\"result\":\"complete\",\"id\":\"42\",\"email\":\"ann@mail.example\"}";
        assertEquals(complete, lastSign());

        // Still signed in, so no picker starts and the same complete JSON is sent again, making
        // two callback messages in all.
        tools.TrySignIn("google");
        assertEquals(-1, startedRequestCode());
        assertEquals(complete, lastSign());
        assertEquals(2, logs("Callback").size());

        tools.SignOut("google");
        tools.TrySignIn("google");
        assertEquals(ExternalTools.RC_SIGN_IN, startedRequestCode());
        // Google reports a cancelled picker as error, not canceled as Facebook does: the Google
        // stub fails the task when data is null.
        activity.onActivityResult(ExternalTools.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals("{\"source\":\"google\",\"result\":\"error\"}", lastSign());
    }

    @Test
    public void appleCompletesWithEmptyFieldsOrFails() {
        tools.TrySignIn("apple");
        assertEquals("apple.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
        // Completes the pending result with a user whose name and email are null; both are
        // reported as "empty".
        activity.getAuth().getPendingAuthResult().setResult(new AuthResult(new FirebaseUser("a7", null, null)));
        assertEquals("{\"source\":\"apple\",\"result\":\"complete\",\"username\":\"empty\",\"id\":\"a7\",\"email\":\"empty\"}", lastSign());
        assertNull(activity.getAuth().getPendingAuthResult());

        tools.TrySignIn("apple");
        activity.getAuth().getPendingAuthResult().setException(new IllegalStateException("page closed"));
        assertEquals("{\"source\":\"apple\",\"result\":\"error\"}", lastSign());
    }
}
