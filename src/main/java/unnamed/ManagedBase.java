/*
 * Abstract BaseProxy subclass whose constructors both pass 0 to super, whatever argument is given.
 */
package unnamed;

public abstract class ManagedBase extends BaseProxy {
    public ManagedBase() {
        super(0);
    }

    public ManagedBase(int i) {
        super(0);
    }
}
