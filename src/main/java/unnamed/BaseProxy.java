/*
 * Holds one int, fixed at construction, for subclasses to read.
 */
package unnamed;

public abstract class BaseProxy {
    public final int value;

    public BaseProxy(int value) {
        this.value = value;
    }
}
