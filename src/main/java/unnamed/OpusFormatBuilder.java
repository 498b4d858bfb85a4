package unnamed;

import java.util.List;

/** The track's format. */
public final class OpusFormatBuilder {
    public String sampleMimeType;
    public int channels;
    public int sampleRate;
    public byte[] initializationData;
    public List<String> comments;

    /** The format is filled in place; the caller may still set the sample MIME type. */
    public OpusFormatBuilder build() {
        return this;
    }
}
