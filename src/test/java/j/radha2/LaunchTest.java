/*
 * Checks how the app starts under Robolectric. The package's launch intent must name
 * SplashActivity. Once the main looper's clock has moved five seconds on, the splash has finished
 * and started SongListActivity. A splash destroyed before then starts nothing.
 */
package j.radha2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheSplashThenOpensTheSongList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its component only as a string, so the class is loaded by that
        // name and narrowed to Activity before it can be built.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, launcher);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper only runs delayed work as its clock is moved, so this is the window in
        // which the splash's countdown must end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashBeforeItsCountdownEndsOpensNothing() {
        // The splash is destroyed right after create, start and resume, before any of its delayed
        // work comes due.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
