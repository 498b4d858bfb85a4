package unnamed;

/** A packet's bytes up to limit, read big-endian from a position. */
public final class ByteBuffer {
    public final byte[] data;
    public final int limit;
    private int position;

    public ByteBuffer(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skip(int count) {
        position += count;
    }

    /** Skips the UTF-8-coded number (a FLAC frame number) at the position. */
    public void skipUtf8Number() {
        // The count of leading one bits in the first byte is the coded length; none is one byte.
        int length = Integer.numberOfLeadingZeros(~readUnsignedByte() << 24);
        if (length > 1) {
            skip(length - 1);
        }
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return readUnsignedShort() << 8 | readUnsignedByte();
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | readUnsignedByte();
        }
        return value;
    }
}
