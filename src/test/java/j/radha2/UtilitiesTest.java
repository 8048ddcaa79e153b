/*
 * Checks the three conversions in Utilities against worked values; the application context only
 * serves its constructor.
 */
package j.radha2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Utilities utilities = new Utilities(RuntimeEnvironment.getApplication());

    @Test
    public void timerShowsMinutesAndPaddedSecondsWithHoursInFrontWhenThereAreAny() {
        assertEquals("0:00", utilities.milliSecondsToTimer(0));
        // 65000 ms is 1 minute and 5 seconds, shown as "1:05" with the seconds padded to two
        // digits.
        assertEquals("1:05", utilities.milliSecondsToTimer(65000));
        // 3725000 ms is 1 hour, 2 minutes and 5 seconds; once hours appear, the minutes are padded
        // as well.
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
    }

    @Test
    public void progressIsTheWholePercentAndZeroForATotalOfZero() {
        // 2500 * 100 / 20000 is 12.5, and integer division cuts it to 12.
        assertEquals(12, utilities.getProgressPercentage(2500, 20000));
        assertEquals(100, utilities.getProgressPercentage(20000, 20000));
        // A zero total returns 0 instead of dividing by zero.
        assertEquals(0, utilities.getProgressPercentage(0, 0));
    }

    @Test
    public void progressTurnsBackIntoMillisecondsOfTheTrack() {
        // 25 * 20000 / 100 gives 5000 ms.
        assertEquals(5000, utilities.progressToTimer(25, 20000));
        assertEquals(20000, utilities.progressToTimer(100, 20000));
    }
}
