/*
 * Static helpers for parsing and formatting durations and byte sizes, picking out parts of paths
 * and strings, choosing a free output file name, asking the media scanner to index a file, and
 * showing success or warning dialogs. The string and number helpers keep no state, while the
 * Context-taking ones reach the system media scanner or show SweetAlertDialog windows. Several of
 * them catch every exception and return 0 or an empty string, or just print the stack trace,
 * instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.dralatro.mp3converter.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConvertUtils {
    /**
     * Reads the first three colon-separated parts as hours, minutes and seconds and returns
     * milliseconds. For example, "01:02:03" gives (3600+120+3)*1000 = 3723000. Any parts past the
     * third are ignored. Null, blank or fractional input such as "00:00:05.5", or fewer than three
     * parts, give 0.
     */
    public static long parseDurationMillis(String duration) {
        try {
            String trimmed = duration.trim();
            if (trimmed.length() == 0) {
                return 0;
            }
            String[] parts = trimmed.split(":");
            if (parts.length < 3) {
                return 0;
            }
            return ((Long.parseLong(parts[0]) * 60 * 60) + (Long.parseLong(parts[1]) * 60) + Long.parseLong(parts[2])) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatFileSize(double bytesIn) {
        // Zero and negative sizes return early, which also keeps log10 from ever seeing 0.
        if (bytesIn <= 0.0d) {
            return "0 B";
        }
        double size = bytesIn;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // Computes how many powers of 1024 fit, via log base 1024, truncated. For example, 1536
        // bytes gives log10(1536)/log10(1024) ≈ 1.06, so 1, and 1536/1024 prints as "1.50 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Clamps the index so sizes beyond terabytes still print in TB.
        if (digitGroups >= units.length) {
            digitGroups = units.length - 1;
        }
        double scaledSize = size / Math.pow(1024, digitGroups);
        // Builds the format string first: plain bytes get no decimals and larger units get two,
        // both with grouping separators in the default locale.
        return String.format(String.format("%s %%s", digitGroups == 0 ? "%,.0f" : "%,.2f"), Double.valueOf(scaledSize), units[digitGroups]);
    }

    /**
     * Truncates to whole seconds and zero-pads each field to two digits. Hours do not wrap, so
     * 90061000 ms gives "25:01:01".
     */
    public static String formatShortTime(int timeInMillis) {
        int totalSecs = timeInMillis / 1000;
        int seconds = totalSecs % 60;
        int minutes = (totalSecs / 60) % 60;
        int hours = (totalSecs / 60) / 60;
        String sHour = String.valueOf(hours);
        String sMin = String.valueOf(minutes);
        String sSec = String.valueOf(seconds);
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }
        if (sMin.length() == 1) {
            sMin = "0" + sMin;
        }
        if (sSec.length() == 1) {
            sSec = "0" + sSec;
        }
        return sHour + ":" + sMin + ":" + sSec;
    }

    /**
     * Shows tenths of a second as (millis % 1000) / 100, so 3723456 gives "01:02:03.4". Hours do
     * not wrap at 24.
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d.%01d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))), Long.valueOf((millis % 1000) / 100)});
    }

    /**
     * Returns the text after the first open and before the next close that follows it. For
     * example, ("a[b]c", "[", "]") gives "b". The result is empty when open is missing or no close
     * follows it.
     */
    public static String substringBetween(String text, String open, String close) {
        int iStart = text.indexOf(open, 0);
        if (iStart < 0) {
            return "";
        }
        int iEnd = text.indexOf(close, iStart + open.length());
        if (iEnd > 0) {
            return text.substring(open.length() + iStart, iEnd);
        }
        return "";
    }

    public static void scanMediaFile(Context context, File file) {
        try {
            // On Android Q and later it only asks MediaScannerConnection to scan and logs the path
            // when done. Older versions also send the scan-file broadcast for the file's Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public final void onScanCompleted(String path, Uri uri) {
                        Log.i("MP3 Converter", "Finished scanning " + path);
                    }
                });
                return;
            }
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.fromFile(file));
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorDialog(Context context, String message) {
        try {
            // Any exception from building or showing the dialog is printed and swallowed.
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("Oops...").setContentText(message).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] toStringArray(List<String> arrayList) {
        // Copies the elements in list order. An empty list gives an empty array.
        String[] stringArray = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            stringArray[i] = arrayList.get(i);
        }
        return stringArray;
    }

    public static Spanned fromHtml(String html) {
        // From Android N the flag-taking overload is used, because the one-argument form is
        // deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String formatTimestamp(long millis) {
        // Like formatDuration but with full milliseconds, so 3723456 gives "01:02:03.456".
        return String.format("%02d:%02d:%02d.%03d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))), Long.valueOf(millis % 1000)});
    }

    /**
     * No separator or dot is added, so parentdir must end with one and ext must carry its own dot.
     * ext is lowercased, so ".MP3" becomes ".mp3". It tries "name.ext", then "name(1).ext",
     * "name(2).ext" and so on. If a.mp3 and a(1).mp3 exist, the result is a(2).mp3.
     */
    public static String uniqueFileName(String parentdir, String name, String ext) {
        String lowerExt = ext.toLowerCase();
        StringBuilder sb = new StringBuilder();
        sb.append(parentdir);
        sb.append(name);
        String newfilename = sb.toString() + lowerExt;
        boolean fileExist = new File(newfilename).exists();
        int count = 1;
        while (fileExist) {
            newfilename = parentdir + name + "(" + count + ")" + lowerExt;
            fileExist = new File(newfilename).exists();
            count++;
        }
        return newfilename;
    }

    public static void showSuccessDialog(Context context, String message) {
        try {
            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getString(R.string.conversion_success)).setContentText(message).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts at the last dot, so "song.tar.gz" gives "song.tar". Null stays null, and a name with no
     * dot comes back whole.
     */
    static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        try {
            int pos = name.lastIndexOf(".");
            if (pos == -1) {
                return name;
            }
            return name.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFileName(String path) {
        String filename;
        // A lazy prefix and then a run of characters other than / or \ anchored at the end, so
        // group 1 is the last path segment. "dir/sub/a.mp3" gives "a.mp3", and a path ending in a
        // separator matches nothing and gives "".
        Matcher matcher = Pattern.compile(".*?([^\\\\/]+)$").matcher(path);
        if (matcher.find()) {
            filename = matcher.group(1);
        } else {
            filename = "";
        }
        return filename;
    }

    public static String getExtension(String uri) {
        // With no dot, lastIndexOf returns -1 and the whole string comes back, so "file" gives
        // "file".
        return uri.substring(uri.lastIndexOf(".") + 1, uri.length());
    }
}
