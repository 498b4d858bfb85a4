package unnamed;

/** The seek table: each point's first sample number and its byte offset from the first frame. */
public final class OpusSetup {
    public final long[] sampleNumbers;
    public final long[] offsets;

    public OpusSetup(long[] sampleNumbers, long[] offsets) {
        this.sampleNumbers = sampleNumbers;
        this.offsets = offsets;
    }
}
