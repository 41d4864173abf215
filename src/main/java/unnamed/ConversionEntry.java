/*
 * Holds the settings, progress and outcome of one audio conversion, shared between the code that
 * queues it and the worker thread that runs it. The worker fills arguments through addSampleRate
 * and addChannels, starts ffmpeg and stores executionId, which cancel later uses to stop that run.
 * busy is volatile because the worker polls it while the ffmpeg callback clears it on another
 * thread. The static extractCover does not use any entry and waits on the static converting flag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ConversionEntry implements Serializable {
    private final String tag = "CONVERSIONENTRY";
    public ConversionFormat options;
    public MediaEntry source;
    public String uuid;
    /**
     * Status flags read by the list and queue; the worker sets started, failed, finished and
     * running together when a run ends.
     */
    public boolean finished, saved, running, failed, started, cancelled, stopRequested;
    public String outputPath, errorText, elapsedTime, speed, size, durationText;
    /**
     * Rebuilt by the worker on every run; it must be non-null before addSampleRate or addChannels
     * are called.
     */
    List<String> arguments;
    long executionId;
    public long elapsedMillis;
    private String notes = "";
    private String artworkPath = "";
    String statusText = "";
    private String fileName;
    Context context;
    volatile boolean busy = false;

    static long lastExecutionId;
    /**
     * Volatile because the ffmpeg completion callback clears it on another thread while
     * extractCover polls it.
     */
    static volatile boolean converting;

    public int progress;

    public ConversionEntry(MediaEntry source, ConversionFormat options, Context context) {
        finished = false;
        running = false;
        failed = false;
        started = false;
        cancelled = false;
        statusText = "";
        elapsedTime = "00:00:00";
        progress = 0;
        elapsedMillis = 0;
        stopRequested = false;
        saved = false;
        outputPath = "";
        size = "0";
        speed = "0.0";
        durationText = "00:00:00";
        errorText = "";
        artworkPath = "";
        notes = "";
        this.source = source;
        this.options = options;
        busy = false;
        this.context = context;
        // A random UUID gives each entry a distinct id that does not depend on its file.
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Copies the embedded cover image of the given file to "cover.jpg" in the temp folder.
     * Returns the path of the extracted image, or an empty string if there is none.
     */
    public static String extractCover(String fileName) {
        try {
            List<String> arguments;
            String coverPath = AppPaths.tmpDir + "cover.jpg";
            File f = new File(coverPath);
            // Removes an earlier cover first, so the exists check below reports only an image
            // written by this run.
            if (f.exists()) {
                f.delete();
            }
            arguments = new ArrayList<String>();
            arguments.add("-i");
            arguments.add(fileName);
            // -an drops audio and "-vcodec copy" copies the picture stream without re-encoding; -y
            // overwrites the output without prompting.
            arguments.add("-an");
            arguments.add("-vcodec");
            arguments.add("copy");
            arguments.add("-y");
            arguments.add(coverPath);
            converting = true;
            lastExecutionId = FFmpegRunner.executeAsync(ConvertUtils.toStringArray(arguments), new FfmpegCallback() {
                @Override
                public final void onComplete(final int rc) {
                    // Every return code clears converting, so the wait loop below ends whether the
                    // run succeeded, was cancelled or failed.
                    if (rc == 0) {
                        converting = false;
                        Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    } else if (rc == 255) {
                        converting = false;
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        {
                            converting = false;
                            Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", rc));
                        }
                    }
                }
            });
            // wait until the asynchronous ffmpeg run has finished
            while (converting) {
                Thread.sleep(100);
            }
            if (f.exists()) {
                return coverPath;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds "-ar" with the chosen rate unless the option equals the localized same-as-original
     * string, in which case ffmpeg keeps the input rate.
     */
    final void addSampleRate() {
        if (options.sampleRate.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
            arguments.add("-ar");
            arguments.add(options.sampleRate);
        }
    }

    /**
     * "Stereo" in any letter case maps to 2 channels, and any other chosen value, such as "Mono",
     * maps to 1.
     */
    final void addChannels() {
        if (options.channel.compareTo(context.getString(R.string.sameasoriginal)) != 0) {
            final String ch = (options.channel.compareToIgnoreCase("Stereo") == 0 ? "2" : "1");
            arguments.add("-ac");
            arguments.add(ch);
        }
    }

    /**
     * Recomputed from options.inputPath on each call, so it follows changes to that path.
     */
    public final String getFileName() {
        fileName = new File(this.options.inputPath).getName();
        return fileName;
    }

    /**
     * Stops the running ffmpeg execution of this entry.
     */
    public final void cancel() {
        try {
            // Set before stopping, so the worker sees the cancel and deletes the partial output.
            cancelled = true;
            FFmpegRunner.cancel(executionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
