/*
 * Drives real conversions end to end under Robolectric. Each test starts the app at the queue
 * screen with Flow.home, writes its own source file, and opens the options screen for it. It sets
 * the widgets as a user would and taps convert, then waits on the ConversionEntry that lands in
 * the static AppPaths.entries list before checking the output with ffprobe. Flow.leave comes
 * before each Flow.options call so that the queue screen is paused while the options screen shows.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J5: one file converted through the options screen, the queue and the service. */
@RunWith(RobolectricTestRunner.class)
public class ConvertOneTest {

    /** Waits until the options screen shows the cover it took from the file, in place of "no cover". */
    static void awaitCover(optionconvert o) throws Exception {
        // Separate Drawable objects never compare equal, so the placeholder is recognised by its
        // shared constant state instead.
        Drawable.ConstantState none = o.getResources().getDrawable(R.drawable.nocover, null).getConstantState();
        // Flow.await runs the main looper until the background no longer carries the placeholder's
        // state, and fails after ten seconds.
        Flow.await("the cover taken from the file", 10000, () -> o.findViewById(R.id.metadataPicture).getBackground().getConstantState() != none);
    }

    @Test
    public void wavToMp3At192WithTags() throws Exception {
        // home ends earlier tests' service loops and empties the static queue, so this test's
        // entries start at index 0.
        mainList main = Flow.home();
        // A three-second mono tone at 44100 Hz; the duration check below expects 3.0 seconds.
        File wav = Flow.wav("tone.wav", 3, 44100);
        // The same file is converted twice to check how the second output is named.
        for (int run = 0; run < 2; run++) {
            // The queue screen must be paused before the options screen opens, and the pause lasts
            // long enough for its service loop to end.
            Flow.leave(main);
            ActivityController<optionconvert> c = Flow.options(main, wav);
            optionconvert o = c.get();
            // select matches the spinner label exactly and throws an AssertionError if no item has
            // it.
            Flow.select((Spinner) o.findViewById(R.id.spinnerAudioBitrate), "192");
            ((Switch) o.findViewById(R.id.switchMetadata)).setChecked(true);
            ((EditText) o.findViewById(R.id.editTextMetdataTitle)).setText("My Tone");
            ((EditText) o.findViewById(R.id.editTextMetdataArtist)).setText("Tester");
            ((EditText) o.findViewById(R.id.editTextMetdataAlbum)).setText("Tests");
            ((EditText) o.findViewById(R.id.editTextMetdataYear)).setText("2024");
            Flow.select((Spinner) o.findViewById(R.id.spinnerMetadataGenre), "Jazz");
            // convert taps the button, asserts the options screen is finishing and resumes the
            // queue screen.
            Flow.convert(c, main);
            // Each run adds exactly one entry: one after run 0, two after run 1.
            assertEquals(run + 1, AppPaths.entries.size());
            ConversionEntry e = AppPaths.entries.get(run);
            Flow.awaitFinished(e);
            // failed is read only once finished is set, because a running entry has not failed
            // yet.
            assertFalse(e.failed);
            // The second run of the same file gets a name of its own beside the first.
            File out = new File(AppPaths.outputDir + (run == 0 ? "tone.mp3" : "tone(1).mp3"));
            assertEquals(out.getPath(), e.outputPath);
            // probe keeps the first value it sees for each key, because putIfAbsent ignores later
            // duplicates.
            Map<String, String> p = Flow.probe(out);
            assertEquals("mp3", p.get("codec_name"));
            // The "192" choice comes out as 192000 bit/s.
            assertEquals("192000", p.get("bit_rate"));
            assertEquals("44100", p.get("sample_rate"));
            // The mono source comes out with two channels, because the channel spinner is left at
            // its default.
            assertEquals("2", p.get("channels"));
            assertEquals("My Tone", p.get("TAG:title"));
            assertEquals("Tester", p.get("TAG:artist"));
            assertEquals("Tests", p.get("TAG:album"));
            // The year field ends up in the date tag.
            assertEquals("2024", p.get("TAG:date"));
            assertEquals("Jazz", p.get("TAG:genre"));
            assertEquals(3.0, Double.parseDouble(p.get("duration")), 0.1);
        }
        // Remove-source was never checked, so the WAV is still there after both runs.
        assertTrue(wav.exists());
    }

