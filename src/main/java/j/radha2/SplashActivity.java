/*
 * Shows a full-screen splash for about five seconds while an AdMob interstitial loads, then opens
 * SongListActivity. In the countdown's last second it either shows the loaded ad or, if no ad is
 * ready, finishes and opens the list at once. onFinish attaches a listener so that closing a shown
 * ad loads another, finishes the splash and opens the list. onDestroy cancels the countdown.
 */
package j.radha2;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Guards the last-second branch of onTick so it runs only once.
     */
    boolean lastSecondHandled = false;

    private Intent intent;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private long count = -1;
    private InterstitialAd admobInterstitialAd;
    private boolean adShownAlready = false;
    private CountDownTimer countDownTimer;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface format for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splashscreen);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.admob_test_device)).build();

        admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));

        admobInterstitialAd.loadAd(adRequest);

        intent = new Intent(this, SongListActivity.class);

        startCounter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the countdown ends must not open the song list afterwards.
        countDownTimer.cancel();

    }


    //countdown timer
    private void startCounter() {
        // Ticks every 500 ms across 5000 ms, so at least one tick lands with under 1000 ms left,
        // where count becomes 0. lastSecondHandled makes that branch run once even if two ticks
        // land there.
        countDownTimer = new CountDownTimer(5000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                count = millisUntilFinished / 1000;

                if (count == 0 && !lastSecondHandled) {

                    lastSecondHandled = true;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // When the ad is ready it is shown, and the list opens later from onAdClosed.
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        Log.d("tester Admob in splash", "ads success");
                        adShownAlready = true;
                        admobInterstitialAd.show();
                    } else if (!adShownAlready) {
                        Log.d("tester Admob in splash", "ads fails");
                        // With no ad ready, the splash finishes and the list opens straight away
                        // without waiting for onFinish.
                        finish();
                        startActivity(intent);
                    }

                }

            }

            @Override
            public void onFinish() {
                Log.d("tester Ads splash", "on finish");

                // Closing the ad loads a fresh one, finishes the splash and opens the song list.
                admobInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        Log.d("tester Admob splash", "ads onAdClosed");
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.admob_test_device)).build();

                        admobInterstitialAd.loadAd(adRequest);
                        finish();
                        startActivity(intent);
                    }
                });

            }
        }.start();
    }
}
