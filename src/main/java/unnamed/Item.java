package unnamed;

/** What a SelectionListener selects. */
public interface Item {
    String getTitle();
}
