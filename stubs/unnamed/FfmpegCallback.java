// Stand-in for mobile-ffmpeg's execute callback: told the return code when an asynchronous run ends.
package unnamed;

public interface FfmpegCallback {

    /**
     * Called on the run's background thread: 0 success, 255 cancelled, anything else failure.
     */
    void onComplete(int returnCode);
}
