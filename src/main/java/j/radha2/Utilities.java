package j.radha2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Time and progress conversions of the player, and the actions of its menu. Built with the
 * application context, so every activity it starts needs FLAG_ACTIVITY_NEW_TASK.
 */
public class Utilities {

    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * Milliseconds as the player's time labels show them: "m:ss", or "h:mm:ss" with hours.
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;

        String timer = hours > 0 ? hours + ":" + String.format("%02d", minutes) : "" + minutes;
        return timer + ":" + String.format("%02d", seconds);
    }

    /**
     * The whole percent, 0 to 100, of currentDuration in totalDuration; 0 when the total is 0,
     * as it is once the player is released.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The milliseconds at progress percent of a track of totalDuration milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * Opens this app's store page: in the store app where there is one, else on the web.
     */
    public void rate() {
        String id = context.getPackageName();
        try {
            startInNewTask(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            startInNewTask(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Opens an email to the feedback address, with the app's name as its subject.
     */
    public void openComposeFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        startInNewTask(intent);
    }

    // The application context has no task of its own to start an activity in.
    private void startInNewTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requests an interstitial and shows it as soon as it has loaded.
     */
    public void showAdd() {
        final InterstitialAd admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobInterstitialAd.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(context.getString(R.string.admob_test_device))
                .build();
        admobInterstitialAd.loadAd(adRequest);
    }
}
