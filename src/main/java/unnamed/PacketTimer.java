package unnamed;

final class PacketTimer {
    /** Samples in an audio packet, by its block-size code; codes 6 and 7 read the value that follows. */
    static int getPacketDuration(int code, ByteBuffer data) {
        if (code == 1) {
            return 192;
        } else if (code >= 2 && code <= 5) {
            return 576 << (code - 2);
        } else if (code == 6) {
            return data.readUnsignedByte() + 1;
        } else if (code == 7) {
            return data.readUnsignedShort() + 1;
        } else if (code >= 8 && code <= 15) {
            return 256 << (code - 8);
        }
        return -1;
    }
}
