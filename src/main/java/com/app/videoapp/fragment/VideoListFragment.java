/*
 * Shows a swipe-to-refresh list of videos read from the local SQLite database and opens
 * VideoPreviewActivity for a tapped entry, sometimes showing an interstitial first. loadVideos
 * runs on every resume and refresh, filling the static videoList and attaching a new VideoAdapter.
 * A click stores the position and sets previewEnabled. The preview then opens either directly or
 * from the ad listener's c() callback, so both paths share selectedPosition.
 */
package com.app.videoapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.google.android.gms.ads.h;

import java.util.ArrayList;
import java.util.Random;

public class VideoListFragment extends Fragment {




    private RecyclerView recyclerView;
    private h interstitialAd;
    VideoAdapter adapter;
    /**
     * Static, so all instances of this fragment share it; each loadVideos replaces it, and the
     * adapter holds the same list object.
     */
    public static ArrayList<VideoEntry> videoList;
    /**
     * Stays 0 until the first click, and openVideoPreview does nothing while it is 0.
     */
    int previewEnabled=0;
    int selectedPosition;
    private SwipeRefreshLayout swipeLayout;
    private ImageView emptyView;
    // pref
    SharedPreferences prefs;

    // boolean to check paused
    boolean paused;

    // last ad timing
    long adElapsed;

    // SQLITE
    VideoDatabase videoDatabase;
    SQLiteDatabase database;

    String currentQuery;


    /**
     * Builds a new ad object on every call, using the unit id saved under Full_Ad_Id, or null if
     * that key was never saved. The listener's a() saves the current time in milliseconds as a
     * string, and the click handler reads it back. Its c() opens the preview for the last clicked
     * position.
     */
    private void loadInterstitialAd() {
        interstitialAd = new h(getActivity());
        String admobId = prefs.getString("Full_Ad_Id",null);
        interstitialAd.a(admobId);
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("")
                .a();
        interstitialAd.a(adRequest);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {

                String currentTimeStamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("action_last_interstial_timing", currentTimeStamp);
                editor.commit();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {
                super.c();
                openVideoPreview(selectedPosition);
            }
        });
    }

    private void loadVideos() {
        loadInterstitialAd();

        // SQLITE DATABASE ENTRY
        if (videoDatabase == null) {
            videoDatabase = new VideoDatabase(getActivity());
        }
        // The helper is created once per fragment and reused; getReadableDatabase may create the
        // tables through VideoDatabase.onCreate on first use.
        database = videoDatabase.getReadableDatabase();

        videoList = new ArrayList<>();

        // The table shown depends on whether a given other package is installed and registered, as
        // for the sync. Both tables have the same column layout.
        if (isAppInstalled("com.mmoney.giftcards") && prefs.getInt("RegisterId", 0) != 0 && !prefs.getString("UniqueId","").equals("")){
            currentQuery = "SELECT * FROM allvideo";
        } else {
            currentQuery = "SELECT * FROM allvideoget";
        }

        Cursor cursor = database.rawQuery(currentQuery, null);
        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            do {
                VideoEntry videoEntry = new VideoEntry();
                // Indexes follow the table layout in VideoDatabase, skipping column 0, the
                // autoincrement id.
                videoEntry.setGroupId(cursor.getInt(1));
                videoEntry.setVideoId(cursor.getInt(2));
                videoEntry.setVideoUrl(cursor.getString(3));
                videoEntry.setVideoThumb(cursor.getString(4));

                videoList.add(videoEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (videoList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        swipeLayout.setRefreshing(false);
        adapter = new VideoAdapter(getActivity(), videoList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The default "0" makes an ad that has never been shown count as shown at the
                // epoch, so adElapsed equals the current time and passes the day test. A stored
                // value that is not a number would throw NumberFormatException.
                String lastInterstiialAdSavedTiming = prefs.getString("action_last_interstial_timing","0");
                long lastInterstitialTiming = Long.valueOf(lastInterstiialAdSavedTiming);
                long currentTiming = System.currentTimeMillis();

                adElapsed = currentTiming - lastInterstitialTiming;
                selectedPosition = position;
                previewEnabled = 1;

                if(interstitialAd != null && interstitialAd.a() && !paused){
                    // nextInt(4) + 1 gives 1 to 4, so the ad has a one in four chance, and only
                    // when more than 86,400,000 ms (24 hours) have passed since the stored time.
                    // For example, a stored 1,000,000 and a click at 90,000,000 give 89,000,000,
                    // which qualifies when the draw is 2. Otherwise the preview opens directly.
                    int rand_int1 = new Random().nextInt(4) + 1;
                    if (rand_int1 == 2 && adElapsed > 86400000)
                        interstitialAd.b();
                    else
                        openVideoPreview(selectedPosition);
                }else {
                    openVideoPreview(selectedPosition);
                }
            }
        });


    }

    /**
     * Returns true when PackageManager knows the package; NameNotFoundException, the only
     * exception caught, maps to false.
     */
    private boolean isAppInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Passes the entry's group id, video id, data URL and thumbnail, with activity set to all;
     * position must be valid for the current videoList.
     */
    private void openVideoPreview(int position) {

        if (previewEnabled == 1) {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("activity", "all");
            intent.putExtra("g_id", videoList.get(position).getGroupId());
            intent.putExtra("v_id", videoList.get(position).getVideoId());
            intent.putExtra("v_data", videoList.get(position).getVideoUrl());
            intent.putExtra("v_thum", videoList.get(position).getVideoThumb());
            startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View om = inflater.inflate(R.layout.fragment_all, container, false);
        // PREF
        prefs = getActivity().getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);

        swipeLayout = (SwipeRefreshLayout) om.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW);
        recyclerView = (RecyclerView) om.findViewById(R.id.recycler_view);
        emptyView = (ImageView) om.findViewById(R.id.empty_view);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
                swipeLayout.setRefreshing(false);
            }
        });
        return om;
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
        // The list is rebuilt on every resume, so rows written while the fragment was away appear
        // on return; paused is cleared only after super.onResume.
        loadVideos();
        super.onResume();
        paused = false;
        if (interstitialAd == null || !interstitialAd.a()) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        // Clearing the field means the next onResume builds a fresh ad through loadVideos.
        interstitialAd = null;
    }
}
