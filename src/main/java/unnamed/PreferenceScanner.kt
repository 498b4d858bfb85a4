/*
 * Runs each preference migration in order over a data value, feeding one migration's result into
 * the next; every entry whose shouldMigrate accepts the current data is migrated and recorded as a
 * cleanup.
 */
package unnamed

class PreferenceScanner(
    private val entries: List<PreferencesMigration>,
    private val results: ArrayList<MigrationCleanup>
) {
    suspend operator fun invoke(data: Any?): Any? {
        var current = data
        for (entry in entries) {
            val matched = entry.shouldMigrate(current)
            if (matched) {
                results.add(MigrationCleanup(0, null, entry))
                val prefs = entry.sharedPrefs.value
                val stored = PreferencesView(prefs, entry.keys)
                current = entry.migrate.call(stored, current)
            }
        }
        return current
    }
}
