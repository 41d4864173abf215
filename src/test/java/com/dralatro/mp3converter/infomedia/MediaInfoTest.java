/*
 * Checks the media info screen with real files made by the ffmpeg command on the host, so these
 * tests need ffmpeg on the PATH. open hands the path to mediainfo in the "FileToAdd" extra. The
 * screen shows the name, audio stream, duration and tags, plays the file through MediaPlayer, and
 * its convert button starts optionconvert with the same path. Under Robolectric the player is a
 * shadow, so a test must register a file's duration with ShadowMediaPlayer before playing it.
 */
package com.dralatro.mp3converter.infomedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.StartApp;
import com.dralatro.mp3converter.metaVideoRetriever;
import com.dralatro.mp3converter.optionconvert;

import java.io.File;


import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J4 and J19: the media info screen, its player and its convert action. */
@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String make(String name, String... input) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // The array holds the four fixed leading words, then the inputs, then the output path.
        // With four inputs it has 9 slots: inputs in 4 to 7 and the path in 8.
        String[] cmd = new String[input.length + 5];
        cmd[0] = "ffmpeg";
        // -y overwrites, so a name reused within one test still gives a fresh file.
        cmd[1] = "-y";
        cmd[2] = "-v";
        cmd[3] = "quiet";
        System.arraycopy(input, 0, cmd, 4, input.length);
        cmd[cmd.length - 1] = f.getPath();
        // waitFor makes the file complete before the screen reads it.
        new ProcessBuilder(cmd).start().waitFor();
        return f.getPath();
    }

    Activity open(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mediainfo.class).putExtra("FileToAdd", path);
        return StartApp.start(intent, false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameStreamDurationAndTags() throws Exception {
        String wav = make("tone.wav", "-f", "lavfi", "-i", "sine=duration=3", "-metadata", "title=Tone", "-metadata", "artist=Me",
                "-metadata", "album=Al", "-metadata", "track=3", "-metadata", "date=2020", "-metadata", "genre=Rock");
        Activity info = open(wav);
        assertEquals("tone.wav", text(info, R.id.textDetailFileName));
        // Passing the text as the message shows the actual line if the prefix check fails.
        assertTrue(text(info, R.id.textDetailAudio), text(info, R.id.textDetailAudio).startsWith("Audio: PCM_S16LE"));
        assertEquals("Duration: 00:00:03", text(info, R.id.textDetailDuration));
        assertEquals("Tone|Al|Me|3|2020|Rock", text(info, R.id.metaTitleoValue) + "|" + text(info, R.id.metaAlbumValue) + "|"
                + text(info, R.id.metaArtistValue) + "|" + text(info, R.id.metaTrackValue) + "|" + text(info, R.id.metaDateValue)
                + "|" + text(info, R.id.metaGenreValue));
    }

    @Test
    public void videoLineGivesPixelFormatAndAShortOneKeepsTheRest() throws Exception {
        metaVideoRetriever meta = new metaVideoRetriever();
        meta.retrieveVideoInfo(make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64", "-c:v", "mpeg4"));
        assertEquals(" yuv420p", meta.videoPixelFormat);
        // A tag holding "Video: " gives a one-field video line; the rest is still read.
        Activity info = open(make("tone.wav", "-f", "lavfi", "-i", "sine=duration=3", "-metadata", "title=Music Video: Live"));
        assertEquals("Duration: 00:00:03", text(info, R.id.textDetailDuration));
        assertEquals("Music Video: Live", text(info, R.id.metaTitleoValue));
    }

    @Test
    public void playStartsAndStopOrTheEndRestoresTheView() throws Exception {
        String wav = make("tone.wav", "-f", "lavfi", "-i", "sine=duration=3");
        // Robolectric's player does not decode files. This registers a 3000 ms duration with no
        // preparation delay for the path, which the duration label shows as 00:00:03.0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity info = open(wav);
        View play = info.findViewById(R.id.imageView);
        // Round 0 stops playback with a second tap after a seek, and round 1 lets it play to its
        // end. Both must hide the seek bar and timer again and bring back the header and the Play
        // label.
        for (int round = 0; round < 2; round++) {
            play.performClick();
            StartApp.idle(1000);
            assertEquals(View.VISIBLE, info.findViewById(R.id.frameLayoutSeekbar).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.header).getVisibility());
            assertEquals("Stop", text(info, R.id.textView));
            assertEquals("00:00:03.0", text(info, R.id.txtPlayerDuration));
            String elapsed = text(info, R.id.txtPlayerElapsed);
            // Fixed-width HH:MM:SS.d strings compare like times, so after 1000 ms the elapsed
            // label must lie strictly between half a second and the end.
            assertTrue(elapsed, elapsed.compareTo("00:00:00.5") > 0 && elapsed.compareTo("00:00:03.0") < 0);
            if (round == 0) {
                View slider = ((ViewGroup) info.findViewById(R.id.frameLayoutSeekbar)).getChildAt(0);
                long t = SystemClock.uptimeMillis();
                // A single down event at x = width / 2, with no up event.
                slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5, 0));
                StartApp.idle(10);
                // A tap halfway along the seek bar seeks to the middle of the 3 s file.
                assertEquals(1500, ((mediainfo) info).audioPlayer.mediaPlayer.getCurrentPosition(), 100);
                play.performClick();
            } else {
                // Round 1 has already run 1000 ms, so 3000 more passes the 3000 ms end and the
                // completion restores the view.
                StartApp.idle(3000);
            }
            assertEquals(View.GONE, info.findViewById(R.id.frameLayoutSeekbar).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.playerTimeLayout).getVisibility());
            assertEquals(View.VISIBLE, info.findViewById(R.id.header).getVisibility());
            assertEquals("Play", text(info, R.id.textView));
        }
    }

    @Test
    public void fileThatCannotPlayShowsErrorplay() throws Exception {
        // No media info is registered for this path, unlike in the play test, so the shadow player
        // cannot play it.
        Activity info = open(make("tone.wav", "-f", "lavfi", "-i", "sine=duration=1"));
        info.findViewById(R.id.imageView).performClick();
        StartApp.idle(500);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.errorplay), dialog.getContentText());
        assertEquals("Play", text(info, R.id.textView));
        assertEquals(View.GONE, info.findViewById(R.id.frameLayoutSeekbar).getVisibility());
    }

    @Test
    public void convertOpensTheOptionsForAudioAndVideo() throws Exception {
        String wav = make("tone.wav", "-f", "lavfi", "-i", "sine=duration=1");
        // The mp4 takes a test picture and a tone as two inputs, and -shortest ends it with the
        // shorter of the two, one second.
        String mp4 = make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64", "-f", "lavfi", "-i", "sine=duration=1",
                "-c:v", "mpeg4", "-shortest");
        String[] paths = {wav, mp4};
        for (int i = 0; i < 2; i++) {
            Activity info = open(paths[i]);
            info.findViewById(R.id.buttonConvert).performClick();
            Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(optionconvert.class.getName(), next.getComponent().getClassName());
            assertEquals(paths[i], next.getStringExtra("FileToAdd"));
            // The FileType extra must be 2 for the wav and 1 for the mp4, which is what 2 - i
            // gives for i = 0 and 1.
            assertEquals(2 - i, next.getIntExtra("FileType", -1));
            assertEquals(0, next.getIntExtra("batchmode", -1));
        }
    }
}
