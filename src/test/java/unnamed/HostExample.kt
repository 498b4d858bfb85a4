/*
 * Stands in for the module host, driven by the calls system property. Each line is split into a
 * function name and a JSON argument array, run through the module's spec, and followed by a dump
 * of everything Robolectric recorded since. The opened screens and the count of broadcasts already
 * printed are carried across lines so that each event is reported once.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the module host's part, and no more: loads the module as a React Native app's module host
 * does and calls its functions by name. Run as
 * `mvn -q test -Dtest=HostExample -Dcalls='name [json args]'` (one call a line); it prints each
 * result and what the app would see.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<Activity>()
    private var broadcastsSeen = 0
    private val reactContext = ReactApplicationContext(app) // held by the host; the module's reference is weak

    @Test
    fun run() {
        // onHostResume makes this activity the React context's current one, so
        // AppContext.currentActivity isn't null inside the functions.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reactContext.onHostResume(activity)
        val module = IncomingCallModule()
        module.appContext = AppContext(WeakReference(reactContext))
        val spec = module.definition()
        println("module ${spec.name}: ${spec.functions.keys.joinToString()}")

        for (line in System.getProperty("calls", "").lines().map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $line")
            val name = line.substringBefore(' ')
            try {
                // substringAfter gives "[]" when the line has no space, so a bare name is called
                // with no arguments.
                val json = JSONArray(line.substringAfter(' ', "[]"))
                val args = Array(json.length()) { plain(json.get(it)) }
                // An unknown name throws into the same catch, is printed like any other call
                // error, and the loop carries on.
                val function = spec.functions[name] ?: throw IllegalArgumentException("No function $name")
                println("result: ${function.call(args)}")
            } catch (e: Exception) {
                println("error: $e")
            }
            // Idling first lets broadcasts and finish calls queued by the function run before
            // anything is printed.
            shadowOf(Looper.getMainLooper()).idle()
            printWhatTheAppSees()
        }
    }

    /**
     * JSONObject.NULL becomes null and objects become maps, recursively, while arrays stay
     * JSONArray.
     */
    private fun plain(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        else -> value
    }

    private fun printWhatTheAppSees() {
        while (true) {
            // nextStartedActivity removes what it returns, so each started intent is printed once.
            val intent = shadowOf(app).nextStartedActivity ?: break
            println("started: ${intent.component?.className} action=${intent.action} extras=${describe(intent.extras)}")
            if (intent.component?.className == IncomingCallActivity::class.java.name) {
                // Only the call screen is actually created, so its text and any later close can be
                // shown.
                val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
                screens.add(screen)
                println("screen: ${text(screen.findViewById<View>(android.R.id.content))}")
            }
        }
        screens.filter { it.isFinishing }.forEach { println("screen closed: ${text(it.findViewById<View>(android.R.id.content))}") }
        screens.removeAll { it.isFinishing }
        val broadcasts = shadowOf(app).broadcastIntents
        // broadcastIntents keeps every broadcast, so the ones already printed are skipped by
        // count.
        for (intent in broadcasts.drop(broadcastsSeen)) {
            println("broadcast: ${intent.action} extras=${describe(intent.extras)}")
        }
        broadcastsSeen = broadcasts.size
        // Active notifications are listed in full after every line until they are cancelled.
        for (posted in app.getSystemService(NotificationManager::class.java)!!.activeNotifications) {
            val n = posted.notification
            println("notification ${posted.id}: title=${n.extras.getCharSequence(Notification.EXTRA_TITLE)}" +
                " style=${n.extras.getString(Notification.EXTRA_TEMPLATE)}" +
                " actions=${n.actions.orEmpty().map { it.title }}")
        }
    }

    private fun describe(extras: Bundle?): String =
        extras?.keySet()?.joinToString(prefix = "{", postfix = "}") { key ->
            @Suppress("DEPRECATION") val value = extras.get(key)
            "$key=${if (value is Bundle) describe(value) else value}"
        } ?: "{}"

    /**
     * Walks the view tree from the content frame and joins every TextView's text with spaces.
     */
    private fun text(view: View?): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { text(view.getChildAt(it)) }.trim()
        else -> ""
    }
}
