/*
 * Drives the whole app through Robolectric's activity controllers without naming its screens: the
 * splash class comes from the package's launch intent, and MainActivity from the intent the splash
 * starts. Waits go through TestServer.idleUntil, which takes a condition, and the tab lists are
 * read from the fragments' static fields. The picture is drawn from the activity's decor view into
 * an ARGB bitmap and written as PNG.
 */
package com.app.videoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.app.videoapp.fragment.UnwatchFragment;
import com.app.videoapp.fragment.VideoListFragment;
import com.app.videoapp.fragment.WatchFragment;
import com.app.videoapp.help.VideoEntry;
import com.enjoy.newyearstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, against the stub server (stubs/). It launches
 * the splash screen as the launcher would, lets the sync finish, follows the app into MainActivity,
 * prints what each tab lists and saves a picture of the main screen as target/main-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server at " + TestServer.get().url());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // peek leaves the recorded start in place; the next line takes it.
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The New Video list is assigned once the main screen's sync has answered.
        TestServer.idleUntil(() -> UnwatchFragment.unwatchList != null);

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Idling lets the selected tab's fragment build and fill its static list before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // Positions follow the tab order: 0 New Video, 1 Watched, 2 All Video.
            List<VideoEntry> list = i == 0 ? UnwatchFragment.unwatchList
                    : i == 1 ? WatchFragment.watchList : VideoListFragment.videoList;
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + list.size() + " video(s)");
            for (VideoEntry entry : list) {
                System.out.println("  " + entry.getVideoId() + " group " + entry.getGroupId() + " "
                        + entry.getVideoUrl() + " (thumb " + entry.getVideoThumb() + ")");
            }
        }

        tabs.getTabAt(0).select();
        // For two real seconds, in 50 ms steps, the main looper is advanced and the thread sleeps.
        // This lets work finishing off the main thread post back before the screen is drawn.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws; the path is relative to
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
    }
}
