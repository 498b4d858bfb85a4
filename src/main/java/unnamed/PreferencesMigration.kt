package unnamed

import android.content.SharedPreferences

/** Moves [keys] (all when null) out of [sharedPrefs] through [migrate]. */
class PreferencesMigration(
    val sharedPrefs: Lazy<SharedPreferences>,
    val keys: Set<String>?,
    val migrate: SuspendBiFunction,
) {
    fun shouldMigrate(current: Any?): Boolean {
        val stored = sharedPrefs.value.all.keys
        return if (keys == null) stored.isNotEmpty() else keys.any { it in stored }
    }
}

/** Read-only access to [prefs], limited to [keys] (all when null). */
class PreferencesView(private val prefs: SharedPreferences, private val keys: Set<String>?) {
    fun getAll(): Map<String, Any?> = prefs.all.filterKeys { keys == null || it in keys }

    fun getString(key: String, defaultValue: String?): String? =
        if (keys == null || key in keys) prefs.getString(key, defaultValue) else defaultValue
}

/**
 * The cleanup of a migration that ran: removes the migration's keys (all when null) from its prefs.
 * kind and holder follow ImagePickerContinuation's form; the scanner records kind 0 with no holder.
 */
class MigrationCleanup(
    private val kind: Int,
    private val holder: Any?,
    private val entry: PreferencesMigration,
) : SuspendTask {
    override suspend fun run(): Any? {
        val editor = entry.sharedPrefs.value.edit()
        if (entry.keys == null) editor.clear() else entry.keys.forEach { editor.remove(it) }
        editor.commit()
        return Unit
    }
}
