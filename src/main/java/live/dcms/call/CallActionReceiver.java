/*
 * Handles the decline broadcast by cancelling the call's notification at once and then sending a
 * bodiless POST, with the given headers, to the URL from the intent. The request runs on its own
 * thread while goAsync keeps the broadcast open. The outcome is only logged and never retried.
 */
package live.dcms.call;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Takes the Decline action: removes the call's notification and tells the server. */
public final class CallActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"live.dcms.call.DECLINE".equals(intent.getAction())) {
            return;
        }
        String callId = intent.getStringExtra("callId");
        String url = intent.getStringExtra("url");
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("headers");
        // The same id that CallNotificationHandler posts the notification under.
        context.getSystemService(NotificationManager.class).cancel((callId.hashCode() & 0xffff) + 14417920);

        // goAsync lets onReceive return while the request is in flight; the broadcast stays
        // pending until finish is called.
        PendingResult result = goAsync();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                connection.setDoOutput(true);
                // With setDoOutput on, opening and closing the stream sends an empty body.
                connection.getOutputStream().close();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 400) {
                    Log.w("CallActionReceiver", "Decline for " + callId + " answered " + code);
                }
            } catch (Exception e) {
                Log.w("CallActionReceiver", "Decline for " + callId + " failed", e);
            } finally {
                // This sits in finally so the broadcast is released whether the request succeeds,
                // answers an error or throws.
                result.finish();
            }
        }).start();
    }
}
