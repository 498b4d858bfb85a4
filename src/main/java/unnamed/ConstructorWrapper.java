/*
 * Passes a Class to BaseMethodWrapper, whose constructor may throw NoSuchMethodException.
 */
package unnamed;

public final class ConstructorWrapper extends BaseMethodWrapper {
    public ConstructorWrapper(Class type) throws NoSuchMethodException {
        super(type);
    }
}
