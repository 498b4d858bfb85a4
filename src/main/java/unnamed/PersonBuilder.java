/*
 * Builds a platform Person that carries only the name field.
 */
package unnamed;

import android.app.Person;

final class PersonBuilder {
    String name;

    Person build() {
        return new Person.Builder().setName(name).build();
    }
}
