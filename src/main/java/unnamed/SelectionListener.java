/*
 * Callback pair for selection: whether an item may be selected, and setting its selected state.
 */
package unnamed;

public interface SelectionListener {
    boolean canSelect(Item item);

    void setSelected(Item item, boolean selected);
}
