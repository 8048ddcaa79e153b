/*
 * Drives SongListActivity under Robolectric. An intro shows first; after three seconds the list
 * appears with one row per song file, the rows alternating two background colours. A tap opens
 * SongPlayActivity with the row's position and name. On an even row, when an interstitial is
 * loaded, the song opens only once the ad is closed. Back asks before finishing. Each test moves
 * the main looper's clock by hand to run the activity's delayed steps, and taps rows with real
 * touch events.
 */
package j.radha2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {

    // The songs shipped in assets/songs, as their rows show them.
    private static final String[] ROWS = {"Aarti", "Bhajan", "Kirtan\n\nEvening prayer"};

    private SongListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so every test begins with
        // the intro on screen.
        activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        list = activity.findViewById(R.id.card_recycler_view);
    }

    /**
     * idleFor runs each task that falls due as the clock moves; the idle() after it also runs
     * anything those tasks posted to run at once.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of a row, as a finger would. */
    private void tap(int position) {
        // getChildAt counts laid-out children, not adapter positions; they agree here because the
        // first test shows all three rows are laid out.
        View row = list.getChildAt(position);
        // Coordinates are taken in the list's own space, which is the space a touch dispatched to
        // the list is read in; the middle of the row keeps clear of its edges.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();

        // A down and an up at one point, 50 ms apart, let the list's own touch handling pick the
        // row, instead of the test calling a click method.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** An ad network with one interstitial to show; a shown ad stays up until the test closes it. */
    @Implements(InterstitialAd.class)
    public static class ShadowOneInterstitialAd {
        /**
         * Static, because Robolectric makes one shadow per ad object and the test has no handle on
         * it. The test sets this flag, and show() clears it, so at most one ad is ever shown.
         */
        static boolean loaded;
        /**
         * Holds the listener the activity gives its ad, so the test can close the ad itself by
         * calling onAdClosed.
         */
        static AdListener listener;

        @Implementation
        protected void setAdListener(AdListener adListener) {
            listener = adListener;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            // Showing uses up the one ad, so isLoaded reports false from then on.
            loaded = false;
        }
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheIntroThenARowPerSongInAlternatingColours() {
        // Right after setup the intro layout shows and the list is still gone.
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout));
        assertEquals(View.GONE, visibility(R.id.card_recycler_view));

        // Three seconds of clock end the intro.
        idle(3000);
        assertEquals(View.GONE, visibility(R.id.linearLayout));
        assertEquals(View.VISIBLE, visibility(R.id.card_recycler_view));
        assertEquals(View.VISIBLE, visibility(R.id.app_bar));
        assertEquals(View.VISIBLE, visibility(R.id.adlayout));

        assertEquals(ROWS.length, list.getChildCount());
        // Row i should have colours[i % 2]: rows 0 and 2 PowderBlue, row 1 MintCream.
        int[] colours = {activity.getResources().getColor(R.color.PowderBlue),
                activity.getResources().getColor(R.color.MintCream)};
        for (int i = 0; i < ROWS.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(ROWS[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
            assertEquals(colours[i % 2], ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void tapOnARowOpensThatSong() {
        // The intro has to end before there is a visible row to tap.
        idle(3000);
        tap(2);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongPlayActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(2, started.getIntExtra("position", -1));
        // The name extra keeps the title's "#", which the row showed as a blank line.
        assertEquals("Kirtan#Evening prayer", started.getStringExtra("name"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads", shadows = ShadowOneInterstitialAd.class)
    public void anEvenRowOpensItsSongAfterTheAdAndWithoutOneWhenNoneIsLoaded() {
        // Set before the intro ends, so an ad is ready by the time row 0 is tapped.
        ShadowOneInterstitialAd.loaded = true;
        idle(3000);
        tap(0);
        // Nothing has started yet, because the song waits until the shown ad is closed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The ad is closed by calling the listener the activity set, and only then does row 0's
        // song open.
        ShadowOneInterstitialAd.listener.onAdClosed();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));

        // Row 2 is even too, but show() cleared loaded, so with no ad ready its song opens at
        // once.
        tap(2);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back is pressed while the intro still shows; the dialog comes up all the same.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // idle(0) runs the dismissal posted to the looper before isShowing is read. The negative
        // answer closes the dialog and keeps the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // This time the positive answer is chosen from the newest dialog, and it finishes the
        // activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
