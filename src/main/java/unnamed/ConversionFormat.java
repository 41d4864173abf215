/*
 * Holds one conversion's settings as plain fields, so it can be serialized and copied.
 */
package unnamed;

import java.io.Serializable;

/**
 * The options of one conversion, as chosen in the options screen.
 */
public final class ConversionFormat implements Serializable, Cloneable {
    public String presetName, outputDirectory, inputPath, format, sampleRate, channel, bitrate;
    public String title, genre, album, track, artist, date;
    public String artworkPath;
    public boolean hasAudioSettings, deleteSource, batchMode;
    public int bitrateMode, vbrQuality, volume, tagMode, fileType;
    public long startTime, endTime, durationSeconds;

    @Override
    public ConversionFormat clone() {
        try {
            // Object.clone copies each field by value, so the copy shares its String references,
            // which cannot change; the class is Cloneable, so the exception cannot occur.
            return (ConversionFormat) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
