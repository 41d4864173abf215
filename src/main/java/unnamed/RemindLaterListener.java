package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * "Remind me later" of the rating prompt shown on Back: the held Back goes through.
 */
public final class RemindLaterListener implements View.OnClickListener {
    private final Activity activity;

    public RemindLaterListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
