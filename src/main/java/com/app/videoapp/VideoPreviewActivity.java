/*
 * Reads the row's ids and urls from the launching intent, starts playback at once, then stores the
 * row in one of two tables and sends up to two requests. A registration check picks the table and
 * whether the visit point goes out: it combines stored preference values with an installed-package
 * lookup. A static flag set by the splash decides the view count. Both requests carry the same
 * Base64-encoded JSON body, and their replies are dropped.
 */
package com.app.videoapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.app.videoapp.api.ApiClient;
import com.app.videoapp.api.VideoApi;
import com.app.videoapp.database.VideoDatabase;
import com.app.videoapp.help.DataCodec;
import com.enjoy.newyearstatus.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays the video a list row was tapped for, marks it watched (watch for a gift-card user with
 * both ids, else watchget), and reports the view: the view count when the server's countFlag asks for
 * it, and a visit point for a registered device.
 */
public class VideoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        // Missing int extras fall back to 0, so a row opened without ids is stored and reported
        // under video id 0.
        int groupId = getIntent().getIntExtra("g_id", 0);
        int videoId = getIntent().getIntExtra("v_id", 0);
        String videoUrl = getIntent().getStringExtra("v_data");
        String videoThumb = getIntent().getStringExtra("v_thum");

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();

        // This is the same preferences file the splash writes the ids into; 0 and an empty string
        // mean no registration was stored.
        SharedPreferences prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        int registerId = prefs.getInt("RegisterId", 0);
        String uniqueId = prefs.getString("UniqueId", "");
        boolean installed = isPackageInstalled("com.mmoney.giftcards");

        VideoDatabase dbHelper = new VideoDatabase(this);
        boolean registered = installed && registerId != 0 && !uniqueId.equals("");
        // The row is inserted only when the lookup matching the chosen table returns false. For
        // example, registerId 7, uniqueId device-7 and the package present check and fill watch,
        // while registerId 0 sends both the check and the insert to watchget.
        if (registered ? !dbHelper.isInWatch(videoId) : !dbHelper.isInWatchGet(videoId)) {
            ContentValues values = new ContentValues();
            values.put("G_Id", groupId);
            values.put("V_Id", videoId);
            values.put("V_Data", videoUrl);
            values.put("V_VideoThumb", videoThumb);
            dbHelper.getWritableDatabase().insert(registered ? "watch" : "watchget", null, values);
        }

        VideoApi api = ApiClient.createApi(getApplicationContext());
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", getPackageName());
            json.put("regId", registerId);
            json.put("uniqueId", uniqueId);
            json.put("videoId", videoId);
            String body = DataCodec.encode(getApplicationContext(), String.valueOf(json));
            MediaType type = MediaType.parse("application/json; charset=utf-8");
            if (SplashScreenActivity.showCount) {
                api.recordViewCount(RequestBody.create(type, body)).enqueue(ignoreReply);
            }
            if (registered) {
                api.addVisitPoint(RequestBody.create(type, body)).enqueue(ignoreReply);
            }
        } catch (JSONException e) {
            // Reached if building the JSON fails: neither request is sent, though the row above is
            // already stored.
            e.printStackTrace();
        }
    }

    /** The view count and visit point replies change nothing on this screen. */
    private final Callback<String> ignoreReply = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false; the flag only widens what a found record holds.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
