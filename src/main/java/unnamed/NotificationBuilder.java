/*
 * A thin wrapper over a platform Notification.Builder. Actions and build pass straight through,
 * while the call style is applied only for an incoming-call kind on API 31 and later.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

final class NotificationBuilder {
    private final Notification.Builder builder;

    NotificationBuilder(Notification.Builder builder) {
        this.builder = builder;
    }

    void addAction(int icon, String title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
    }

    /** Sets the call style; throws where it can't be made (below API 31, or a kind other than 1). */
    void setStyle(PersonCompat callStyle) {
        if (Build.VERSION.SDK_INT < 31 || callStyle.kind != 1) {
            throw new UnsupportedOperationException("No call style of kind " + callStyle.kind);
        }
        // forIncomingCall takes the decline intent before the answer intent, and the Person is
        // built here from its name.
        builder.setStyle(Notification.CallStyle.forIncomingCall(
                callStyle.person.build(), callStyle.declineIntent, callStyle.answerIntent));
    }

    Notification build() {
        return builder.build();
    }
}
