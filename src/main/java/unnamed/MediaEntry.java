package unnamed;

import java.io.Serializable;

/**
 * The properties of a conversion's source file, as read by metaVideoRetriever.
 */
public final class MediaEntry implements Serializable {
    public String inputPath, inputFormat, duration, creationTime, videoCodec, videoStream, audioStream;
    public String audioCodec, videoPixelFormat, frameRate, bitrate, audioBitrate, sampleRate, channels;
}
