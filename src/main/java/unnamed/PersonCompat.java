package unnamed;

import android.app.PendingIntent;

/** The call style's parts; kind 1 is an incoming call. */
final class PersonCompat {
    int kind;
    PersonBuilder person;
    PendingIntent answerIntent;
    PendingIntent declineIntent;
}
