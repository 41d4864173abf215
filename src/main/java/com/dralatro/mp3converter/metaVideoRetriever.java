/*
 * Runs FFmpeg on a single input with no output requested to obtain its stream description. It then
 * parses that text into public string fields for the container, the video and audio streams,
 * rotation and common metadata tags. retrieveVideoInfo is the only entry point: callers pass it a
 * path, then read the fields. Parsing works on the captured command output flattened into one
 * string whose lines are joined by "|", and it depends on FFmpeg's fixed label text and spacing.
 */
package com.dralatro.mp3converter;

import android.app.Activity;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConvertUtils;
import unnamed.FFmpegRunner;

public class metaVideoRetriever extends Activity implements Serializable {
    private String logTag = "metaVideoRetriever";
    /**
     * Holds the command output with each line ending in "|", which serves as the end marker for
     * single-line lookups.
     */
    private String ffmpegLog = "";
    private boolean isBusy = false;

    public String inputPath;
    public String inputFormat;
    public String duration;
    public String creationTime;
    public String videoCodec;
    public String videoStream;
    public String audioStream;
    public String audioCodec;
    public String videoPixelFormat;
    public String frameRate;
    public String bitrate;
    public String audioBitrate;
    public String sampleRate;
    public String channels;
    public String rotation;
    public String displayRotation;
    /**
     * True once the output contains the word Metadata; only then are title, genre, album, track,
     * artist and date looked up.
     */
    public boolean hasMetadata = false;
    public String title;
    public String genre;
    public String album;
    public String track;
    public String artist;
    public String date;

    public metaVideoRetriever() {
    }

