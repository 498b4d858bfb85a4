/*
 * Checks that PreferenceScanner runs only the migrations whose keys are present in the shared
 * preferences, passes each result on to the next one, and records a cleanup for each migration it
 * starts. The cleanups and the image-picker paths are driven through ImagePickerContinuation.call,
 * whose first constructor argument picks the action.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceScannerTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("old", 0).apply {
        // commit writes synchronously, so all three keys are stored before any test body runs.
        edit().putString("a", "1").putString("b", "2").putString("c", "3").commit()
    }

    private fun migration(keys: Set<String>?, migrate: SuspendBiFunction) = PreferencesMigration(lazyOf(prefs), keys, migrate)

    @Test
    fun matchingMigrationsRunInOrderAndTheirCleanupsRemoveTheirKeys(): Unit = runBlocking {
        val cleanups = ArrayList<MigrationCleanup>()
        // The z migration has no matching key and is skipped. The b,c migration sees only its own
        // keys, so getAll lists 2 and 3, and getString falls back to - for a.
        val scanner = PreferenceScanner(listOf(
            migration(setOf("a")) { view, data -> "$data+" + (view as PreferencesView).getString("a", null) },
            migration(setOf("z")) { _, _ -> error("not run") },
            migration(setOf("b", "c")) { view, data ->
                view as PreferencesView
                "$data+" + view.getAll().toSortedMap().values + view.getString("a", "-")
            },
        ), cleanups)
        assertEquals("start+1+[2, 3]-", scanner("start"))
        assertEquals(2, cleanups.size)
        // Action 2 runs the cleanup passed as the first argument, and the two cleanups together
        // remove all three keys.
        cleanups.forEach { ImagePickerContinuation(2, null).call(it, null) }
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun theCleanupIsRecordedEvenWhenMigrateThrows(): Unit = runBlocking {
        val cleanups = ArrayList<MigrationCleanup>()
        // A null key set covers every key, and its cleanup is recorded even though migrate throws.
        val scanner = PreferenceScanner(listOf(migration(null) { _, _ -> error("bad data") }), cleanups)
        // assertThrows takes a plain lambda, so the suspending call needs its own runBlocking.
        assertThrows(IllegalStateException::class.java) { runBlocking { scanner(null) } }
        cleanups.single().run()
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun continuationFinishesTheStreamAndLaunchesAPendingPickOnce(): Unit = runBlocking {
        var finished = 0
        ImagePickerContinuation(0, StreamController { finished++ }).call(null, null)
        assertEquals(1, finished)
        val session = ImagePickerSession { assets, options -> "picked ${assets.size} with $options" }
        session.pendingRequest = PendingPick(listOf("x"), "opts")
        val continuation = ImagePickerContinuation(1, session)
        assertEquals("picked 1 with opts", continuation.call(null, null))
        // The pending pick is cleared after launching, so a second call returns null.
        assertNull(continuation.call(null, null))
    }
}
