/*
 * Runs one suspend action chosen by kind: 0 finishes the held stream controller, 1 launches the
 * held session's pending picker request, and other kinds run the input task.
 */
package unnamed

class ImagePickerContinuation(
    private val kind: Int,
    private val holder: Any?,
) : SuspendBiFunction {
    override suspend fun call(input: Any?, value: Any?): Any? {
        return when (kind) {
            0 -> {
                (holder as StreamController).finish()
                Unit
            }
            1 -> {
                val manager = holder as ImagePickerSession
                val pending = manager.pendingRequest
                if (pending != null) {
                    val assets = pending.assets
                    val options = pending.options
                    // Cleared before launching so a later call cannot relaunch the same request;
                    // with none pending the result is null.
                    manager.pendingRequest = null
                    manager.launcher.launch(assets, options)
                } else {
                    null
                }
            }
            else -> {
                // This variant works on the task it is invoked with, not on a held one
                (input as SuspendTask).run()
            }
        }
    }
}
