package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The incoming-call notification channel. */
final class NotificationChannels {
    static final String CHANNEL_ID = "incoming_calls";

    static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    static NotificationChannel buildChannel() {
        return new NotificationChannel(CHANNEL_ID, "Incoming calls", NotificationManager.IMPORTANCE_HIGH);
    }

    /** A call shows in full on the lock screen. */
    static void setupChannelDefaults(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /** A call rings through Do Not Disturb where the user allows it. */
    static void setupChannelAudio(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    static void setupChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
