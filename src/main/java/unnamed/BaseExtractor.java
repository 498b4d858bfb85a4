package unnamed;

/** Reads the packets of one Ogg logical stream. */
public abstract class BaseExtractor {
    /** Returns false once the stream's headers are done and audio begins. */
    public abstract boolean processPacket(ByteBuffer data, long position, ExtractorOutput output);

    /** An audio packet's sample count, or -1 for another packet. */
    public abstract long peekDuration(ByteBuffer data);

    /** Subclasses drop their stream state when full is true. */
    public void reset(boolean full) {
    }
}
