/*
 * Saves two presets from the options screen's controls, reads them back through the preset
 * spinner, removes one, and then converts with a saved preset to show that its values reach the
 * output file. controls flattens the codec, sample rate, channels, bitrate, CBR or VBR choice, VBR
 * range and volume into one string, so a whole setup is compared in one assert. set drives the
 * same controls, and save fills in the name dialog. Presets are stored as name.xml files under
 * AppPaths.presetDir, and the spinner lists Audio Output first, which gives the defaults.
 */
package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/** J7: presets saved as XML, read back into the controls, removed; "Audio Output" gives the defaults. */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {

    /**
     * The generic findViewById infers Spinner from the return type, so callers need no cast.
     */
    static Spinner spinner(optionconvert o, int id) {
        return o.findViewById(id);
    }

    /** Codec, rate, channels, bitrate, mode, VBR range and volume as the controls show them. */
    static String controls(optionconvert o) {
        // Volume appears as x followed by the seek bar's progress; the defaults read x10.
        return spinner(o, R.id.spinnerAudioCodec).getSelectedItem() + " " + spinner(o, R.id.spinnerAudioFrequency).getSelectedItem()
                + " " + spinner(o, R.id.spinnerAudioChannel).getSelectedItem() + " " + spinner(o, R.id.spinnerAudioBitrate).getSelectedItem()
                + " " + (((RadioButton) o.findViewById(R.id.radioButtonCBR)).isChecked() ? "CBR" : "VBR")
                + " " + spinner(o, R.id.spinnerAudioBitrateVBR).getSelectedItem() + " x" + ((SeekBar) o.findViewById(R.id.seekBarVolume)).getProgress();
    }

    static void set(optionconvert o, String codec, String rate, String channels, String bitrate, boolean vbr, String range, int volume)
            throws Exception {
        Flow.select(spinner(o, R.id.spinnerAudioCodec), codec);
        Flow.select(spinner(o, R.id.spinnerAudioFrequency), rate);
        Flow.select(spinner(o, R.id.spinnerAudioChannel), channels);
        Flow.select(spinner(o, R.id.spinnerAudioBitrate), bitrate);
        // The mode is set by clicking its radio button, so the click handler runs as it would for
        // a user.
        o.findViewById(vbr ? R.id.radioButtonVBR : R.id.radioButtonCBR).performClick();
        // The VBR range is selected even in CBR mode, so both values are stored and compared.
        Flow.select(spinner(o, R.id.spinnerAudioBitrateVBR), range);
        ((SeekBar) o.findViewById(R.id.seekBarVolume)).setProgress(volume);
    }

    static void save(optionconvert o, String name) throws Exception {
        Flow.tapText(o, R.string.savepreset);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Flow.find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the save's posted work 100 ms to finish before the dialog is checked.
        StartApp.idle(100);
        assertFalse(d.isShowing());
    }

    static List<String> presets(optionconvert o) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner(o, R.id.spinnerPreset).getCount(); i++) {
            names.add(spinner(o, R.id.spinnerPreset).getItemAtPosition(i).toString());
        }
        return names;
    }

    @Test
    public void savedReadBackRemovedAndReused() throws Exception {
        mainList main = Flow.home();
        File wav = Flow.wav("preset.wav", 3, 44100);
        Flow.leave(main);
        ActivityController<optionconvert> c = Flow.options(main, wav);
        optionconvert o = c.get();
        // What a new options screen shows before any preset is chosen; picking Audio Output must
        // give this string again.
        String defaults = "MP3 Same as original Stereo 128 CBR 120-150 x10";
        assertEquals(defaults, controls(o));

        set(o, "MP3", "48000", "Mono", "256", false, "150-195", 15);
        save(o, "Loud Mono");
        set(o, "OGG", "22050", "Stereo", "96", true, "80-120", 5);
        save(o, "Small Ogg");
        // Each preset is a file named after it, with .xml added, in presetDir.
        File loud = new File(AppPaths.presetDir + "Loud Mono.xml");
        File small = new File(AppPaths.presetDir + "Small Ogg.xml");
        assertTrue(loud.exists() && small.exists());
        // The saved names are listed after Audio Output.
        assertEquals(List.of("Audio Output", "Loud Mono", "Small Ogg"), presets(o));

        Flow.select(spinner(o, R.id.spinnerPreset), "Audio Output");
        assertEquals(defaults, controls(o));
        // Audio Output cannot be removed, so its remove link is hidden.
        assertEquals(View.GONE, o.findViewById(R.id.textViewRemovePreset).getVisibility());
        Flow.select(spinner(o, R.id.spinnerPreset), "Loud Mono");
        assertEquals("MP3 48000 Mono 256 CBR 150-195 x15", controls(o));
        Flow.select(spinner(o, R.id.spinnerPreset), "Small Ogg");
        assertEquals("OGG 22050 Stereo 96 VBR 80-120 x5", controls(o));

        // Remove acts on the selected preset, Small Ogg, after a confirm tap in the SweetAlert
        // dialog.
        Flow.tapText(o, R.string.removepreset);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        StartApp.idle(50);
        assertFalse(small.exists());
        assertEquals(List.of("Audio Output", "Loud Mono"), presets(o));
        // Cancel finishes the options screen without queuing anything; the lifecycle calls below
        // end it after the home screen resumes.
        Flow.tapText(o, R.string.cancel);
        assertTrue(o.isFinishing());
        c.pause();
        Flow.comeBack(main);
        c.stop().destroy();
        assertEquals(0, AppPaths.entries.size());

        // Another file, another day: the saved preset chosen and converted.
        Flow.leave(main);
        c = Flow.options(main, wav);
        // A new options screen still lists Loud Mono and no longer lists Small Ogg.
        assertEquals(List.of("Audio Output", "Loud Mono"), presets(c.get()));
        Flow.select(spinner(c.get(), R.id.spinnerPreset), "Loud Mono");
        Flow.convert(c, main);
        ConversionEntry e = AppPaths.entries.get(0);
        Flow.awaitFinished(e);
        Map<String, String> p = Flow.probe(new File(e.outputPath));
        assertEquals("mp3", p.get("codec_name"));
        // The probe reports the bitrate in bits per second, so 256 in the spinner reads back as
        // 256000.
        assertEquals("256000", p.get("bit_rate"));
        assertEquals("48000", p.get("sample_rate"));
        assertEquals("1", p.get("channels"));
    }
}
