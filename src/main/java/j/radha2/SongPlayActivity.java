/*
 * Plays one song from the app's "songs" asset folder on a full-screen player, with drifting
 * clouds, snow and falling flowers, plus bell and conch sounds on tap. onCreate builds the
 * playlist from the asset list, takes the song index from the "position" extra and starts a
 * 3-second countdown. Only when that countdown finishes are the animations shown, audio focus
 * requested and playSong called. playSong loads the shared MediaPlayer mp and posts
 * mUpdateTimeTask, which redraws the time labels and seek bar every 100 ms. Button, lifecycle and
 * audio-focus callbacks pause and resume that same mp, while onBackPressed and onDestroy release
 * it and set it to null, so every later use checks mp for null.
 */
package j.radha2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jetradarmobile.snowfall.SnowfallView;
import com.waynell.library.DropAnimationView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own completion, seek bar and audio-focus listener: onCreate registers it with the
 * seek bar and mp, onFinish registers it again with mp, and requestAudioFocus registers it for
 * focus changes.
 */
public class SongPlayActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {
    private AssetFileDescriptor descriptor;
    /**
     * mpSound refers only to the latest bell or conch player; earlier ones keep playing and free
     * themselves through releaseWhenDone. mp is the one song player and becomes null after
     * onBackPressed or onDestroy.
     */
    private MediaPlayer mpSound, mp;
    /**
     * songMp3 is set once in onCreate from the starting index; onCompletion compares it with the
     * last playlist entry's file name.
     */
    private String currentSongTitle, songMp3;
    private ImageButton btnPlay, btnRepeat;
    private SeekBar songProgressBar;
    private TextView songTitle;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    // Handler to update UI timer, progress bar etc,.
    private final Handler mHandlerMediaPlayer = new Handler();
    private final Rect mDisplaySize = new Rect();
    private Utilities utilities;
    /**
     * Set only when a focus loss paused a playing song, so a later focus gain resumes only what
     * the focus loss stopped.
     */
    private boolean isAppPaused = false;
    /**
     * Whole seconds left on the countdown, as computed in onTick.
     */
    private long count = -1;
    private LinearLayout linearLayout;
    private FrameLayout frameLayout;

    private int currentSongIndex = 0;
    private PowerManager powerManager;
    // Taken when the screen goes off in onPause, and released in onResume.
    private PowerManager.WakeLock wakeLock;
    private CountDownTimer countDownTimer;
    /**
     * Each map carries a "songTitle" entry, which is also the asset file name under songs/ without
     * ".mp3".
     */
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    /**
     * Read by onPause so that leaving with back does not pause or redraw a player that
     * onBackPressed has already released.
     */
    private boolean isBackPressed = false;
    /**
     * isPause marks a pause made by onPause and isPauseByUser a pause from the play button;
     * onResume restarts the song only when the first is set and the second is not.
     */
    private boolean isPause = false, isPauseByUser = false, isRepeat = false;

    private SnowfallView snow_animation;
    private DropAnimationView dropAnimationView;

