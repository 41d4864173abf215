package unnamed;

/**
 * The tags of an audio file, as shown in the tag editor.
 */
public final class Metadata {
    public String title, album, artist, track, year, genre, artworkPath;
}
