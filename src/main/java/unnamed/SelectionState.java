package unnamed;

import android.app.Activity;

import com.dralatro.audiolibrary.selectAudio;

/**
 * The open screens of the audio library picker and the track picked in it.
 */
public final class SelectionState {
    public static selectAudio selectAudioActivity;
    public static Activity callerActivity;
    public static String filePath;
}
