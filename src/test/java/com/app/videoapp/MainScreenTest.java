/*
 * Checks MainActivity against TestServer. Each test resets the New Video list, seeds rows straight
 * into the database when it needs watched or extra videos, starts the activity and waits for its
 * sync. It then selects tabs and reads the fragments' static lists, adapters, views, dialogs and
 * started intents. Judged by the assertions, the server's catalogue holds videos 101, 102 and 103.
 * RegistrationTest also uses the static helpers, so their waits and seeded values are shared by
 * both classes.
 */
package com.app.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.videoapp.database.VideoDatabase;
import com.app.videoapp.fragment.UnwatchFragment;
import com.app.videoapp.fragment.VideoListFragment;
import com.app.videoapp.fragment.WatchFragment;
import com.app.videoapp.help.VideoEntry;
import com.enjoy.newyearstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        serverAndBannerId();
    }

    /** Starts the stub server and stores the banner id as the splash leaves it. */
    static void serverAndBannerId() throws Exception {
        TestServer.get();
        // The list is static, so without this reset startAndSync could see a list left by an
        // earlier test and stop waiting before this sync lands.
        UnwatchFragment.unwatchList = null;
        // A non-empty banner id makes the main screen show its banner strip;
        // toolbarTabsAndBannerStrip later clears it to check the hidden case.
        SplashScreenActivityTest.prefs().edit().putString("Banner_Ad_Id", "banner-unit-1").commit();
    }

    /** Stores a video row in a table, as the sync or the preview would. */
    static void insert(String table, int videoId, String thumb) throws Exception {
        ContentValues values = new ContentValues();
        // Group 1 and the .mp4 ending, with callers' .png thumbnails, are what
        // tapOpensPreviewFromEachTab expects to find in the preview intent.
        values.put("G_Id", 1);
        values.put("V_Id", videoId);
        values.put("V_Data", TestServer.get().url() + "media/fireworks.mp4");
        values.put("V_VideoThumb", TestServer.get().url() + thumb);
        database().insert(table, null, values);
    }

    static SQLiteDatabase database() {
        return new VideoDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Starts MainActivity and waits for New Video's sync to list its rows. */
    static MainActivity startAndSync() throws Exception {
        // setupActivity takes the activity through create, start and resume before the sync wait.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestServer.idleUntil(() -> UnwatchFragment.unwatchList != null);
        return activity;
    }

    /** Shows the tab and returns its fragment, once its list is laid out. */
    static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the requested type is taken; its view must exist by then for list
        // to find the RecyclerView.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView list = list(fragment);
                // Stops waiting when the list has no adapter or no items, so an empty tab returns
                // at once instead of waiting for rows that never come.
                TestServer.idleUntil(() -> list.getAdapter() == null || list.getAdapter().getItemCount() == 0
                        || list.getChildCount() > 0);
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Keeps list order, so comparisons with List.of also check the order the fragments produced.
     */
    static List<Integer> ids(List<VideoEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (VideoEntry entry : entries) {
            ids.add(entry.getVideoId());
        }
        return ids;
    }

    @Test
    public void toolbarTabsAndBannerStrip() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("New Year Status", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("New Video", tabs.getTabAt(0).getText());
        assertEquals("Watched", tabs.getTabAt(1).getText());
        assertEquals("All Video", tabs.getTabAt(2).getText());
        View strip = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // With a banner id stored, the strip is shown and holds exactly one child view.
        assertEquals(1, ((ViewGroup) strip).getChildCount());

        SplashScreenActivityTest.prefs().edit().putString("Banner_Ad_Id", "").commit();
        // A new activity picks up the emptied id and hides both the strip and its overlay.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Image_overlayadview).getVisibility());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        // The negative button dismisses the Exit dialog and leaves the activity running; the
        // second round shows that the positive button finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsListUnwatchedWatchedAndAll() throws Exception {
        // 102 is marked watched in the unregistered watched table, so New Video keeps 101 and 103
        // and its adapter shows two rows.
        insert("watchget", 102, "media/countdown.png");
        MainActivity activity = startAndSync();
        assertEquals(List.of(101, 103), ids(UnwatchFragment.unwatchList));
        assertEquals(2, list(tab(activity, 0, UnwatchFragment.class)).getAdapter().getItemCount());
        tab(activity, 1, WatchFragment.class);
        assertEquals(List.of(102), ids(WatchFragment.watchList));
        tab(activity, 2, VideoListFragment.class);
        assertEquals(List.of(101, 102, 103), ids(VideoListFragment.videoList));
    }

    @Test
    public void emptyNewVideoShowsEmptyViewUntilRefreshFindsOne() throws Exception {
        // With 101 to 103 all watched, New Video starts empty and shows its empty view instead of
        // the list.
        for (int id = 101; id <= 103; id++) {
            insert("watchget", id, "media/fireworks.png");
        }
        MainActivity activity = startAndSync();
        Fragment fragment = tab(activity, 0, UnwatchFragment.class);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(fragment).getVisibility());

        // Removing 103 from watched makes it new again for the refresh.
        database().delete("watchget", "V_Id = ?", new String[]{"103"});
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // No idling follows, so these checks rely on onRefresh rebuilding the list and toggling
        // the views before it returns.
        assertEquals(List.of(103), ids(UnwatchFragment.unwatchList));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, list(fragment).getVisibility());
    }

    @Test
    public void failedSyncShowsAlert() throws Exception {
        // The sync fails both with the server down and with no active network, and each case ends
        // in the connection alert.
        TestServer.whileDown(() -> {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            assertConnectionAlertCloses(activity);
        });
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertConnectionAlertCloses(Robolectric.setupActivity(MainActivity.class));
    }

    @Test
    public void unreadableSyncReplyShowsAlert() throws Exception {
        String page = "<html>Sign in to this network</html>";
        // A 200 reply whose body is an HTML page cannot be read as the sync reply. The second
        // round repeats it with the gift-card package and ids stored, so the registered request is
        // checked too.
        TestServer.whileAnswering(200, page, () -> assertConnectionAlertCloses(Robolectric.setupActivity(MainActivity.class)));
        RegistrationTest.installGiftCardApp();
        SplashScreenActivityTest.prefs().edit().putInt("RegisterId", 7).putString("UniqueId", "device-7").commit();
        TestServer.whileAnswering(200, page, () -> assertConnectionAlertCloses(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void syncReplyAfterLeavingIsDropped() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The server holds this reply until the latch opens, which happens only after the activity
        // is destroyed; one second of real time then lets the late reply arrive and be handled.
        TestServer.whileAnswering(200, "<html>Sign in to this network</html>", hold, () -> {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            hold.countDown();
            for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static void assertConnectionAlertCloses(MainActivity activity) {
        try {
            // Any alert ends the wait; its message is then compared word for word.
            TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check your your internet connection. Please try later.", shadowOf(alert).getMessage().toString());
        // Pressing the negative button must finish the activity; the shadow's dialog record is
        // reset so a later call waits for a new alert.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ShadowAlertDialog.reset();
    }

    @Test
    public void tapOpensPreviewFromEachTab() throws Exception {
        insert("watchget", 102, "media/countdown.png");
        MainActivity activity = startAndSync();
        String[] sources = {"unwatch", "watch", "all"};
        // First rows per tab: 101 heads New Video and All Video, while Watched holds only the
        // seeded 102.
        int[] firstIds = {101, 102, 101};
        Class<?>[] tabs = {UnwatchFragment.class, WatchFragment.class, VideoListFragment.class};
        for (int i = 0; i < 3; i++) {
            Fragment fragment = tab(activity, i, tabs[i].asSubclass(Fragment.class));
            list(fragment).getChildAt(0).performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The activity extra names the tab the row came from.
            assertEquals(sources[i], preview.getStringExtra("activity"));
            assertEquals(firstIds[i], preview.getIntExtra("v_id", 0));
            assertEquals(1, preview.getIntExtra("g_id", 0));
            assertTrue(preview.getStringExtra("v_data").endsWith(".mp4"));
            assertTrue(preview.getStringExtra("v_thum").endsWith(".png"));
        }
    }

    @Test
    public void rowShowsOverlayOnlyForLoadedThumbnail() throws Exception {
        // An extra new row whose thumbnail path the server cannot serve; it lists before the three
        // synced ones, as the order below shows.
        insert("unwatchget", 104, "media/missing.png");
        MainActivity activity = startAndSync();
        RecyclerView list = list(tab(activity, 0, UnwatchFragment.class));
        assertEquals(List.of(104, 101, 102, 103), ids(UnwatchFragment.unwatchList));
        View failed = list.getChildAt(0);
        View loaded = list.getChildAt(1);
        // Waits until the second row's thumbnail has loaded and shows the play overlay, while the
        // first has fallen back to the novideo drawable; the failed row's overlay stays invisible.
        TestServer.idleUntil(() -> loaded.findViewById(R.id.playtransparant_thumb).getVisibility() == View.VISIBLE
                && shadowOf(((ImageView) failed.findViewById(R.id.img_thumbnail)).getDrawable())
                        .getCreatedFromResId() == R.drawable.novideo);
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.playtransparant_thumb).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenUsesLargeRow() throws Exception {
        MainActivity activity = startAndSync();
        RecyclerView list = list(tab(activity, 0, UnwatchFragment.class));
        float density = activity.getResources().getDisplayMetrics().density;
        // The large row height is 300 dp in pixels, truncated to int; at density 1.5 that is 450.
        assertEquals((int) (300 * density), list.getChildAt(0).getLayoutParams().height);
    }
}
