/*
 * Tests SongPlayActivity under Robolectric. After a three second intro, the screen plays the
 * chosen file from assets/songs, keeps its time labels and seek bar up to date, and answers its
 * buttons, menu, audio focus, lifecycle and screen state. Robolectric's media player shadow gives
 * every source a 20 s length with no preparation delay. It also reports each new player to a list,
 * so a test can reach the song's player and the sound players by their order of creation. The
 * clock is moved by hand in 100 ms steps, so animation frames and periodic refreshes run much as
 * they would on a device.
 */
package j.radha2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongPlayActivityTest {

    /**
     * The length of every media source, so idling this long plays a song through to its end.
     */
    private static final int DURATION = 20000;

    private final Context context = RuntimeEnvironment.getApplication();
    // Every MediaPlayer the screen makes, in order: the song's player first, then one a sound.
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so that tests can pause, resume or destroy the activity they built.
     */
    private ActivityController<SongPlayActivity> controller;
    private SongPlayActivity activity;

    @Before
    public void setUp() {
        // The clouds fly for ever; frames then come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        // MediaInfo takes a duration and a preparation delay: 20000 ms long, and prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Assets share the one resources apk, so an asset is known by its offset there.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    /** Opens the player as the list does, and lets the 3 second countdown pass. */
    private void play(int position) {
        // The name comes from the same playlist the list screen builds, so position and name agree
        // as they do after a tap on a row.
        String name = new SongListUtility().getPlayList(assetList()).get(position).get("songTitle");
        Intent intent = new Intent(context, SongPlayActivity.class)
                .putExtra("position", position).putExtra("name", name);
        controller = Robolectric.buildActivity(SongPlayActivity.class, intent).setup();
        activity = controller.get();
        // Lets the intro end, so the song has started before the test goes on.
        idle(3000);
    }

    private String[] assetList() {
        try {
            // list gives the file names under "songs". A failure is rethrown as an AssertionError,
            // so callers need no throws clause.
            return context.getAssets().list("songs");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock on a tenth of a second at a time: each step draws one frame. */
    private static void idle(long millis) {
        // Steps of at most 100 ms: idle(250) moves the clock 100, 100 and then 50. With the
        // Choreographer paused, each step lets one frame through.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
        }
        // Runs what the last step posted to run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer song() {
        // The first player created in a test is the song's, since the sounds only get players when
        // their buttons are clicked.
        return players.get(0);
    }

    private DataSource asset(String name) throws Exception {
        // openFd gives the asset's start offset in the apk. Rebuilding the "asset@offset" string
        // the transform makes yields a DataSource equal to the one a player opened from that
        // asset. The descriptor is closed by try-with-resources.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(name)) {
            return DataSource.toDataSource("asset@" + descriptor.getStartOffset());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int shownImage(int id) {
        // getCreatedFromResId tells which drawable resource the button shows, so tests can compare
        // it with R.drawable.play or R.drawable.pause.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void chooseFromMenu(int itemId) {
        // The overflow button opens a popup menu; idle(0) lets it show before its list is read.
        activity.findViewById(R.id.btnMore).performClick();
        idle(0);
        // The newest popup's content view is the menu's list. Items are found by id rather than by
        // place, so the menu's order does not matter to the tests.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A menu without the item fails the test, naming the id.
        throw new AssertionError("no menu item " + itemId);
    }

    private Intent nextStarted() {
        // Read from the application's shadow, where activities started through the application
        // context are recorded, as Utilities starts them.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void playsTheChosenSongAfterTheIntroAndShowsItsProgress() throws Exception {
        // Position 1 is the second song file, Bhajan.mp3.
        play(1);

        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(song().isPlaying());
        assertEquals(asset("songs/Bhajan.mp3"), shadowOf(song()).getDataSource());
        assertEquals("Bhajan", text(R.id.songTitle));
        assertEquals(R.drawable.pause, shownImage(R.id.btnPlay));

        // 2500 ms into the song: 2500 * 100 / 20000 gives 12 percent, the label shows 0:02, and
        // the total of 20000 ms reads 0:20.
        idle(2500);
        assertEquals("0:02", text(R.id.songCurrentDurationLabel));
        assertEquals("0:20", text(R.id.songTotalDurationLabel));
        assertEquals(12, ((SeekBar) activity.findViewById(R.id.songProgressBar)).getProgress());
    }

    @Test
    public void playButtonPausesAndResumesAndOnlyThePauseOfOnPauseIsUndoneOnResume() {
        play(0);
        View btnPlay = activity.findViewById(R.id.btnPlay);

        // A click while playing pauses the song and switches the icon to play.
        btnPlay.performClick();
        assertFalse(song().isPlaying());
        assertEquals(R.drawable.play, shownImage(R.id.btnPlay));
        // An activity pause and resume leaves a paused song paused: resuming only undoes a pause
        // that onPause made itself.
        controller.pause().resume();
        assertFalse(song().isPlaying());

        btnPlay.performClick();
        assertTrue(song().isPlaying());
        assertEquals(R.drawable.pause, shownImage(R.id.btnPlay));
        // Now the song is playing, so onPause pauses it and onResume starts it again.
        controller.pause();
        assertFalse(song().isPlaying());
        controller.resume();
        assertTrue(song().isPlaying());
    }

    @Test
    public void repeatPlaysTheSongAgainAndTheLastSongsEndSaysSongsFinished() {
        play(0);
        activity.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());

        // With repeat on, the song reaches its 20 s end and plays again from the start, keeping
        // the same title.
        idle(DURATION);
        assertTrue(song().isPlaying());
        assertEquals("Aarti", text(R.id.songTitle));

        activity.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
        // With repeat off, the first song's end stops playback and shows the play icon. It is not
        // the last song, so "Songs finished..." must not appear.
        idle(DURATION);
        assertFalse(song().isPlaying());
        assertEquals(R.drawable.play, shownImage(R.id.btnPlay));
        assertFalse("Songs finished...".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so that the new screen's song player is again index 0.
        players.clear();
        // The last song file; its end shows "Songs finished..." and leaves the song stopped.
        play(assetList().length - 1);
        idle(DURATION);
        assertEquals("Songs finished...", ShadowToast.getTextOfLatestToast());
        assertFalse(song().isPlaying());
    }

    @Test
    public void releasingTheSeekBarMovesThePlayerThere() {
        play(0);
        SeekBar seekBar = activity.findViewById(R.id.songProgressBar);

        seekBar.setProgress(50);
        // The test calls the listener itself, as lifting a finger off the bar would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(500);

        int position = song().getCurrentPosition();
        // 50 percent of 20000 ms is 10000 ms. The song then plays on for up to the 500 ms idled,
        // so it must lie between 10000 and 10500.
        assertTrue(position + " ms", position >= DURATION / 2 && position <= DURATION / 2 + 500);

        // Paused first, so the 500 ms idle cannot move the position off 25 percent, which is
        // exactly 5000 ms.
        activity.findViewById(R.id.btnPlay).performClick();
        seekBar.setProgress(25);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(500);
        assertEquals(DURATION / 4, song().getCurrentPosition());
    }

    @Test
    public void bellAndConchPlayTheirSounds() throws Exception {
        play(0);

        activity.findViewById(R.id.bell).performClick();
        activity.findViewById(R.id.shankh).performClick();

        // Each sound gets a new player, created after the song's, so the bell is at index 1 and
        // the conch at index 2.
        assertEquals(3, players.size());
        assertEquals(asset("bell.mp3"), shadowOf(players.get(1)).getDataSource());
        assertTrue(players.get(1).isPlaying());
        assertEquals(asset("shankh.mp3"), shadowOf(players.get(2)).getDataSource());
        assertTrue(players.get(2).isPlaying());

        idle(DURATION);
        // END is the state of a released player: each sound player is let go once its 20 s have
        // played.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    @Test
    public void menuSharesRatesAsksForFeedbackAndShowsMoreApps() {
        play(0);
        // The store's web page for this package, which the shared text must end with.
        String storePage = "https://play.google.com/store/apps/details?id=j.radha2";

        chooseFromMenu(R.id.item_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser that wraps an ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));

        chooseFromMenu(R.id.item_rate);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market URI is the one started. Utilities.rate turns to the web page only when
        // starting it throws ActivityNotFoundException.
        assertEquals("market://details?id=j.radha2", rate.getDataString());

        chooseFromMenu(R.id.item_feedback);
        Intent feedback = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + context.getString(R.string.feedback_email), feedback.getDataString());
        assertEquals(context.getString(R.string.app_name), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        chooseFromMenu(R.id.item_more);
        Intent more = nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More apps opens whatever URI the more_apps_uri string holds.
        assertEquals(context.getString(R.string.more_apps_uri), more.getDataString());
    }

    @Test
    public void cloudsFlyAcrossTheHolderOneFlightAfterAnother() {
        play(0);
        // One 100 ms step, one frame, is enough for the first flight's views to be in the holder.
        idle(100);
        ViewGroup holder = activity.findViewById(R.id.animation_bigger_objects_holder);
        List<View> first = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            first.add(holder.getChildAt(i));
        }
        assertEquals(2, first.size());

        // Well past the end of the longer flight, 10 s.
        idle(12000);
        // The first flight's views were removed as they landed, and a new flight took their place,
        // so the holder still has two children but none of the first ones.
        assertEquals(2, holder.getChildCount());
        for (View cloud : first) {
            assertEquals(-1, holder.indexOfChild(cloud));
        }
    }

    @Test
    public void audioFocusLossPausesTheSongAndGainResumesIt() {
        play(0);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener the activity passed with its latest audio focus request.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // A transient loss pauses the song, and a regained focus starts it again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(song().isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(song().isPlaying());
    }

    @Test
    public void backStopsTheRefreshAndReleasesThePlayer() {
        play(0);
        activity.onBackPressed();
        TextView label = activity.findViewById(R.id.songCurrentDurationLabel);
        // The label serves as a marker: a refresh still running would overwrite it within the next
        // second.
        label.setText("stopped");

        idle(1000);
        // Back releases the song's player, stops the refresh and finishes the activity.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song()).getState());
        assertEquals("stopped", label.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDestroyedPlayerStopsItsRefreshAndAnIntroNotYetOver() {
        play(0);
        // Destroying the activity must stop the refresh just as back does, which the marker in the
        // label shows.
        controller.destroy();
        TextView label = activity.findViewById(R.id.songCurrentDurationLabel);
        label.setText("stopped");
        idle(1000);
        assertEquals("stopped", label.getText().toString());

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A second screen, built without extras, is destroyed before its 3 s intro ends. If its
        // pending start had still run, a newer focus request would be recorded here.
        Object lastRequest = shadowOf(audioManager).getLastAudioFocusRequest();
        Robolectric.buildActivity(SongPlayActivity.class).setup().destroy();
        idle(3000);
        assertSame(lastRequest, shadowOf(audioManager).getLastAudioFocusRequest());
    }

    @Test
    public void withTheScreenOffThePlayerShowsOverTheLockScreenAndFreesItsWakeLockOnResume() {
        play(0);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen off when the activity pauses, the song keeps playing. The window shows
        // over the lock screen, and a wake lock is held.
        shadowOf(powerManager).setIsScreenOn(false);
        controller.pause();
        assertTrue(song().isPlaying());
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(shadowOf(keyguardManager.newKeyguardLock("test")).isEnabled());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        shadowOf(powerManager).setIsScreenOn(true);
        // Turning the screen on and resuming lets the wake lock go, and the song plays on.
        controller.resume();
        assertFalse(wakeLock.isHeld());
        assertTrue(song().isPlaying());
    }
}
