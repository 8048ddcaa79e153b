package j.radha2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class SongListUtility {
    /**
     * Emptied at the start of each getPlayList call, so a second call lists every song once.
     */
    private final ArrayList<HashMap<String, String>> songsList = new ArrayList<>();

    public SongListUtility() {

    }

    /**
     * Collects the titles of the mp3 files among the given asset names
     * and stores them in the songs list
     * */
    public ArrayList<HashMap<String, String>> getPlayList(String[] songLists) {
        songsList.clear();

        for(String listSong:songLists)
        {

            HashMap<String, String> song = new HashMap<>();

            	// Case-sensitive match; dropping the last four characters turns "song.mp3" into
            	// "song".
            	if (listSong.endsWith(".mp3")) {

                    song.put("songTitle", listSong.substring(0, (listSong.length() - 4)));

                    songsList.add(song);
            	}

        }
        System.out.println("song name " + Arrays.toString(songsList.toArray()));

        // return songs list array
        return songsList;
    }
}
