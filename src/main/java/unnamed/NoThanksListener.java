package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

/**
 * "No thanks" of the rating prompt shown on Back: stops the prompt and lets the held Back go
 * through.
 */
public final class NoThanksListener implements View.OnClickListener {
    private final SharedPreferences.Editor editor;
    private final Activity activity;

    public NoThanksListener(SharedPreferences.Editor editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        activity.finish();
    }
}
