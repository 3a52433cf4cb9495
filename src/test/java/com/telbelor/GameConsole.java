/*
 * Runs as a program that plays the game's side against a live Robolectric activity. main runs the
 * single test through JUnit and prints any failure trace, and play reads commands from standard
 * input until input ends. Each line is echoed with "> ". It is run either as a device, preference,
 * activity-result or Apple sign-in action, or as a reflective call to ExternalTools. Its result is
 * printed with "= " or its exception with "! ". After each line, the main looper is drained and
 * report prints new starts, a new dialog, and the broadcasts sent since the previous line.
 */
package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The example: it plays the game's part. Each line of standard input names an ExternalTools method
 * and its arguments (text, with "" for empty, whole numbers, true/false, a file path for bytes), or
 * stands for the device, the game or a sign-in screen: offline, online, profile NAME,
 * result REQUEST_CODE ok|cancel [KEY=VALUE ...], apple ok ID [NAME [EMAIL]], apple fail REASON.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole extends RunningApp {
    /**
     * The dialog printed last, so the same dialog is not reported again on later lines.
     */
    private AlertDialog shownDialog;

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(GameConsole.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Always exits with status 0. Test failures show only as printed traces.
        System.exit(0);
    }

    @Test
    public void play() throws Exception {
        // Log output goes to standard output, so library logs appear between the command echoes.
        ShadowLog.stream = System.out;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            // A blank or all-space line trims to one empty word and is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                System.out.println("= " + run(words));
            } catch (Exception e) {
                // The cause is printed when there is one. For a reflective call, that is the
                // exception ExternalTools itself threw.
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            // Lets posted UI work, such as dialogs, run before the report.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private Object run(String[] words) throws Exception {
        // All words after the first, joined by single spaces, so runs of whitespace in the input
        // collapse.
        String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        switch (words[0]) {
            case "offline":
            case "online":
                setOnline(words[0].equals("online"));
                return words[0];
            case "profile":
                activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString(Callback.CURRENT_PROFILE, rest).commit();
                return rest;
            case "result":
                Intent data = new Intent();
                for (String extra : Arrays.copyOfRange(words, 3, words.length)) {
                    // Each extra is split at its first "=" and stored as a string. A word without
                    // "=" throws, and play prints it with "!".
                    data.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
                }
                // Any word other than "ok" counts as a cancel.
                activity.onActivityResult(Integer.parseInt(words[1]), words[2].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                return "delivered";
            case "apple":
                Task<AuthResult> pending = activity.getAuth().getPendingAuthResult();
                if (pending == null) {
                    return "no Apple sign-in is pending";
                } else if (words[1].equals("ok")) {
                    // Missing NAME or EMAIL words become null in the signed-in user.
                    pending.setResult(new AuthResult(new FirebaseUser(words[2], words.length > 3 ? words[3] : null, words.length > 4 ? words[4] : null)));
                } else {
                    // The message is the whole rest, including the second word. Example: "apple
                    // fail timeout" fails with "fail timeout".
                    pending.setException(new Exception(rest));
                }
                return "apple " + words[1];
            default:
                return call(words);
        }
    }

    private Object call(String[] words) throws Exception {
        // Takes the first public method, inherited ones included, that has the name and argument
        // count. getMethods has no fixed order, so overloads with equal counts are not told apart.
        for (Method method : ExternalTools.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    // Example: for (int, boolean, byte[], String), the words "3 true a.bin x"
                    // become 3, true, the bytes of a.bin and "x". A word made of two double quotes
                    // becomes the empty string. Boolean.valueOf turns anything but "true" into
                    // false, and a bad number throws.
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word)
                            : types[i] == byte[].class ? Files.readAllBytes(Paths.get(word)) : word.equals("\"\"") ? "" : word;
                }
                return method.invoke(tools, args);
            }
        }
        // An unknown name or count throws, and play prints it with "!".
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    private void report() {
        // Drains every activity started for a result since the previous line.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            System.out.println("started " + describe(started.intent) + " requestCode=" + started.requestCode);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Robolectric keeps the latest dialog, so only one newer than the last printed is shown.
        // The negative button is read because that is the only button AlertDialogBuilder sets.
        if (dialog != null && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("dialog title=" + shadowOf(dialog).getTitle() + " message=" + shadowOf(dialog).getMessage()
                    + " button=" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        }
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast " + describe(broadcast));
        }
        // Cleared so that the same broadcasts are not printed again after the next line.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType());
        Bundle extras = intent.getExtras();
        // Null extras give an empty list. A nested Intent is described recursively in brackets,
        // and arrays are printed with Arrays.toString.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }
}
