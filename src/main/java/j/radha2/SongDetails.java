package j.radha2;

/**
 * One row of the song list: the song's title as DataAdapter shows it.
 */
public class SongDetails {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
