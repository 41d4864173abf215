/*
 * Handles the rating prompt's rate button by opening the app's store page.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * "Rate now" of the rating prompt: opens the app's store page and stops the prompt.
 */
public final class RateNowListener implements View.OnClickListener {
    private final Activity activity;
    private final SharedPreferences.Editor editor;

    public RateNowListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            // The flag is stored only when startActivity returns. For example, if no app handles
            // market links, the call throws, the exception is caught, and the prompt stays on.
            // Unlike the other prompt buttons, this one does not finish the activity.
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
