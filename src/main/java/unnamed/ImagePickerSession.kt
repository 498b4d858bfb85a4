package unnamed

/** The image picker's state: a request waiting to be launched, and the caller's launcher. */
class ImagePickerSession(val launcher: ImagePickerLauncher) {
    var pendingRequest: PendingPick? = null
}

class PendingPick(val assets: List<Any?>, val options: Any?)

/** Handed in by the caller: launches a pick and gives its result. */
fun interface ImagePickerLauncher {
    suspend fun launch(assets: List<Any?>, options: Any?): Any?
}

/** Handed in by the caller: the stream that a pick feeds. */
fun interface StreamController {
    fun finish()
}
