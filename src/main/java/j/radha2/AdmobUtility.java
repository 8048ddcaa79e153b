/*
 * Application subclass whose loadAd builds an interstitial ad for the configured unit and requests
 * it with the configured test device flagged.
 */
package j.radha2;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * SongListActivity casts getApplication() to this type to call loadAd.
 */
public class AdmobUtility extends MultiDexApplication
{

    public void loadAd(String text)
    {
        final InterstitialAd admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));

        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice(getString(R.string.admob_test_device))
                .build();
        admobInterstitialAd.loadAd(adRequest);
    }

}
