/*
 * Fetches the video list from a server, stores new entries in SQLite and then opens MainActivity.
 * onCreate takes registration values (RegisterId, UniqueId, ReferralCode) from the launch intent,
 * or requests them from a companion app with startActivityForResult and request code 200;
 * onActivityResult then picks the next step. When both values are present, registerDevice posts
 * them in an encoded JSON body. Otherwise fetchVideos sends a request with no body. Both paths
 * decode the reply, save the ad unit ids to "myprefadmob" once, insert new videos into their own
 * pair of tables and start MainActivity, while any error shows an alert that finishes the
 * activity.
 */
package com.app.videoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.app.videoapp.api.ApiClient;
import com.app.videoapp.api.VideoApi;
import com.app.videoapp.api.VideoRecord;
import com.app.videoapp.database.VideoDatabase;
import com.app.videoapp.help.ConnectionChecker;
import com.app.videoapp.help.DataCodec;
import com.enjoy.newyearstatus.R;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends Activity {

    /**
     * Created in onCreate before any request is made. The callbacks in registerDevice and
     * fetchVideos use it.
     */
    private VideoApi apiService;
    ConnectionChecker connectionHelper;
    VideoDatabase dbHelper;
    /**
     * Replaced on each successful reply. It holds only the videos whose Id was not already stored,
     * and because the field is static it outlives this activity.
     */
    public static ArrayList<VideoRecord> videoList;
    SQLiteDatabase database;
    int registerId;
    Boolean showCountFlag, showIds;
    String interstitialId, bannerId;
    /**
     * registerDevice overwrites this from the reply's countFlag field; fetchVideos never touches
     * it.
     */
    public  static  Boolean showCount=true;
    SharedPreferences prefs;

    boolean connected;
    String uniqueId = "";
    String referralCode;
    /**
     * Sends the package name, the stored ShowCount and ShowIds flags, registerId and uniqueId as
     * JSON, passed through DataCodec.encode, as the body of getVideosWithCount. Only an HTTP 200
     * reply that decodes, parses and has status true reaches the storage steps and MainActivity.
     * Any other code, a decode or parse error, or a network failure ends in the closing alert.
     */
    private void registerDevice() {

        try {
            JSONObject jsonobject;

            jsonobject = new JSONObject();
            jsonobject.put("packageName", getPackageName());
            jsonobject.put("isShowCount", prefs.getBoolean("ShowCount", true));
            jsonobject.put("isShowIds", prefs.getBoolean("ShowIds", true));
            jsonobject.put("regId", registerId);
            jsonobject.put("uniqueId", uniqueId);
            RequestBody body = null;
            try {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), DataCodec.encode(getApplicationContext(), String.valueOf(jsonobject)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Call<String> callRecords = apiService.getVideosWithCount(body);

            callRecords.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.code() == 200) {
                        JSONObject object = null;
                        String reference = response.body();
                        try {
                            try {
                                // Any decode error is rethrown as a JSONException, so a single
                                // catch shows the same alert for both decode and parse failures.
                                object = new JSONObject(DataCodec.decode(SplashScreenActivity.this, reference));
                            } catch (Exception e) {
                                throw new JSONException(String.valueOf(e));
                            }
                            Boolean status = Boolean.valueOf(object.getBoolean("status"));
                            if (status) {
                                showCount = object.getBoolean("countFlag");

                                String api_banner = prefs.getString("Banner_Ad_Id", null);
                                String api_interstitial = prefs.getString("Full_Ad_Id", null);

                                // The ad ids are saved only when neither one is stored yet and
                                // ShowIds is still true. The editor below then sets ShowIds to
                                // false. On a first run with defaults, both ids are null and
                                // ShowIds is true, so the ids are saved; on later runs ShowIds is
                                // false and this block is skipped.
                                if (api_banner == null && api_interstitial == null && prefs.getBoolean("ShowIds", true)) {

                                    interstitialId = object.getString("interstitial");
                                    bannerId = object.getString("banner");

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("Banner_Ad_Id", bannerId);
                                    editor.putString("Full_Ad_Id", interstitialId);
                                    editor.commit();

                                    // Also clears ShowCount. Both flags are the ones
                                    // registerDevice sends in its next request body.
                                    SharedPreferences.Editor editor1 = prefs.edit();
                                    editor1.putBoolean("ShowCount", false);
                                    editor1.putBoolean("ShowIds", false);
                                    editor1.commit();
                                }

                                JSONArray jsonArray = object.getJSONArray("videos");
                                videoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    int Id = jsonobject.getInt("Id");
                                    int groupId = jsonobject.getInt("groupId");
                                    String videoUrl = jsonobject.getString("videoUrl");
                                    String videoThumb = jsonobject.getString("videoThumb");

                                    VideoRecord videoRecord = new VideoRecord();
                                    // The fields are mapped as groupId to index, Id to count,
                                    // videoUrl to title and videoThumb to url. The insert loop
                                    // reads them back in this mapping into G_Id, V_Id, V_Data and
                                    // V_VideoThumb.
                                    videoRecord.setIndex(groupId);
                                    videoRecord.setCount(Id);
                                    videoRecord.setTitle(videoUrl);
                                    videoRecord.setUrl(videoThumb);

                                    // A video whose Id is already in allvideo is left out, so
                                    // videoList carries only new entries into the insert loop.
                                    if (!dbHelper.isInAllVideo(Id)) {
                                        videoList.add(videoRecord);
                                    }
                                }


                                for (int i = 0; i < videoList.size(); i++) {
                                    ContentValues values = new ContentValues();
                                    values.put(
                                            "G_Id", videoList.get(i).getIndex());
                                    values.put(
                                            "V_Id", videoList.get(i).getCount());

                                    values.put(
                                            "V_Data", videoList.get(i).getTitle());
                                    values.put(
                                            "V_VideoThumb", videoList.get(i).getUrl());


                                    // Each table is checked separately, so a row that is missing
                                    // from only one of allvideo and unwatch is still inserted into
                                    // that one.
                                    if (!dbHelper.isInAllVideo(videoList.get(i).getCount())) {
                                        database.insert(
                                                "allvideo", null, values);
                                    }
                                    if (!dbHelper.isInUnwatch(videoList.get(i).getCount())) {
                                        database.insert(
                                                "unwatch", null, values);
                                    }

                                }
                                // MainActivity starts only after every insert has run. finish
                                // removes the splash screen, so back does not return to it.
                                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                showAlert(SplashScreenActivity.this, "Something wrong", "No Videos found. Please try later.", false);
                            }
                        } catch (JSONException ex) {
                            showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                        }
                    } else if (response.code() != 200) {
                        response.code();
                        showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    /**
     * Handles the reply the same way registerDevice does, but the getVideos call sends no body and
     * showCount stays untouched. It uses the allvideoget and unwatchget tables with their own
     * existence checks, so this path builds a video set separate from registerDevice's allvideo
     * and unwatch.
     */
    private void fetchVideos() {

        Call<String> callRecords = apiService.getVideos();

        callRecords.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.code() == 200) {
                    JSONObject object = null;
                    String reference = response.body();
                    try {
                        try {
                            object = new JSONObject(DataCodec.decode(SplashScreenActivity.this, reference));
                        } catch (Exception e) {
                            throw new JSONException(String.valueOf(e));
                        }
                        Boolean status = object.getBoolean("status");
                        if (status) {
                            String api_banner = prefs.getString("Banner_Ad_Id", null);
                            String api_interstitial = prefs.getString("Full_Ad_Id", null);

                            if (api_banner == null && api_interstitial == null && prefs.getBoolean("ShowIds", true)) {

                                interstitialId = object.getString("interstitial");
                                bannerId = object.getString("banner");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Banner_Ad_Id", bannerId);
                                editor.putString("Full_Ad_Id", interstitialId);
                                editor.commit();

                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putBoolean("ShowCount", false);
                                editor1.putBoolean("ShowIds", false);
                                editor1.commit();
                            }

                            JSONArray jsonArray = object.getJSONArray("videos");
                            videoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                int Id = jsonobject.getInt("Id");
                                int groupId = jsonobject.getInt("groupId");
                                String videoUrl = jsonobject.getString("videoUrl");
                                String videoThumb = jsonobject.getString("videoThumb");

                                VideoRecord videoRecord = new VideoRecord();
                                videoRecord.setIndex(groupId);
                                videoRecord.setCount(Id);
                                videoRecord.setTitle(videoUrl);
                                videoRecord.setUrl(videoThumb);

                                // Checked against allvideoget, not allvideo, so a video stored by
                                // registerDevice can still count as new here.
                                if (!dbHelper.isInAllVideoGet(Id)) {
                                    videoList.add(videoRecord);
                                }
                            }


                            for (int i = 0; i < videoList.size(); i++) {
                                ContentValues values = new ContentValues();
                                values.put(
                                        "G_Id", videoList.get(i).getIndex());
                                values.put(
                                        "V_Id", videoList.get(i).getCount());

                                values.put(
                                        "V_Data", videoList.get(i).getTitle());
                                values.put(
                                        "V_VideoThumb", videoList.get(i).getUrl());


                                if (!dbHelper.isInAllVideoGet(videoList.get(i).getCount())) {
                                    database.insert(
                                            "allvideoget", null, values);
                                }
                                if (!dbHelper.isInUnwatchGet(videoList.get(i).getCount())) {
                                    database.insert(
                                            "unwatchget", null, values);
                                }


                            }
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showAlert(SplashScreenActivity.this, "Something wrong", "No Videos found. Please try later.", false);
                        }

                    } catch (JSONException ex) {
                        showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                    }
                } else {
                    showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
            }
        });
    }

    /**
     * The alert cannot be cancelled. Its only button dismisses it and finishes the activity, so
     * every error path ends the splash screen.
     */
    public void showAlert(Context context, String title, String message, Boolean success) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SplashScreenActivity.this.finish();
            }
        });
        alert.create().show();
    }

    /**
     * Continues only for request code 200 with RESULT_OK, non-null data, the companion package
     * still installed and a RegisterId extra present. In every other case no request is made from
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    if (isPackageInstalled("com.mmoney.giftcards")) {
                        if (data.hasExtra("RegisterId")) {
                            registerId = data.getIntExtra("RegisterId", 0);
                            uniqueId = data.getStringExtra("UniqueId");
                            referralCode = data.getStringExtra("ReferralCode");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("RegisterId", registerId);
                            editor.putString("UniqueId", uniqueId);
                            editor.putString("ReferralCode", referralCode);
                            editor.commit();

                            // If either value is missing, fetchVideos runs and the stored
                            // registration is reset to 0 and empty strings. If both are present,
                            // registerDevice runs. For example, RegisterId 5 with an empty
                            // UniqueId takes the fetchVideos path.
                            if (uniqueId.equals("") || registerId == 0) {
                                fetchVideos();
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putInt("RegisterId", 0);
                                editor1.putString("UniqueId", "");
                                editor1.putString("ReferralCode", "");
                                editor1.commit();
                            } else {
                                registerDevice();
                            }
                        }
                    } else {
                        // When the companion package is gone, the stored registration values are
                        // reset so they are not sent later.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("RegisterId", 0);
                        editor.putString("UniqueId", "");
                        editor.putString("ReferralCode", "");
                        editor.commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        prefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        showCountFlag = prefs.getBoolean("ShowCount", true);
        showIds = prefs.getBoolean("ShowIds", true);

        // The database is opened before any request so the response callbacks can insert into it.
        dbHelper = new VideoDatabase(this);
        database = dbHelper.getWritableDatabase();

        // Registration values are read from the launch intent only when the companion package is
        // installed. Otherwise the stored values are reset to 0 and empty strings.
        if (isPackageInstalled("com.mmoney.giftcards")) {
            Intent intent123 = getIntent();
            if (intent123.hasExtra("RegisterId")) {
                registerId = intent123.getIntExtra("RegisterId", 0);
                uniqueId = intent123.getStringExtra("UniqueId");
                referralCode = intent123.getStringExtra("ReferralCode");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("RegisterId", registerId);
                editor.putString("UniqueId", uniqueId);
                editor.putString("ReferralCode", referralCode);
                editor.commit();

                // With both values empty, the companion's GetIdActivity is launched with request
                // code 200, and its answer arrives in onActivityResult.
                if (uniqueId.equals("") && registerId == 0) {
                    Intent i = new Intent();
                    ComponentName cn = new ComponentName("com.mmoney.giftcards",
                            "com.mmoney.giftcards.activities.GetIdActivity");
                    i.setComponent(cn);
                    startActivityForResult(i, 200);
                }
            } else {
                // Without extras, uniqueId and registerId still hold their initial "" and 0, so
                // this branch always launches GetIdActivity.
                if (uniqueId.equals("") && registerId == 0) {
                    Intent i = new Intent();
                    ComponentName cn = new ComponentName("com.mmoney.giftcards",
                            "com.mmoney.giftcards.activities.GetIdActivity");
                    i.setComponent(cn);
                    startActivityForResult(i, 200);
                }
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("RegisterId", 0);
            editor.putString("UniqueId", "");
            editor.putString("ReferralCode", "");
            editor.commit();
        }
        // The API client is set here before any request is made, including those started later
        // from onActivityResult.
        apiService =
                ApiClient.createApi(getApplicationContext());
        connectionHelper = new ConnectionChecker(getApplicationContext());
        connected = connectionHelper.isConnected();

        // Without a connection nothing is requested, and the alert's button finishes the activity.
        if (connected) {

            // The helper is closed and reopened, and database is replaced with a fresh writable
            // handle, which the response callbacks use for their inserts.
            dbHelper.close();
            dbHelper = new VideoDatabase(this);
            database = dbHelper.getWritableDatabase();

            // With the companion installed, both values present leads to registerDevice, and
            // exactly one present launches GetIdActivity again. Without the companion, fetchVideos
            // runs. For example, registerId 7 with an empty uniqueId passes both tests below and
            // relaunches GetIdActivity.
            if (isPackageInstalled("com.mmoney.giftcards")) {
                if (uniqueId.equals("") || registerId == 0) {
                    // with both empty, the block above has already started GetIdActivity
                    if (!uniqueId.equals("") || registerId != 0) {
                        Intent i = new Intent();
                        ComponentName cn = new ComponentName("com.mmoney.giftcards",
                                "com.mmoney.giftcards.activities.GetIdActivity");
                        i.setComponent(cn);
                        startActivityForResult(i, 200);
                    }
                } else {
                    registerDevice();
                }
            } else {
                fetchVideos();
            }

        } else {
            showAlert(SplashScreenActivity.this, "Something wrong", "Check your your internet connection. Please try later.", false);
        }
    }
}
