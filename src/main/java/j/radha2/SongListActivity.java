/*
 * Shows a full-screen list of the mp3 songs under the "songs" assets folder, with a banner and an
 * interstitial ad. onCreate turns the asset names into titles through SongListUtility, wraps them
 * in SongDetails for DataAdapter, and starts a three-second timer that reveals the app bar when it
 * ends. A tap on a row opens SongPlayActivity with the row position and title; on even rows a
 * loaded interstitial is shown first, and its close listener reloads it and then opens the song.
 * Back press follows the same ad-first pattern before an exit dialog, sharing adShownAlready and
 * the interstitial with the tap handler.
 */
package j.radha2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SongListActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;
    private final SongListUtility songManager = new SongListUtility();
    private Utilities utilities;
    /**
     * Whole seconds left on the startup timer; -1 until the first tick.
     */
    private long count = -1;
    private LinearLayout   linearLayout;
    private ArrayList<HashMap<String, String>> songsList   = new ArrayList<>();

    private InterstitialAd  admobInterstitialAd;
       /**
        * True from the moment an interstitial is shown until its onAdClosed runs; the tap handler
        * reads it when no ad is loaded.
        */
       private boolean adShownAlready = false;
    private View ChildView;
    private int GetItemPosition;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AdView mAdView;
    private DataAdapter adapter;
    private AppBarLayout app_bar;
    private RelativeLayout  adlayout ;
    private AdmobUtility admobApp ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so the window flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_song_list);

        recyclerView  = findViewById(R.id.card_recycler_view);
        linearLayout= findViewById(R.id.linearLayout);
        adlayout= findViewById(R.id.adlayout);
        app_bar= findViewById(R.id.app_bar);


        // Ads are initialized before any ad loads; the single request, with the test device
        // flagged, serves both the banner and the interstitial.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_unit_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice(getString(R.string.admob_test_device))
                .build();
        mAdView.loadAd(adRequest);


        admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
         admobInterstitialAd.loadAd(adRequest);
         ((AdmobUtility) getApplication()).loadAd("text");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.app_name));
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.CollapsedAppBar);


        utilities = new Utilities(getApplicationContext());

        String[] songLists= null;
        try {
            // On IOException the stack trace is printed and songLists keeps its null value.
            songLists = this.getResources().getAssets().list("songs");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only names ending in .mp3 are kept, with the extension cut off, e.g. "Song.mp3" becomes
        // "Song".
        songsList = songManager.getPlayList(songLists);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager LayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(LayoutManager);

        // Rows are built from songsList in the same order, so an adapter position is also an index
        // into getSongNames().
        ArrayList<SongDetails> songInfo = prepareData();

        adapter = new DataAdapter(songInfo);

        recyclerView.setAdapter(adapter);

        startCounter();


        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {

            // onSingleTapUp returns true, so the detector reports true only on the up event of a
            // single tap, not for scrolls or flings.
            final GestureDetector gestureDetector = new GestureDetector(SongListActivity.this, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {

                    return true;
                }

            });


            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {

                // Null when the touch lands outside every row, in which case nothing is opened.
                ChildView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (ChildView != null && gestureDetector.onTouchEvent(motionEvent))
                {

                    GetItemPosition = recyclerView.getChildAdapterPosition(ChildView);

                    final   Intent intent = new Intent(SongListActivity.this, SongPlayActivity.class);
                    intent.putExtra("position", GetItemPosition);
                    intent.putExtra("name", getSongNames()[GetItemPosition]);

                    // Each tap replaces the listener, so when the ad closes it reloads the next
                    // interstitial, clears adShownAlready and opens the song from the latest tap.
                    admobInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            AdRequest adRequest= new AdRequest.Builder()
                                    .addTestDevice(getString(R.string.admob_test_device))
                                    .build();
                            admobInterstitialAd.loadAd(adRequest);
                            adShownAlready = false;
                            startActivity(intent);

                        }
                    });


                    // interstitial ad only for even positions
                    if(GetItemPosition  %2 ==0) {
                        Log.d("jordan* GetItemPosition" ,": " + GetItemPosition+"Show ads");
                        // A loaded ad is shown and the song opens from onAdClosed; with no loaded
                        // ad the song opens directly, unless adShownAlready is set.
                        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                            Log.d("Ads jordan* in Main", "ads success");
                            adShownAlready = true;
                            admobInterstitialAd.show();

                        }

                        else if (!adShownAlready) {

                            Log.d("jordan* Ads in Main", "ads fails");
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Log.d("jordan* GetItemPosition" ,": " + GetItemPosition+ " Do not show ads");
                        startActivity(intent);
                    }

                }

                // Returning false leaves every event to the RecyclerView, so scrolling keeps
                // working after a tap is handled.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

        });
    }


    /**
     * super is not called, so back never closes the activity directly; it closes only through Yes
     * in the exit dialog, shown now or after the interstitial closes.
     */
    @Override
    public void onBackPressed() {


        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            Log.d("Ads jordan* while exit", "ads success");
            adShownAlready = true;
            admobInterstitialAd.show();

        }
           else
            showExit();



        // Attached after show() but called only once the ad is closed; it reloads the
        // interstitial, clears adShownAlready, then asks to exit.
        admobInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {

                AdRequest adRequest= new AdRequest.Builder()
                        .addTestDevice(getString(R.string.admob_test_device))
                        .build();

                admobInterstitialAd.loadAd(adRequest);
                adShownAlready = false;
                showExit();

            }
        });
    }

    private void showExit() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                SongListActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle( R.string.app_name);
        // Setting Icon to Dialog
        alertDialog.setIcon(R.mipmap.ic_launcher);
        // setCancelable(false) keeps back and outside touches from dismissing the dialog; Yes
        // finishes the activity and No only cancels the dialog.
        alertDialog.setMessage("Do you want to exit?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                    }

                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Counts down 3000 ms in 1000 ms ticks; when it ends, linearLayout is hidden and the list, ad
     * area and app bar are shown.
     */
    private void startCounter(){

        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the time, e.g. 2987 ms gives 2 and 950 ms gives 0; only
                // a tick with under a second left reaches the zero branch.
                count = millisUntilFinished / 1000;
                if (count == 0) {
                    ++count;
                    linearLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adlayout.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);


                }
            }

            @Override
            public void onFinish() {
               linearLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adlayout.setVisibility(View.VISIBLE);
                app_bar.setVisibility(View.VISIBLE);


            }

        }.start();

    }

    /**
     * Reads each map's "songTitle" in list order; the array is empty when no mp3 was found.
     */
    private String[] getSongNames(){

        String[] songNames = new String[songsList.size()];

        for (int i = 0; i < songsList.size(); i++) {

            songNames[i] = songsList.get(i).get("songTitle");
        }

        return songNames;
    }

    /**
     * Wraps each title from getSongNames() in a SongDetails, keeping the order.
     */
    private ArrayList prepareData(){

        ArrayList<SongDetails> song_names = new ArrayList<>();
        for( int i = 0; i < getSongNames().length; i++){
            SongDetails songDetails = new SongDetails();
            songDetails.setText(getSongNames()[i]);
            song_names.add(songDetails);
        }
        return song_names;
    }
}
