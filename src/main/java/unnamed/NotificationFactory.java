/*
 * Makes the pieces of an incoming-call notification: activity PendingIntents for
 * IncomingCallActivity, and a builder preset with the call category and a full-screen intent,
 * returned wrapped.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

final class NotificationFactory {
    /** Opens IncomingCallActivity for the call, with the action ("open" or "answer"). */
    static PendingIntent createPendingIntent(Context context, String callId, String action, int requestCode) {
        Intent intent = new Intent(context, IncomingCallActivity.class)
                .setAction(action)
                .putExtra("callId", callId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent equality includes the action, so "open" and "answer" stay separate PendingIntents
        // even under one request code. FLAG_UPDATE_CURRENT refreshes the callId of a matching one.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static NotificationBuilder createBuilder(Context context, String name, PendingIntent fullScreenIntent) {
        // The channel-id constructor exists only from API 26, so older builders take no channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, NotificationChannels.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(name)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(fullScreenIntent, true);
        return new NotificationBuilder(builder);
    }
}
