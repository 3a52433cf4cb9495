/*
 * Checks that starting NeActivity publishes it as the shared instance, creates ExternalTools,
 * shows the main layout and adds exactly one to the stored session count.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.elephantgames.cstomhiddenobjects.googpremium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeActivityTest {
    @Test
    public void startShowsMainLayoutAndCountsTheSession() {
        // Started once first because Callback.GetCountSession reads preferences through
        // NeActivity.getInstance, which is null until some activity exists.
        Robolectric.setupActivity(NeActivity.class);
        int sessions = Callback.GetCountSession();
        NeActivity activity = Robolectric.setupActivity(NeActivity.class);

        assertSame(activity, NeActivity.getInstance());
        assertNotNull(activity.getExternalTools());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(R.id.main_layout, content.getChildAt(0).getId());
        assertEquals(sessions + 1, Callback.GetCountSession());
    }
}
