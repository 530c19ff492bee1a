/*
 * Makes the device count as registered by recording the gift-card package with the shadow package
 * manager and supplying ids through launch extras, an activity result or stored preferences. It
 * then checks which tables the splash and main screen fill. Registered runs use allvideo, unwatch
 * and watch. The get-suffixed tables are used otherwise, including for a device with the package
 * but no ids. Setup, seeding and waits come from MainScreenTest and SplashScreenActivityTest.
 */
package com.app.videoapp;

import static com.app.videoapp.SplashScreenActivityTest.prefs;
import static com.app.videoapp.SplashScreenActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.app.videoapp.fragment.UnwatchFragment;
import com.app.videoapp.fragment.VideoListFragment;
import com.app.videoapp.fragment.WatchFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** The registered flow, with the gift-card app's part played by the shadow package manager. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    static void installGiftCardApp() {
        // A package record with its ApplicationInfo filled in, registered so a getPackageInfo
        // lookup of that name succeeds.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mmoney.giftcards";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        MainScreenTest.serverAndBannerId();
    }

    static void assertOpensMain(Activity splash) throws Exception {
        // Waits for any started activity, then takes it and checks it is MainActivity.
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithIdExtrasRegistersAndSyncs() throws Exception {
        installGiftCardApp();
        // Cleared first so the assertion below proves the registered sync turned the flag on.
        SplashScreenActivity.showCount = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("RegisterId", 7)
                .putExtra("UniqueId", "device-7").putExtra("ReferralCode", "ref-7");
        assertOpensMain(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        assertEquals(7, prefs().getInt("RegisterId", 0));
        assertEquals("device-7", prefs().getString("UniqueId", ""));
        assertEquals("ref-7", prefs().getString("ReferralCode", ""));
        assertTrue(SplashScreenActivity.showCount);
        // Three videos in the registered tables and none in allvideoget: the ids from the extras
        // decided the path.
        assertEquals(3, rows("allvideo"));
        assertEquals(3, rows("unwatch"));
        assertEquals(0, rows("allvideoget"));
    }

    @Test
    public void splashWithoutIdsAsksGiftCardAppForThem() throws Exception {
        installGiftCardApp();
        SplashScreenActivity splash = SplashScreenActivityTest.launch();
        // With the package present but no ids, the splash asks the package's GetIdActivity for
        // them with request code 200, and only once.
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.mmoney.giftcards", "com.mmoney.giftcards.activities.GetIdActivity"),
                request.intent.getComponent());
        assertEquals(200, request.requestCode);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        // Clears the recorded request so the wait in assertOpensMain is met only by the next
        // start.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("RegisterId", 7).putExtra("UniqueId", "device-7"));
        assertOpensMain(splash);
        assertEquals(3, rows("allvideo"));
        assertEquals(0, rows("allvideoget"));

        splash = SplashScreenActivityTest.launch();
        request = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).clearNextStartedActivities();
        // A result with registerId 0 and an empty uniqueId counts as unregistered. Rows go to
        // allvideoget and the empty values are stored, which the -1 and null defaults below prove.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("RegisterId", 0).putExtra("UniqueId", ""));
        assertOpensMain(splash);
        assertEquals(3, rows("allvideoget"));
        assertEquals(0, prefs().getInt("RegisterId", -1));
        assertEquals("", prefs().getString("UniqueId", null));
    }

    @Test
    public void splashWithoutGiftCardAppClearsStoredIds() throws Exception {
        // Stored ids without the package installed are wiped on the next sync; the -1 and null
        // defaults show the values were overwritten, not removed.
        prefs().edit().putInt("RegisterId", 7).putString("UniqueId", "device-7").putString("ReferralCode", "ref-7").commit();
        SplashScreenActivityTest.syncToMain();
        assertEquals(0, prefs().getInt("RegisterId", -1));
        assertEquals("", prefs().getString("UniqueId", null));
        assertEquals("", prefs().getString("ReferralCode", null));
    }

    @Test
    public void registeredNewVideoSyncsWithStoredFlags() throws Exception {
        installGiftCardApp();
        // ShowCount and ShowIds false and an old interstitial id are stored before the sync reads
        // and replaces them.
        prefs().edit().putInt("RegisterId", 7).putString("UniqueId", "device-7").putString("Full_Ad_Id", "old")
                .putBoolean("ShowCount", false).putBoolean("ShowIds", false).commit();
        MainScreenTest.insert("watch", 102, "media/countdown.png");
        // TestServer prints the requests it receives, so stdout is captured for the sync and
        // restored in finally even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        MainActivity activity;
        try {
            activity = MainScreenTest.startAndSync();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("POST /videos/withCount"));
        // The registered request posts to /videos/withCount and carries the stored flags.
        assertTrue(printed.toString().contains("\"isShowCount\":false,\"isShowIds\":false"));
        assertEquals(List.of(101, 103), MainScreenTest.ids(UnwatchFragment.unwatchList));
        assertEquals("interstitial-unit-1", prefs().getString("Full_Ad_Id", null));
        // unwatch holds all three synced rows even though New Video lists only 101 and 103, since
        // 102 is in watch.
        assertEquals(3, rows("unwatch"));
        MainScreenTest.tab(activity, 1, WatchFragment.class);
        assertEquals(List.of(102), MainScreenTest.ids(WatchFragment.watchList));
        MainScreenTest.tab(activity, 2, VideoListFragment.class);
        assertEquals(List.of(101, 102, 103), MainScreenTest.ids(VideoListFragment.videoList));
    }

    @Test
    public void registeredSplashAlertsOnUnreadableOrIncompleteReply() throws Exception {
        installGiftCardApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("RegisterId", 7).putExtra("UniqueId", "device-7");
        String connection = "Check your your internet connection. Please try later.";
        // An HTML page in a 200 reply makes the registered splash alert instead of opening
        // MainActivity.
        TestServer.whileAnswering(200, "<html>Sign in to this network</html>", () -> SplashScreenActivityTest
                .assertAlertClosesSplash(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get(), connection));

        JSONArray videos = TestServer.get().data.getJSONArray("videos");
        // A fourth entry missing its groupId lands at index 3, which finally removes to restore
        // the shared server data.
        videos.put(SplashScreenActivityTest.incompleteVideo());
        try {
            SplashScreenActivityTest.assertAlertClosesSplash(
                    Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get(), connection);
        } finally {
            videos.remove(3);
        }
        // Neither failing reply left rows in allvideo.
        assertEquals(0, rows("allvideo"));
    }

    @Test
    public void unregisteredGiftCardUserSeesTheUnregisteredTables() throws Exception {
        installGiftCardApp();
        // The package is installed but no ids are stored, so the watched row goes in watchget and
        // the lists match the unregistered ones.
        MainScreenTest.insert("watchget", 102, "media/countdown.png");
        MainActivity activity = MainScreenTest.startAndSync();
        assertEquals(List.of(101, 103), MainScreenTest.ids(UnwatchFragment.unwatchList));
        MainScreenTest.tab(activity, 1, WatchFragment.class);
        assertEquals(List.of(102), MainScreenTest.ids(WatchFragment.watchList));
        MainScreenTest.tab(activity, 2, VideoListFragment.class);
        assertEquals(List.of(101, 102, 103), MainScreenTest.ids(VideoListFragment.videoList));
    }
}
