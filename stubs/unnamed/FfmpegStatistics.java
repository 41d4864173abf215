// Stand-in for mobile-ffmpeg's Statistics: one progress report of a run, read from ffmpeg's progress line.
package unnamed;

public class FfmpegStatistics {

    public long executionId;
    /**
     * Encoded time in milliseconds.
     */
    public int time;
    /**
     * Output size in bytes.
     */
    public long size;
    public double speed;

    public FfmpegStatistics(long executionId, int time, long size, double speed) {
        this.executionId = executionId;
        this.time = time;
        this.size = size;
        this.speed = speed;
    }
}
