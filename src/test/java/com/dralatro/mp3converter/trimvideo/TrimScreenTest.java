/*
 * Runs the trim screen on tone files made by ffmpeg, then waits for it to finish with a result by
 * idling the main looper. setUp points AppPaths' output and temp folders at fresh temporary
 * folders, with the trailing slash, before any screen starts, so each test can count the files a
 * cut left. The result carries "resultExtraction", which is 1 after a cut and 0 after a failure or
 * a cancel, and "fileOut" with the new file's path.
 */
package com.dralatro.mp3converter.trimvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPaths;

/** J18: the trim screen cuts the chosen range into a new file, or cancels. */
@RunWith(RobolectricTestRunner.class)
public class TrimScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File out;

    @Before
    public void setUp() throws Exception {
        out = tmp.newFolder("out");
        AppPaths.outputDir = out.getPath() + "/";
        AppPaths.tmpDir = tmp.newFolder("tmp").getPath() + "/";
    }

    File wav(String name, int seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        new ProcessBuilder("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=" + seconds, f.getPath()).start().waitFor();
        return f;
    }

    /** Waits for the screen to finish, idling the looper. */
    static void waitFinished(Activity a) throws Exception {
        // At most 300 rounds of 100 ms, so up to 30 s of looper time pass before the final check
        // fails.
        for (int i = 0; i < 300 && !a.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void cutMakesAFileOfTheChosenLength() throws Exception {
        File src = wav("my song.wav", 10);
        // Here the source comes as the data URI of a VIEW intent; the other tests pass it as the
        // "FileToAdd" extra.
        Activity trim = StartApp.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(src), RuntimeEnvironment.getApplication(), trimActivity.class), false);
        View bar = ((ViewGroup) trim.findViewById(R.id.layoutSeekBar)).getChildAt(0);
        TrimmerTest.drag(bar, 0, 0.1);
        // The two thumbs go to 10 % and 30 % of the 10 s tone, so the cut runs from 1 s to 3 s and
        // lasts 2.0 s, within 0.05 s.
        TrimmerTest.drag(bar, 1, 0.3);
        shadowOf(trim).clickMenuItem(R.id.menuTrimNow);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFinished(trim);
        Intent result = shadowOf(trim).getResultIntent();
        assertEquals(1, result.getIntExtra("resultExtraction", -1));
        // The output name is the source name without its extension, plus _Trim, with the space
        // kept, placed in the output folder.
        assertEquals(new File(out, "my song_Trim.wav").getPath(), result.getStringExtra("fileOut"));
        assertEquals(2.0, TrimmerTest.seconds(result.getStringExtra("fileOut")), 0.05);
    }

    @Test
    public void sourcesItCannotCutEndTheScreen() throws Exception {
        // Nothing named: the screen closes.
        Activity bare = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), trimActivity.class), false);
        assertTrue(bare.isFinishing());
        // An empty path, or a name without a dot: the bar is there, and the cut ends as failed.
        File dotless = new File(tmp.getRoot(), "take");
        assertTrue(wav("take.wav", 2).renameTo(dotless));
        for (String path : new String[]{"", dotless.getPath()}) {
            Activity trim = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), trimActivity.class)
                    .putExtra("FileToAdd", path), false);
            assertEquals(1, ((ViewGroup) trim.findViewById(R.id.layoutSeekBar)).getChildCount());
            shadowOf(trim).clickMenuItem(R.id.menuTrimNow);
            waitFinished(trim);
            assertEquals(0, shadowOf(trim).getResultIntent().getIntExtra("resultExtraction", -1));
        }
        // None of the failed cuts left a file.
        assertEquals(0, out.list().length);
    }

    @Test
    public void cancelledCutLeavesNoFile() throws Exception {
        // At 120 s the tone is long enough that the cut is still running when cancel is pressed.
        File src = wav("long.wav", 120);
        Activity trim = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), trimActivity.class)
                .putExtra("FileToAdd", src.getPath()), false);
        trimActivity screen = (trimActivity) trim;
        long before = screen.cutter.executionId;
        shadowOf(trim).clickMenuItem(R.id.menuTrimNow);
        // Sleeps instead of idling the looper, waiting up to 500 × 2 ms for the cutter's
        // executionId to change, which marks a started run.
        for (int i = 0; i < 500 && screen.cutter.executionId == before; i++) {
            Thread.sleep(2);
        }
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitFinished(trim);
        assertEquals(0, shadowOf(trim).getResultIntent().getIntExtra("resultExtraction", -1));
        assertEquals(0, out.list().length);
    }
}
