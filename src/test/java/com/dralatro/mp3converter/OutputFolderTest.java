/*
 * Follows one conversion from the options screen's output-folder entry to the file on disk. A My
 * Converts folder is made under external storage and chosen in the directory picker in two steps,
 * by tapping it and then picking it. The test then checks that AppPaths.outputDir and the
 * FOLDER_APP preference both hold its path with a trailing slash. The conversion runs next, and
 * its mp3 has to land in the new folder, with nothing written to the folder in use before.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.dralatro.mp3converter.directorypicker.DirectoryPicker;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J8: the folder picked from the options screen is where the conversion lands. */
@RunWith(RobolectricTestRunner.class)
public class OutputFolderTest {

    @Test
    public void pickedFolderReceivesTheOutput() throws Exception {
        mainList main = Flow.home();
        File wav = Flow.wav("dest.wav", 2, 44100);
        File mine = new File(Environment.getExternalStorageDirectory(), "My Converts");
        mine.mkdirs();
        // Kept to show at the end that no output went to the old folder.
        String before = AppPaths.outputDir;

        Flow.leave(main);
        ActivityController<optionconvert> c = Flow.options(main, wav);
        Flow.tapText(c.get(), R.string.output_folder);
        // The picker is started with request code 124, and the nested screen opened by tapping a
        // folder uses the same code.
        ActivityController<? extends Activity> top = Flow.next(c.get(), 124);
        assertEquals(top.get().getString(R.string.pick_directory_title), ((TextView) top.get().findViewById(R.id.headerText)).getText());
        Flow.tap(top.get(), "My Converts");
        ActivityController<? extends Activity> picked = Flow.next(top.get(), 124);
        ((DirectoryPicker) picked.get()).clickPick(null);
        // Screens are closed innermost first, so each one returns to the screen that opened it.
        Flow.back(top.get(), picked);
        Flow.back(c.get(), top);

        // The trailing slash matters because output names are appended straight to the folder
        // string, giving chosen plus dest.mp3.
        String chosen = mine.getAbsolutePath() + "/";
        assertEquals(chosen, AppPaths.outputDir);
        assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(main).getString("FOLDER_APP", ""));
        Flow.convert(c, main);
        ConversionEntry e = AppPaths.entries.get(0);
        Flow.awaitFinished(e);
        assertEquals(chosen + "dest.mp3", e.outputPath);
        Map<String, String> p = Flow.probe(new File(e.outputPath));
        assertEquals("mp3", p.get("codec_name"));
        assertFalse(new File(before + "dest.mp3").exists());
        assertTrue(new File(chosen + "dest.mp3").length() > 0);
    }
}
