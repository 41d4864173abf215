package com.dralatro.mp3converter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dralatro.mp3converter.service.serviceconverter;

import unnamed.AppPaths;
import unnamed.ConversionEntry;

/**
 * What the conversion tests share: the app started from its launcher, screens opened as the app
 * opens them, a WAV file the test writes, waiting on the real ffmpeg runs, and ffprobe.
 */
final class Flow {

    /** Starts the app from its launcher, as StartApp does, and returns the queue screen. */
    static mainList home() throws Exception {
        // The queue and the service's loop flag are static, so they outlive a test: the loops of
        // earlier tests' services are ended (each sleeps a second between looks) and the queue
        // emptied.
        serviceconverter.stopRequested = true;
        Thread.sleep(1200);
        AppPaths.entries.clear();
        Activity screen = StartApp.launch(true, false);
        assertTrue("the launcher leads to the queue screen", screen instanceof mainList);
        return (mainList) screen;
    }

    /** Writes a mono 16-bit WAV of a sine tone, of the given length, in the Music folder. */
    static File wav(String name, int seconds, int rate) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File f = new File(dir, name);
        int samples = seconds * rate;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream(samples * 2);
        for (int i = 0; i < samples; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + pcm.size()));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.size()));
            pcm.writeTo(out);
        }
        return f;
    }

    /** Builds and shows the activity the intent names, as the app's startActivity would. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        StartApp.idle(100);
        return c;
    }

    /** Opens the next screen the activity started for a result; returns its controller. */
    static ActivityController<? extends Activity> next(Activity from, int requestCode) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("a screen was started for request " + requestCode, started != null && started.requestCode == requestCode);
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return open(cls, started.intent);
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void back(Activity to, ActivityController<? extends Activity> from) throws Exception {
        Activity done = from.get();
        assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
        Intent started = done.getIntent();
        shadowOf(to).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        from.pause().stop().destroy();
        StartApp.idle(100);
    }

    /**
     * The queue screen leaves the front while another screen shows, then comes back. The user
     * takes a moment on the next screen, as a person does: time for the service loop that the
     * queue screen paused to end (it looks once a second), so the next bind starts a new one.
     */
    static void leave(Activity main) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        Thread.sleep(1200);
    }

    static void comeBack(Activity main) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StartApp.idle(100);
    }

    /** The options screen for one file, with the extras mediainfo gives it. */
    static ActivityController<optionconvert> options(Activity from, File file) throws Exception {
        Intent i = new Intent(from, optionconvert.class);
        i.putExtra("FileToAdd", file.getAbsolutePath());
        i.putExtra("FileType", 2);
        i.putExtra("batchmode", 0);
        return open(optionconvert.class, i);
    }

    /** Taps the convert button and returns to the queue screen as Android would. */
    static void convert(ActivityController<optionconvert> options, mainList main) throws Exception {
        options.get().findViewById(R.id.fab).performClick();
        assertTrue("the options screen closes on convert", options.get().isFinishing());
        options.pause();
        comeBack(main);
        options.stop().destroy();
    }

    interface Choices {
        void make(optionconvert options) throws Exception;
    }

    /** Queues the file with the options screen's defaults; returns its entry. */
    static ConversionEntry queue(mainList main, File file) throws Exception {
        return queue(main, file, o -> { });
    }

    /** Queues the file with these choices made in the options screen; returns its entry. */
    static ConversionEntry queue(mainList main, File file, Choices choices) throws Exception {
        int before = AppPaths.entries.size();
        leave(main);
        ActivityController<optionconvert> c = options(main, file);
        choices.make(c.get());
        convert(c, main);
        assertTrue("one entry queued", AppPaths.entries.size() == before + 1);
        return AppPaths.entries.get(before);
    }

    /** Choices that make a long 8 kHz file a run of several seconds: 48 kHz at 320 kbit/s. */
    static void slow(optionconvert o) throws Exception {
        select((Spinner) o.findViewById(R.id.spinnerAudioFrequency), "48000");
        select((Spinner) o.findViewById(R.id.spinnerAudioBitrate), "320");
    }

    /** Taps the queue row and picks this item of its action dialog. */
    static void rowAction(mainList main, int position, int action) throws Exception {
        ListView list = main.findViewById(R.id.mylist);
        list.performItemClick(row(main, position), position, position);
        StartApp.idle(50);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        StartApp.idle(100);
    }

    /** Taps the item with this label in the screen's list (a File item by its name). */
    static void tap(Activity screen, String label) throws Exception {
        ListView list = (ListView) find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (label.equals(item instanceof File ? ((File) item).getName() : item.toString())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                StartApp.idle(100);
                return;
            }
        }
        throw new AssertionError("no item " + label + " in the list of " + screen.getClass().getSimpleName());
    }

    /** Taps the view of the screen that shows this text. */
    static void tapText(Activity screen, int text) throws Exception {
        find(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && screen.getString(text).equals(((TextView) v).getText().toString())).performClick();
        StartApp.idle(50);
    }

    /** The first view of the tree that the test accepts. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Selects the spinner item with this label. */
    static void select(Spinner spinner, String label) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                StartApp.idle(100);
                return;
            }
        }
        throw new AssertionError("no item " + label + " in the spinner");
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    static void await(String what, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            StartApp.idle(50);
        }
    }

    static void awaitFinished(ConversionEntry entry) throws Exception {
        await("conversion of " + entry.getFileName(), 60000, () -> entry.finished);
    }

    /** The queue row at this position as the list shows it now, or null while it shows no such row. */
    static View shown(mainList main, int position) {
        ListView list = main.findViewById(R.id.mylist);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View row(mainList main, int position) throws Exception {
        StartApp.idle(50);
        View row = shown(main, position);
        assertTrue("row " + position + " is shown", row != null);
        return row;
    }

    /** The progress bar of the queue row at this position, or -1 while the list has no such row. */
    static int rowProgress(mainList main, int position) {
        View row = shown(main, position);
        return row == null ? -1 : ((NumberProgressBar) row.findViewById(R.id.progressConvert)).getProgress();
    }

    /** Waits until the list, refreshed by the service's broadcasts, shows this row's status as the pattern. */
    static void awaitRow(mainList main, int position, String pattern) throws Exception {
        await("row " + position + " showing " + pattern, 5000, () -> shown(main, position) != null
                && ((TextView) shown(main, position).findViewById(R.id.centerText)).getText().toString().matches(pattern));
    }

    /** ffprobe's view of the file: stream and format entries, tags as TAG:name. */
    static Map<String, String> probe(File f) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,sample_rate,channels,bit_rate:format=duration,bit_rate:format_tags",
                "-of", "default=noprint_wrappers=1", f.getAbsolutePath());
        Map<String, String> m = new HashMap<>();
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                m.putIfAbsent(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return m;
    }

    /** The loudest sample of the file in dB, from ffmpeg's volumedetect. */
    static double maxVolume(File f) throws Exception {
        Matcher m = Pattern.compile("max_volume: (-?[0-9.]+) dB")
                .matcher(run("ffmpeg", "-nostdin", "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue("volumedetect output", m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Runs Debian's ffmpeg with these arguments, for the test's own input files. */
    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        run(cmd.toArray(new String[0]));
    }

    /** Runs the program, which must succeed, and returns its output. */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(String.join(" ", cmd) + "\n" + out, p.waitFor() == 0);
        return out;
    }
}
