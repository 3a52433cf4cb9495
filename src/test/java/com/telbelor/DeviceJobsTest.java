/*
 * Checks ExternalTools' device-facing jobs on a Robolectric activity. These are opening web pages,
 * composing support mail, saving pictures and music to public storage with a media scan, keeping
 * the screen on, toggling split touch, and reporting connectivity, string resources and the build
 * version. Started activities and broadcasts are read back through Robolectric shadows.
 */
package com.telbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends RunningApp {
    private Intent started() {
        // Returns the newest recorded start first and removes it, so the expected URLs below are
        // listed in reverse call order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private View content() {
        // Runs any work posted to the main thread before the view and window flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the content frame is the layout set in onCreate.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void linksAndPagesOpenInTheBrowser() {
        tools.openURL("https://studio.example/news");
        tools.moreGamesPress("https://studio.example/games");
        tools.showPrivacy();
        tools.showTerms();
        for (String url : new String[]{"http://studio.example/#/terms", "http://studio.example/#/privacy",
                "https://studio.example/games", "https://studio.example/news"}) {
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
    }

    @Test
    public void supportMailGoesToTheSupportAddressWithTheGameInTheSubject() {
        tools.showSupport();
        // The mail intent arrives wrapped inside the started intent, under EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the start (app name, store and OS level) and the end (game version) of the subject
        // are checked. The middle is left free.
        assertTrue(subject, subject.startsWith("Hidden Objects GooglePlay os_version:35"));
        assertTrue(subject, subject.endsWith(" game_version:1.0_1"));
    }

    @Test
    public void savedPictureIsAJpegAndSavedMusicIsUnchanged() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only the last path segment names the file, so "scenes/garden/pic1" is saved as
        // Hidden_Objects_pic1.jpg. The file is re-encoded from the PNG input to JPEG.
        tools.AndroidSaveToPhotos("scenes/garden/pic1", png.toByteArray());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hidden_Objects_pic1.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile fills outMimeType and outWidth from the saved file, showing both its format
        // and the 4-pixel width.
        BitmapFactory.decodeFile(photo.getPath(), options);
        assertEquals("image/jpeg 4", options.outMimeType + " " + options.outWidth);

        byte[] sound = {1, 2, 3, 4};
        tools.AndroidSaveToMusics("sounds/theme", sound);
        // Music files take the app name with its space, so "sounds/theme" becomes "Hidden
        // Objects_theme.mp3". The bytes are written unchanged.
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Hidden Objects_theme.mp3");
        assertArrayEquals(sound, Files.readAllBytes(music.toPath()));

        // One media-scan broadcast per saved file, in save order.
        List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(photo), scans.get(0).getData());
        assertEquals(Uri.fromFile(music), scans.get(1).getData());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(1).getAction());
    }

    @Test
    public void noSleepKeepsTheScreenOnUntilCleared() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        tools.AndroidNoSleep(1);
        View kept = content();
        assertTrue(kept.getKeepScreenOn());
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        // Repeating the request keeps the same content view in place.
        tools.AndroidNoSleep(1);
        assertSame(kept, content());
        // 0 clears both the window flag and the view's keep-screen-on.
        tools.AndroidNoSleep(0);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        assertFalse(content().getKeepScreenOn());

        // Split touch follows enableMultitouch: false clears the flag and true sets it. content()
        // is called only to drain the looper.
        int split = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        tools.enableMultitouch(false);
        content();
        assertEquals(0, activity.getWindow().getAttributes().flags & split);
        tools.enableMultitouch(true);
        content();
        assertEquals(split, activity.getWindow().getAttributes().flags & split);
    }

    @Test
    public void deviceFactsFollowTheDeviceAndTheManifest() {
        assertTrue(tools.internetConnection());
        // internetConnection follows the state that setOnline sets.
        setOnline(false);
        assertFalse(tools.internetConnection());
        setOnline(true);
        assertTrue(tools.internetConnection());
        assertEquals("Hidden Objects", tools.getStringResourceByName("app_name"));
        // The build version is returned as text. "1" is the manifest versionCode in this build.
        assertEquals("1", tools.GetBuildVersion());
    }
}
