package unnamed;

final class OpusHeaderReader {
    /** Reads a seek-table block: its type byte, 24-bit length, then 18-byte points. */
    static OpusSetup readSetup(ByteBuffer data) {
        data.skip(1);
        int count = data.readUnsignedInt24() / 18;
        long[] sampleNumbers = new long[count];
        long[] offsets = new long[count];
        for (int i = 0; i < count; i++) {
            sampleNumbers[i] = data.readLong();
            offsets[i] = data.readLong();
            data.skip(2); // the point's sample count
        }
        return new OpusSetup(sampleNumbers, offsets);
    }
}
