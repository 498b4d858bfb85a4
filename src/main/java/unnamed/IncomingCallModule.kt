/*
 * Defines a module named DcmsCall whose synchronous functions let JavaScript show or cancel an
 * incoming-call screen, check and open the full-screen intent permission, and adjust lock-screen
 * and navigation-bar behavior of the current activity. definition pairs each function's argument
 * and return types, taken from shared caches or built on the spot, with a body lambda or a
 * CallNotificationHandler, inside a trace section closed in a finally block. Every body first
 * fetches the React context through getReactContext and returns early when it is null.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Trace
import android.provider.Settings
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.react.bridge.ReactApplicationContext
import kotlin.reflect.typeOf
import kotlinx.serialization.decodeFromString

class IncomingCallModule : BaseModule() {

    override fun definition(): ModuleSpec {
        Tracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", IncomingCallModule::class.java)
        try {
            val builder = ModuleSpecBuilder(this, false)
            val functions = builder.functions
            val converters = builder.converters
            builder.name = "DcmsCall"

            // Argument types come from the shared cache, else are resolved lazily
            val roomIdType = ArgumentTypes.cache[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.STRING)) { typeOf<String>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<String>()),
                    converters
                )
            // Same key as roomIdType, so on a cache hit both share one entry; on a miss a separate
            // ArgumentType is built, because argument types are never written back to the cache
            // here.
            val callerNameType = ArgumentTypes.cache[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.STRING)) { typeOf<String>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<String>()),
                    converters
                )
            // Keyed as nullable, so isVideoCall may be null; it is carried as a string, not a
            // boolean, all the way into the intent extras.
            val isVideoCallType = ArgumentTypes.cache[Pair(String::class, true)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.NULLABLE_STRING)) { typeOf<String?>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<String?>()),
                    converters
                )
            // Nullable Map of String to String; if lazy resolution throws, runCatching yields null
            // and the type is built directly from typeOf.
            val callerType = ArgumentTypes.cache[Pair(Map::class, true)] as ArgumentType?
                ?: ArgumentType(
                    runCatching {
                        LazyType(
                            KTypes.resolve(TypeRefs.of(Map::class.java, true, listOf(TypeRefs.STRING, TypeRefs.STRING)))
                        ) { typeOf<Map<String, String>?>() }
                    }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<Map<String, String>?>()),
                    converters
                )
            // Unlike argument types, a return type built on a miss is written back, so the later
            // Unit lookups for cancelReturn, showOverLockReturn and navigationBarReturn find this
            // entry.
            var showReturn = ReturnTypes.cache[Unit::class.java] as ReturnType?
            if (showReturn == null) {
                showReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypes.cache[Unit::class.java] = showReturn
            }
            // Packs the call into extras and starts IncomingCallActivity; without a React context
            // it returns Unit and starts nothing.
            functions["showIncomingCall"] = SyncFunction(
                "showIncomingCall",
                arrayOf(roomIdType, callerNameType, isVideoCallType, callerType),
                showReturn
            ) { args ->
                val roomId = args[0] as String
                val callerName = args[1] as String
                val isVideoCall = args[2] as String?
                @Suppress("UNCHECKED_CAST")
                val caller = args[3] as Map<String, String>?
                val reactContext = getReactContext() ?: return@SyncFunction Unit
                // isVideoCall is stored as given, so a null value reaches the activity as a null
                // string.
                val extras = Bundle()
                extras.putString("roomId", roomId)
                extras.putString("callerName", callerName)
                extras.putString("isVideoCall", isVideoCall)

                val callerBundle = Bundle()

                // Copies known caller keys into a nested bundle; status and avatar are transformed
                // first, and any other key hands its value to Errors.fail.
                caller?.forEach { (key, value) ->
                    when (key) {

                        "userId" -> callerBundle.putString("userId", value)
                        "name" -> callerBundle.putString("name", value)
                        "status" -> {
                            // Only the uiName of the status resolved through AppUserStatus.valueOf
                            // is stored, not the raw string.
                            callerBundle.putString("status", AppUserStatus.valueOf(value).uiName)
                        }
                        "avatar" -> {
                            // The avatar value is JSON decoded to FileData; uri and bucket are
                            // copied into their own bundle under avatar, and malformed JSON makes
                            // the decode throw.
                            val avatarMap = JsonScopeSingleton.jsonParser.decodeFromString<FileData>(value)
                            val avatarBundle = Bundle()
                            avatarBundle.putString("uri", avatarMap.uri)
                            avatarBundle.putString("bucket", avatarMap.bucket)
                            callerBundle.putBundle("avatar", avatarBundle)
                        }
                        "dateOfBirth" -> callerBundle.putString("dateOfBirth", value)
                        "gender" -> callerBundle.putString("gender", value)
                        else -> Errors.fail(value)
                    }
                }

                // Attached even when caller is null, so the activity receives a caller bundle that
                // may be empty.
                extras.putBundle("caller", callerBundle)

                val intent = Intent(reactContext, IncomingCallActivity::class.java).apply {
                    action = "android.intent.action.MAIN"
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    putExtras(extras)
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TOP with SINGLE_TOP reuses an existing IncomingCallActivity in the
                    // task, clearing activities above it and delivering this intent through
                    // onNewIntent, and NO_USER_ACTION keeps the departing activity from getting
                    // onUserLeaveHint.
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_NO_USER_ACTION
                    )
                }
                reactContext.startActivity(intent)
            }

            val cancelRoomIdType = ArgumentTypes.cache[Pair(String::class, false)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.STRING)) { typeOf<String>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<String>()),
                    converters
                )
            var cancelReturn = ReturnTypes.cache[Unit::class.java] as ReturnType?
            if (cancelReturn == null) {
                cancelReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypes.cache[Unit::class.java] = cancelReturn
            }
            // Cancels by broadcast, not by touching the activity: only receivers registered for
            // this action string get the roomId.
            functions["cancelIncomingCall"] = SyncFunction(
                "cancelIncomingCall",
                arrayOf(cancelRoomIdType),
                cancelReturn
            ) { args ->
                val roomId = args[0] as String
                val reactContext = getReactContext() ?: return@SyncFunction Unit
                val intent = Intent("com.example.app.CANCEL_INCOMING_CALL").apply {
                    putExtra("roomId", roomId)
                }
                reactContext.sendBroadcast(intent)
            }

            // Typed as Any because canUseFullScreen returns a Boolean; openSettingsReturn below
            // then reads the entry cached here.
            var canUseReturn = ReturnTypes.cache[Any::class.java] as ReturnType?
            if (canUseReturn == null) {
                canUseReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypes.cache[Any::class.java] = canUseReturn
            }
            // On API 34 and above the answer comes from
            // NotificationManager.canUseFullScreenIntent, and a missing context or service gives
            // false; below 34 it returns true without checking.
            functions["canUseFullScreen"] = SyncFunction(
                "canUseFullScreen",
                arrayOf<ArgumentType>(),
                canUseReturn
            ) { _ ->
                if (android.os.Build.VERSION.SDK_INT >= 34) {
                    val reactContext = getReactContext() ?: return@SyncFunction false
                    val notificationManager = reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        ?: return@SyncFunction false
                    return@SyncFunction notificationManager.canUseFullScreenIntent()
                }

                true
            }

            var openSettingsReturn = ReturnTypes.cache[Any::class.java] as ReturnType?
            if (openSettingsReturn == null) {
                openSettingsReturn = ReturnType(ResultConverters.find(Any::class.java) ?: ResultConverters.create(Any::class.java, null))
                ReturnTypes.cache[Any::class.java] = openSettingsReturn
            }
            // On API 34 and above opens the system page for this app's full-screen intent
            // permission, targeted by a package: URI; below 34 it does nothing.
            functions["openFullScreenSettings"] = SyncFunction(
                "openFullScreenSettings",
                arrayOf<ArgumentType>(),
                openSettingsReturn
            ) { _ ->
                if (android.os.Build.VERSION.SDK_INT >= 34) {
                    val reactContext = getReactContext() ?: return@SyncFunction Unit
                    val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                        data = android.net.Uri.parse("package:${reactContext.packageName}")
                        // Required because the activity is started from the application context
                        // rather than from an activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    reactContext.startActivity(intent)
                }

                Unit
            }

            val showOverLockType = ArgumentTypes.cache[Pair(Boolean::class, false)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.BOOLEAN)) { typeOf<Boolean>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<Boolean>()),
                    converters
                )
            var showOverLockReturn = ReturnTypes.cache[Unit::class.java] as ReturnType?
            if (showOverLockReturn == null) {
                showOverLockReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypes.cache[Unit::class.java] = showOverLockReturn
            }
            // Acts on the current activity only and returns without effect when there is none; the
            // change is posted to the UI thread, so it may apply after this call returns.
            functions["setShowOverLockScreen"] = SyncFunction(
                "setShowOverLockScreen",
                arrayOf(showOverLockType),
                showOverLockReturn
            ) { args ->
                val show = args[0] as Boolean
                val activity = getReactContext()?.currentActivity ?: return@SyncFunction Unit
                activity.runOnUiThread {
                    // Both calls take the same value and exist from API 27; on older versions the
                    // request is ignored.
                    if (android.os.Build.VERSION.SDK_INT >= 27) {
                        activity.setShowWhenLocked(show)
                        activity.setTurnScreenOn(show)
                    }
                }
            }

            val navigationBarDarkType = ArgumentTypes.cache[Pair(Boolean::class, false)] as ArgumentType?
                ?: ArgumentType(
                    runCatching { LazyType(KTypes.resolve(TypeRefs.BOOLEAN)) { typeOf<Boolean>() } }.getOrNull()
                        ?: TypeFactory.fromType(typeOf<Boolean>()),
                    converters
                )
            var navigationBarReturn = ReturnTypes.cache[Unit::class.java] as ReturnType?
            if (navigationBarReturn == null) {
                navigationBarReturn = ReturnType(ResultConverters.find(Unit::class.java) ?: ResultConverters.create(Unit::class.java, null))
                ReturnTypes.cache[Unit::class.java] = navigationBarReturn
            }
            functions["setNavigationBarDark"] = SyncFunction(
                "setNavigationBarDark",
                arrayOf(navigationBarDarkType),
                navigationBarReturn
            ) { args ->
                val dark = args[0] as Boolean
                val activity = getReactContext()?.currentActivity ?: return@SyncFunction Unit
                activity.runOnUiThread {
                    // dark=true sets isAppearanceLightNavigationBars to false, so the system draws
                    // light icons on a dark bar, and dark=false does the reverse.
                    WindowInsetsControllerCompat(activity.window, activity.window.decorView)
                        .isAppearanceLightNavigationBars = !dark
                }
            }

            // Reuses roomIdType in third place, so this variant takes a non-null string there
            // where showIncomingCall takes a nullable isVideoCall; its body is a
            // CallNotificationHandler built with this module and 1 instead of a lambda.
            functions["showIncomingCallNotification"] = SyncFunction(
                "showIncomingCallNotification",
                arrayOf(roomIdType, callerNameType, roomIdType, callerType),
                showReturn,
                CallNotificationHandler(this, 1)
            )
            // Same argument and return types as cancelIncomingCall, with the body handed to a
            // CallNotificationHandler built with 2.
            functions["cancelIncomingCallNotification"] = SyncFunction(
                "cancelIncomingCallNotification",
                arrayOf(cancelRoomIdType),
                cancelReturn,
                CallNotificationHandler(this, 2)
            )

            return builder.build()
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Reads the React context held by appContext; when it is gone the message goes to Errors.fail
     * and null is returned, which each function above treats as a reason to return early.
     */
    fun getReactContext(): ReactApplicationContext? {
        return appContext.reactContextHolder.get() ?: run {
            Errors.fail("No React context")
            null
        }
    }
}
