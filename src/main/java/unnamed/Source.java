package unnamed;

/** Handed in by the caller: what a NamedSource names. */
public interface Source {
    String getName();
}
