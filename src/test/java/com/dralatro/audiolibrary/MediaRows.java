package com.dralatro.audiolibrary;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's media provider ("media" authority) for the library screens: answers the external
 * albums, artists and audio queries with the rows a test adds; the internal volume is empty.
 */
public class MediaRows extends ContentProvider {
    static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    /** Registers the provider with no rows. */
    public static void install() {
        tables.clear();
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /** Adds a row to "albums", "artists" or "media" from column/value pairs. */
    public static void add(String table, Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
    }

    /** Adds one artist with one album holding one track at the given path. */
    public static void addTrack(String artist, String album, String title, String path) {
        add("artists", "_id", 1, "artist", artist, "number_of_albums", 1, "number_of_tracks", 1);
        add("albums", "_id", 7, "album", album, "artist", artist, "album_art", null, "numsongs", 1);
        add("media", "_id", 3, "_data", path, "duration", 2000, "title", title, "artist", artist,
                "album", album, "album_id", 7, "artist_id", 1);
    }

    /** Makes a two-second MP3 with ffmpeg; extra arguments (e.g. -metadata) go before the output. */
    public static File makeMp3(File dir, String name, String... extra) throws Exception {
        File mp3 = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=2"));
        cmd.addAll(List.of(extra));
        cmd.add(mp3.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
        return mp3;
    }

    /** The intent with which the album list opens the tracks of the album addTrack made. */
    public static Intent tracksOfAlbum() {
        return new Intent(RuntimeEnvironment.getApplication(), selectTacksTab.class)
                .putExtra("mAlbum", "Odelay").putExtra("mArtist", "Beck").putExtra("mAlbumID", "7");
    }

    /** Taps the first row of a list screen, as a user's tap does. */
    public static void tapRow(Activity screen) {
        ListView list = ((ListActivity) screen).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!"external".equals(uri.getPathSegments().get(0))) return cursor;
        for (Map<String, Object> row : tables.getOrDefault(uri.getLastPathSegment(), new ArrayList<>())) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
