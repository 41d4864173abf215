// Stand-in for mobile-ffmpeg: runs Debian's ffmpeg program with the same arguments.
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegRunner {

    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern SIZE = Pattern.compile("size=\\s*(\\d+)\\s*([a-zA-Z]*)");
    private static final Pattern SPEED = Pattern.compile("speed=\\s*([0-9.e+\\-]+)x");

    private static final AtomicLong nextId = new AtomicLong(3000);
    private static final Map<Long, Process> processes = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    /**
     * Read by Config.getLastReceivedStatistics() and Config.getLastCommandOutput().
     */
    public static volatile FfmpegStatistics lastStatistics = new FfmpegStatistics(0, 0, 0, 0);
    public static volatile String lastOutput = "";

    /**
     * Runs ffmpeg on the calling thread and returns its exit code.
     */
    public static int execute(String[] args) {
        return run(nextId.getAndIncrement(), args);
    }

    /**
     * Runs ffmpeg on a background thread, then calls cb with the exit code. Returns the execution id.
     */
    public static long executeAsync(final String[] args, final FfmpegCallback cb) {
        final long id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc = FFmpegRunner.run(id, args);
                if (cb != null) {
                    cb.onComplete(rc);
                }
            }
        }, "ffmpeg-" + id).start();
        return id;
    }

    /**
     * Stops the run with this execution id; that run then returns 255.
     */
    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process p = processes.get(executionId);
        if (p != null) {
            p.destroy();
        }
    }

    private static int run(long id, String[] args) {
        List<String> command = new ArrayList<>();
        // Starts the system ffmpeg as a separate process, with -nostdin and stdin closed.
        // mobile-ffmpeg instead runs its bundled native ffmpeg inside the app's own process.
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String a : args) {
            command.add(a);
        }
        StringBuilder output = new StringBuilder();
        int rc;
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(true);
            Process p = pb.start();
            p.getOutputStream().close();
            processes.put(id, p);
            // cancel() may have come before the process was registered.
            if (cancelled.contains(id)) {
                p.destroy();
            }
            // ffmpeg ends its progress lines with '\r' and its other lines with '\n'.
            Reader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                output.append((char) c);
                if (c == '\r' || c == '\n') {
                    readStatistics(id, line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            readStatistics(id, line.toString());
            rc = p.waitFor();
        } catch (Exception e) {
            output.append(e.toString()).append('\n');
            rc = 1;
        }
        processes.remove(id);
        if (cancelled.remove(id)) {
            rc = 255;
        }
        lastOutput = output.toString();
        return rc;
    }

    /**
     * Turns a progress line such as "size=  123kB time=00:00:01.23 bitrate=... speed=1.5x" into statistics.
     */
    private static void readStatistics(long id, String line) {
        Matcher time = TIME.matcher(line);
        if (!time.find()) {
            return;
        }
        double ms = Integer.parseInt(time.group(2)) * 3600000.0 + Integer.parseInt(time.group(3)) * 60000.0
                + Double.parseDouble(time.group(4)) * 1000.0;
        if (time.group(1).length() > 0) {
            ms = -ms;
        }
        long size = 0;
        Matcher sm = SIZE.matcher(line);
        if (sm.find()) {
            size = Long.parseLong(sm.group(1));
            String unit = sm.group(2);
            if (unit.startsWith("k") || unit.startsWith("K")) {
                size *= 1024;
            } else if (unit.startsWith("M")) {
                size *= 1024 * 1024;
            }
        }
        double speed = 0;
        Matcher sp = SPEED.matcher(line);
        if (sp.find()) {
            try {
                speed = Double.parseDouble(sp.group(1));
            } catch (NumberFormatException e) {
                speed = 0;
            }
        }
        lastStatistics = new FfmpegStatistics(id, (int) Math.round(ms), size, speed);
    }
}
