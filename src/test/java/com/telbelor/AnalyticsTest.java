/*
 * Checks what ExternalTools.logEvents sends by reading back the lines logged under each analytics
 * tag. Profile events carry the common fields plus the profile name. start_game adds device fields
 * under the second tag. Hub events drop the profile and let their JSON parameters override the
 * common ones. first_open_hub reaches Firebase and clears its preference flag.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends RunningApp {
    private static final String[] START_FIELDS = {"device_id", "ip", "country_code", "mediasource", "appsflyer_id",
            "game_version", "screen", "os_version", "fb_id"};

    /**
     * Each matching line looks like "event key=value". Splitting at the first "=" keeps any later
     * "=" in the value. Example: "level_done store=GooglePlay" gives store → GooglePlay. The
     * TreeMap sorts the keys, which the keySet assertion relies on, and a repeated key keeps its
     * last value.
     */
    private static Map<String, String> sent(String tag, String event) {
        Map<String, String> params = new TreeMap<>();
        for (String line : logs(tag)) {
            if (line.startsWith(event + " ")) {
                String[] param = line.substring(event.length() + 1).split("=", 2);
                params.put(param[0], param[1]);
            }
        }
        return params;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void profileEventsCarryTheCommonFieldsAndStartGameTheDeviceOnes() {
        prefs().edit().putString(Callback.CURRENT_PROFILE, "Bob").commit();
        tools.logEvents("level_done", "", false);
        Map<String, String> params = sent("DTDAnalytics", "level_done");
        // Exactly these six keys, in sorted order, so a profile event carries no device fields.
        assertEquals("[game_id, game_time, profile_name, session, store, timestamp]", params.keySet().toString());
        // The session field must equal the count stored in preferences.
        assertEquals("Bob hidden_objects GooglePlay " + Callback.GetCountSession(),
                params.get("profile_name") + " " + params.get("game_id") + " " + params.get("store") + " " + params.get("session"));

        tools.logEvents("start_game", "", false);
        params = sent("AppsFlyerLib", "start_game");
        for (String field : START_FIELDS) {
            assertTrue(field, params.containsKey(field));
        }
        assertEquals("hidden-objects-client-token 1.0_1", params.get("fb_id") + " " + params.get("game_version"));
        assertEquals(tools.GDPRLoadData(), params.get("appsflyer_id"));
        // params was captured before the restart, so the second check shows the same id is
        // returned after the activity is recreated.
        restart();
        assertEquals(tools.GDPRLoadData(), params.get("appsflyer_id"));
    }

    @Test
    public void hubEventsLeaveOutTheProfileAndMergeJsonParamsOverTheCommonOnes() {
        // The JSON's game_id replaces the common one, and a boolean and a number arrive as the
        // text "true" and "3".
        tools.logEvents("start_hub", "{\"game_id\":\"other\",\"won\":true,\"coins\":3}", true);
        assertFalse(sent("DTDAnalytics", "start_hub").containsKey("profile_name"));
        assertTrue(sent("DTDAnalytics", "start_hub").containsKey("device_id"));
        for (String tag : new String[]{"DTDAnalytics", "AppsFlyerLib"}) {
            Map<String, String> params = sent(tag, "start_hub");
            assertEquals(tag, "other true 3", params.get("game_id") + " " + params.get("won") + " " + params.get("coins"));
        }
        // Unparsable JSON is ignored: the event is still sent, with the common game_id.
        tools.logEvents("broken", "{won:", true);
        assertEquals("hidden_objects", sent("DTDAnalytics", "broken").get("game_id"));
    }

    @Test
    public void firstOpenHubEventReachesFirebaseAndClearsItsFlag() {
        prefs().edit().putBoolean("first_open_hub", true).commit();
        tools.logEvents("first_open_hub", "", true);
        assertEquals(activity.getPackageName(), sent("FirebaseAnalytics", "first_open_hub").get("item_name"));
        // The read defaults to true, so false here shows the flag was actually written back.
        assertFalse(prefs().getBoolean("first_open_hub", true));
    }
}
