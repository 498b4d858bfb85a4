package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A stored file, as the app's JSON describes it. */
@Serializable
data class FileData(val uri: String? = null, val bucket: String? = null)

object JsonScopeSingleton {
    val jsonParser = Json { ignoreUnknownKeys = true }
}
