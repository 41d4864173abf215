/*
 * Runs one conversion entry on its own thread: it builds the ffmpeg argument list from the entry's
 * options, starts ffmpeg asynchronously, and polls its statistics for progress until the
 * completion callback clears entry.busy. Single-file mode can trim with -ss and -t, while batch
 * mode converts the whole file and takes the title from the file name. After a run that wrote
 * output, it embeds the chosen artwork, registers the file with the media scanner and may delete
 * the source. Both the normal end and the exception path set started and finished, and failed
 * marks runs that left no output.
 */
package unnamed;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public final class ConversionWorker extends Thread {
    final ConversionEntry entry;
    public ConversionWorker(ConversionEntry entry) {
        this.entry = entry;
    }

    /**
     * Resets the status flags first so a rerun of the same entry starts clean; started stays false
     * until the run ends.
     */
    @Override public final void run() {
        try {
            // Background priority, so the conversion yields to UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            entry.finished = false;
            entry.running = true;
            entry.failed = false;
            entry.started = false;
            if (entry.arguments == null) {
                entry.arguments = new ArrayList<String>();
            }
            // Cleared so a rerun of the same entry does not append to arguments left by the
            // previous run.
            entry.arguments.clear();
            // The single-file path honours startTime and endTime; the batch path below ignores
            // them.
            if (!entry.options.batchMode) //to one file conversion
            {
                // Placing -ss before -i makes ffmpeg seek in the input before decoding.
                if (entry.options.startTime > 0) {
                    long startTime = entry.options.startTime;
                    entry.arguments.add("-ss");
                    entry.arguments.add(ConvertUtils.formatTimestamp(startTime));
                }
                entry.durationText = entry.source.duration;
                long fullDuration = ConvertUtils.parseDurationMillis(entry.source.duration);
                // exactEnd keeps the end as chosen, before endTime may be overwritten below, so
                // the -t check later still sees 0 for an unset end.
                long exactEnd = entry.options.endTime;
                // Computed before endTime may be replaced, so with an unset end of 0 it is zero or
                // negative; durationText is then overwritten with the full length.
                long selectionDuration = entry.options.endTime - entry.options.startTime;
                entry.durationText = ConvertUtils.formatTimestamp(selectionDuration);
                // An end of 0 means no end was chosen, so endTime becomes the full length and the
                // progress divisor spans from startTime to the end of the file.
                if (exactEnd == 0) {
                    entry.options.endTime = fullDuration;
                    entry.durationText = ConvertUtils.formatTimestamp(fullDuration);
                }
                if (entry.options.hasAudioSettings) {
                    // The input comes from options.inputPath, not from source; -vn keeps any video
                    // or picture stream out of the output.
                    String input = entry.options.inputPath;
                    entry.arguments.add("-i");
                    entry.arguments.add(input);
                    entry.arguments.add("-vn");
                    // Volume is stored in tenths, with 10 meaning unchanged; for example 15 gives
                    // the filter "volume=1.5" and 5 gives "volume=0.5".
                    if (entry.options.volume != 10) {
                        String vol = String.valueOf(entry.options.volume / 10d);
                        entry.arguments.add("-af");
                        entry.arguments.add("volume=" + vol);
                    }
                    try {
                        // tagMode 1 writes title, artist, album, date, genre and an encoder tag as
                        // ID3v2.3 plus an ID3v1 tag; track is added only outside batch mode.
                        if (entry.options.tagMode == 1) {
                            String t;
                            if (!entry.options.batchMode) {
                                t = entry.options.title;
                                entry.arguments.add("-metadata");
                                entry.arguments.add("title=" + t);
                            } else {
                                t = ConvertUtils.stripExtension(new File(entry.options.inputPath).getName());
                                entry.arguments.add("-metadata");
                                entry.arguments.add("title=" + t);
                            }
                            t = entry.options.artist;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("artist=" + t);
                            t = entry.options.album;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("album=" + t);
                            if (!entry.options.batchMode) {
                                entry.arguments.add("-metadata");
                                entry.arguments.add("track=" + entry.options.track);
                            }
                            entry.arguments.add("-metadata");
                            entry.arguments.add("date=" + entry.options.date);
                            String genre = entry.options.genre;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("genre=" + genre);
                            entry.arguments.add("-metadata");
                            entry.arguments.add("encoded_by=Sample Audio Converter");
                            entry.arguments.add("-id3v2_version");
                            entry.arguments.add("3");
                            entry.arguments.add("-write_id3v1");
                            entry.arguments.add("1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // bitrateMode 0 selects a constant bitrate with -ab, for example bitrate 128
                    // gives "128K"; any other mode passes vbrQuality to -qscale:a. Both add sample
                    // rate and channels after the codec.
                    if (entry.options.bitrateMode == 0) {
                        entry.arguments.add("-acodec");
                        entry.arguments.add(FormatOptions.toFfmpegCodec(entry.options.format));
                        entry.addSampleRate();
                        entry.addChannels();
                        entry.arguments.add("-ab");
                        entry.arguments.add(entry.options.bitrate + "K");
                    } else {
                        entry.arguments.add("-acodec");
                        entry.arguments.add(FormatOptions.toFfmpegCodec(entry.options.format));
                        entry.addSampleRate();
                        entry.addChannels();
                        entry.arguments.add("-qscale:a");
                        entry.arguments.add(String.valueOf(entry.options.vbrQuality));
                    }
                }
                // -t is added only for an end chosen inside the file; for example start 30000, end
                // 90000 and full length 180000 give -ss for 30000 and -t for the 60000 selection.
                if ((exactEnd < fullDuration) && (exactEnd > 0)) {
                    entry.arguments.add("-t");
                    entry.arguments.add(ConvertUtils.formatTimestamp(selectionDuration));
                }
            } else {
                try {
                    // Batch mode converts the whole file, so no -ss or -t is added and the full
                    // length is shown and is the span of the progress.
                    long fullDuration = ConvertUtils.parseDurationMillis(entry.source.duration);
                    entry.durationText = ConvertUtils.formatTimestamp(fullDuration);
                    entry.options.endTime = fullDuration;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The argument building repeats the single-file branch, here with batchMode true,
                // so the title comes from the file name and no track tag is written.
                if (entry.options.hasAudioSettings) {
                    String input = entry.options.inputPath;
                    entry.arguments.add("-i");
                    entry.arguments.add(input);
                    entry.arguments.add("-vn");
                    if (entry.options.volume != 10) {
                        String vol = String.valueOf(entry.options.volume / 10d);
                        entry.arguments.add("-af");
                        entry.arguments.add("volume=" + vol);
                    }
                    try {
                        if (entry.options.tagMode == 1) {
                            String t;
                            if (!entry.options.batchMode) {
                                t = entry.options.title;
                                entry.arguments.add("-metadata");
                                entry.arguments.add("title=" + t);
                            } else {
                                t = ConvertUtils.stripExtension(new File(entry.options.inputPath).getName());
                                entry.arguments.add("-metadata");
                                entry.arguments.add("title=" + t);
                            }
                            t = entry.options.artist;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("artist=" + t);
                            t = entry.options.album;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("album=" + t);
                            if (!entry.options.batchMode) {
                                entry.arguments.add("-metadata");
                                entry.arguments.add("track=" + entry.options.track);
                            }
                            entry.arguments.add("-metadata");
                            entry.arguments.add("date=" + entry.options.date);
                            String genre = entry.options.genre;
                            entry.arguments.add("-metadata");
                            entry.arguments.add("genre=" + genre);
                            entry.arguments.add("-metadata");
                            entry.arguments.add("encoded_by=Sample Audio Converter");
                            entry.arguments.add("-id3v2_version");
                            entry.arguments.add("3");
                            entry.arguments.add("-write_id3v1");
                            entry.arguments.add("1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (entry.options.bitrateMode == 0) {
                        entry.arguments.add("-acodec");
                        entry.arguments.add(FormatOptions.toFfmpegCodec(entry.options.format));
                        entry.addSampleRate();
                        entry.addChannels();
                        entry.arguments.add("-ab");
                        entry.arguments.add(entry.options.bitrate + "K");
                    } else {
                        entry.arguments.add("-acodec");
                        entry.arguments.add(FormatOptions.toFfmpegCodec(entry.options.format));
                        entry.addSampleRate();
                        entry.addChannels();
                        entry.arguments.add("-qscale:a");
                        entry.arguments.add(String.valueOf(entry.options.vbrQuality));
                    }
                }
            }
            // getFileName takes the name of options.inputPath, and the part before its last dot
            // becomes the output base name; for example "song.ogg" gives "song".
            String name = entry.getFileName();
            // A name without a dot makes substring throw; the outer catch then ends the run as
            // failed.
            String newName = name.substring(0, name.lastIndexOf("."));
            // uniqueFileName picks a name in the output folder from the base name and the format
            // as extension; the result becomes the last argument, after -y.
            entry.outputPath = ConvertUtils.uniqueFileName(entry.options.outputDirectory, newName, "." + entry.options.format);
            entry.arguments.add("-y");
            entry.arguments.add(entry.outputPath);
            // busy is set before the call, so the polling loop below cannot read false before the
            // callback has run.
            entry.busy = true;
            entry.executionId = FFmpegRunner.executeAsync(ConvertUtils.toStringArray(entry.arguments), new FfmpegCallback() {
                @Override
                public final void onComplete(final int rc) {
                    // Each return code clears busy so the polling loop ends; only codes other than
                    // 0 and 255, which the log treats as a cancel, set errorText.
                    if (rc == 0) {
                        entry.busy = false;
                        Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    } else if (rc == 255) {
                        entry.busy = false;
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        {
                            entry.errorText = "Error ";
                            entry.busy = false;
                            Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", rc));
                        }
                    }
                }
            });
            // poll the statistics of the running execution to update the progress
            while (entry.busy) {
                // Polls every 100 ms; the loop only reads statistics and never stops ffmpeg
                // itself, which is left to cancel on the entry.
                Thread.sleep(100);
                // The last received statistics may belong to another execution, so they are
                // applied only when their executionId matches this run.
                FfmpegStatistics stats = Config.getLastReceivedStatistics();
                if (stats.executionId == entry.executionId) {
                    // "##.00" always prints two decimals and drops a zero integer part, so a speed
                    // of 1.5 shows as "1.50" and 0.5 as ".50".
                    DecimalFormat decimalFormat = new DecimalFormat("##.00");
                    entry.elapsedMillis = stats.time;
                    entry.elapsedTime = ConvertUtils.formatDuration(stats.time);
                    entry.size = decimalFormat.format(stats.size);
                    entry.speed = decimalFormat.format(stats.speed);
                    if (stats.time > 0) {
                        // Progress is the elapsed time over the selected span; for example 30000
                        // elapsed of a 60000 span gives 50, and results outside 0 to 100 are
                        // clamped.
                        float percent = (((float) stats.time / (float) (entry.options.endTime - entry.options.startTime))) * 100f;
                        entry.progress = (int) percent;
                        if (entry.progress > 100) {
                            entry.progress = 100;
                        }
                        if (entry.progress < 0) {
                            entry.progress = 0;
                        }
                    }
                }
            }
            File f = new File(entry.outputPath);
            long size = 0;
            // A cancelled run deletes the partial output and keeps size 0, so it ends in the
            // failed branch below; a missing or empty file also reads as length 0.
            if (!entry.cancelled) {
                size = f.length();
            } else {
                f.delete();
            }
            if (size > 0) {
                try {
                    AudioFile af = AudioFileIO.read(new File(entry.outputPath));
                    Tag t = af.getTag();
                    // Artwork is replaced through the audio tag library only when an artwork path
                    // was chosen; any exception here is printed and does not mark the run failed.
                    if ((entry.options.artworkPath.length() != 0) && (entry.options.artworkPath != null) && (entry.options.artworkPath.length() > 0)) {
                        Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(entry.options.artworkPath));
                        t.deleteArtworkField();
                        t.setField(artwork);
                        af.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The media scan and the source deletion sit in separate try blocks, so an
                // exception in one still lets the next step run and the entry still ends as
                // finished.
                try {
                    ConvertUtils.scanMediaFile(entry.context, new File(entry.outputPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (entry.options.deleteSource) {
                        new File(entry.options.inputPath).delete();
                        // The deleted source is scanned too, so the media index can drop it.
                        ConvertUtils.scanMediaFile(entry.context, new File(entry.options.inputPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                entry.started = true;
                entry.failed = false;
                entry.finished = true;
                entry.running = false;
                // Success forces progress to 100 even if the last statistics showed less.
                entry.progress = 100;
            } else {
                // A size of 0 counts as failure whether the run was cancelled, ffmpeg failed or it
                // wrote nothing.
                entry.started = true;
                entry.failed = true;
                entry.finished = true;
                entry.running = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Ends the entry as failed, so the queue and the list see the run end.
            entry.started = true;
            entry.failed = true;
            entry.finished = true;
            entry.running = false;
        }
    }
}
