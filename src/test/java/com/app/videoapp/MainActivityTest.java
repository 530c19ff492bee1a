package com.app.videoapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.design.widget.TabLayout;

import com.enjoy.newyearstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void bannerId() throws Exception {
        TestServer.get();
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefadmob", Context.MODE_PRIVATE)
                .edit().putString("Banner_Ad_Id", "banner-unit-1").commit();
    }

    @Test
    public void showsThreeTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("New Video", tabs.getTabAt(0).getText());
        assertEquals("Watched", tabs.getTabAt(1).getText());
        assertEquals("All Video", tabs.getTabAt(2).getText());
    }
}
