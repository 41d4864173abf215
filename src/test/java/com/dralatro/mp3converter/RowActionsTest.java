/*
 * Runs real conversions from the queue screen and checks each row's status text and bar colour for
 * success, failure and a conversion in progress. It then works through the row menu actions by
 * their index. A two-second wav finishes, a file of 4000 zero bytes fails, and a twenty-minute wav
 * queued with Flow::slow runs long enough to watch its progress and cancel it. Rows follow the
 * order of queuing, so positions 0, 1 and 2 are the finished, failed and running entries. Once the
 * failed row is removed, the cancelled one moves to position 1.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J2 and J9: the queue rows while running, done and failed; the row actions; cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class RowActionsTest {

    static int barColor(mainList main, int position) throws Exception {
        // The reached part of the bar carries the row's state colour.
        return ((NumberProgressBar) Flow.row(main, position).findViewById(R.id.progressConvert)).getReachedBarColor();
    }

    @Test
    public void rowsShowRunDoneFailedAndCancel() throws Exception {
        mainList main = Flow.home();
        File shortWav = Flow.wav("short.wav", 2, 22050);
        File longWav = Flow.wav("long.wav", 1200, 8000);
        File broken = new File(shortWav.getParent(), "broken.wav");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[4000]);
        }

        ConversionEntry done = Flow.queue(main, shortWav);
        Flow.awaitFinished(done);
        Flow.awaitRow(main, 0, "Conversion successful");
        // Green for a finished row; red for an error and blue while running follow below.
        assertEquals(Color.parseColor("#ff99cc00"), barColor(main, 0));
        assertEquals("short.wav", ((TextView) Flow.row(main, 0).findViewById(R.id.toptext)).getText().toString());

        ConversionEntry failed = Flow.queue(main, broken);
        Flow.awaitFinished(failed);
        assertTrue(failed.failed);
        Flow.awaitRow(main, 1, "Error ");
        assertEquals(Color.parseColor("#ffff4444"), barColor(main, 1));

        ConversionEntry running = Flow.queue(main, longWav, Flow::slow);
        // A running row shows the encoding speed, then the elapsed time against the 20-minute
        // total.
        Flow.awaitRow(main, 2, "Speed: [0-9.,]+x, 00:[0-1]\\d:\\d\\d\\.\\d / 00:20:00\\.000");
        assertEquals(Color.parseColor("#23ACFF"), barColor(main, 2));
        // The progress must first become non-zero and then rise, which shows the row updating
        // while the conversion runs.
        Flow.await("the row's progress", 30000, () -> Flow.rowProgress(main, 2) > 0);
        int first = Flow.rowProgress(main, 2);
        Flow.await("the row's progress rising", 30000, () -> Flow.rowProgress(main, 2) > first);

        // 1: cancel stops the running ffmpeg at once and drops its partial output.
        Flow.rowAction(main, 2, 1);
        // Timed from the tap; the entry must finish within five seconds.
        long cancelledAt = System.currentTimeMillis();
        Flow.awaitFinished(running);
        assertTrue("stopped soon after the cancel", System.currentTimeMillis() - cancelledAt < 5000);
        // Below 100, so the entry ended before the conversion was complete.
        assertTrue(running.progress < 100);
        assertTrue(running.failed && running.cancelled);
        assertFalse(new File(running.outputPath).exists());
        Flow.awaitRow(main, 2, "Conversion cancelled");

        // 6: info of the output, or an error for a failed entry.
        Flow.rowAction(main, 0, 6);
        // On a finished row, action 6 starts media info for its output with request code 5.
        ShadowActivity.IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, info.requestCode);
        assertEquals("com.dralatro.mp3converter.infomedia.mediainfo", info.intent.getComponent().getClassName());
        assertEquals(done.outputPath, info.intent.getStringExtra("FileToAdd"));
        Flow.rowAction(main, 1, 6);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // 5: the options again, for the same file.
        Flow.rowAction(main, 0, 5);
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, again.requestCode);
        assertEquals(optionconvert.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(shortWav.getAbsolutePath(), again.intent.getStringExtra("FileToAdd"));
        assertEquals(2, again.intent.getIntExtra("FileType", 0));
        // The extras reopen the options for this one file, with FileType 2 and batchmode 0.
        assertEquals(0, again.intent.getIntExtra("batchmode", -1));

        // 2: cancel and remove one row.
        Flow.rowAction(main, 1, 2);
        // Three entries minus the removed failed one.
        assertEquals(2, AppPaths.entries.size());
        assertFalse(AppPaths.entries.contains(failed));

        // 0: refresh builds the queue screen again, with the same entries.
        Object adapter = AppPaths.conversionAdapter;
        Flow.rowAction(main, 0, 0);
        assertTrue(main.isDestroyed() && AppPaths.conversionAdapter != adapter);
        // The new screen is reached through the new adapter's context, because the old activity is
        // destroyed.
        mainList rebuilt = (mainList) AppPaths.conversionAdapter.getContext();
        // The cancelled entry has moved up to position 1 since the failed one was removed.
        Flow.awaitRow(rebuilt, 1, "Conversion cancelled");

        // 4: clear removes every entry and, as its code says, the files of the output folder.
        Flow.rowAction(rebuilt, 0, 4);
        assertEquals(0, AppPaths.entries.size());
        // The list is empty only after an idle lets the change reach the views.
        StartApp.idle(100);
        assertEquals(0, ((android.widget.ListView) rebuilt.findViewById(R.id.mylist)).getChildCount());
        assertFalse(new File(done.outputPath).exists());
    }
}
