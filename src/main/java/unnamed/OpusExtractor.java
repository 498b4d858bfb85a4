/*
 * Turns incoming Ogg packets into track and seek state. The first packet after a reset builds the
 * header and the track format. A packet whose first byte has low seven bits equal to 3 rebuilds
 * the header with parsed setup data and creates fresh seek state. A packet starting with 0xFF
 * stamps that seek state with its position and publishes it. peekDuration reads a duration only
 * from 0xFF packets.
 */
package unnamed;

import java.util.Arrays;

public final class OpusExtractor extends BaseExtractor {
    public OggHeader header;
    public OpusState seekMap;

    @Override
    public final boolean processPacket(ByteBuffer data, long position, ExtractorOutput output) {
        byte[] bytes = data.data;
        OggHeader header = this.header;
        if (header == null) {
            // The header is parsed from the packet bytes with 17, and the comments from bytes 9 up
            // to the buffer limit.
            header = this.header = new OggHeader(bytes, 17);
            OpusFormatBuilder b = header.parseComments(
                    Arrays.copyOfRange(bytes, 9, data.limit), null
            ).build();
            b.sampleMimeType = MimeTypes.getMimeType("audio/ogg");
            output.trackOutput = new OpusTrackOutput(b);
            return true;
        }
        byte firstByte = bytes[0];
        // block type 3: rebuild the header with the parsed setup
        if ((firstByte & 0x7F) == 3) {
            OpusSetup s = OpusHeaderReader.readSetup(data);
            header = this.header = new OggHeader(header.data, header.version,
                    header.channels, header.sampleRate,
                    header.minBlockSize, header.bitsPerSample, header.headerPacketCount,
                    header.totalSamples, s, header.comments);

            OpusState seekMap = new OpusState();
            seekMap.header = header;
            seekMap.setup = s;
            seekMap.position = -1;
            seekMap.pendingPosition = -1;
            this.seekMap = seekMap;
            return true;
        } else if (firstByte == -1) {
            // Seek state exists only after a type-3 packet has been seen.
            if (seekMap != null) {
                seekMap.position = position;
                output.seekMap = seekMap;
            }
            // the track output must have been set up by the first packet
            ((OpusTrackOutput) output.trackOutput).getClass();
            // This is the only branch that returns false.
            return false;
        }
        return true;
    }

    @Override
    public final long peekDuration(ByteBuffer data) {
        byte[] bytes = data.data;
        if (bytes[0] == -1) {
            // Upper four bits of byte 2; 0x6A gives block-size code 6.
            int blockSizeCode = (bytes[2] & 0xFF) >> 4;
            // Codes 6 and 7 skip four bytes and a UTF-8-coded number before the duration lookup.
            if (blockSizeCode == 6 || blockSizeCode == 7) {
                data.skip(4);
                data.skipUtf8Number();
            }
            int size = PacketTimer.getPacketDuration(blockSizeCode, data);
            // Rewinds so the packet can be read again from its start.
            data.setPosition(0);
            return size;
        }
        // Any packet not starting with 0xFF reports -1.
        return -1;
    }

    @Override
    public final void reset(boolean full) {
        super.reset(full);
        // A partial reset keeps the parsed header and seek state.
        if (full) {
            header = null;
            seekMap = null;
        }
    }
}
