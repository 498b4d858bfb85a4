/*
 * Presents a Source as a BaseItem whose title is the source's name, read once at construction. A
 * null source throws.
 */
package unnamed;

public final class NamedSource extends BaseItem {
    public final String title;
    public final Source source;


    public NamedSource(Source source) {
        super();
        this.source = source;
        this.title = source.getName();
    }

    @Override
    public final String getTitle() {
        return title;
    }
}