    /** VBR, rate, channels, volume, trim, the file's own cover and tags, and remove-source. */
    @Test
    public void everyChoiceReachesTheOutput() throws Exception {
        mainList main = Flow.home();
        File wav = Flow.wav("song.wav", 4, 44100);
        // The cover and the MP3 are written beside the WAV in the Music folder.
        File cover = new File(wav.getParent(), "cover.jpg");
        File mp3 = new File(wav.getParent(), "song.mp3");
        // lavfi renders one 64x64 red frame, which is saved as a JPEG.
        Flow.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", cover.getPath());
        // The cover is attached as a copied video stream, and the old tags are written as ID3v2.3.
        Flow.ffmpeg("-i", wav.getPath(), "-i", cover.getPath(), "-map", "0:a", "-map", "1:v", "-c:v", "copy",
                "-c:a", "libmp3lame", "-id3v2_version", "3", "-metadata", "title=Old Title", "-metadata", "artist=Old Artist", mp3.getPath());
        // The MP3 is the only source from here on, and it is the file remove-source will delete.
        wav.delete();

        Flow.leave(main);
        ActivityController<optionconvert> c = Flow.options(main, mp3);
        optionconvert o = c.get();
        // The file's tags fill the fields; its cover is taken out for the conversion.
        assertEquals("Old Title", ((EditText) o.findViewById(R.id.editTextMetdataTitle)).getText().toString());
        awaitCover(o);
        ((Switch) o.findViewById(R.id.switchMetadata)).setChecked(true);
        ((EditText) o.findViewById(R.id.editTextMetdataTitle)).setText("New Title");
        // Tapping the VBR radio button switches the screen to VBR mode, so the VBR spinner is the
        // one that takes effect.
        o.findViewById(R.id.radioButtonVBR).performClick();
        Flow.select((Spinner) o.findViewById(R.id.spinnerAudioBitrateVBR), "170-210");
        Flow.select((Spinner) o.findViewById(R.id.spinnerAudioFrequency), "22050");
        Flow.select((Spinner) o.findViewById(R.id.spinnerAudioChannel), "Mono");
        ((Switch) o.findViewById(R.id.switchVolume)).setChecked(true);
        ((SeekBar) o.findViewById(R.id.seekBarVolume)).setProgress(20);
        ((CheckBox) o.findViewById(R.id.checkBoxRemove)).setChecked(true);
        ((Switch) o.findViewById(R.id.switchTrimmer)).setChecked(true);
        // The trim window is set on the trimmer fields directly, from 1000 to 3000 ms, which is
        // why a 2.0-second output is expected.
        o.trimmer.startMs = 1000;
        o.trimmer.endMs = 3000;
        Flow.convert(c, main);

        ConversionEntry e = AppPaths.entries.get(0);
        // These are the values the VBR choices leave in the queued entry's options, and they are
        // checked before the conversion finishes.
        assertEquals(1, e.options.bitrateMode);
        assertEquals(2, e.options.vbrQuality);
        Flow.awaitFinished(e);
        assertFalse(e.failed);
        File out = new File(e.outputPath);
        // The output is named after the source's base name in the output folder.
        assertEquals(AppPaths.outputDir + "song.mp3", out.getPath());
        Map<String, String> p = Flow.probe(out);
        assertEquals("mp3", p.get("codec_name"));
        assertEquals("22050", p.get("sample_rate"));
        assertEquals("1", p.get("channels"));
        assertEquals("New Title", p.get("TAG:title"));
        assertEquals(2.0, Double.parseDouble(p.get("duration")), 0.15);
        // The tone peaks at 8000 of 32767 (-11.8 dB); volume x2.0 adds 6 dB.
        assertEquals(-5.8, Flow.maxVolume(out), 1.0);
        // jaudiotagger reads the ID3 tag back, which shows the extracted cover was written into
        // the output.
        assertNotNull("the cover is set in the output", AudioFileIO.read(out).getTag().getFirstArtwork());
        // With remove-source checked, the source MP3 is deleted once the conversion succeeds.
        assertFalse("the source is removed", mp3.exists());
    }

    /** A file's cover goes to its own output, though another file is opened while it converts. */
}
