/*
 * Holds the option lists offered for a conversion and maps format names to ffmpeg encoder names.
 * resetDefaults refills the format, sample rate, channel, bitrate and VBR lists with their
 * defaults, while loadOutputs and reloadOutputs build the output choices from preset files. The
 * conversion worker uses the static toFfmpegCodec to pick the -acodec value. The lists must be
 * created and context set before resetDefaults runs, because it only clears and fills them.
 */
package unnamed;

import android.content.Context;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FormatOptions {
    public List<String> outputList;
    public Context context;
    public List<String> formatList;
    public List<String> profileList;
    public List<String> containerList;
    public List<String> extraList;
    public List<String> presetList;
    public List<String> formats;
    public List<String> sampleRates;
    public List<String> channelModes;
    public List<String> bitrates;
    public List<String> vbrRanges;
    public String defaultFormat;
    public String defaultSampleRate;
    public String defaultChannels;
    public String defaultBitrate;
    public String defaultVbr;
    public int defaultOutputIndex;
    public static ArrayList<String> genres;
    String lastInput;

    /**
     * Clears every list before refilling, so repeated calls do not duplicate entries; presetList,
     * containerList, profileList and extraList are left empty. The first sample rate and channel
     * entry is the localized same-as-original string, which addSampleRate and addChannels in
     * ConversionEntry treat as adding no option.
     */
    public final void resetDefaults() {
        presetList.clear();
        formats.clear();
        containerList.clear();
        profileList.clear();
        extraList.clear();
        sampleRates.clear();
        channelModes.clear();
        bitrates.clear();
        vbrRanges.clear();
        formats.add("AAC");
        formats.add("FLAC");
        formats.add("M4A");
        formats.add("MP3");
        formats.add("MP2");
        formats.add("OGG");
        formats.add("WAV");
        formats.add("WMA");
        lastInput = "";
        defaultFormat = "MP3";
        sampleRates.add(context.getString(R.string.sameasoriginal));
        sampleRates.add("11025");
        sampleRates.add("12000");
        sampleRates.add("16000");
        sampleRates.add("22050");
        sampleRates.add("24000");
        sampleRates.add("32000");
        sampleRates.add("44100");
        sampleRates.add("48000");
        defaultSampleRate = context.getString(R.string.sameasoriginal);
        channelModes.add(context.getString(R.string.sameasoriginal));
        channelModes.add("Mono");
        channelModes.add("Stereo");
        defaultChannels = "Stereo";
        bitrates.add("32");
        bitrates.add("48");
        bitrates.add("56");
        bitrates.add("64");
        bitrates.add("80");
        bitrates.add("96");
        bitrates.add("112");
        bitrates.add("128");
        bitrates.add("160");
        bitrates.add("192");
        bitrates.add("224");
        bitrates.add("256");
        bitrates.add("320");
        // Each VBR range is a text label, listed from the highest range to the lowest.
        vbrRanges.add("220-260");
        vbrRanges.add("190-250");
        vbrRanges.add("170-210");
        vbrRanges.add("150-195");
        vbrRanges.add("140-185");
        vbrRanges.add("120-150");
        vbrRanges.add("100-130");
        vbrRanges.add("80-120");
        vbrRanges.add("70-105");
        vbrRanges.add("45-85");
        defaultBitrate = "128";
        defaultVbr = "120-150";
    }

    /**
     * Compares case-insensitively, so "mp3" and "MP3" both give "libmp3lame", and a name that
     * matches none returns an empty string. M4A and AAC share the "aac" encoder, and WAV maps to
     * 16-bit little-endian PCM.
     */
    public static String toFfmpegCodec(String f) {
        if (f.compareToIgnoreCase("DIVX") == 0) {
            return "mpeg4 -vtag DIVX";
        }
        if (f.compareToIgnoreCase("DIVX5") == 0) {
            return "mpeg4 -vtag DIVX5";
        }
        if (f.compareToIgnoreCase("THEORA") == 0) {
            return "libtheora";
        }
        if (f.compareToIgnoreCase("XVID") == 0) {
            return "libxvid";
        }
        if (f.compareToIgnoreCase("H.263") == 0) {
            return "h263";
        }
        if (f.compareToIgnoreCase("H.264") == 0) {
            return "libx264";
        }
        if (f.compareToIgnoreCase("MPEG4") == 0) {
            return "mpeg4";
        }
        if (f.compareToIgnoreCase("MPEG-4") == 0) {
            return "mpeg4";
        }
        if (f.compareToIgnoreCase("MP4") == 0) {
            return "mpeg4";
        }
        if (f.compareToIgnoreCase("MS-MPEG4-V2") == 0) {
            return "msmpeg4v2";
        }
        if (f.compareToIgnoreCase("MS-MPEG4-V1") == 0) {
            return "msmpeg4v1";
        }
        if (f.compareToIgnoreCase("MP2") == 0) {
            return "mp2";
        }
        if (f.compareToIgnoreCase("MP3") == 0) {
            return "libmp3lame";
        }
        if (f.compareToIgnoreCase("AAC") == 0) {
            return "aac";
        }
        if (f.compareToIgnoreCase("M4A") == 0) {
            return "aac";
        }
        if (f.compareToIgnoreCase("WMV7") == 0) {
            return "wmv1";
        }
        if (f.compareToIgnoreCase("WMV8") == 0) {
            return "wmv2";
        }
        if (f.compareToIgnoreCase("WMA") == 0) {
            return "wmav2";
        }
        if (f.compareToIgnoreCase("FLV") == 0) {
            return "flv";
        }
        if (f.compareToIgnoreCase("MPEG2") == 0) {
            return "mpeg2video";
        }
        if (f.compareToIgnoreCase("MPEG-2") == 0) {
            return "mpeg2video";
        }
        if (f.compareToIgnoreCase("MPEG1") == 0) {
            return "mpeg1video";
        }
        if (f.compareToIgnoreCase("MPEG-1") == 0) {
            return "mpeg1video";
        }
        if (f.compareToIgnoreCase("AC3") == 0) {
            return "ac3";
        }
        if (f.compareToIgnoreCase("OGG") == 0) {
            return "libvorbis";
        }
        if (f.compareToIgnoreCase("FLAC") == 0) {
            return "flac";
        }
        if (f.compareToIgnoreCase("WAV") == 0) {
            return "pcm_s16le";
        }
        return "";
    }

    /**
     * Keeps the files that are not hidden and sorts them in File order; a null array, as listFiles
     * gives for an unreadable folder, throws inside the try and yields an empty list.
     */
    private static ArrayList<File> listVisibleFiles(File[] files) {
        ArrayList<File> visible = new ArrayList<File>();
        try {
            int count = files.length;
            for (int i = 0; i < count; i++) {
                if (!files[i].isHidden()) {
                    visible.add(files[i]);
                }
            }
            Collections.sort(visible);
        } catch (Exception e) {
        }
        return visible;
    }

    public final String[] getOutputNames() {
        return outputList.toArray(new String[outputList.size()]);
    }

    /**
     * Clearing first matters because loadOutputs only appends.
     */
    public final void reloadOutputs() {
        outputList.clear();
        loadOutputs();
    }

    /**
     * The fixed "Audio Output" entry is added before the sorted names of visible .xml presets,
     * whose extension is stripped; a missing preset folder adds only that fixed entry.
     */
    public final void loadOutputs() {
        outputList.add("Audio Output");
        try {
            File folder = new File(AppPaths.presetDir);
            if (folder.exists()) {
                final File[] files = folder.listFiles(new SuffixFileFilter(new String[]{".xml"}));
                final List<File> list = listVisibleFiles(files);
                Collections.sort(list);
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i).getName();
                    name = ConvertUtils.stripExtension(name);
                    outputList.add(name);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
