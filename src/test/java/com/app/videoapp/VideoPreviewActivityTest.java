/*
 * Checks that opening a video preview records it as watched. Each test starts MainActivity against
 * the shared stub server and taps the first New Video row to get the preview intent. It then
 * launches VideoPreviewActivity with that intent and checks the lists, the database tables or the
 * server's counters.
 */
package com.app.videoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;

import com.app.videoapp.fragment.UnwatchFragment;
import com.app.videoapp.fragment.WatchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreenTest.serverAndBannerId();
    }

    /** Taps New Video's first row, as a person would, and returns the preview's intent. */
    static Intent tapFirstNewVideo(MainActivity activity) throws Exception {
        RecyclerView list = MainScreenTest.list(MainScreenTest.tab(activity, 0, UnwatchFragment.class));
        list.getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static long watchedRows(String table, int videoId) {
        return DatabaseUtils.queryNumEntries(MainScreenTest.database(), table, "V_Id = ?",
                new String[]{String.valueOf(videoId)});
    }

    @Test
    public void watchedVideoMovesFromNewVideoToWatched() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until New Video's list has loaded from the server, so that row 0 exists before it
        // is tapped.
        TestServer.idleUntil(() -> UnwatchFragment.unwatchList != null);
        Intent preview = tapFirstNewVideo(main.get());
        Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();

        // Clearing unwatchList first makes the wait below hold out for a fresh load after resume
        // instead of passing on the stale list.
        UnwatchFragment.unwatchList = null;
        main.pause().resume();
        TestServer.idleUntil(() -> UnwatchFragment.unwatchList != null);
        // Video 101, the row that was tapped, has left New Video, leaving 102 and 103.
        assertEquals(List.of(102, 103), MainScreenTest.ids(UnwatchFragment.unwatchList));
        MainScreenTest.tab(main.get(), 1, WatchFragment.class);
        assertEquals(List.of(101), MainScreenTest.ids(WatchFragment.watchList));
    }

    @Test
    public void sameVideoOpenedTwiceIsStoredOnce() throws Exception {
        Intent preview = tapFirstNewVideo(MainScreenTest.startAndSync());
        Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();
        // Opening the same intent a second time must not add a second watchget row for video 101.
        Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();
        assertEquals(1, watchedRows("watchget", 101));
    }

    @Test
    public void registeredPreviewCountsViewAndVisitPoint() throws Exception {
        RegistrationTest.installGiftCardApp();
        SplashScreenActivityTest.prefs().edit().putInt("RegisterId", 7).putString("UniqueId", "device-7").commit();
        SplashScreenActivity.showCount = true;
        VideoServer server = TestServer.get();
        // The server and its maps live across tests, so the counters are read first and the wait
        // below compares against these baselines plus one.
        int views = server.viewCounts.getOrDefault(101, 0);
        int points = server.visitPoints.getOrDefault("device-7", 0);

        Intent preview = tapFirstNewVideo(MainScreenTest.startAndSync());
        Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();
        // The counting calls reach the server off the test thread, so the test polls until each
        // counter has risen by exactly one.
        TestServer.idleUntil(() -> server.viewCounts.getOrDefault(101, 0) == views + 1
                && server.visitPoints.getOrDefault("device-7", 0) == points + 1);
        // A registered device's open is stored in the watch table and not in watchget.
        assertEquals(1, watchedRows("watch", 101));
        assertEquals(0, watchedRows("watchget", 101));
    }
}
