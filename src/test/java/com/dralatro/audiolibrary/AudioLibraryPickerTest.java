/*
 * Robolectric tests of the audio library picker: the selectAudio tab screen, the albums-of-artist
 * screen and the tracks screen. setUp makes a real two-second MP3 in a temporary folder and serves
 * one artist, one album and one track for it through MediaRows. The RealTabs shadows make each tab
 * start a real embedded screen. Tests tap list rows, read each started intent through
 * Robolectric's shadows, and start the next screen from it by hand with StartApp.start.
 */
package com.dralatro.audiolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;
import com.dralatro.mp3converter.infomedia.mediainfo;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.SelectionState;

/**
 * Without these shadows Robolectric's tab host starts no tab screens, and getCurrentActivity would
 * have nothing to return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Local.class})
public class AudioLibraryPickerTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    File mp3;

    @Before
    public void setUp() throws Exception {
        mp3 = MediaRows.makeMp3(dir.getRoot(), "tone.mp3");
        // Clears the static row tables, so rows added by an earlier test do not carry over.
        MediaRows.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The ids here are artist 1, album 7 and track 3; tracksOfAlbum asks for album 7.
        MediaRows.addTrack("Beck", "Odelay", "Devils Haircut", mp3.getAbsolutePath());
    }

    // Checks the request code of the screen last asked for and starts it; 2 is the code the artist
    // and album lists use to open their next screen.
    static Activity next(Activity from, int requestCode) throws Exception {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return StartApp.start(started.intent, false);
    }

    @Test
    public void pickingATrackFromAnArtistReturnsItsPathToMainList() throws Exception {
        Activity main = StartApp.launch(true, false);
        shadowOf(main).clickMenuItem(R.id.action_AddAudioFromLib);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        selectAudio audio = (selectAudio) StartApp.start(pick.intent, false);
        // Tab 1 is the artists tab: tapping its row opens the albums of that artist.
        audio.getTabHost().setCurrentTab(1);
        MediaRows.tapRow(audio.getCurrentActivity());
        selectAlbumsFromArtists albums = (selectAlbumsFromArtists) next(audio, 2);
        MediaRows.tapRow(albums.getCurrentActivity());
        selectTacksTab tracks = (selectTacksTab) next(albums, 2);
        MediaRows.tapRow(tracks.getCurrentActivity());
        // Item 0 of the track's option dialog picks the track; item 2, used in later tests,
        // deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Picking finishes the albums screen and the tab screen together, so the result goes back
        // to the main list.
        assertTrue(audio.isFinishing() && albums.isFinishing());
        Intent result = shadowOf((Activity) audio).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) audio).getResultCode());
        // Robolectric does not deliver results by itself, so the tab screen's result is handed to
        // the main list here.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(mediainfo.class.getName(), info.getComponent().getClassName());
        assertEquals(mp3.getAbsolutePath(), info.getStringExtra("FileToAdd"));
    }

    @Test
    public void theLetterStripJumpsToTheFirstAlbumOfALetterAndStaysSingleAfterBack() throws Exception {
        // With setUp's Odelay there are three albums but two strip letters: the titles starting
        // with S and s share one letter, and its first album sits at row 1.
        MediaRows.add("albums", "_id", 8, "album", "Sea Change", "artist", "Beck", "album_art", null, "numsongs", 1);
        MediaRows.add("albums", "_id", 9, "album", "sea songs", "artist", "Air", "album_art", null, "numsongs", 1);
        selectAudio audio = (selectAudio) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), selectAudio.class), false);
        selectAlbumActivity albums = (selectAlbumActivity) audio.getCurrentActivity();
        LinearLayout strip = albums.findViewById(R.id.indexLayout);
        assertEquals("O", ((TextView) strip.getChildAt(0)).getText().toString());
        strip.getChildAt(1).performClick();
        assertEquals(1, albums.getListView().getSelectedItemPosition());

        // Back from an album's tracks reloads the albums: one strip, not two.
        MediaRows.tapRow(albums);
        // The embedded albums screen starts the tracks screen through its parent, so the request
        // shows on the tab screen.
        IntentForResult tracks = shadowOf((Activity) audio).getNextStartedActivityForResult();
        shadowOf(albums).receiveResult(tracks.intent, Activity.RESULT_CANCELED, null);
        // A strip built again without clearing the old one would hold four letters instead of two.
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void deleteRemovesTheTrackFileAndAMissingFileIsReported() throws Exception {
        Activity tracks = ((selectTacksTab) StartApp.start(MediaRows.tracksOfAlbum(), false)).getCurrentActivity();
        // Two rounds. The first delete removes the file and shows a success dialog. The provider's
        // delete does nothing, so the row stays, and the second delete finds no file and shows a
        // warning.
        for (int type : new int[]{SweetAlertDialog.SUCCESS_TYPE, SweetAlertDialog.WARNING_TYPE}) {
            MediaRows.tapRow(tracks);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertFalse(mp3.exists());
            assertEquals(type, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());
        }
    }

    /** Draws rows 0 and 1, then clicks row 0 with the id the list holds, as a key press on a selected row does. */
    static void clickFirstOfTwo(Activity screen) {
        ListView list = ((ListActivity) screen).getListView();
        long id = list.getAdapter().getItemId(0);
        list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        // Uses a null view and the id read before either row was drawn, so the click cannot depend
        // on the views of the last drawn row.
        list.performItemClick(null, 0, id);
    }

    @Test
    public void theChosenRowIsTheOneActedOnWhicheverRowWasDrawnLast() throws Exception {
        // The provider ignores the selection, so each list holds every row of its table: two
        // albums, two artists and, on the tracks screen, tone.mp3 then other.mp3.
        MediaRows.add("albums", "_id", 8, "album", "Sea Change", "artist", "Beck", "album_art", null, "numsongs", 1);
        MediaRows.add("artists", "_id", 2, "artist", "Air", "number_of_albums", 1, "number_of_tracks", 1);
        File other = MediaRows.makeMp3(dir.getRoot(), "other.mp3");
        MediaRows.add("media", "_id", 4, "_data", other.getAbsolutePath(), "duration", 2000, "title", "Loser",
                "artist", "Beck", "album", "Odelay", "album_id", 7, "artist_id", 1);
        selectAudio audio = (selectAudio) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), selectAudio.class), false);
        clickFirstOfTwo(audio.getCurrentActivity());
        assertEquals("Odelay", shadowOf((Activity) audio).getNextStartedActivityForResult().intent.getStringExtra("mAlbum"));
        audio.getTabHost().setCurrentTab(1);
        clickFirstOfTwo(audio.getCurrentActivity());
        assertEquals("Beck", shadowOf((Activity) audio).getNextStartedActivityForResult().intent.getStringExtra("artistname"));

        Activity tracks = ((selectTacksTab) StartApp.start(MediaRows.tracksOfAlbum(), false)).getCurrentActivity();
        clickFirstOfTwo(tracks);
        // Row 1 is drawn again while the options show; "delete" still takes the tapped row.
        ((ListActivity) tracks).getListAdapter().getView(1, null, ((ListActivity) tracks).getListView());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(mp3.exists());
        assertTrue(other.exists());
        clickFirstOfTwo(tracks);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The file is gone but its row remains, and picking the row still stores its path in
        // SelectionState.
        assertEquals(mp3.getAbsolutePath(), SelectionState.filePath);
    }
}
