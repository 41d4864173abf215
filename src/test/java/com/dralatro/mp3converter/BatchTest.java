/*
 * Runs an end-to-end batch conversion through the Flow helpers. album writes two three-minute WAVs
 * and a text file into Music/album. One test picks the files through a chain of DirectoryPicker
 * screens and the other through the multi-file chooser. Both then run convertBatch, which sets
 * tags on the batch options screen, converts, waits for both queue entries to finish, and probes
 * each output MP3 for codec, bit rate, tags and length.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dralatro.mp3converter.directorypicker.DirectoryPicker;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J6: a batch from a folder scan and from several picked files, one entry per file. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    /** Two 3-minute WAVs and a text file in Music/album. */
    static void album() throws Exception {
        File first = Flow.wav("first.wav", 180, 22050);
        // The album folder is made beside the first WAV, which the rename then moves into it.
        File dir = new File(first.getParentFile(), "album");
        dir.mkdirs();
        first.renameTo(new File(dir, "first.wav"));
        Flow.wav("second.wav", 180, 22050).renameTo(new File(dir, "second.wav"));
        // Only the audio files should become entries; the count of two below checks that this file
        // is skipped.
        new File(dir, "notes.txt").createNewFile();
    }

    /** Opens the batch choice of the queue screen and taps one of its two ways. */
    static void batchChoice(mainList main, int choice) throws Exception {
        main.findViewById(R.id.tbBatch).performClick();
        // Lets the batch choice dialog show before it is read.
        StartApp.idle(50);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
        assertFalse(d.isShowing());
        Flow.leave(main);
    }

    /** The batch options screen (request 11) with tags on, convert, then both files converted. */
    static void convertBatch(mainList main) throws Exception {
        // 11 is the request code of the batch options screen.
        ActivityController<? extends Activity> c = Flow.next(main, 11);
        optionconvert o = (optionconvert) c.get();
        ((Switch) o.findViewById(R.id.switchMetadata)).setChecked(true);
        // In a batch the title field shows this text, and each output takes its title from its own
        // file name, as checked below.
        assertEquals("Using file's name", ((EditText) o.findViewById(R.id.editTextMetdataTitle)).getText().toString());
        ((EditText) o.findViewById(R.id.editTextMetdataArtist)).setText("Batch Artist");
        o.findViewById(R.id.fab).performClick();
        Flow.back(main, c);
        Flow.comeBack(main);
        // Exactly one entry per WAV; the text file adds none.
        assertEquals(2, AppPaths.entries.size());
        Set<String> names = new HashSet<>();
        for (ConversionEntry e : AppPaths.entries) {
            names.add(e.getFileName());
        }
        assertEquals(Set.of("first.wav", "second.wav"), names);

        // Progress rises with each run, not straight to 100.
        Set<ConversionEntry> seenMidway = new HashSet<>();
        // Polls for up to 90 seconds. Each pass records any running entry whose progress lies
        // strictly between 0 and 100, and polling stops once both entries are finished.
        Flow.await("the batch", 90000, () -> {
            for (ConversionEntry e : AppPaths.entries) {
                if (e.running && e.progress > 0 && e.progress < 100) {
                    seenMidway.add(e);
                }
            }
            return AppPaths.entries.get(0).finished && AppPaths.entries.get(1).finished;
        });
        assertEquals("both entries seen part way", 2, seenMidway.size());
        for (ConversionEntry e : AppPaths.entries) {
            assertFalse(e.failed);
            assertEquals(100, e.progress);
            // E.g. first.wav gives first, so the output must be outputDir + first.mp3; outputDir
            // ends in a slash.
            String name = e.getFileName().replace(".wav", "");
            File out = new File(AppPaths.outputDir + name + ".mp3");
            assertEquals(out.getPath(), e.outputPath);
            Map<String, String> p = Flow.probe(out);
            assertEquals("mp3", p.get("codec_name"));
            // 128000 is the bit rate the probe reports for a 128 kbit/s output.
            assertEquals("128000", p.get("bit_rate"));
            assertEquals(name, p.get("TAG:title"));
            assertEquals("Batch Artist", p.get("TAG:artist"));
            // The three-minute length must hold to within 0.2 seconds.
            assertEquals(180.0, Double.parseDouble(p.get("duration")), 0.2);
        }
        Flow.awaitRow(main, 0, "Conversion successful");
        Flow.awaitRow(main, 1, "Conversion successful");
    }

    @Test
    public void folderScan() throws Exception {
        mainList main = Flow.home();
        album();
        batchChoice(main, R.id.layoutDirectoryScan);
        // 124 is the code each folder level uses to open the next; tapping Music and then album
        // each opens a new picker.
        ActivityController<? extends Activity> top = Flow.next(main, 124);
        Flow.tap(top.get(), "Music");
        ActivityController<? extends Activity> music = Flow.next(top.get(), 124);
        Flow.tap(music.get(), "album");
        ActivityController<? extends Activity> picked = Flow.next(music.get(), 124);
        ((DirectoryPicker) picked.get()).clickPick(null);
        // Results go back innermost first, so each one reaches the screen that asked for it.
        Flow.back(music.get(), picked);
        Flow.back(top.get(), music);
        Flow.back(main, top);
        convertBatch(main);
    }

    @Test
    public void severalFilesPicked() throws Exception {
        mainList main = Flow.home();
        album();
        batchChoice(main, R.id.layoutMultipleFiles);
        // The multi-file chooser comes up with request code 2, as in AddFileTest.
        ActivityController<? extends Activity> chooser = Flow.next(main, 2);
        Flow.tap(chooser.get(), "Music/");
        Flow.tap(chooser.get(), "album/");
        Flow.tap(chooser.get(), "first.wav");
        Flow.tap(chooser.get(), "second.wav");
        // Done finishes the chooser with both files picked.
        Flow.find(chooser.get().getWindow().getDecorView(), v -> v instanceof Button && "Done".equals(((Button) v).getText().toString()))
                .performClick();
        Flow.back(main, chooser);
        convertBatch(main);
    }
}
