/*
 * Builds the main screen: a toolbar, a ViewPager of three video lists bound to a TabLayout, and a
 * banner ad placed in a layout container. onCreate opens the "myprefadmob" preferences, sets up
 * the pager and tabs, sizes and attaches the AdView, and shows or hides the ad area based on the
 * stored banner id. It then calls checkBannerTiming, which reads the time stored under
 * last_banner_timing and calls loadBannerAd. The listener attached there writes the current time
 * back to that same key. Pressing back asks for confirmation before closing.
 */
package com.app.videoapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.videoapp.fragment.UnwatchFragment;
import com.app.videoapp.fragment.VideoListFragment;
import com.app.videoapp.fragment.WatchFragment;
import com.enjoy.newyearstatus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    ImageView overlayImage;
    AdView adView;
    SharedPreferences prefs;

    /**
     * Tab order follows the order of the addFragment calls. Index 0 is the unwatched list, 1 the
     * watched list and 2 all videos, and each title is paired by that same index.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UnwatchFragment(),"New Video");
        adapter.addFragment(new WatchFragment(),"Watched");
        adapter.addFragment(new VideoListFragment(),"All Video");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists, so entry i of one always matches entry i
     * of the other. All pages are added in setupViewPager before setAdapter, and getCount simply
     * reports the list size.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /*
         * This method returns our fragment for a given position.
         */
        @Override
        public Fragment getItem(int position) {

            // The pager asks only for positions 0 to getCount()-1. A position past the list would
            // throw IndexOutOfBoundsException.
            return fragments.get(position);
        }

        /*
         * This method does 2 things - Add the given fragment to our local
         * fragments arraylist and the title to our local titles arraylist.
         * These are then respectively used to populate our pager and tabs.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /*
         * This returns the titles for corresponding fragments which will be used for populating
         * our TabLayout indicators.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    // a banner loaded within the last 100 seconds counts as recent
    private  void  checkBannerTiming() {
        // The window is 1000 * 100 = 100,000 ms. For example, a stored time of 1,000,000 and a now
        // of 1,050,000 give a diff of 50,000, which falls inside the window, so the result is
        // true.
        long expire = 1000 * 100;
        String last = prefs.getString("last_banner_timing", "0");
        // The stored value is parsed as a long. The default "0" always yields false through the
        // oldtime != 0 test, whatever the current time is.
        Long oldtime = Long.valueOf(last);
        long now = System.currentTimeMillis();
        long diff = now - oldtime;
        Boolean diffBoolean = diff <= expire && oldtime != 0;
        loadBannerAd(diffBoolean);

    }

    public void loadBannerAd(boolean diff) {

        String testId = "YOUR_TEST_DEVICE_ID";
        AdRequest adRequest = new AdRequest.Builder()
                .b(testId)
                .b("")
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This adds nothing beyond the superclass call, so the stored time stays
                // unchanged.
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void a() {

                super.a();
                // Saves the current time in milliseconds as a decimal string, the same key and
                // format that checkBannerTiming parses. commit writes it synchronously.
                String bannerTiming = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_banner_timing", bannerTiming);
                editor.commit();

            }

        });
    }

    //create exit confirmation dialog
    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so it closes only through a button. Yes calls
        // finishAffinity, which finishes this activity and those below it with the same affinity;
        // No only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Exit");
        alert.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_main );

        // This is the same preferences file that the splash screen writes the ad ids into.
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout)findViewById(R.id.tabs);
        // setupWithViewPager takes tab labels from getPageTitle, so the adapter has to be set on
        // the pager first.
        tabLayout.setupWithViewPager(viewPager);

        overlayImage = (ImageView) findViewById(R.id.Image_overlayadview);
        /*** Banner Ad Code Here ***/
        LinearLayout layoutA = (LinearLayout) findViewById(R.id.adView);
        adView = new AdView(this);
        // The splash screen stores this id after its first successful response; the default here
        // is null.
        String bannerAdId = prefs.getString("Banner_Ad_Id", null);
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId(bannerAdId);
        layoutA.addView(adView);

        int ads_View_Flag;
        // A stored empty id hides both the ad container and the overlay image. Any other id shows
        // both of them.
        if(bannerAdId.equals("") && bannerAdId.isEmpty()){
            ads_View_Flag = View.GONE;
        }
        else{
            ads_View_Flag = View.VISIBLE;
        }
        layoutA.setVisibility(ads_View_Flag);
        overlayImage.setVisibility(ads_View_Flag);

        /*** Banner Ad Code ends Here***/
        checkBannerTiming();

        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
