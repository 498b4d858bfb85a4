package unnamed

import android.app.Activity
import android.os.Trace
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** A native module: the host sets [appContext], then calls [definition] and the spec's functions. */
abstract class BaseModule {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleSpec
}

class AppContext(val reactContextHolder: WeakReference<ReactApplicationContext>) {
    val currentActivity: Activity?
        get() = reactContextHolder.get()?.currentActivity
}

class ModuleSpec(val name: String, val functions: Map<String, SyncFunction>)

class ModuleSpecBuilder(val module: BaseModule, val eager: Boolean) {
    var name: String? = null
    val functions = LinkedHashMap<String, SyncFunction>()

    /** Converters by declared class; an argument of another class goes through its type's one. */
    val converters = HashMap<Class<*>, (Any) -> Any>()

    fun build() = ModuleSpec(name ?: module.javaClass.simpleName, functions)
}

class SyncFunction(
    val name: String,
    private val argumentTypes: Array<ArgumentType>,
    private val returnType: ReturnType,
    private val body: (Array<Any?>) -> Any?,
) {
    /** Called by the host with the arguments that JavaScript passed. */
    fun call(args: Array<Any?>): Any? {
        if (args.size != argumentTypes.size) {
            throw IllegalArgumentException("$name takes ${argumentTypes.size} arguments, got ${args.size}")
        }
        val converted = Array(args.size) { argumentTypes[it].convert(args[it], name, it) }
        return returnType.convert(body(converted))
    }
}

/** A declared class and whether it takes null. */
class TypeRef(val type: Class<*>, val nullable: Boolean, val arguments: List<TypeRef> = emptyList())

object TypeRefs {
    val STRING = TypeRef(String::class.java, false)
    val NULLABLE_STRING = TypeRef(String::class.java, true)
    val BOOLEAN = TypeRef(Boolean::class.java, false)

    fun of(type: Class<*>, nullable: Boolean, arguments: List<TypeRef>) = TypeRef(type, nullable, arguments)
}

object KTypes {
    /** Boxes a primitive class, since arguments arrive as objects. */
    fun resolve(ref: TypeRef) = TypeRef(ref.type.kotlin.javaObjectType, ref.nullable, ref.arguments)
}

class LazyType(val resolved: TypeRef, kTypeProvider: () -> KType) {
    val kType by lazy(kTypeProvider)
}

object TypeFactory {
    fun fromType(kType: KType) =
        LazyType(TypeRef((kType.classifier as KClass<*>).javaObjectType, kType.isMarkedNullable)) { kType }
}

class ArgumentType(val type: LazyType, private val converters: Map<Class<*>, (Any) -> Any>) {
    fun convert(value: Any?, function: String, index: Int): Any? {
        val ref = type.resolved
        if (value == null) {
            if (ref.nullable) return null
            throw IllegalArgumentException("$function: argument $index can't be null")
        }
        val result = if (ref.type.isInstance(value)) value else converters[ref.type]?.invoke(value)
        if (!ref.type.isInstance(result)) {
            throw IllegalArgumentException(
                "$function: argument $index is a ${value.javaClass.name}, not a ${ref.type.name}"
            )
        }
        return result
    }
}

object ArgumentTypes {
    /** Keyed by Pair(KClass, nullable). */
    val cache = HashMap<Any, Any>()
}

class ReturnType(private val converter: (Any?) -> Any?) {
    fun convert(result: Any?) = converter(result)
}

object ReturnTypes {
    val cache = HashMap<Class<*>, Any>()
}

object ResultConverters {
    private val converters = HashMap<Class<*>, (Any?) -> Any?>()

    fun find(type: Class<*>) = converters[type]

    /** Unit goes out as null, anything else unchanged, unless [converter] is given. */
    fun create(type: Class<*>, converter: ((Any?) -> Any?)?): (Any?) -> Any? =
        (converter ?: { result: Any? -> if (result == Unit) null else result }).also { converters[type] = it }
}

object Tracing {
    @JvmStatic
    fun beginSection(suffix: String, prefix: String, type: Class<*>) {
        Trace.beginSection(prefix + type.simpleName + suffix)
    }
}

object Errors {
    /** Logs the error and returns; the callers decide what to do next. */
    @JvmStatic
    fun fail(message: String) {
        Log.e("Errors", message)
    }
}
