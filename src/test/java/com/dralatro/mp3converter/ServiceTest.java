/*
 * Exercises the converter service's queue loop with long, slowly converted entries. At most two
 * entries run at once while the rest wait, a wake lock is held while a loop is converting, and the
 * notification counts ended entries out of the total. Helpers read this state from outside the
 * service: running counts entries flagged running in AppPaths.entries, held checks the latest wake
 * lock, and notificationText reads the text of the notification with the given id. The second test
 * stops and restarts the loop, clears the queue and destroys the service mid-conversion, checking
 * the lock after each step.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.PowerManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import com.dralatro.mp3converter.service.serviceconverter;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J23: the service runs at most two conversions, in the foreground, holding a wake lock; cancel all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ServiceTest {

    static String notificationText(mainList main) {
        // Looks the notification up by its id and gives null when none is posted.
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(654254628);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static int running() {
        int n = 0;
        for (ConversionEntry e : AppPaths.entries) {
            n += e.running ? 1 : 0;
        }
        return n;
    }

    static boolean held() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The latest lock is null when no wake lock has been made.
        return lock != null && lock.isHeld();
    }

    @Test
    public void twoAtOnceThenCancelAll() throws Exception {
        mainList main = Flow.home();
        File wav = Flow.wav("long.wav", 1200, 8000);
        ConversionEntry first = Flow.queue(main, wav, Flow::slow);
        ConversionEntry second = Flow.queue(main, wav, Flow::slow);
        ConversionEntry third = Flow.queue(main, wav, Flow::slow);

        // The first two entries queued are the ones that start.
        Flow.await("two conversions running", 20000, () -> first.running && second.running);
        // For 2.5 seconds the test samples between 100 ms idles; at each check no more than two
        // entries may run, and the third may neither run nor finish.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            assertTrue(running() <= 2);
            assertFalse("the third waits", third.running || third.finished);
            StartApp.idle(100);
        }
        // No entry has ended yet, so the count reads 0 of 3.
        assertEquals("Converted 0 / 3", notificationText(main));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue("a wake lock is held while converting", lock != null && lock.isHeld());

        // 3: cancel all; the running ones stop, the waiting one ends cancelled after its turn.
        Flow.rowAction(main, 0, 3);
        // Up to 90 seconds, because the third entry still takes its turn before it ends cancelled.
        Flow.await("every entry ended", 90000, () -> first.finished && second.finished && third.finished);
        for (ConversionEntry e : AppPaths.entries) {
            assertTrue(e.failed && e.cancelled);
            assertFalse(new File(e.outputPath).exists());
        }
        Flow.awaitRow(main, 0, "Conversion cancelled");
        Flow.awaitRow(main, 1, "Conversion cancelled");
        Flow.awaitRow(main, 2, "Conversion cancelled");
        // The lock captured before the cancel is checked, so it is that same lock that must be
        // released.
        Flow.await("the wake lock released", 5000, () -> !lock.isHeld());
        // All three count as converted even though each was cancelled, so the count covers entries
        // that ended.
        Flow.await("the notification counting all three", 5000, () -> "Converted 3 / 3".equals(notificationText(main)));
    }

    @Test
    public void wakeLockFollowsTheLoop() throws Exception {
        mainList main = Flow.home();
        // The test hosts its own service instance so that it can call onDestroy on it directly.
        serviceconverter service = StartApp.hostService(main.getApplication());
        File wav = Flow.wav("long.wav", 1200, 8000);
        ConversionEntry first = Flow.queue(main, wav, Flow::slow);
        Flow.await("converting with a wake lock", 20000, () -> first.running && held());

        // stopQueue() ends the loop, which lets the wake lock go; the next loop takes it again.
        AppPaths.converterService.stopQueue();
        // A fixed wait gives the loop time to end before the lock is checked.
        Thread.sleep(1500);
        assertFalse("released when the loop ends", held());
        AppPaths.converterService.startQueue();
        Flow.await("taken again by the new loop", 5000, ServiceTest::held);

        // 4: clear while it runs; the removed entry's end lets the wake lock go.
        Flow.rowAction(main, 0, 4);
        Flow.await("released after the clear", 5000, () -> !held());

        // The service destroyed while converting: its loop ends, posts nothing and lets go.
        ConversionEntry second = Flow.queue(main, wav, Flow::slow);
        Flow.await("converting again", 20000, () -> second.running && held());
        service.onDestroy();
        Thread.sleep(1500);
        // Existing notifications are cleared, so one posted after destroy would make the text
        // non-null.
        main.getSystemService(NotificationManager.class).cancelAll();
        Thread.sleep(1500);
        assertNull("no notification after destroy", notificationText(main));
        assertFalse("released at destroy", held());
        // Cancels the entry left in the queue, so the test ends with nothing converting.
        second.cancel();
        Flow.awaitFinished(second);
    }
}
