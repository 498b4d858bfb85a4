/*
 * Checks that ConstructorWrapper looks up only a no-argument constructor and that NamedSource
 * keeps a snapshot of its title.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ConstructorWrapperTest {
    class Hidden private constructor() {
        override fun toString() = "made"
    }

    class NeedsValue(val value: Int)

    @Test
    fun wrapsOnlyANoArgumentConstructor() {
        /**
         * Hidden's constructor is private, so this works only once the wrapper makes it
         * accessible.
         */
        assertEquals("made", ConstructorWrapper(Hidden::class.java).constructor.newInstance().toString())
        assertThrows(NoSuchMethodException::class.java) { ConstructorWrapper(NeedsValue::class.java) }
    }

    @Test
    fun namedSourceKeepsTheTitleItFirstRead() {
        var name = "First"
        // The lambda is expected to be read when the NamedSource is made, so a later change to
        // name mustn't show.
        val item: Item = NamedSource { name }
        name = "Second"
        assertEquals("First", item.title)
    }
}