    public final void retrieveVideoInfo(String path) {
        try {
            this.inputPath = path;
            // Most fields are reset first, many to "-", so a field that is not found here does not
            // keep a value from an earlier path.
            this.ffmpegLog = "";
            this.inputFormat = "";
            this.creationTime = "-";
            this.duration = "-";
            this.videoCodec = "-";
            this.audioCodec = "-";
            this.videoPixelFormat = "-";
            this.bitrate = "-";
            this.frameRate = "-";
            this.sampleRate = "-";
            this.channels = "-";
            this.audioBitrate = "-";
            this.title = "-";
            this.genre = "-";
            this.album = "-";
            this.track = "-";
            this.artist = "-";
            this.date = "-";
            this.hasMetadata = false;

            // Only an input is given, so FFmpeg prints the input description and converts nothing.
            List<String> command = new ArrayList<>();
            command.add("-i");
            command.add(path);

            int rc = FFmpegRunner.execute(ConvertUtils.toStringArray(command));

            // The return code only chooses the log message; the parsing below uses the captured
            // output whatever rc is.
            if (rc == 0) {
                Log.i("mobile-ffmpeg", "Command execution completed successfully.");
            } else if (rc == 255) {
                Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
            } else {
                Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
                Config.printLastCommandOutput();
            }

            this.ffmpegLog = Config.getLastCommandOutput();
            // Splitting on any line ending and rejoining with "|" gives one searchable string. For
            // example, a Duration line and the line after it become "  Duration: 00:01:02.50,
            // start: 0.000000, bitrate: 812 kb/s|  Stream #0:0...|".
            String[] separated = this.ffmpegLog.split("\r\n|\r|\n");
            this.ffmpegLog = "";
            for (String line : separated) {
                this.ffmpegLog += line + "|";
            }

            if (this.ffmpegLog.length() > 0) {
                this.inputFormat = ConvertUtils.substringBetween(this.ffmpegLog, "Input #0, ", ", from");
                // The video description runs from "Video: " to the end of its line. Its first
                // comma-separated part is the codec, the second is the pixel format, and the first
                // part that contains fps, such as " 29.97 fps", becomes frameRate.
                this.videoStream = ConvertUtils.substringBetween(this.ffmpegLog, "Video: ", "|");
                if (this.videoStream.length() > 0) {
                    String[] videoInfo = this.videoStream.split(",");
                    if (videoInfo.length > 0) {
                        this.videoCodec = videoInfo[0];
                        if (videoInfo.length > 1)
                            this.videoPixelFormat = videoInfo[1];
                        for (int i = 0; i < videoInfo.length; i++) {
                            if (videoInfo[i].contains("fps")) {
                                this.frameRate = videoInfo[i];
                                break;
                            }
                        }
                    }
                }
                this.audioStream = ConvertUtils.substringBetween(this.ffmpegLog, "Audio: ", "|");
                this.creationTime = ConvertUtils.substringBetween(this.ffmpegLog, "creation_time   :", "|");
                this.creationTime = this.creationTime.trim();
                // Using "." as the end marker drops the fractional seconds: "Duration:
                // 00:01:02.50," gives "00:01:02" after trim.
                this.duration = ConvertUtils.substringBetween(this.ffmpegLog, "Duration:", ".");
                this.duration = this.duration.trim();
                // Unlike audioStream, the codec is cut at the first comma of the raw output, so it
                // keeps any text in parentheses before that comma.
                this.audioCodec = ConvertUtils.substringBetween(this.ffmpegLog, "Audio: ", ",");
                this.bitrate = ConvertUtils.substringBetween(this.ffmpegLog, "bitrate: ", "|");
                this.rotation = ConvertUtils.substringBetween(this.ffmpegLog, "rotate          : ", "|");
                this.rotation = this.rotation.trim();
                this.displayRotation = ConvertUtils.substringBetween(this.ffmpegLog, "displaymatrix: rotation of ", ".");
                this.displayRotation = this.displayRotation.trim();

                String metadataLine = "";
                // Rebuilds videoStream for display. The first part is cut before its first "(" and
                // upper-cased, so "h264 (High)" becomes "H264 ", and later parts that mention tbr,
                // tbc, tbn, SAR or DAR are dropped.
                this.videoStream = this.videoStream.replace("(default)", "");
                if (this.videoStream.length() > 0) {
                    int index = 0;
                    String[] videoInfo = this.videoStream.split(",");
                    for (String item : videoInfo) {
                        System.out.println("item = " + item);
                        if (index == 0) {
                            if (item.indexOf("(") > 0) {
                                this.videoStream = item.substring(0, item.indexOf("("));
                            } else {
                                this.videoStream = item;
                            }
                            this.videoStream = this.videoStream.toUpperCase();
                            // Keeps the original first part when cutting and upper-casing leave
                            // nothing.
                            if (this.videoStream.length() == 0) {
                                this.videoStream = item;
                            }
                        } else if (!item.contains("tbr") && !item.contains("tbc") && !item.contains("tbn") && !item.contains("SAR") && !item.contains("DAR")) {
                            this.videoStream += "," + item;
                        } else {
                            this.videoStream+= "";
                        }
                        index++;
                    }
                }
                if (this.rotation.length() > 0) {
                    this.videoStream += ", Rotation: " + this.rotation + "°";
                }
                if (this.displayRotation.length() > 0) {
                    this.videoStream += ", DisplayMatrix: " + this.displayRotation + "°";
                }
                // When no "Audio: " label was found, the second stream line is tried. A "|" is
                // appended so the end marker exists for the inner search.
                if (this.audioStream.length() == 0) {
                    this.audioStream = ConvertUtils.substringBetween(this.ffmpegLog, "Stream #0:1", "|");
                    if (this.audioStream.length() == 0) {
                        this.audioStream = ConvertUtils.substringBetween(this.ffmpegLog, "Stream #0:1", "|");
                    }
                    this.audioStream +="|";
                    this.audioStream = ConvertUtils.substringBetween(this.audioStream, "Audio: ","|");
                }
                // The first part is shortened and upper-cased as for video, but every later part
                // is kept, because sample rate, channels and bitrate are read from it next.
                this.audioStream = this.audioStream.replace("(default)", "");
                if (this.audioStream.length()>0) {
                    int index = 0;
                    String[] audioInfo = this.audioStream.split(",");
                    for (String item : audioInfo) {
                        System.out.println("item = " + item);
                        if (index==0) {
                            if (item.indexOf("(") > 0) {
                                this.audioStream = item.substring(0, item.indexOf("("));
                            } else {
                                this.audioStream = item;
                            }
                            this.audioStream = this.audioStream.toUpperCase();
                            if (this.audioStream.length() == 0) {
                                this.audioStream = item;
                            }
                        } else {
                            this.audioStream += "," + item;
                        }
                        index++;
                    }
                }
                // Worked example: " aac (LC), 44100 Hz, stereo, fltp, 128 kb/s" is rebuilt as "AAC
                // , 44100 Hz, stereo, fltp, 128 kb/s". That gives sampleRate " 44100", channels
                // "stereo" and audioBitrate "128", which then becomes "128kb/s".
                this.sampleRate = ConvertUtils.substringBetween(this.audioStream, ",", " Hz");
                this.channels = ConvertUtils.substringBetween(this.audioStream, "Hz, ", ",");
                // The bitrate is looked for after the sample formats s16, fltp and s16p, in that
                // order. Any other sample format leaves it empty, and then no unit is appended.
                this.audioBitrate = ConvertUtils.substringBetween(this.audioStream, "s16, ", " kb/s");
                if (this.audioBitrate.length() == 0)
                    this.audioBitrate = ConvertUtils.substringBetween(this.audioStream, "fltp, ", " kb/s");
                if (this.audioBitrate.length() == 0)
                    this.audioBitrate = ConvertUtils.substringBetween(this.audioStream, "s16p, ", " kb/s");
                if (this.audioBitrate.length() > 0)
                    this.audioBitrate += "kb/s";
                metadataLine = ConvertUtils.substringBetween(this.ffmpegLog, "Metadata", "|");
                if (metadataLine.length() > 0) {
                    this.hasMetadata = true;
                    // Tag keys are matched with FFmpeg's padded alignment, first in lower case and
                    // then in upper case; each value runs to the end of its line.
                    this.title = ConvertUtils.substringBetween(this.ffmpegLog, "title           : ", "|");
                    if (this.title.length() == 0)
                        this.title = ConvertUtils.substringBetween(this.ffmpegLog, "TITLE           : ", "|");
                    this.genre = ConvertUtils.substringBetween(this.ffmpegLog, "genre           : ", "|");
                    if (this.genre.length() == 0)
                        this.genre = ConvertUtils.substringBetween(this.ffmpegLog, "GENRE           : ", "|");
                    this.album = ConvertUtils.substringBetween(this.ffmpegLog, "album           : ", "|");
                    if (this.album.length() == 0)
                        this.album = ConvertUtils.substringBetween(this.ffmpegLog, "ALBUM           : ", "|");
                    this.track = ConvertUtils.substringBetween(this.ffmpegLog, "track           : ", "|");
                    if (this.track.length() == 0)
                        this.track = ConvertUtils.substringBetween(this.ffmpegLog, "TRACK           : ", "|");
                    this.artist = ConvertUtils.substringBetween(this.ffmpegLog, "artist          : ", "|");
                    if (this.artist.length() == 0)
                        this.artist = ConvertUtils.substringBetween(this.ffmpegLog, "ARTIST          : ", "|");
                    this.date = ConvertUtils.substringBetween(this.ffmpegLog, "date            : ", "|");
                    if (this.date.length() == 0)
                        this.date = ConvertUtils.substringBetween(this.ffmpegLog, "DATE            : ", "|");
                }
            }
            Log.d(this.logTag, this.ffmpegLog);
            Log.d(this.logTag, "retrieveVideoInfo Finished");
        } catch (Exception e) {
            // Any exception is printed, and the fields keep whatever had been filled before it.
            e.printStackTrace();
        }
    }
}
