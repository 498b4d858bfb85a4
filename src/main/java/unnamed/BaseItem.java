/*
 * An abstract base for Item implementations that adds no members of its own.
 */
package unnamed;

public abstract class BaseItem implements Item {
}
