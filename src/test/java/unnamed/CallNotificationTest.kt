/*
 * Calls IncomingCallModule's functions by name under Robolectric, as the host would, and inspects
 * what the NotificationManager shadow records. The tests cover the channel, the call-style
 * notification and its intents, cancellation, an existing channel left unchanged, the fallback for
 * a blank name, and a decline that reaches a local HTTP server.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.media.RingtoneManager
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val reactContext = ReactApplicationContext(app)
    /**
     * appContext is set before definition(), which is the order BaseModule expects from its host.
     */
    private val functions = IncomingCallModule().apply { appContext = AppContext(WeakReference(reactContext)) }
        .definition().functions
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * This uses the same formula that CallActionReceiver uses to cancel, so the test looks under
     * the id that decline removes.
     */
    private val id = ("call-1".hashCode() and 0xffff) + 14417920

    private fun show(name: String, url: String = "http://127.0.0.1:1/", headers: Map<String, String>? = null): Notification {
        // Arguments go in the order callId, name, url, headers, and headers may be null.
        functions.getValue("showIncomingCallNotification").call(arrayOf("call-1", name, url, headers))
        return shadowOf(manager).getNotification(id)
    }

    private fun Notification.intent(key: String) = extras.getParcelable(key, PendingIntent::class.java)!!

    @Test
    fun showPostsARingingCallNotificationThatCancelRemoves() {
        // Showing twice lets the next check prove that a repeated show adds no second channel.
        show("Bob")
        val notification = show("Bob")
        assertEquals(1, manager.notificationChannels.size)
        val channel = manager.getNotificationChannel(NotificationChannels.CHANNEL_ID)
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), channel.sound)
        assertArrayEquals(longArrayOf(0, 800, 600, 800, 600), channel.vibrationPattern)
        assertEquals(Notification.CallStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        // FLAG_INSISTENT keeps the sound repeating until the notification is handled.
        assertNotEquals(0, notification.flags and Notification.FLAG_INSISTENT)
        for ((intent, action) in listOf(notification.fullScreenIntent to "open", notification.intent(Notification.EXTRA_ANSWER_INTENT) to "answer")) {
            // savedIntent is the shadow's copy of the intent that the PendingIntent would start.
            val opened = shadowOf(intent).savedIntent
            assertEquals(IncomingCallActivity::class.java.name, opened.component!!.className)
            assertEquals("call-1", opened.getStringExtra("callId"))
            assertEquals(action, opened.action)
        }
        functions.getValue("cancelIncomingCallNotification").call(arrayOf("call-1"))
        assertNull(shadowOf(manager).getNotification(id))
    }

    @Test
    fun anExistingChannelIsLeftAsItIs() {
        manager.createNotificationChannel(NotificationChannel(NotificationChannels.CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW))
        show("Bob")
        // The earlier channel's low importance must survive the show call.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(NotificationChannels.CHANNEL_ID).importance)
    }

    @Test
    fun aBlankNameShowsAsAcmeCall() {
        // A single space counts as blank, so the person gets the fallback name.
        val person = show(" ").extras.getParcelable(Notification.EXTRA_CALL_PERSON, Person::class.java)!!
        assertEquals("Acme call", person.name)
    }

    @Test
    fun declineRemovesTheNotificationAndPostsToTheServer() {
        val requests = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/decline") { exchange ->
            requests.add(exchange.requestMethod + " " + exchange.requestHeaders.getFirst("Authorization"))
            // A 204 status with length -1 sends no body, and since it is below 400 the receiver
            // logs nothing.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/decline"
            show("Bob", url, mapOf("Authorization" to "token-1")).intent(Notification.EXTRA_DECLINE_INTENT).send()
            // Idling the main looper runs the receiver's onReceive, which cancels the notification
            // before returning.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(manager).getNotification(id))
            // The POST runs on the receiver's own thread, so the test waits up to ten seconds for
            // it.
            assertEquals("POST token-1", requests.poll(10, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }
}
