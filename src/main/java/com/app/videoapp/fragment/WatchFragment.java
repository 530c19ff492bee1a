/*
 * Shows the list of watched videos read straight from one local table, rebuilt each time
 * onResume() or pull-to-refresh runs. loadWatchedVideos() opens the database, fills the static
 * watchList and swaps in a new adapter. It also installs a tap listener that either calls
 * interstitialAd's b() or opens VideoPreviewActivity, and the ad listener's c() opens the saved
 * position too. The ad gate, the timestamp preference and the paused handling follow
 * UnwatchFragment.
 */
package com.app.videoapp.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.videoapp.VideoPreviewActivity;
import com.app.videoapp.adapter.VideoAdapter;
import com.app.videoapp.database.VideoDatabase;
import com.app.videoapp.help.VideoEntry;
import com.enjoy.newyearstatus.R;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lists videos from watch or watchget using the local tables only, with no server sync. The table
 * is chosen as in UnwatchFragment: watch for a registered user of the installed package.
 */
public class WatchFragment extends Fragment {
    /**
     * Static and replaced on each load; openPreview() indexes it with the adapter position.
     */
    public static ArrayList<VideoEntry> watchList;
    String query;
    SharedPreferences prefs;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private SwipeRefreshLayout swipeLayout;

    VideoDatabase dbHelper;
    SQLiteDatabase database;
    VideoAdapter adapter;

    /**
     * Set to 1 by a tap and never reset here, so once set it lets every openPreview() call
     * through.
     */
    int pendingPlay = 0;
    int selectedPosition;
    private h interstitialAd;

    long elapsedSinceAd;

    boolean paused;

    /**
     * Same setup as in UnwatchFragment: a() stores the time the tap handler compares against, and
     * c() opens the row saved in selectedPosition.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new h(getActivity());
        String intId = this.prefs.getString("Full_Ad_Id", null);
        this.interstitialAd.a(intId);
        c_2 adRequest = new c_2.a_2().b("B3EEABB8EE11C2BE770B684D95219ECB").b("").a();
        this.interstitialAd.a(adRequest);
        this.interstitialAd.a(new a_2() {
            @Override
            public void a() {
                String timestamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("action_last_interstial_timing",timestamp);
                editor.commit();
            }

            @Override
            public void a(int err) {
                super.a(err);
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                super.c();
                openPreview(selectedPosition);
            }
        });
    }

    /**
     * Creates dbHelper itself when needed, so it works on the first call from onResume(). Unlike
     * the unwatch list, rows are not filtered, so each row of the chosen table is shown.
     */
    private void loadWatchedVideos () {
        loadInterstitialAd();
        if (dbHelper == null) {
            dbHelper = new VideoDatabase(getActivity());
        }
        database = dbHelper.getReadableDatabase();
        watchList = new ArrayList<>();
        // A registered user needs all three conditions, as in UnwatchFragment; any one missing
        // selects watchget.
        if (isPackageInstalled("com.mmoney.giftcards") && prefs.getInt("RegisterId", 0) != 0 && !prefs.getString("UniqueId","").equals("")) {
            query = "SELECT * FROM watch";
        } else {
            query = "SELECT * FROM watchget";
        }
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            do{
                VideoEntry entry = new VideoEntry();
                // Read by position: 1 is the group id, 2 the video id, 3 the url and 4 the
                // thumbnail.
                entry.setGroupId(cursor.getInt(1));
                entry.setVideoId(cursor.getInt(2));
                entry.setVideoUrl(cursor.getString(3));
                entry.setVideoThumb(cursor.getString(4));
                watchList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        if(watchList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Stopped directly rather than posted; onRefresh() stops it again just after.
        swipeLayout.setRefreshing(false);

        adapter = new VideoAdapter(getActivity() ,watchList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The default "0" makes elapsedSinceAd the full current time when no time has been
                // stored yet.
                long l = Long.valueOf(prefs.getString("action_last_interstial_timing","0"));
                long c = System.currentTimeMillis();
                elapsedSinceAd = c-l;
                selectedPosition = position;
                pendingPlay  = 1;

                // show the ad about one time in four, at most once a day
                int adVal = new Random().nextInt(4) + 1;
                if (interstitialAd!=null && interstitialAd.a() && !paused && adVal==2 && elapsedSinceAd>86400000L) {
                    interstitialAd.b();
                } else {
                    openPreview(selectedPosition);
                }
            }
        });
    }

    private boolean isPackageInstalled(String pkg) {
        PackageManager packageManager =  getActivity().getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same as in UnwatchFragment, but with activity set to "watch" and rows taken from watchList.
     */
    private void openPreview (int pos) {
        if(pendingPlay == 1) {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("activity", "watch");
            intent.putExtra("g_id", watchList.get(pos).getGroupId());
            intent.putExtra("v_id", watchList.get(pos).getVideoId());
            intent.putExtra("v_data", watchList.get(pos).getVideoUrl());
            intent.putExtra("v_thum", watchList.get(pos).getVideoThumb());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watch, container, false);
        // prefs must be set here before onResume() calls loadWatchedVideos(), which reads it.
        prefs = getActivity().getSharedPreferences("myprefadmob", getActivity().MODE_PRIVATE);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(-65536, -16711936, -16776961, -256);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (ImageView) rootView.findViewById(R.id.empty_view);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWatchedVideos();
                swipeLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
        interstitialAd = null;
    }

    @Override
    public void onResume() {
        // Re-reads the tables on every call to onResume(), before super.onResume().
        loadWatchedVideos();
        super.onResume();
        // The paused flag is cleared only after the list is rebuilt, and a new ad is built when
        // there is none or its a() returns false.
        paused = false;
        if (interstitialAd==null || !interstitialAd.a()) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only marks the fragment paused and keeps the ad object.
        this.paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.paused = true;
        // Dropping the ad makes the next onResume() build a new one.
        this.interstitialAd = null;
    }


}
