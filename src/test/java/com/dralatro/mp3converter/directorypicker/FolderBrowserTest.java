/*
 * Runs the folder picker over a small tree on emulated external storage: two folders, an mp3 and a
 * text file. The open helper builds the intent the callers build, with a mode extra and an
 * optional start folder. Choosing a folder starts a new picker level for a result; picking there
 * returns the path as "chosenDir", and each level that receives it passes it on and closes. The
 * tall screen qualifier lets the list lay out every row, since getChildCount counts only rows that
 * were laid out.
 */
package com.dralatro.mp3converter.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dralatro.mp3converter.LibraryTest;
import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the folder browser, started as the options screen and the batch scan start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FolderBrowserTest {

    File root;

    @Before
    public void folders() throws Exception {
        // With no start folder given, the picker opens on this folder, as the header check shows.
        root = Environment.getExternalStorageDirectory();
        new File(root, "b").mkdirs();
        new File(root, "A").mkdirs();
        LibraryTest.tone(new File(root, "z.mp3"));
        // The text file never shows in the list, so the rows are only A, b and z.mp3.
        new File(root, "notes.txt").createNewFile();
    }

    /** The intent of optionconvert.clickPick (mode 1) or mainList's folder scan (mode 0). */
    static DirectoryPicker open(int mode, String startDir) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class);
        Bundle b = new Bundle();
        b.putInt("pickDirectory", mode);
        intent.putExtras(b);
        if (startDir != null) intent.putExtra("startDir", startDir);
        return (DirectoryPicker) StartApp.start(intent, false);
    }

    static String name(ListView list, int row) {
        return LibraryTest.text(list.getChildAt(row), R.id.afc_file_item_textview_filename);
    }

    /** Types a name into the create-folder dialog and confirms it; returns that dialog. */
    static AlertDialog create(DirectoryPicker picker, String text) throws Exception {
        picker.findViewById(R.id.textViewCreateDirectory).performClick();
        // The dialog's custom view is a FrameLayout that holds the name field as its first child.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((FrameLayout) shadowOf(d).getView()).getChildAt(0)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the confirm button runs before the caller checks the file
        // system and the list.
        StartApp.idle(100);
        return d;
    }

    @Test
    public void browseCreatePickReturnsUpEveryLevel() throws Exception {
        DirectoryPicker top = open(1, null);
        assertEquals(root.getAbsolutePath(), LibraryTest.text(top.getWindow().getDecorView(), R.id.headerSubPath));
        assertEquals(top.getString(R.string.pick_directory_title), LibraryTest.text(top.getWindow().getDecorView(), R.id.headerText));
        ListView list = top.findViewById(R.id.listpicker);
        // Three rows, because notes.txt is left out.
        assertEquals(3, list.getChildCount());
        assertEquals("A", name(list, 0));
        assertEquals("b", name(list, 1));
        assertEquals("z.mp3", name(list, 2));

        // The name filter rejects a bad name and keeps the dialog open.
        assertTrue(create(top, "bad/name").isShowing());
        assertFalse(new File(root, "bad").exists());
        assertFalse(create(top, "New folder").isShowing());
        assertTrue(new File(root, "New folder").isDirectory());
        // New folder lands at index 2, after b. A plain character order would put uppercase N
        // before lowercase b, so the sort ignores case.
        assertEquals("New folder", name(list, 2));

        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(top).getNextStartedActivityForResult().intent;
        // The new level keeps the mode of the level that started it.
        assertEquals(1, next.getIntExtra("pickDirectory", -1));
        DirectoryPicker level = (DirectoryPicker) StartApp.start(next, false);
        assertEquals(0, ((ListView) level.findViewById(R.id.listpicker)).getChildCount());
        // Passing null for the view works, so the handler does not use its view argument here.
        level.clickPick(null);
        assertTrue(level.isFinishing());
        String chosen = new File(root, "New folder").getAbsolutePath();
        Intent result = shadowOf(level).getResultIntent();
        assertEquals(chosen, result.getStringExtra("chosenDir"));

        // Android hands the result to the level below, which passes it up and closes too.
        shadowOf(top).receiveResult(next, Activity.RESULT_OK, result);
        // The lower level takes the chosen path from the result, finishes with RESULT_OK and
        // passes the same "chosenDir" up.
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
        assertEquals(chosen, shadowOf(top).getResultIntent().getStringExtra("chosenDir"));
    }

    @Test
    public void parentSelectDeleteAndErrors() throws Exception {
        File b = new File(root, "b");
        LibraryTest.tone(new File(b, "in.mp3"));
        DirectoryPicker picker = open(0, b.getPath());
        picker.findViewById(R.id.textViewMyLibrary).performClick();
        // Clicking the library label starts a picker on b's parent folder, which here is root.
        assertEquals(root.getPath(), shadowOf(picker).getNextStartedActivity().getStringExtra("startDir"));

        picker = open(0, null);
        create(picker, "A");
        // A name that already exists gives the create error message.
        assertEquals(picker.getString(R.string.create_directory_errror), LibraryTest.latestContent());

        ListView list = picker.findViewById(R.id.listpicker);
        picker.clickSelect(null);
        StartApp.idle(100);
        picker.clickDeletedSelected(null);
        assertEquals("Nothing selected", LibraryTest.latestContent());
        // Rows 1 and 2 are b and z.mp3. b still holds in.mp3, so the delete also removes a folder
        // that is not empty.
        LibraryTest.box(list, 1).performClick();
        LibraryTest.box(list, 2).performClick();
        picker.clickDeletedSelected(null);
        assertEquals("Deleted!", LibraryTest.click(cn.pedant.SweetAlert.R.id.confirm_button));
        assertFalse(b.exists());
        assertFalse(new File(root, "z.mp3").exists());
        assertEquals(1, list.getChildCount());
        // The menu bar ends hidden after the delete, and only A is left in the list.
        assertEquals(android.view.View.GONE, picker.findViewById(R.id.layoutMenuBar).getVisibility());

        picker.clickCancel(null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
