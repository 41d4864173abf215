/*
 * Robolectric tests of adding files from the queue screen mainList. setUp writes a Music folder
 * holding two one-second ffmpeg tones, an empty WAV and a text file. choose drives the file
 * chooser as a user would, hands its result back to mainList by hand, and returns whatever screen
 * mainList starts next. One file goes to mediainfo, an empty file gives an error dialog, and
 * several files go to optionconvert in batch mode.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatro.mp3converter.infomedia.mediainfo;

import java.io.File;
import java.io.FileOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J3: the file chooser from the queue screen, and what the queue screen does with its result. */
@RunWith(RobolectricTestRunner.class)
public class AddFileTest {
    Activity main;
    File music;

    @Before
    public void setUp() throws Exception {
        main = StartApp.launch(true, false);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (String name : new String[]{"a.wav", "b.mp3"}) {
            new ProcessBuilder("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=1",
                    new File(music, name).getPath()).start().waitFor();
        }
        // Zero bytes long, for the error-dialog test.
        new FileOutputStream(new File(music, "empty.wav")).close();
        // Not an audio file; choose checks that the chooser leaves it out.
        new FileOutputStream(new File(music, "notes.txt")).close();
    }

    /** Opens the chooser that mainList asked for, enters Music and taps the named entries. */
    Intent choose(View button, String... names) throws Exception {
        button.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // 2 is the chooser's request code, both for one file and for a batch.
        assertEquals(2, asked.requestCode);
        Activity chooser = StartApp.start(asked.intent, false);
        // Folder entries end in a slash.
        tap(chooser, "Music/");
        ListView list = listOf(chooser);
        assertEquals(-1, indexOf(list, "notes.txt"));
        for (String name : names) {
            tap(chooser, name);
        }
        // A single tap finishes the chooser. With more than one file, the second child of the
        // list's parent is pressed to finish; BatchTest finds it as the Done button.
        if (names.length > 1) {
            ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        }
        assertTrue(chooser.isFinishing());
        // Drops any screen started earlier, so the call below returns only what mainList starts in
        // answer to the result, or null if it starts none.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        StartApp.idle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    static ListView listOf(Activity chooser) {
        // The chooser's list is the last child of its root layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(root.getChildCount() - 1);
    }

    static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are the shown names, so a folder must be asked for with its trailing
            // slash.
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    static void tap(Activity chooser, String name) {
        ListView list = listOf(chooser);
        int i = indexOf(list, name);
        assertTrue(name, i >= 0);
        // Passes a null view and the position as the id, e.g. item 3 is clicked with id 3.
        list.performItemClick(null, i, i);
    }

    @Test
    public void chosenFileReachesMediaInfo() throws Exception {
        Intent next = choose(main.findViewById(R.id.tbAddFile), "a.wav");
        assertEquals(mediainfo.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(music, "a.wav").getPath(), next.getStringExtra("FileToAdd"));
    }

    @Test
    public void audioLibraryPickReachesMediaInfo() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_AddAudioFromLib);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, asked.requestCode);
        shadowOf(main).clearNextStartedActivities();
        String path = new File(music, "b.mp3").getPath();
        // Sends the library screen's result straight to mainList, which reads the path from
        // fileSelected.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("fileSelected", path));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(mediainfo.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("FileToAdd"));
    }

    @Test
    public void emptyFileGivesTheErrorDialog() throws Exception {
        // The empty file starts no screen; mainList shows the error dialog instead.
        assertNull(choose(main.findViewById(R.id.tbAddFile), "empty.wav"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals(main.getString(R.string.error_empty_file), ((SweetAlertDialog) dialog).getTitleText());
    }

    @Test
    public void severalFilesReachTheBatchOptions() throws Exception {
        main.findViewById(R.id.tbBatch).performClick();
        // The batch dialog's multiple-files choice opens the same chooser.
        Dialog batch = ShadowDialog.getLatestDialog();
        Intent next = choose(batch.findViewById(R.id.layoutMultipleFiles), "a.wav", "b.mp3");
        assertEquals(optionconvert.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("batchmode", 0));
        // Both picked files arrive in batchList, with batchmode set to 1.
        assertEquals(2, next.getStringArrayListExtra("batchList").size());
        assertTrue(next.getStringArrayListExtra("batchList").contains(new File(music, "b.mp3").getPath()));
    }
}
