package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stream's header values, read from the stream-info block of its first packet. */
public final class OggHeader {
    /** The packet that the header was read from. */
    public final byte[] data;
    /** The mapping version, major in the high byte. */
    public final int version;
    public final int channels;
    public final int sampleRate;
    /** The minimum block size, in samples. */
    public final int minBlockSize;
    /** Bits per sample. */
    public final int bitsPerSample;
    /** The number of header packets after the first, from the mapping header. */
    public final int headerPacketCount;
    /** The total number of samples; 0 when unknown. */
    public final long totalSamples;
    /** The seek table, once read. */
    public final OpusSetup setup;
    public final List<String> comments;

    /** Reads the stream info at offset, the mapping header's fields 12 bytes before it. */
    public OggHeader(byte[] data, int offset) {
        ByteBuffer in = new ByteBuffer(data);
        in.setPosition(offset - 12);
        this.data = data;
        this.version = in.readUnsignedShort();
        this.headerPacketCount = in.readUnsignedShort();
        in.setPosition(offset);
        this.minBlockSize = in.readUnsignedShort();
        in.skip(8); // maximum block size, minimum and maximum frame size
        long info = in.readLong();
        this.sampleRate = (int) (info >>> 44);
        this.channels = (int) (info >>> 41 & 0x7) + 1;
        this.bitsPerSample = (int) (info >>> 36 & 0x1F) + 1;
        this.totalSamples = info & 0xFFFFFFFFFL;
        this.setup = null;
        this.comments = Collections.emptyList();
    }

    public OggHeader(byte[] data, int version, int channels, int sampleRate, int minBlockSize, int bitsPerSample,
                     int headerPacketCount, long totalSamples, OpusSetup setup, List<String> comments) {
        this.data = data;
        this.version = version;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.minBlockSize = minBlockSize;
        this.bitsPerSample = bitsPerSample;
        this.headerPacketCount = headerPacketCount;
        this.totalSamples = totalSamples;
        this.setup = setup;
        this.comments = comments;
    }

    /** The track's format, with these comments and moreComments (may be null) as its metadata. */
    public OpusFormatBuilder parseComments(byte[] initializationData, List<String> moreComments) {
        OpusFormatBuilder format = new OpusFormatBuilder();
        format.channels = channels;
        format.sampleRate = sampleRate;
        format.initializationData = initializationData;
        format.comments = new ArrayList<>(comments);
        if (moreComments != null) {
            format.comments.addAll(moreComments);
        }
        return format;
    }
}
