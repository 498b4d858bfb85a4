package unnamed;

/** The seek state: the header, its seek table and the first audio packet's position. */
public final class OpusState {
    public OggHeader header;
    public OpusSetup setup;
    public long position;
    public long pendingPosition;
}
