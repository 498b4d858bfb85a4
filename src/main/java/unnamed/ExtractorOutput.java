package unnamed;

/** What an extractor gives the player: the track's output and, once known, the seek state. */
public final class ExtractorOutput {
    public Object trackOutput;
    public OpusState seekMap;
}
