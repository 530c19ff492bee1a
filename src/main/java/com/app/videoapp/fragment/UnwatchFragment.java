/*
 * Shows the list of not-yet-watched videos. onResume() checks connectivity and picks a sync path.
 * The chosen fetch method posts the refresh spinner, calls the API asynchronously, inserts new
 * rows into the local tables through the shared database field, and then calls loadVideoList() to
 * rebuild the list from those tables. The registered path (the checked package is installed,
 * RegisterId is nonzero and UniqueId is non-empty) fills allvideo and unwatch and saves the two ad
 * ids from the reply. The other path fills allvideoget and unwatchget. A tap either calls
 * interstitialAd's b() or opens VideoPreviewActivity, and the ad listener's c() also opens it
 * through openPreview(). Every failure ends in showAlert(), whose only button finishes the
 * activity.
 */
package com.app.videoapp.fragment;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.app.videoapp.SplashScreenActivity;
import com.app.videoapp.VideoPreviewActivity;
import com.app.videoapp.adapter.VideoAdapter;
import com.app.videoapp.api.ApiClient;
import com.app.videoapp.api.VideoApi;
import com.app.videoapp.api.VideoRecord;
import com.app.videoapp.database.VideoDatabase;
import com.app.videoapp.help.ConnectionChecker;
import com.app.videoapp.help.DataCodec;
import com.app.videoapp.help.VideoEntry;
import com.enjoy.newyearstatus.R;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnwatchFragment extends Fragment {
    /**
     * Holds the SQL text last run by loadVideoList(); it is overwritten on each rebuild.
     */
    String query;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private SwipeRefreshLayout swipeLayout;

    VideoDatabase dbHelper;
    SQLiteDatabase database;

    /**
     * Set to 1 by a row tap and checked by openPreview(). Nothing in this class sets it back to 0,
     * so after the first tap every later openPreview() call starts the activity.
     */
    int pendingPlay = 0;
    /**
     * Row index of the last tap. It is kept in a field because the ad listener's c() opens the
     * preview later, outside the tap handler.
     */
    int selectedPosition;
    private h interstitialAd;

    /**
     * Milliseconds between the tap time and the stored action_last_interstial_timing value.
     */
    long elapsedSinceAd;

    /**
     * The tap handler reads this so that it only calls b() while the fragment is between
     * onResume() and onPause()/onStop()/onDestroy().
     */
    boolean paused;

    private VideoApi apiClient;

    /**
     * Static, so it is shared by every instance and replaced on each loadVideoList().
     * openPreview() indexes into it with the adapter position, so it must still hold the list that
     * the adapter is showing.
     */
    public static ArrayList<VideoEntry> unwatchList;
    /**
     * Holds only the current reply's records whose Id the matching allvideo table did not already
     * report. It is replaced on every successful reply.
     */
    public static ArrayList<VideoRecord> fetchedVideos;

    ConnectionChecker connectionChecker;
    /**
     * Result of the connectivity check made in the last onResume().
     */
    boolean connected;
    /**
     * The myprefadmob preferences, assigned in onCreateView(). Every method that reads prefs
     * therefore needs onCreateView() to have run first.
     */
    SharedPreferences prefs;

    VideoAdapter adapter;

    /**
     * Builds a new h and gives it the Full_Ad_Id saved by fetchVideosFromServer(), or null when
     * nothing is stored. It then passes a request built from the fixed string and an empty string.
     * The listener's a() stores the current time that the tap handler compares against, and c()
     * opens the preview for selectedPosition.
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
                // Stored as a decimal string; the tap handler parses it back with Long.valueOf().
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
                // Opens the row saved in selectedPosition by the last tap; openPreview() still
                // requires pendingPlay to be 1.
                openPreview(selectedPosition);
            }
        });
    }

    /**
     * Registered sync. It sends a DataCodec-encoded JSON request and decodes the reply the same
     * way. New videos go into allvideo and unwatch, the ad ids are saved, and the list is then
     * rebuilt.
     */
    private void fetchVideosFromServer() {

        // The spinner is started through post() rather than at once; loadVideoList() stops it the
        // same way.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // The callback's inserts go through this handle, from the helper onResume() opened.
        database = dbHelper.getReadableDatabase();

        // This try only covers the put() calls. If one throws JSONException, the error is printed
        // and no request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", getActivity().getPackageName());
            // ShowCount and ShowIds default to true when they are not stored.
            jsonObject.put("isShowCount", prefs.getBoolean("ShowCount", true));
            jsonObject.put("isShowIds", prefs.getBoolean("ShowIds", true));
            // 0 and "" are the defaults when nothing is stored; onResume() only takes this path when both
            // values are set.
            jsonObject.put("regId", prefs.getInt("RegisterId", 0));
            jsonObject.put("uniqueId", prefs.getString("UniqueId",""));
            RequestBody requestBody;
            // Create request body with JSON string
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                String jsonString = String.valueOf(jsonObject);
                // The body carries the DataCodec-encoded string rather than the raw JSON, while
                // the declared media type stays application/json.
                String encodedJson = DataCodec.encode(getActivity(), jsonString);
                requestBody = RequestBody.create(JSON, encodedJson);
            } catch (Exception ex) {
                ex.printStackTrace();
                requestBody = null;
            }
            Call<String> call = apiClient.getVideosWithCount(requestBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!isAdded()) {
                        return; // the screen was closed before the reply came
                    }
                    // Only status 200 is parsed; any other code, including other 2xx codes, gives
                    // the connection alert.
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        String jsonResponse = response.body();
                        JSONObject jsonObject = null;
                        try {
                            // A decoding error is rethrown as JSONException so that the one catch
                            // below handles it. Missing keys land there too, since getBoolean(),
                            // getString() and getJSONArray() throw JSONException for an absent
                            // key.
                            try {
                                jsonObject = new JSONObject(DataCodec.decode(getActivity(), jsonResponse));
                            } catch (Exception ex) {
                                throw new JSONException(String.valueOf(ex));
                            }
                            // A false status gives the no-videos alert. A true status must come
                            // with countFlag, interstitial, banner and videos, or the reply falls
                            // into the catch and nothing is inserted.
                            Boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // countFlag is written into the static
                                // SplashScreenActivity.showCount.
                                SplashScreenActivity.showCount = jsonObject.getBoolean("countFlag");
                                String iAdId = jsonObject.getString("interstitial");
                                String bAdId = jsonObject.getString("banner");
                                JSONArray videoArray = jsonObject.getJSONArray("videos");
                                fetchedVideos = new ArrayList<>();

                                // Parsing json
                                for (int i = 0; i < videoArray.length(); i++) {

                                    JSONObject video;
                                    video = (JSONObject) videoArray.getJSONObject(i);

                                    // Each setter carries a different value from what its name
                                    // says: groupId goes to setIndex, Id to setCount, videoUrl to
                                    // setTitle and videoThumb to setUrl. The insert loop reads
                                    // them back through the matching getters, so each value
                                    // reaches its intended column.
                                    int videoid = video.getInt("Id");
                                    int groupid = video.getInt("groupId");
                                    String videourl = video.getString("videoUrl");
                                    String thumburl = video.getString("videoThumb");

                                    VideoRecord vrecord = new VideoRecord();
                                    vrecord.setIndex(groupid);
                                    vrecord.setCount(videoid);
                                    vrecord.setTitle(videourl);
                                    vrecord.setUrl(thumburl);

                                    // Two entries with the same Id in one reply both pass this
                                    // check, because nothing is inserted until the next loop.
                                    if(!dbHelper.isInAllVideo(videoid)) {
                                        fetchedVideos.add(vrecord);
                                    }
                                }

                                // Second pass: each kept record is offered to allvideo and to
                                // unwatch, and each insert is guarded by its own lookup on the
                                // video id.
                                for (int i=0; i<fetchedVideos.size(); i++) {
                                    ContentValues values = new ContentValues();
                                    // Column names G_Id, V_Id, V_Data and V_VideoThumb.
                                    // loadVideoList() reads rows back by position 1 to 4, so the
                                    // table's column order must follow these.
                                    values.put("G_Id", fetchedVideos.get(i).getIndex());
                                    values.put("V_Id", fetchedVideos.get(i).getCount());
                                    values.put("V_Data", fetchedVideos.get(i).getTitle());
                                    values.put("V_VideoThumb", fetchedVideos.get(i).getUrl());
                                    if(!dbHelper.isInAllVideo(fetchedVideos.get(i).getCount())) {
                                        database.insert("allvideo", null, values);
                                    }
                                    if(!dbHelper.isInUnwatch(fetchedVideos.get(i).getCount())) {
                                        database.insert("unwatch", null, values);
                                    }
                                }
                                // The ad ids are saved before loadVideoList(), whose
                                // loadInterstitialAd() call then reads the new Full_Ad_Id.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Banner_Ad_Id", bAdId);
                                editor.putString("Full_Ad_Id", iAdId);
                                editor.commit();
                                loadVideoList();

                            } else {
                                // Because the dialog's button finishes the activity, an empty
                                // result closes the screen.
                                showAlert(getActivity(), "Something wrong", "No Videos found. Please try later.", false);
                            }
                        } catch (JSONException e) {
                            showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
                        }
                    } else {
                        showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!isAdded()) {
                        return; // the screen was closed before the reply came
                    }
                    // A network or conversion failure gives the same alert as a bad status code.
                    showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow against allvideoget and unwatchget, with no request body and no ad ids saved. It
     * uses the dbHelper and database fields as already assigned; onResume() sets them before calling.
     */
    private void fetchVideosWithoutAuth() {

        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // Unlike the registered path, this request has no body, and the reply's countFlag and ad
        // ids are not read. Full_Ad_Id keeps whatever was stored before.
        Call<String> call = apiClient.getVideos();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) {
                    return; // the screen was closed before the reply came
                }
                int statusCode = response.code();
                if (statusCode == 200) {
                    String jsonResponse = response.body();
                    JSONObject jsonObject = null;
                    try {
                        try {
                            jsonObject = new JSONObject(DataCodec.decode(getActivity(), jsonResponse));
                        } catch (Exception ex) {
                            throw new JSONException(String.valueOf(ex));
                        }
                        Boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            JSONArray videoArray = jsonObject.getJSONArray("videos");
                            fetchedVideos = new ArrayList<>();

                            // Parsing json
                            for (int i = 0; i < videoArray.length(); i++) {

                                JSONObject video;
                                video = (JSONObject) videoArray.getJSONObject(i);

                                int videoid = video.getInt("Id");
                                int groupid = video.getInt("groupId");
                                String videourl = video.getString("videoUrl");
                                String thumburl = video.getString("videoThumb");

                                VideoRecord vrecord = new VideoRecord();
                                vrecord.setIndex(groupid);
                                vrecord.setCount(videoid);
                                vrecord.setTitle(videourl);
                                vrecord.setUrl(thumburl);

                                // Checked against allvideoget, the table this path fills.
                                if(!dbHelper.isInAllVideoGet(videoid)) {
                                    fetchedVideos.add(vrecord);
                                }
                            }

                            for (int i=0; i<fetchedVideos.size(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("G_Id", fetchedVideos.get(i).getIndex());
                                values.put("V_Id", fetchedVideos.get(i).getCount());
                                values.put("V_Data", fetchedVideos.get(i).getTitle());
                                values.put("V_VideoThumb", fetchedVideos.get(i).getUrl());
                                if(!dbHelper.isInAllVideoGet(fetchedVideos.get(i).getCount())) {
                                    database.insert("allvideoget", null, values);
                                }
                                if(!dbHelper.isInUnwatchGet(fetchedVideos.get(i).getCount())) {
                                    database.insert("unwatchget", null, values);
                                }
                            }
                            // The list is rebuilt only after every insert; the same reply checks
                            // as in fetchVideosFromServer() lead to the alerts below.
                            loadVideoList();
                        } else {
                            showAlert(getActivity(), "Something wrong", "No Videos found. Please try later.", false);
                        }
                    } catch (JSONException e) {
                        showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
                    }
                } else {
                    showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) {
                    return; // the screen was closed before the reply came
                }
                showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
            }
        });
    }

    /**
     * Rebuilds unwatchList from the local tables only. It reads unwatch only when the package is
     * installed, RegisterId is nonzero and UniqueId is set, as for the sync, and unwatchget otherwise.
     */
    private void loadVideoList () {

        // A new ad object is built on every rebuild, pull-to-refresh included, replacing any built
        // in onResume().
        loadInterstitialAd();

        // The same three conditions that choose the sync path in onResume() choose the table here,
        // so the list is read from the table the sync just filled.
        if(isPackageInstalled("com.mmoney.giftcards")) {
            // gift card app is installed

            if(prefs.getInt("RegisterId", 0) != 0 && !prefs.getString("UniqueId","").equals("")) {
                // registered user: read the "unwatch" table

                unwatchList = new ArrayList<>();
                query = "SELECT * FROM unwatch";
                // Uses the database field without assigning it, so onResume() must have opened it
                // first. onRefresh() depends on that too.
                Cursor cursor = database.rawQuery(query, null);
                cursor.moveToFirst();
                if (cursor.moveToFirst()){
                    do{
                        VideoEntry entry = new VideoEntry();
                        // Read by position: 1 is the group id, 2 the video id, 3 the video url and
                        // 4 the thumbnail.
                        entry.setGroupId(cursor.getInt(1));
                        entry.setVideoId(cursor.getInt(2));
                        entry.setVideoUrl(cursor.getString(3));
                        entry.setVideoThumb(cursor.getString(4));
                        // Rows whose video id dbHelper.isInWatch() reports are dropped from the
                        // list. The unwatch table itself is not changed here.
                        if(!dbHelper.isInWatch(cursor.getInt(2))) {
                            unwatchList.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

            } else {
                // not registered: read the "unwatchget" table
                unwatchList = new ArrayList<>();
                query = "SELECT * FROM unwatchget";
                Cursor cursor = database.rawQuery(query, null);
                cursor.moveToFirst();
                if (cursor.moveToFirst()){
                    do{
                        VideoEntry entry = new VideoEntry();
                        entry.setGroupId(cursor.getInt(1));
                        entry.setVideoId(cursor.getInt(2));
                        entry.setVideoUrl(cursor.getString(3));
                        entry.setVideoThumb(cursor.getString(4));
                        // Same filter against the get-side watch lookup.
                        if(!dbHelper.isInWatchGet(cursor.getInt(2))) {
                            unwatchList.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            // gift card app is not installed: read the "unwatchget" table

            unwatchList = new ArrayList<>();
            query = "SELECT * FROM unwatchget";
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()){
                do{
                    VideoEntry entry = new VideoEntry();
                    entry.setGroupId(cursor.getInt(1));
                    entry.setVideoId(cursor.getInt(2));
                    entry.setVideoUrl(cursor.getString(3));
                    entry.setVideoThumb(cursor.getString(4));
                    // Same read as the unregistered branch above: unwatchget, filtered by
                    // isInWatchGet().
                    if(!dbHelper.isInWatchGet(cursor.getInt(2))) {
                        unwatchList.add(entry);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // An empty list swaps the recycler view for the image.
        if(unwatchList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // A new layout manager and adapter are created on every call rather than updating the old
        // ones.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Posted like the start in the fetch methods, so the stop runs after any queued start.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });

        // The adapter gets the same unwatchList instance that openPreview() indexes.
        adapter = new VideoAdapter(getActivity() ,unwatchList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The stored time defaults to "0", so before a.() ever stores a time,
                // elapsedSinceAd equals the full current time and passes the one-day test.
                // Long.valueOf() throws NumberFormatException if the stored string is not a
                // number.
                long l = Long.valueOf(prefs.getString("action_last_interstial_timing","0"));
                long c = System.currentTimeMillis();
                elapsedSinceAd = c-l;
                selectedPosition = position;
                pendingPlay  = 1;

                // show the ad about one time in four, at most once a day
                int adVal = new Random().nextInt(4) + 1;
                // adVal ranges 1..4 and only 2 passes. 86400000 ms = 24*60*60*1000, one day.
                // paused is set by onDestroy(), onPause() and onStop() and cleared by onResume().
                if (interstitialAd!=null && interstitialAd.a() && !paused && adVal==2 && elapsedSinceAd>86400000L) {
                    // The preview is not opened here. It depends on the listener's c() set up in
                    // loadInterstitialAd().
                    interstitialAd.b();
                } else {
                    // When any one condition fails, the preview opens at once.
                    openPreview(selectedPosition);
                }
            }
        });
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException is the only
     * way to get false. It goes through getActivity(), so the fragment must be attached.
     */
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
     * Starts VideoPreviewActivity with activity set to "unwatch" and the four fields of the row at
     * pos. It does nothing while pendingPlay is 0, so a c() callback before any tap opens nothing.
     */
    private void openPreview (int pos) {
        if(pendingPlay == 1) {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("activity", "unwatch");
            intent.putExtra("g_id", unwatchList.get(pos).getGroupId());
            intent.putExtra("v_id", unwatchList.get(pos).getVideoId());
            intent.putExtra("v_data", unwatchList.get(pos).getVideoUrl());
            intent.putExtra("v_thum", unwatchList.get(pos).getVideoThumb());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unwatch, container, false);
        // prefs and apiClient are set here, before onResume() or any refresh uses them.
        prefs = getActivity().getSharedPreferences("myprefadmob", getActivity().MODE_PRIVATE);

        apiClient = ApiClient.createApi(getActivity());

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(-65536, -16711936, -16776961, -256);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (ImageView) rootView.findViewById(R.id.empty_view);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only re-reads the local tables; the server is contacted from
                // onResume().
                loadVideoList();
                // Stops the spinner at once, in addition to the stop that loadVideoList() posts.
                swipeLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    /**
     * The dialog cannot be cancelled. Okay is the only way out, and it calls finish() on what getActivity()
     * returns. status is not read.
     */
    public void showAlert(Context context, String title, String message, Boolean status) {
        // Uses the context passed in; the callbacks pass getActivity() only after their isAdded()
        // check.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog .setCancelable(false);
        alertDialog
                .setNegativeButton(
                        "Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                getActivity().finish();
                            }
                        });

        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
        // Cleared so that onResume() builds a fresh ad.
        interstitialAd = null;
    }

    @Override
    public void onResume() {
        // Every call to onResume() checks connectivity and starts a sync. The registered path needs both
        // a non-empty UniqueId and a nonzero RegisterId.
        connectionChecker = new ConnectionChecker(getActivity());
        connected = connectionChecker.isConnected();
        if (connected) {
            // The helper is created once per fragment instance and reused on later resumes.
            if (dbHelper == null) {
                dbHelper = new VideoDatabase(getActivity());
            }
            database = dbHelper.getReadableDatabase();
            if (isPackageInstalled("com.mmoney.giftcards")) {
                if (prefs.getString("UniqueId","").equals("") || prefs.getInt("RegisterId", 0) == 0) {
                    database = dbHelper.getReadableDatabase();
                    fetchVideosWithoutAuth();
                } else {
                    fetchVideosFromServer();
                }
            } else {
                fetchVideosWithoutAuth();
            }
        } else {
            // Offline, no sync runs and the list is not read from the tables either; the alert's
            // button finishes the activity.
            showAlert(getActivity(), "Something wrong", "Check your your internet connection. Please try later.", false);
        }

        super.onResume();
        // Cleared after the sync has started. A new ad is built only when there is none or its a()
        // returns false.
        paused = false;
        if (interstitialAd==null || !interstitialAd.a()) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only marks the fragment paused. The ad object is kept, unlike in onStop().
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
