/*
 * Edits the ID3 tags of a real mp3 from the album tracks screen, then reads the file back with
 * jaudiotagger to check what was written. setUp makes the mp3 with ffmpeg tags, registers it as a
 * track and opens the tracks tab. openEditor taps that track and picks the second entry of the
 * menu that appears. Saving writes the fields to the file and to the screen's labels and closes
 * the editor, clearing all empties the tag, and a cover chosen through the picker is embedded,
 * kept on later saves and removed on request.
 */
package com.dralatro.mp3converter.tag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatro.audiolibrary.MediaRows;
import com.dralatro.audiolibrary.RealTabs;
import com.dralatro.audiolibrary.selectTacksTab;
import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;

import java.io.File;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Local.class})
public class TagEditorTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    File mp3;
    // The tab's inner activity, which owns the labels, dialogs and activity results the tests use,
    // rather than the tab host that StartApp returns.
    Activity tracks;

    @Before
    public void setUp() throws Exception {
        mp3 = MediaRows.makeMp3(dir.getRoot(), "tone.mp3", "-metadata", "title=Old", "-metadata", "album=Odelay",
                "-metadata", "artist=Beck", "-metadata", "track=4", "-metadata", "date=1996", "-metadata", "genre=Rock", "-metadata", "comment=Hi");
        MediaRows.install();
        MediaRows.addTrack("Beck", "Odelay", "Old", mp3.getAbsolutePath());
        tracks = ((selectTacksTab) StartApp.start(MediaRows.tracksOfAlbum(), false)).getCurrentActivity();
    }

    /** Taps the track, then "edit tags"; returns the editor dialog. */
    Dialog openEditor() {
        MediaRows.tapRow(tracks);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    Tag tag() throws Exception {
        // Reads the file anew on each call, so every check sees what is on disk at that moment.
        return AudioFileIO.read(mp3).getTag();
    }

    String label(int id) {
        return ((TextView) tracks.findViewById(id)).getText().toString();
    }

    @Test
    public void saveWritesTheTagsToTheFileAndTheLabels() throws Exception {
        Dialog editor = openEditor();
        assertEquals("Old", ((EditText) editor.findViewById(R.id.editTextMetdataTitle)).getText().toString());
        type(editor, R.id.editTextMetdataTitle, "Loser");
        type(editor, R.id.editTextMetdataAlbum, "Mellow Gold");
        type(editor, R.id.editTextMetdataTrack, "1");
        type(editor, R.id.editTextMetdataYear, "1994");
        Spinner genre = editor.findViewById(R.id.spinnerGenre);
        // Selects by the adapter's position for the "Folk" entry, so the test holds whatever the
        // order of the genre list.
        genre.setSelection(((ArrayAdapter<String>) genre.getAdapter()).getPosition("Folk"));
        editor.findViewById(R.id.buttonTagSave).performClick();

        Tag tag = tag();
        assertEquals("Loser", tag.getFirst(FieldKey.TITLE));
        assertEquals("Mellow Gold", tag.getFirst(FieldKey.ALBUM));
        // Artist was not typed, so it keeps the value from setUp.
        assertEquals("Beck", tag.getFirst(FieldKey.ARTIST));
        assertEquals("1", tag.getFirst(FieldKey.TRACK));
        assertEquals("1994", tag.getFirst(FieldKey.YEAR));
        assertEquals("Folk", tag.getFirst(FieldKey.GENRE));
        assertEquals("Loser", label(R.id.metaTitleoValue));
        assertEquals("Folk", label(R.id.metaGenreValue));
        assertFalse(editor.isShowing());
        // No other dialog opened after the save, so the editor is still the latest one.
        assertEquals(editor, ShadowDialog.getLatestDialog());
    }

    @Test
    public void clearAllRemovesTheTags() throws Exception {
        Dialog editor = openEditor();
        editor.findViewById(R.id.buttonTagClearAll).performClick();

        // Every field goes, the comment too.
        assertTrue(tag().isEmpty());
        assertEquals("", label(R.id.metaArtistValue));
        assertFalse(editor.isShowing());
    }

    @Test
    public void saveTagsAFileThatHadNoTag() throws Exception {
        // Rebuilds the same path with no ID3v2 tag. The track row still points to this path, so
        // the editor opens on an untagged file.
        MediaRows.makeMp3(dir.getRoot(), "tone.mp3", "-id3v2_version", "0");
        Dialog editor = openEditor();
        type(editor, R.id.editTextMetdataTitle, "Loser");
        editor.findViewById(R.id.buttonTagSave).performClick();
        assertEquals("Loser", tag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void aChosenCoverIsEmbeddedKeptAndRemoved() throws Exception {
        Dialog editor = openEditor();
        editor.findViewById(R.id.buttonTagChooseCover).performClick();
        IntentForResult chooser = shadowOf(tracks).getNextStartedActivityForResult();
        // receiveResult below answers this request, passing back the image as the result's data
        // URI.
        assertEquals(99, chooser.requestCode);
        File png = new File(dir.getRoot(), "cover.png");
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1",
                png.getAbsolutePath()).inheritIO().start().waitFor();
        shadowOf(tracks).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        editor.findViewById(R.id.buttonTagSave).performClick();
        // The editor leaves the cover it embedded as tmp/cover.jpg in the app's external files
        // folder, and the tag must hold exactly those bytes.
        byte[] cover = Files.readAllBytes(new File(tracks.getExternalFilesDir(null), "tmp/cover.jpg").toPath());
        assertArrayEquals(cover, tag().getFirstArtwork().getBinaryData());

        // Reopened, the editor keeps the embedded cover on save; "remove cover" then drops it.
        editor = openEditor();
        editor.findViewById(R.id.buttonTagSave).performClick();
        assertArrayEquals(cover, tag().getFirstArtwork().getBinaryData());
        editor = openEditor();
        editor.findViewById(R.id.buttonTagRemoveCover).performClick();
        editor.findViewById(R.id.buttonTagSave).performClick();
        assertNull(tag().getFirstArtwork());
    }
}
