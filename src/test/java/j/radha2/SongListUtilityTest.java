/*
 * Checks that getPlayList keeps only names ending in a lower-case ".mp3", in their given order,
 * and titles each one without that ending, keeping any "#".
 */
package j.radha2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListUtilityTest {

    @Test
    public void listsOnlyMp3FilesByTitle() {
        ArrayList<HashMap<String, String>> songs = new SongListUtility()
                .getPlayList(new String[]{"Aarti.mp3", "cover.png", "Bhajan.MP3", "Kirtan#Line.mp3"});

        assertEquals(2, songs.size());
        assertEquals("Aarti", songs.get(0).get("songTitle"));
        assertEquals("Kirtan#Line", songs.get(1).get("songTitle"));
    }
}
