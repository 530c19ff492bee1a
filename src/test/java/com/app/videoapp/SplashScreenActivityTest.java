/*
 * Runs the splash's sync against TestServer and checks its two outcomes. Either it stores the
 * reply's ad ids, flags and videos, starts MainActivity and finishes, or it shows a Something
 * wrong alert whose button finishes it with nothing started. Preferences and row counts are read
 * back through the same file name and database class the app uses. The other test classes reuse
 * launch, syncToMain, rows, prefs and assertAlertClosesSplash.
 */
package com.app.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.videoapp.database.VideoDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    static SplashScreenActivity launch() {
        // A main intent in the launcher category, as a home-screen tap sends it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** Launches the splash and waits until it opens MainActivity; returns that intent. */
    static Intent syncToMain() throws Exception {
        TestServer.get();
        SplashScreenActivity splash = launch();
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash finishes itself when it hands over to the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    static long rows(String table) {
        SQLiteDatabase db = new VideoDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
    }

    @Test
    public void syncStoresAdIdsAndNewVideosThenOpensMain() throws Exception {
        Intent main = syncToMain();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("banner-unit-1", prefs().getString("Banner_Ad_Id", null));
        assertEquals("interstitial-unit-1", prefs().getString("Full_Ad_Id", null));
        // Defaults of true make these checks prove false was stored, not just missing.
        assertFalse(prefs().getBoolean("ShowCount", true));
        assertFalse(prefs().getBoolean("ShowIds", true));
        // With no registration, the three videos go to the get tables and allvideo stays empty.
        assertEquals(3, rows("allvideoget"));
        assertEquals(3, rows("unwatchget"));
        assertEquals(0, rows("allvideo"));

        // A second sync keeps three rows per table, so repeated videos are not stored twice.
        syncToMain();
        assertEquals(3, rows("allvideoget"));
        assertEquals(3, rows("unwatchget"));
    }

    /** Waits for the splash's alert, checks its text, and that Okay closes the splash. */
    static void assertAlertClosesSplash(SplashScreenActivity splash, String message) throws Exception {
        // Waits for the dialog to be showing, not merely created.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something wrong", shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // No recorded start means MainActivity was never opened.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowAlertDialog.reset();
    }

    @Test
    public void alertsWhenOfflineUnreachableOrEmpty() throws Exception {
        String connection = "Check your your internet connection. Please try later.";
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The active network is saved, cleared to simulate being offline, and restored so the
        // later cases reach the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertAlertClosesSplash(launch(), connection);
        shadowOf(manager).setActiveNetworkInfo(network);

        TestServer.whileDown(() -> {
            try {
                assertAlertClosesSplash(launch(), connection);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        JSONArray videos = TestServer.get().data.getJSONArray("videos");
        // An empty videos array produces the No Videos found alert; finally puts the original
        // array back for later tests.
        TestServer.server.data.put("videos", new JSONArray());
        try {
            assertAlertClosesSplash(launch(), "No Videos found. Please try later.");
        } finally {
            TestServer.server.data.put("videos", videos);
        }
        // None of the three failures stored any video.
        assertEquals(0, rows("allvideoget"));
    }

    /** A video entry that lacks its groupId, as an incomplete reply would carry it. */
    static JSONObject incompleteVideo() throws Exception {
        return new JSONObject().put("Id", 104).put("videoUrl", "media/x.mp4").put("videoThumb", "media/x.png");
    }

    @Test
    public void alertsOnErrorStatusUnreadableOrIncompleteReply() throws Exception {
        String connection = "Check your your internet connection. Please try later.";
        // A 500 status and an HTML page both count as connection failures.
        TestServer.whileAnswering(500, "", () -> assertAlertClosesSplash(launch(), connection));
        TestServer.whileAnswering(200, "<html>Sign in to this network</html>",
                () -> assertAlertClosesSplash(launch(), connection));

        JSONArray videos = TestServer.get().data.getJSONArray("videos");
        // One incomplete entry after the three good ones rejects the whole reply: no rows are
        // stored, and index 3 is removed again.
        videos.put(incompleteVideo());
        try {
            assertAlertClosesSplash(launch(), connection);
        } finally {
            videos.remove(3);
        }
        assertEquals(0, rows("allvideoget"));
    }
}
