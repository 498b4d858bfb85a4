/*
 * Two suspend functional interfaces, one taking two arguments and one taking none.
 */
package unnamed

fun interface SuspendBiFunction {
    suspend fun call(input: Any?, value: Any?): Any?
}

fun interface SuspendTask {
    suspend fun run(): Any?
}
