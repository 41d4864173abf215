/*
 * Cuts a media file with FFmpeg by copying its streams from an optional start offset for an
 * optional length, and blocks the caller until the run ends. cutAudio builds the arguments and
 * starts them through FFmpegRunner. It then polls every 100 ms until the completion callback
 * clears running, meanwhile copying the latest statistics for its execution ID into the static
 * currentTimeMs and currentTimeText. The outcome is reported by the return value and by the static
 * isDone and hasError flags, which all instances share.
 */
package unnamed;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class AudioCutter {


    /**
     * Reset by every cutAudio call; if it is true once the run ends, the output file is deleted
     * and the cut counts as failed.
     */
    public boolean cancelled = false;
    /**
     * volatile so that the polling loop in cutAudio sees the callback's write if the callback runs
     * on another thread.
     */
    private volatile boolean running = false;
    public static long currentTimeMs;
    public static String currentTimeText = "00:00:00";
    public static boolean isDone;
    public static boolean hasError;
    public long executionId;


    /**
     * Returns 1 when the output file has nonzero length and 0 when it is empty, missing or
     * cancelled, since File.length gives 0 for a missing file. An exception gives -1, and isDone
     * ends true in all three cases. With beginMs 0 and durationMs 0, neither -ss nor -t is added
     * and the whole input is copied.
     */
    public final int cutAudio(long beginMs, long durationMs, String inputPath, String outputPath) {

        int returnCode = 0;
        try {
            AudioCutter.hasError = false;
            AudioCutter.isDone = false;
            cancelled = false;


            List<String> cmd = new ArrayList<String>();
            // -ss placed before -i makes FFmpeg seek in the input before it reads.
            if (beginMs > 0) {
                cmd.add("-ss");
                cmd.add(ConvertUtils.formatTimestamp(beginMs));
            }
            cmd.add("-i");
            cmd.add(inputPath);
            cmd.add("-y");
            cmd.add("-vcodec");
            cmd.add("copy");
            cmd.add("-acodec");
            cmd.add("copy");
            if (durationMs > 0) {
                cmd.add("-t");
                // -t sets the output duration, so durationMs is read as a length from beginMs, not an
                // end position.
                cmd.add(ConvertUtils.formatTimestamp(durationMs));
            }
            cmd.add(outputPath);
            String[] command = ConvertUtils.toStringArray(cmd);
            running = true;

            executionId = FFmpegRunner.executeAsync(command, new FfmpegCallback() {

                @Override
                public void onComplete(int returnCode) {
                    // 0 means success, 255 means cancelled
                    if (returnCode == 0) {
                        running = false;
                        Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    } else if (returnCode == 255) {
                        running = false;
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        running = false;
                        Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
                    }

                }
            });


            // Ends only when the callback clears running.
            while (running) {
                Thread.sleep(100);
                FfmpegStatistics stats = Config.getLastReceivedStatistics();
                if (stats.executionId == executionId) {

                    DecimalFormat numberFormat = new DecimalFormat("##.00");
                    currentTimeMs = stats.time / 1000;
                    currentTimeText = ConvertUtils.formatDuration(stats.time);

                }
            }

            File file = new File(outputPath);
            long len = 0;
            // A cancelled run deletes the partial output and leaves len at 0, which takes the
            // error branch below.
            if (!cancelled)
                len = file.length();
            else file.delete();
            Log.d("Video to mp3", "File Length=" + len);
            if (len > 0) {
                AudioCutter.hasError = false;
                AudioCutter.isDone = true;
                returnCode = 1;
            } else {
                AudioCutter.hasError = true;
                AudioCutter.isDone = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AudioCutter.hasError = true;
            returnCode = -1;
        } finally {
            AudioCutter.isDone = true;
        }
        return returnCode;
    }

}
