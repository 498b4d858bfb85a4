/*
 * Feeds hand-built packets to OpusExtractor, together with their stream positions, and checks what
 * it derives from them. processPacket returns true while it still expects header data and false
 * once an audio packet arrives; at that point the output holds a seek map for that packet's
 * position. peekDuration returns a duration read from an audio packet and leaves the buffer where
 * it started. The last test checks that reset keeps or drops the parsed header.
 */
package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class OpusExtractorTest {
    /**
     * Each Int is truncated to a byte, so values above 0x7F, such as 0xFF, become negative bytes.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }
    /**
     * ByteBuffer defaults to big-endian, so the long is written most significant byte first.
     */
    private fun long(value: Long) = java.nio.ByteBuffer.allocate(8).putLong(value).array()

    // Mapping header (version 1.0, 2 more header packets), "fLaC", stream-info block: block sizes
    // 4096, frame sizes 0, then 44100 Hz, 2 channels, 16 bits, 1000 samples, and an empty MD5.
    private val streamHeader = bytes(0x7F, 'F'.code, 'L'.code, 'A'.code, 'C'.code, 1, 0, 0, 2) +
        "fLaC".toByteArray() + bytes(0, 0, 0, 34, 0x10, 0, 0x10, 0, 0, 0, 0, 0, 0, 0) +
        long(44100L shl 44 or (1L shl 41) or (15L shl 36) or 1000L) + ByteArray(16)
    private val seekTable = bytes(3, 0, 0, 18) + long(4096) + long(100) + bytes(0x10, 0)
    private val audio = bytes(0xFF, 0xF8, 0xC9, 0x18, 0, 0)

    @Test
    fun readsAStreamToItsFirstAudioPacket() {
        val extractor = OpusExtractor()
        val output = ExtractorOutput()
        assertTrue(extractor.processPacket(ByteBuffer(streamHeader), 0, output))
        val format = (output.trackOutput as OpusTrackOutput).format
        assertEquals("audio/ogg", format.sampleMimeType)
        assertEquals(2, format.channels)
        assertEquals(44100, format.sampleRate)
        assertEquals(1000L, extractor.header.totalSamples)
        assertTrue(extractor.processPacket(ByteBuffer(bytes(4, 0, 0, 4, 0, 0, 0, 0)), 60, output))
        assertTrue(extractor.processPacket(ByteBuffer(seekTable), 70, output))
        // The seek table fills the setup's parallel arrays of sample numbers and offsets.
        assertArrayEquals(longArrayOf(4096), extractor.header.setup.sampleNumbers)
        assertArrayEquals(longArrayOf(100), extractor.header.setup.offsets)
        assertEquals(44100, extractor.header.sampleRate)
        // The first audio packet ends the header phase, and the seek map starts at its offset, 90,
        // and shares the parsed header object.
        assertFalse(extractor.processPacket(ByteBuffer(audio), 90, output))
        assertEquals(90L, output.seekMap.position)
        assertSame(extractor.header, output.seekMap.header)
    }

    @Test
    fun peekDurationReadsTheBlockSizeCodeAndRewinds() {
        val extractor = OpusExtractor()
        assertEquals(4096L, extractor.peekDuration(ByteBuffer(audio)))
        // Codes 6 and 7, after a two- and a three-byte frame number.
        assertEquals(32L, extractor.peekDuration(ByteBuffer(bytes(0xFF, 0xF8, 0x69, 0x18, 0xC2, 0x80, 0x1F))))
        val code7 = ByteBuffer(bytes(0xFF, 0xF8, 0x79, 0x18, 0xE0, 0xA0, 0x80, 0x01, 0x00))
        assertEquals(257L, extractor.peekDuration(code7))
        // Reading 0xFF, the packet's first byte, shows that peekDuration restored the buffer's
        // position.
        assertEquals(0xFF, code7.readUnsignedByte())
        // A packet that is not an audio frame gives -1.
        assertEquals(-1L, extractor.peekDuration(ByteBuffer(seekTable)))
    }

    @Test
    fun onlyAFullResetReadsTheNextPacketAsAHeader() {
        val extractor = OpusExtractor()
        val output = ExtractorOutput()
        extractor.processPacket(ByteBuffer(streamHeader), 0, output)
        // Clearing the track output shows whether the next header pass sets a new one.
        output.trackOutput = null
        // A partial reset keeps the parsed header, so the repeated header packet creates no new
        // track.
        extractor.reset(false)
        extractor.processPacket(ByteBuffer(streamHeader), 0, output)
        assertNull(output.trackOutput)
        extractor.reset(true)
        extractor.processPacket(ByteBuffer(streamHeader), 0, output)
        assertEquals(2, (output.trackOutput as OpusTrackOutput).format.channels)
    }
}
