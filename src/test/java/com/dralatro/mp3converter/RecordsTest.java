/*
 * Drives the Records screen against a temporary output folder that holds two short mp3 files and a
 * config.dat file. The Play, Share, Remove and Info buttons need a selected row. Tapping a row
 * selects it and opens media info, and coming back from that screen clears the selection. The
 * OpenRetrievers shadow counts retrievers left open, so the test can check that building the rows
 * leaves none. Remove all deletes the listed files but keeps config.dat, and it still reports
 * Deleted! when the folder does not exist.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dralatro.mp3converter.infomedia.mediainfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPaths;

/** J20: the older library screen, started by intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryTest.OpenRetrievers.class)
public class RecordsTest {

    @Test
    public void buttonsActOnTheSelectedFile() throws Exception {
        // The files sit under the app's files dir, and AppPaths.outputDir points there with a
        // trailing slash.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out");
        AppPaths.outputDir = dir.getPath() + "/";
        File a = LibraryTest.tone(new File(dir, "a.mp3"));
        File b = LibraryTest.tone(new File(dir, "b.mp3"));
        File conf = new File(dir, "config.dat");
        conf.createNewFile();
        // The count is a static field, so it is zeroed before the screen builds its rows.
        LibraryTest.OpenRetrievers.open = 0;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Records.class);
        Records rec = (Records) StartApp.start(start, false);
        ListView list = rec.findViewById(R.id.mylistRecords);
        // Three files give only two rows, because config.dat is not listed.
        assertEquals(2, list.getChildCount());
        assertEquals("a.mp3", LibraryTest.text(list.getChildAt(0), R.id.toptext));
        // The rows read their durations and let go of each retriever.
        assertEquals(0, LibraryTest.OpenRetrievers.open);

        // Each button pressed with nothing selected shows please_select_first instead of acting.
        for (Runnable button : new Runnable[] {() -> rec.clickPlay(null), () -> rec.clickShare(null),
                () -> rec.clickRemove(null), () -> rec.clickInfo(null)}) {
            button.run();
            assertEquals(rec.getString(R.string.please_select_first), LibraryTest.latestContent());
        }

        // A tap selects the row and opens its media info.
        shadowOf(list).performItemClick(1);
        Intent info = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(mediainfo.class.getName(), info.getComponent().getClassName());
        assertEquals(b.getPath(), info.getStringExtra("FileToAdd"));

        rec.clickPlay(null);
        Intent play = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(b), play.getData());
        // Play hands b to a viewer as a file URI with the audio/mp3 type.
        assertEquals("audio/mp3", play.getType());
        rec.clickShare(null);
        // Share wraps its ACTION_SEND in a chooser, so the real intent is read from EXTRA_INTENT.
        Intent send = shadowOf(rec).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        rec.clickInfo(null);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("b.mp3", shadowOf(about).getTitle().toString());
        // The info text gives the codec and sample rate, then the two-second duration on a new
        // line.
        assertTrue(shadowOf(about).getMessage().toString().matches("Audio : MP3.*44100 Hz.*\nDuration : 00:00:02.*"));
        rec.clickRemove(null);
        // Remove asks for confirmation first; confirming shows Deleted! and drops the row.
        assertEquals("Deleted!", LibraryTest.click(cn.pedant.SweetAlert.R.id.confirm_button));
        assertFalse(b.exists());
        assertEquals(1, list.getChildCount());

        rec.clickRemoveAll(null);
        LibraryTest.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertFalse(a.exists());
        // Remove all deletes a.mp3 but keeps config.dat.
        assertTrue(conf.exists());
        assertEquals(0, list.getChildCount());

        // Back from media info clears the selection.
        shadowOf(rec).receiveResult(info, Activity.RESULT_CANCELED, null);
        assertEquals("", rec.selectedFile);
    }

    @Test
    public void removeAllWithNoOutputFolder() throws Exception {
        // The none folder is never created, so remove all meets a missing directory.
        AppPaths.outputDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none").getPath() + "/";
        Records rec = (Records) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), Records.class), false);
        rec.clickRemoveAll(null);
        assertEquals("Deleted!", LibraryTest.click(cn.pedant.SweetAlert.R.id.confirm_button));
    }
}
