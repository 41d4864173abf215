/*
 * Drives the options screen's trimmer under Robolectric against a real ten-second sine WAV made by
 * the system ffmpeg. It checks that dragged range thumbs set the length of the converted MP3, and
 * that the nudge, flag, play and stop buttons move the bounds and playback. setUp first resets the
 * static AppPaths state, then builds the WAV, calls StartApp.hostService, opens optionconvert on
 * that file and turns the trimmer on. The tests act on views through findViewById and the drag
 * helper. tearDown stops the conversion queue.
 */
package com.dralatro.mp3converter.trimvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;
import com.dralatro.mp3converter.optionconvert;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J17: the trimmer in the options screen. */
@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String wav;
    Activity options;

    @Before
    public void setUp() throws Exception {
        // AppPaths fields are static, so each test points them at its own temporary folders and
        // empties the entry list that the conversion test reads at index 0.
        AppPaths.outputDir = tmp.newFolder("out").getPath() + "/";
        AppPaths.tmpDir = tmp.newFolder("tmp").getPath() + "/";
        AppPaths.presetDir = tmp.newFolder("presets").getPath() + "/";
        AppPaths.entries.clear();
        wav = new File(tmp.getRoot(), "ten.wav").getPath();
        // The lavfi sine source with duration=10 gives a 10-second tone; waitFor blocks until
        // ffmpeg ends, because the options screen is opened on this file next.
        new ProcessBuilder("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=10", wav).start().waitFor();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.hostService(app);
        options = StartApp.start(new Intent(app, optionconvert.class).putExtra("FileToAdd", wav)
                .putExtra("FileType", 2).putExtra("batchmode", 0), false);
        // Both tests need the trimmer switched on; the idle gives the screen time to act on the
        // click before any test touches the bar.
        options.findViewById(R.id.switchTrimmer).performClick();
        StartApp.idle(100);
    }

    @After
    public void tearDown() throws Exception {
        // converterService can be null here, so it is checked first; stopping the queue keeps a
        // conversion from running past the test.
        if (AppPaths.converterService != null) {
            AppPaths.converterService.stopQueue();
        }
    }

    static double seconds(String path) throws Exception {
        // Asks ffprobe only for the container duration, printed as a bare number by csv=p=0, and
        // parses the first line of its output; if ffprobe prints nothing, readLine gives null and
        // parseDouble throws.
        Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        return Double.parseDouble(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    /** Drags a thumb of the range bar from one fraction of its track to another. */
    static void drag(View bar, double from, double to) {
        // The track leaves out half a thumb image's width at each end, so fraction 0 is the left
        // thumb's centre; for example, a 1000 px bar with a 40 px thumb gives inset 20 and track
        // 960, so fraction 0.2 is at x = 20 + 192 = 212.
        float inset = BitmapFactory.decodeResource(bar.getResources(), R.drawable.seek_thumb_normal_left).getWidth() / 2f;
        float track = bar.getWidth() - 2 * inset;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at a fixed y of 10, 10 ms apart; with from equal to to, the gesture is
        // a tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, inset + (float) from * track, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, inset + (float) to * track, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, inset + (float) to * track, 10, 0));
    }

    @Test
    public void trimmedConversionLastsTheChosenSpan() throws Exception {
        // The range bar is taken to be the first child of layoutSeekBar.
        View bar = ((ViewGroup) options.findViewById(R.id.layoutSeekBar)).getChildAt(0);
        // Left thumb from 0 to 0.2 and right thumb from 1 to 0.6 of the 10-second file leaves 2 s
        // to 6 s, so the MP3 should last 4.0 s, within 0.1 s.
        drag(bar, 0, 0.2);
        drag(bar, 1, 0.6);
        // The click queues the conversion; it is entry 0 because setUp emptied the list.
        options.findViewById(R.id.fab).performClick();
        ConversionEntry entry = AppPaths.entries.get(0);
        // Waits up to 300 idles of 100, about 30 s, for the ffmpeg run to mark the entry finished.
        for (int i = 0; i < 300 && !entry.finished; i++) {
            StartApp.idle(100);
        }
        assertTrue(entry.finished && !entry.failed && entry.outputPath.endsWith(".mp3"));
        assertEquals(4.0, seconds(entry.outputPath), 0.1);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nudgeFlagPlayAndStopMoveTheBounds() throws Exception {
        View bar = ((ViewGroup) options.findViewById(R.id.layoutSeekBar)).getChildAt(0);
        VideoView video = options.findViewById(R.id.videoview);
        // At the ends of the file the outward nudges do nothing.
        options.findViewById(R.id.btnStartLess).performClick();
        options.findViewById(R.id.btnEndMore).performClick();
        assertEquals("00:00:00.0 00:00:10.0", text(options, R.id.startVideoPosition) + " " + text(options, R.id.endVideoPosition));
        // A tap on the bar away from the thumbs moves the position; the flags take it.
        drag(bar, 0.5, 0.5);
        // Half of the 10-second file is 5000 ms, allowing 10 ms for pixel rounding.
        assertEquals(5000, video.getCurrentPosition(), 10);
        options.findViewById(R.id.flagstart).performClick();
        // 0.8 of the track is 8.0 s, which the end flag then takes.
        drag(bar, 0.8, 0.8);
        options.findViewById(R.id.flagend).performClick();
        assertEquals("00:00:05.0 00:00:08.0", text(options, R.id.startVideoPosition) + " " + text(options, R.id.endVideoPosition));
        // Start is nudged up, up, down and end down, up, up, so each bound ends one step higher;
        // 5.0 to 5.1 and 8.0 to 8.1 shows one step is 100 ms.
        for (int id : new int[]{R.id.btnStartMore, R.id.btnStartMore, R.id.btnStartLess, R.id.btnEndLess, R.id.btnEndMore, R.id.btnEndMore}) {
            options.findViewById(id).performClick();
        }
        assertEquals("00:00:05.1 00:00:08.1", text(options, R.id.startVideoPosition) + " " + text(options, R.id.endVideoPosition));
        // Stop is expected to put the video back at the start bound, 5.1 s, which is 5100 ms.
        options.findViewById(R.id.stop).performClick();
        assertEquals(5100, video.getCurrentPosition());
        // The first play click starts playback and the second pauses it; the idle gives playback
        // time to begin.
        options.findViewById(R.id.play).performClick();
        StartApp.idle(200);
        assertTrue(video.isPlaying());
        options.findViewById(R.id.play).performClick();
        assertFalse(video.isPlaying());
    }
}
