/*
 * Opens a connection to url on a background thread and closes the input stream without reading it;
 * any exception is only printed.
 */
package unnamed;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public final class UrlPingTask extends AsyncTask {
    public String url;

    private Void fetchUrl() {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setDefaultUseCaches(false);
            // A timeout of 0 means the connect waits without limit.
            conn.setConnectTimeout(0);
            conn.getInputStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(final Object[] noParams) {
        return fetchUrl();
    }
}
