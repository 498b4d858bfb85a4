/*
 * Lays out a single TextView and refills it from the current intent, both on creation and on each
 * new intent. A cancel receiver is registered only between onStart and onStop, and it compares
 * roomId extras.
 */
package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.TextView

/**
 * The incoming-call screen: shows the caller it was started for (or the call id, when opened from
 * the notification) and closes on a cancel broadcast for its roomId.
 */
class IncomingCallActivity : Activity() {
    private lateinit var callerView: TextView

    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Kotlin's == is null-safe here, so if both roomIds are absent the screen still
            // closes.
            if (intent.getStringExtra("roomId") == this@IncomingCallActivity.intent.getStringExtra("roomId")) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callerView = TextView(this)
        setContentView(callerView)
        showCaller()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so that showCaller and the receiver read the newest intent rather
        // than the one that started the activity.
        setIntent(intent)
        showCaller()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("com.example.app.CANCEL_INCOMING_CALL")
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps can't reach it.
            registerReceiver(cancelReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(cancelReceiver, filter)
        }
    }

    override fun onStop() {
        unregisterReceiver(cancelReceiver)
        super.onStop()
    }

    private fun showCaller() {
        callerView.text = intent.getStringExtra("callerName") ?: intent.getStringExtra("callId")
    }
}
