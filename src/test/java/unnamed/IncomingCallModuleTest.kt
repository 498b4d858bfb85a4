/*
 * Drives the call module's function table under Robolectric, with a set-up activity and a resumed
 * React context, and checks the intents, window flags and return values that result. Every call
 * goes through the call helper, which invokes the named function with an argument array and then
 * drains the main looper, so work posted to the main thread has run before any assertion. Launches
 * are read from the shadow application's queue of started activities, and each nextStartedActivity
 * read consumes one entry.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IncomingCallModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * onHostResume makes the built activity the context's current activity, which the window
     * functions in windowAndSettingsFunctions then act on.
     */
    private val reactContext = ReactApplicationContext(app).apply { onHostResume(activity) }
    private val spec = IncomingCallModule().apply { appContext = AppContext(WeakReference(reactContext)) }.definition()

    private fun call(name: String, vararg args: Any?) =
        spec.functions.getValue(name).call(arrayOf(*args)).also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun specChecksArgumentsAndGivesUnitAsNull() {
        assertEquals("DcmsCall", spec.name)
        assertEquals(8, spec.functions.size)
        // Too few arguments, a null for a non-null parameter and an Int where argument 1 is
        // expected each raise IllegalArgumentException, and its message names the function and, in
        // the last two cases, the argument index.
        val count = assertThrows(IllegalArgumentException::class.java) { call("cancelIncomingCall") }
        assertTrue(count.message!!.contains("cancelIncomingCall"))
        val nullArg = assertThrows(IllegalArgumentException::class.java) { call("setNavigationBarDark", null) }
        assertTrue(nullArg.message!!.contains("setNavigationBarDark: argument 0"))
        val wrongClass = assertThrows(IllegalArgumentException::class.java) { call("showIncomingCall", "r", 5, null, null) }
        assertTrue(wrongClass.message!!.contains("showIncomingCall: argument 1"))
        // A function returning Unit comes back from call as null.
        assertNull(call("cancelIncomingCall", "room-1"))
    }

    @Test
    fun showIncomingCallStartsTheScreenWithTheCallerBundle() {
        val avatar = """{"uri":"a.png","bucket":"b","size":3}"""
        call("showIncomingCall", "room-1", "Ann", null, mapOf("status" to "BUSY", "avatar" to avatar, "nick" to "x", "name" to "Ann"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, started.component!!.className)
        assertEquals("room-1", started.getStringExtra("roomId"))
        assertTrue(started.extras!!.containsKey("isVideoCall"))
        val caller = started.getBundleExtra("caller")!!
        // The upper-case status is rewritten in capitalised form, the nick key is dropped, and the
        // avatar JSON string is parsed into a nested bundle.
        assertEquals("Busy", caller.getString("status"))
        assertEquals("Ann", caller.getString("name"))
        assertFalse(caller.containsKey("nick"))
        assertEquals("a.png", caller.getBundle("avatar")!!.getString("uri"))
        assertEquals("b", caller.getBundle("avatar")!!.getString("bucket"))

        // A status outside the accepted set, such as AWAY, is rejected.
        assertThrows(IllegalArgumentException::class.java) {
            call("showIncomingCall", "room-1", "Ann", null, mapOf("status" to "AWAY"))
        }
    }

    @Test
    fun screenShowsItsCallerTakesARepeatedCallAndClosesOnItsCancel() {
        val intent = Intent(app, IncomingCallActivity::class.java).putExtra("roomId", "room-1").putExtra("callerName", "Ann")
        // The screen is launched directly here, not through the module, so cancelIncomingCall has
        // to reach an instance that it did not start.
        val controller = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
        val screen = controller.get()
        val text = { screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView }
        assertEquals("Ann", text().text.toString())
        // newIntent replaces the shown name on the same instance instead of opening a second
        // screen.
        controller.newIntent(Intent(intent).putExtra("callerName", "Bob"))
        assertEquals("Bob", text().text.toString())
        // A cancel for a different room leaves the screen open, and only the matching roomId
        // finishes it.
        call("cancelIncomingCall", "room-2")
        assertFalse(screen.isFinishing)
        call("cancelIncomingCall", "room-1")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun windowAndSettingsFunctions() {
        assertEquals(app.getSystemService(NotificationManager::class.java)!!.canUseFullScreenIntent(), call("canUseFullScreen"))
        call("openFullScreenSettings")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        call("setShowOverLockScreen", true)
        assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)
        // The controller reads the live window state, so creating it before the calls still
        // reflects their effect.
        val bars = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        call("setNavigationBarDark", false)
        // The flag is inverted: dark false turns light navigation bars on, and dark true turns
        // them off.
        assertTrue(bars.isAppearanceLightNavigationBars)
        call("setNavigationBarDark", true)
        assertFalse(bars.isAppearanceLightNavigationBars)
    }

    @Test
    fun withoutReactContextEachFunctionDoesNothing() {
        // A WeakReference to null stands for a React context that is no longer reachable.
        val empty = IncomingCallModule().apply { appContext = AppContext(WeakReference(null)) }.definition()
        assertNull(empty.functions.getValue("showIncomingCall").call(arrayOf("room-1", "Ann", null, null)))
        assertNull(empty.functions.getValue("openFullScreenSettings").call(arrayOf()))
        // canUseFullScreen answers false here, the other functions return null, and no activity is
        // started.
        assertEquals(false, empty.functions.getValue("canUseFullScreen").call(arrayOf()))
        assertNull(empty.functions.getValue("setShowOverLockScreen").call(arrayOf(true)))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
