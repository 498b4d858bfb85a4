/*
 * Holds a track's format, fixed when the output is made.
 */
package unnamed;

public final class OpusTrackOutput {
    public final OpusFormatBuilder format;

    public OpusTrackOutput(OpusFormatBuilder format) {
        this.format = format;
    }
}
