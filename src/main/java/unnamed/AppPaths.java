package unnamed;

import android.os.Vibrator;

import java.util.ArrayList;

/**
 * The app's shared state: its folders (each ending in "/"), the conversion queue and the bound
 * converter service.
 */
public final class AppPaths {
    public static String outputDir;
    public static String presetDir;
    public static String tmpDir;
    public static final ArrayList<ConversionEntry> entries = new ArrayList<ConversionEntry>();
    public static ConversionListAdapter conversionAdapter;
    public static IConverterService converterService;
    public static IConverterService boundService;
    public static Vibrator vibrator;
    public static boolean premiumUnlocked;
    public static boolean showPublisher;
    public static long lastAdOpenedTime;
    public static long adIntervalMillis;
    public static long lastAdLoadedTime;
    public static long adOpenCount;
    public static String defaultTimeText = "00:00:00";
}
