/*
 * Holds one shared immutable empty map, typed Object to Object.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

final class EmptyMap {
    static final Map<Object, Object> INSTANCE = Collections.emptyMap();
}