    // Frees each bell or conch player once its sound has played.
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    /**
     * Finds the PopupMenu's private "mPopup" field by reflection and calls setForceShowIcon(true)
     * on the object it holds, so the menu items show their icons. Any failure, such as no field by
     * that name or no such method, is printed and the menu opens without icons.
     */
    private static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_song_play);
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_unit_id));
        AdView mAdView = findViewById(R.id.adView);
        // The banner request names a test device taken from resources.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.admob_test_device)).build();
        mAdView.loadAd(adRequest);

        utilities = new Utilities(getApplicationContext());
        final Display display = getWindowManager().getDefaultDisplay();
        display.getRectSize(mDisplaySize);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Two clouds drift from right to left at 0.3 and 0.2 scale over 10 s and 7 s. Each
        // restarts itself when it ends, so they loop for as long as the activity lives.
        flyObject(R.drawable.cloud, 10000, Direction.RIGHT, Direction.LEFT, 0.3f);
        flyObject(R.drawable.cloud, 7000, Direction.RIGHT, Direction.LEFT, 0.2f);
        linearLayout = findViewById(R.id.linearLayout);
        frameLayout = findViewById(R.id.frameLayout);
        snow_animation = findViewById(R.id.snow_animation);
        dropAnimationView = findViewById(R.id.drop_animation_view);
        // flower is set here for all drops.
        dropAnimationView.setDrawables(R.drawable.flower, R.drawable.flower, R.drawable.flower, R.drawable.flower, R.drawable.flower
                , R.drawable.flower);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Index into songsList, 0 when the intent has no "position" extra. It is not reassigned
        // later, so playSong and songMp3 always refer to this one song.
        currentSongIndex = getIntent().getIntExtra("position", 0);
        // All player buttons
        btnPlay = findViewById(R.id.btnPlay);
        btnRepeat = findViewById(R.id.btnRepeat);

        songProgressBar = findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        songTitle = findViewById(R.id.songTitle);

        ImageButton imgButton = findViewById(R.id.btnMore);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }


        });

        // Mediaplayer
        mp = new MediaPlayer();
        SongListUtility songListUtility = new SongListUtility();
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important

        if (mp != null)
            mp.setOnCompletionListener(this); // Important

        // If listing the assets throws, fileList stays null and is passed unchanged to
        // getPlayList.
        String[] fileList = null;
        try {
            fileList = getResources().getAssets().list("songs");
        } catch (IOException e) {
            e.printStackTrace();
        }
        songsList = songListUtility.getPlayList(fileList);
        setSongMp3(currentSongIndex);
        // Nothing plays until the countdown's onFinish calls playSong.
        startCounter();

        /**
         * Play button click event
         * plays a song and changes button to pause image
         * pauses a song and changes button to play image
         * */
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // check for already playing
                if (mp != null && mp.isPlaying()) {

                    mp.pause();
                    // Keeps onResume from restarting a song the user paused.
                    isPauseByUser = true;
                    // Changing button image to play button
                    btnPlay.setImageResource(R.drawable.play);

                } else if (mp != null) {
                    // Resume song
                    mp.start();
                    isPauseByUser = false;
                    // Changing button image to pause button
                    btnPlay.setImageResource(R.drawable.pause);
                }

            }
        });


        /**
         * Button Click event for Repeat button
         * Toggles the repeat flag
         * */
        btnRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isRepeat is read only in onCompletion, where it decides whether the same song
                // plays again.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    btnRepeat.setImageResource(R.drawable.repeat);
                } else {
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    btnRepeat.setImageResource(R.drawable.repeat);
                }
            }
        });

    }

    /**
     * A 3000 ms countdown with 1000 ms ticks. count is whole seconds left, e.g. 2400 ms left gives
     * 2. The count == 0 branch runs only on a tick with under 1000 ms left, while onFinish runs
     * unless onDestroy has cancelled the countdown, and swaps the views back.
     */
    private void startCounter() {
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count = millisUntilFinished / 1000;


                // With under 1000 ms left, the player layout is shown and the animation views
                // hidden until onFinish.
                if (count == 0) {
                    count++;
                    linearLayout.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    snow_animation.setVisibility(View.GONE);
                    dropAnimationView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                linearLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                dropAnimationView.startAnimation();
                snow_animation.setVisibility(View.VISIBLE);
                dropAnimationView.setVisibility(View.VISIBLE);
                ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(SongPlayActivity.this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // mp is null here if back was pressed during the countdown, and then no song
                // starts.
                if (mp != null) {
                    mp.setOnCompletionListener(SongPlayActivity.this); // Important
                    playSong(currentSongIndex);
                }
            }
        }.start();
    }

    /**
     * Inflates menu_fab, forces its icons, and handles four items. Feedback breaks out to the
     * shared return true, and any other item returns false.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_fab, popup.getMenu());
        setForceShowIcon(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_share: {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The shared text is share_body_text followed by the app's store page,
                        // built from its package name.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        String text = getString(R.string.share_body_text) + uri.toString();
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(sharingIntent, "Sharing Option"));
                        return true;
                    }

                    case R.id.item_rate:
                        utilities.rate();
                        return true;

                    case R.id.item_feedback:
                        utilities.openComposeFeedbackEmail();
                        break;


                    case R.id.item_more: {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_uri))));
                        return true;
                    }
                    default:
                        return false;
                }
                return true;

            }
        });
        popup.show();
    }

    /**
     * Each tap builds a new MediaPlayer for the one-shot sound, released when the sound ends. The
     * asset descriptor is closed once setDataSource has returned, before prepare(). Any failure is
     * printed and the tap plays nothing.
     */
    public void onClickBell(View v) {
        YoYo.with(Techniques.Swing).playOn(v);
        mpSound = new MediaPlayer();
        mpSound.setOnCompletionListener(releaseWhenDone);
        try {
            descriptor = getAssets().openFd("bell.mp3");

            mpSound.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            descriptor.close();
            mpSound.prepare();
            mpSound.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onClickBell, using shankh.mp3 and a Landing animation on the tapped view.
     */
    public void onClickShanka(View v) {
        YoYo.with(Techniques.Landing).playOn(v);
        mpSound = new MediaPlayer();
        mpSound.setOnCompletionListener(releaseWhenDone);
        try {
            descriptor = getAssets().openFd("shankh.mp3");

            mpSound.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            descriptor.close();
            mpSound.prepare();
            mpSound.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store the mp3 file name of the clicked song
     */
    private void setSongMp3(int songIndex) {

        // A negative index leaves songMp3 as it was; an index past the end of songsList throws.
        if (songIndex < 0) {
            return;

        }
        // For example, a title of "Aarti" gives "Aarti.mp3".
        this.songMp3 = songsList.get(songIndex).get("songTitle") + ".mp3";
        System.out.println("tester songMp3 " + songMp3);
    }

    /**
     * Function to play a song
     *
     * @param songIndex - index of song
     */
    private void playSong(int songIndex) {
        // Play song
        try {
            if (mp != null) {
                // reset() returns mp to the idle state, so setDataSource can be called again when
                // repeat replays the song.
                mp.reset();
                // The title both labels the screen and names the asset, read as songs/<title>.mp3.
                currentSongTitle = songsList.get(songIndex).get("songTitle");
                songTitle.setText(currentSongTitle);

                try {
                    AssetFileDescriptor afd = getAssets().openFd("songs/" + currentSongTitle + ".mp3");
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();

                } catch (Exception e) {
                    // a missing asset leaves no data source; prepare() then throws and is caught below
                }
                // prepare() is synchronous and blocks the main thread until the file is ready.
                mp.prepare();

                // Starting player
                mp.start();
                // Changing Button Image to pause image

                btnPlay.setImageResource(R.drawable.pause);

                // set Progress bar values
                songProgressBar.setProgress(0);
                // The bar runs from 0 to 100, matching the percentage that mUpdateTimeTask sets.
                songProgressBar.setMax(100);

                // Updating progress bar
                updateProgressBar();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Any of these failures leaves the play button image and the progress bar as they
            // were.
            e.printStackTrace();
        }

    }

    /**
     * Update timer on seekbar
     */
    private void updateProgressBar() {
        // This posts one run. mUpdateTimeTask then re-posts itself every 100 ms until
        // onBackPressed or onDestroy removes it.
        mHandlerMediaPlayer.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Runnable that refreshes the time labels and the progress bar
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // When mp is null both times stay 0, so the labels show the zero time and the bar
            // shows 0 progress.
            long totalDuration = 0;
            long currentDuration = 0;

            // Displaying Total Duration time
            if (mp != null) {
                totalDuration = mp.getDuration();


                // Getting Current Duration
                currentDuration = mp.getCurrentPosition();
            }
            songTotalDurationLabel.setText("" + utilities.milliSecondsToTimer(totalDuration));
            songCurrentDurationLabel.setText("" + utilities
                    .milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);


            songProgressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandlerMediaPlayer.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playing or paused, releasing the thumb moves the track to the chosen point.
        int currentPosition = 0;
        if (mp != null) {
            // forward or backward to certain seconds
            int totalDuration = mp.getDuration();

            // Converts the bar's 0–100 position back to milliseconds within the current track's
            // duration.
            currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);
        }
        // update timer progress again
        if (mp != null) {
            mp.seekTo(currentPosition);
        }
        // Posts one more update run so the labels follow the new position at once.
        updateProgressBar();
    }

    /**
     * On Song Playing completed
     * if repeat is ON then play same song again
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {

        // Changing button image to play button

        btnPlay.setImageResource(R.drawable.play);
        // Builds the file name of the last playlist entry for a case-insensitive comparison with
        // songMp3; an empty songsList would throw here.
        String lastSongTitle = songsList.get(songsList.size() - 1).get("songTitle") + ".mp3";
        if (songMp3.equalsIgnoreCase(lastSongTitle)) {
            Toast.makeText(getApplicationContext(), "Songs finished...", Toast.LENGTH_SHORT).show();
        }
        // With repeat on, the same index is reloaded and played from the start; otherwise
        // utilities.showAdd is called and the play image stays.
        if (isRepeat) {
            playSong(currentSongIndex);
        } else {
            utilities.showAdd();

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling playSong after the activity is gone.
        countDownTimer.cancel();
        mHandlerMediaPlayer.removeCallbacks(mUpdateTimeTask);
        if (mp != null) {
            // Nulling mp makes every later null check skip the released player.
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, which leads to onPause, and this flag is read
        // there.
        isBackPressed = true;
        mHandlerMediaPlayer.removeCallbacks(mUpdateTimeTask);
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the wake lock that onPause took while the screen was off.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // Only a pause made by onPause is undone here, and not one the user made with the play
        // button.
        if (isPause) {
            isPause = false;
            if (mp != null && !isPauseByUser) {
                mp.start();
                btnPlay.setImageResource(R.drawable.pause);
            }
        }


    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // isScreenOn is deprecated, hence the warning suppression on the method.
        boolean isScreenOn = powerManager.isScreenOn();


        // The song is paused only when the screen is still on and the user is not leaving with
        // back, so turning the screen off keeps the music playing.
        if (!isBackPressed && isScreenOn) {
            if (mp != null && mp.isPlaying()) {

                mp.pause();
                isPause = true;
                btnPlay.setImageResource(R.drawable.play);
            }
        }

        if (!isScreenOn) {
            // The player shows over the lock screen, which stays in force for everything else.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // ON_AFTER_RELEASE keeps it lit for a short time after release.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            // Acquired without a timeout, so it is held until onResume releases it.
            wakeLock.acquire();
        }


    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss codes are negative (loss, transient loss and can-duck), and gains are positive, so
        // a can-duck loss also pauses the song.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if (mp != null && mp.isPlaying()) {

                isAppPaused = true;
                mp.pause();
                btnPlay.setImageResource(R.drawable.play);
            }
        } else {
            // GAIN -> PLAY
            if (mp != null && isAppPaused) {
                mp.start();
                isAppPaused = false;
                btnPlay.setImageResource(R.drawable.pause);
            }
        }
    }

    /**
     * Plays one pass of the image across the holder and reschedules itself with the same arguments
     * from onAnimationEnd, so the object loops for the life of the screen.
     */
    private void flyObject(final int resourceId, final int duration, final Direction origin,
                           final Direction dest, final float scalingFactor) {
        final ZeroGravityAnimation anim = new ZeroGravityAnimation();

        anim.setCount(1);
        anim.setScalingFactor(scalingFactor);

        anim.setOriginationDirection(origin);
        anim.setDestinationDirection(dest);

        anim.setImage(resourceId);

        anim.setDuration(duration);


        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Restart animation with the same image after previous one has finished
                flyObject(resourceId, duration, origin, dest, scalingFactor);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //This one is necessary to get width and height of the holding layout.
        final ViewGroup rl = findViewById(R.id.animation_bigger_objects_holder);
        anim.play(this, rl);
    }


}
