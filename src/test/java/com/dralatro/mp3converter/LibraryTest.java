/*
 * Tests the converted-files library screen against real audio files that ffmpeg writes into
 * AppPaths.outputDir. The first test covers listing rows, opening an item, and deleting first the
 * selected files and then all of them. The second covers the select-mode buttons, back handling
 * and the error path. The click and latestContent helpers read the title and content text of the
 * newest SweetAlert dialog. The OpenRetrievers shadow keeps a count of media retrievers created
 * but not yet released, so a test can check that each one is freed.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.mp3converter.infomedia.mediainfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import unnamed.AppPaths;

/** J13: the converted-files library, opened from the queue screen's library button. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Writes a two-second tone with ffmpeg, as a converted file would be. */
    public static File tone(File file) throws Exception {
        // The parent folder is created first, because the output folder may not exist yet and
        // ffmpeg will not create it.
        file.getParentFile().mkdirs();
        // lavfi generates a 440 Hz sine tone for two seconds, and the container follows the file's
        // extension; inheritIO sends ffmpeg's messages to the test console.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", file.getPath()).inheritIO().start();
        // A nonzero exit code fails the test here, before any file is used.
        assertEquals(0, p.waitFor());
        return file;
    }

    /** Clicks a view of the latest dialog and returns that dialog's title afterwards. */
    public static String click(int id) throws Exception {
        // The dialog is captured before the click, so the title that is returned belongs to the
        // same dialog after it changes, such as "Deleted!".
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        StartApp.idle(100);
        return text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text);
    }

    public static String latestContent() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * row is a child index of the ListView, so it reaches only rows that are currently laid out.
     */
    public static CheckBox box(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.checkBox);
    }

    /** The host's media retriever, counting the retrievers not yet released. */
    @Implements(MediaMetadataRetriever.class)
    public static class OpenRetrievers extends ShadowMediaMetadataRetriever {
        /**
         * The count is static and shared by every shadow instance, so the test resets it before
         * the library screen opens.
         */
        static int open;

        @Implementation
        protected void __constructor__() {
            // Each construction adds one and each release takes one away, so 0 means every
            // retriever made was released.
            open++;
        }

        @Implementation
        protected void release() {
            open--;
        }
    }

    /**
     * The Config annotation installs the counting shadow in place of Robolectric's default
     * retriever shadow.
     */
    @Test
    @Config(shadows = OpenRetrievers.class)
    public void listsOpensAndDeletesSelectedThenAll() throws Exception {
        Activity main = StartApp.launch(true, false);
        File a = tone(new File(AppPaths.outputDir + "a.mp3"));
        File b = tone(new File(AppPaths.outputDir + "b.mp3"));
        // A non-audio file in the same folder; it is never listed and it survives both deletions.
        File notes = new File(AppPaths.outputDir + "notes.txt");
        notes.createNewFile();
        // Only two rows are listed, so this tmp1.mp3 is not among them.
        tone(new File(AppPaths.outputDir + "tmp1.mp3"));
        // The host's media retriever answers as Android's would for these files.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        main.findViewById(R.id.tbLibrary).performClick();
        // The count is reset after the queue screen's own work, so only retrievers created by the
        // library are counted.
        OpenRetrievers.open = 0;
        ConvertedList lib = (ConvertedList) StartApp.start(shadowOf(main).getNextStartedActivity(), false);
        // Each row bound reads its duration with a retriever and releases it.
        assertTrue(lib.getViewCount > 0);
        assertEquals(0, OpenRetrievers.open);

        assertEquals(AppPaths.outputDir, text(lib.getWindow().getDecorView(), R.id.textDetailPath));
        ListView list = lib.findViewById(R.id.mylistRecords);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("a.mp3", text(row, R.id.toptext));
        assertTrue(text(row, R.id.centerText).matches("Size: [0-9.]+ KB"));
        // The 2000 ms duration registered for a.mp3 is shown as 00:00:02.
        assertTrue(text(row, R.id.bottomtext).matches("Duration: 00:00:02 Date: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        // Tapping row 1 starts mediainfo with b's path in the FileToAdd extra.
        shadowOf(list).performItemClick(1);
        Intent info = shadowOf(lib).getNextStartedActivity();
        assertEquals(mediainfo.class.getName(), info.getComponent().getClassName());
        assertEquals(b.getPath(), info.getStringExtra("FileToAdd"));

        lib.clickSelect(null);
        StartApp.idle(100);
        // Only a.mp3 is checked, so the delete below must remove only a.mp3.
        box(list, 0).performClick();
        lib.clickRemoveAll(null);
        assertEquals("Deleted!", click(cn.pedant.SweetAlert.R.id.confirm_button));
        assertFalse(a.exists());
        assertTrue(b.exists());
        // Select mode ends after the delete, which hides the menu bar and leaves one row.
        assertEquals(View.GONE, lib.findViewById(R.id.layoutMenuBar).getVisibility());
        assertEquals(1, list.getChildCount());

        // Outside select mode, remove-all deletes every listed file but leaves notes.txt alone.
        lib.clickRemoveAll(null);
        click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertFalse(b.exists());
        assertTrue(notes.exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void selectModeRulesAndErrors() throws Exception {
        // The output folder is moved to the app's files directory for this test only.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out");
        AppPaths.outputDir = dir.getPath() + "/";
        File a = tone(new File(dir, "a.mp3"));
        tone(new File(dir, "b.mp3"));
        ConvertedList lib = (ConvertedList) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), ConvertedList.class), false);
        ListView list = lib.findViewById(R.id.mylistRecords);
        View bar = lib.findViewById(R.id.layoutMenuBar);

        // Cancel keeps the files.
        lib.clickRemoveAll(null);
        click(cn.pedant.SweetAlert.R.id.cancel_button);
        assertTrue(a.exists());

        lib.clickSelect(null);
        StartApp.idle(100);
        // Select mode makes the row checkboxes visible.
        assertEquals(View.VISIBLE, box(list, 1).getVisibility());
        lib.clickRemoveAll(null);
        // Removing with nothing checked shows "Nothing selected" instead of a confirmation.
        assertEquals("Nothing selected", latestContent());
        lib.clickSelectAll(null);
        StartApp.idle(100);
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
        lib.clickUnSelectAll(null);
        StartApp.idle(100);
        assertFalse(box(list, 0).isChecked() || box(list, 1).isChecked());

        // Back leaves select mode first, then closes the screen.
        lib.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(lib.isFinishing());
        lib.onBackPressed();
        assertTrue(lib.isFinishing());

        // A folder that went away: the error shows and no success is claimed.
        lib = (ConvertedList) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), ConvertedList.class), false);
        // The folder is switched after the screen has listed its rows, so the delete runs against
        // a path that does not exist.
        AppPaths.outputDir = dir.getPath() + "/gone/";
        lib.clickRemoveAll(null);
        // The title stays "Are you sure?" and the content changes to the error text.
        assertEquals("Are you sure?", click(cn.pedant.SweetAlert.R.id.confirm_button));
        assertEquals("error...", latestContent());
    }
}
