package unnamed;

import java.lang.reflect.Constructor;

public class BaseMethodWrapper {
    /** The type's declared no-argument constructor, made accessible. */
    public final Constructor constructor;

    public BaseMethodWrapper(Class type) throws NoSuchMethodException {
        constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
    }
}
