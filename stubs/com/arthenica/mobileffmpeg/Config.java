// Stand-in for mobile-ffmpeg's Config: hands out what FFmpegRunner kept of the last run.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import unnamed.FFmpegRunner;
import unnamed.FfmpegStatistics;

public class Config {

    /**
     * The last statistics received from any run (never null; execution id 0 before the first).
     */
    public static FfmpegStatistics getLastReceivedStatistics() {
        return FFmpegRunner.lastStatistics;
    }

    /**
     * The whole output (stdout and stderr) of the last command that ended.
     */
    public static String getLastCommandOutput() {
        return FFmpegRunner.lastOutput;
    }

    /**
     * Prints the last command's output to the log.
     */
    public static void printLastCommandOutput() {
        Log.i("mobile-ffmpeg", FFmpegRunner.lastOutput);
    }
}
