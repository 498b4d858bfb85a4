/*
 * Runs one of six call-related actions, chosen by functionId, each time invoke is called with an
 * Object[] of arguments. Cases 0 and 3 hand a boolean to an ActivityRunnable on the current
 * activity's UI thread. Case 1 makes sure the ringtone channel exists and posts a ringing call
 * notification with open, answer and decline intents. Case 2 cancels that notification. Case 4
 * reports whether full-screen intents may be used, and the default case opens the matching
 * settings screen. Cases 1 and 2 derive the same notification id from the call id, which lets a
 * cancel find the notification it targets.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import live.dcms.call.CallActionReceiver;

public final class CallNotificationHandler implements Function1 {
   /**
    * Picks the branch of invoke: values 0 to 4 have their own case, and any other value runs the
    * default settings branch.
    */
   public final int functionId;
   public final IncomingCallModule module;

   public CallNotificationHandler(IncomingCallModule module, int functionId) {
      this.functionId = functionId;
      this.module = module;
   }

   @Override
   public final Object invoke(Object input) {
      switch (functionId) {
          case 0: {
             Object[] args = (Object[]) input;
             // Throws NullPointerException when input is null, before any argument is read.
             args.getClass();
             // Unboxing throws NullPointerException if args[0] is null.
             boolean enabled = (Boolean) args[0];
             Activity activity = module.getAppContext().getCurrentActivity();
             // With no current activity the call does nothing but still returns Unit.
             if (activity != null) {
                 activity.runOnUiThread(new ActivityRunnable(activity, enabled, 1));
             }
             return Unit.INSTANCE;
          }
          case 1: {
             Object[] args = (Object[]) input;
             args.getClass();
             // Arguments arrive in the order callId, name, url, headers.
             Map headers = (Map) args[3];
             String url = (String) args[2];
             String name = (String) args[1];
             String callId = (String) args[0];
             ReactApplicationContext context = module.getReactContext();
             // A null headers map becomes an empty map, so the HashMap copy placed in the decline
             // intent never receives null.
             if (headers == null) {
                 headers = EmptyMap.INSTANCE;
             }

             // Android 8.0+: ensure the incoming call channel exists
             callId.getClass();
             // Together with the callId check above, a null call id or name throws here, before
             // any channel or notification work.
             name.getClass();
             // Notification channels exist only from API 26, so older devices skip straight to
             // building the notification.
             if (Build.VERSION.SDK_INT >= 26) {
                 NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                 // The channel is built only when missing, and Android fixes a channel's sound and
                 // vibration once it is created.
                 if (NotificationChannels.getChannel(notificationManager) == null) {
                     ChannelSetup.prepare();
                     NotificationChannel channel = NotificationChannels.buildChannel();
                     NotificationChannels.setupChannelDefaults(channel);
                     Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                     AudioAttributes attrs = new AudioAttributes.Builder()
                             .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                             .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                             .build();
                     channel.setSound(ringtoneUri, attrs);
                     NotificationChannels.setupChannelAudio(channel);
                     // The first value is the delay before vibrating, followed by alternating on
                     // and off times: 800 ms on, 600 off, 800 on, 600 off.
                     long[] vibrationPattern = new long[]{
                             0L,
                             800L, 600L, 800L, 600L
                     };
                     channel.setVibrationPattern(vibrationPattern);
                     NotificationChannels.setupChannelVibration(channel);
                     notificationManager.createNotificationChannel(channel);
                 }
             }

             // Deterministic IDs
             int base = callId.hashCode() & 0xffff;
             // Keeps the low 16 bits of the hash, so ids fall in 14417920..14483455. For example,
             // a hash of 0x12345678 keeps 0x5678 = 22136, giving 14440056. The answer and decline
             // requests use id + 1 and id + 2.
             int notificationId = base + 14417920;
             // Pending intent for the "open" action
             PendingIntent fullScreenPendingIntent = NotificationFactory.createPendingIntent(
                     context, callId, "open", notificationId
             );

             // Answer action
             PendingIntent answerPendingIntent = NotificationFactory.createPendingIntent(
                     context, callId, "answer", notificationId + 1
             );

             // Decline action, delivered to CallActionReceiver
             Intent declineIntent = new Intent(context, CallActionReceiver.class);
             // The receiver gets the call id, the url and a HashMap copy of the headers as extras.
             declineIntent.setAction("live.dcms.call.DECLINE");
             declineIntent.putExtra("callId", callId);
             declineIntent.putExtra("url", url);
             declineIntent.putExtra("headers", new HashMap<>(headers));

             // FLAG_UPDATE_CURRENT swaps fresh extras into a matching existing PendingIntent, and
             // FLAG_IMMUTABLE stops others from filling in the intent.
             int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
             PendingIntent declinePendingIntent = PendingIntent.getBroadcast(
                     context,
                     notificationId + 2, // unique request code
                     declineIntent,
                     flags
             );

             // Fall back to a default display name when the caller name is blank
             String displayName = name;
             // A name that StringChecks judges blank is replaced by a fixed label, so the person
             // shown has text.
             if (StringChecks.isBlank(name)) {
                 displayName = "Acme call";
             }

             PersonBuilder personBuilder = new PersonBuilder();
             personBuilder.name = displayName;
             NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

             Notification notification;
             try {
                 // The builder gets the raw name, while the call style's person uses displayName.
                 NotificationBuilder b = NotificationFactory.createBuilder(context, name, fullScreenPendingIntent);
                 PersonCompat callStyle = new PersonCompat();
                 // An empty display name throws, and the catch below then builds the plain
                 // two-action form instead.
                 if (TextUtils.isEmpty(displayName)) {
                     throw new IllegalArgumentException("person must have a non-empty a name");
                 }
                 callStyle.kind = 1;
                 callStyle.person = personBuilder;
                 callStyle.answerIntent = answerPendingIntent;
                 callStyle.declineIntent = declinePendingIntent;
                 b.setStyle(callStyle);
                 notification = b.build();

             } catch (Exception e) {
                 NotificationBuilder b = NotificationFactory.createBuilder(context, name, fullScreenPendingIntent);
                 // The fallback shows Decline before Answer and passes icon 0 to both.
                 b.addAction(0, "Decline", declinePendingIntent);
                 b.addAction(0, "Answer", answerPendingIntent);
                 notification = b.build();
             }

             // Ringing flag
             notification.flags |= Notification.FLAG_INSISTENT;

             try {
                 // If posting fails, a plain two-action notification is posted under the same id.
                 // A second failure propagates to the caller.
                 notificationManager.notify(notificationId, notification);
             } catch (Exception e) {
                 NotificationBuilder b = NotificationFactory.createBuilder(context, name, fullScreenPendingIntent);
                 b.addAction(0, "Decline", declinePendingIntent);
                 b.addAction(0, "Answer", answerPendingIntent);
                 Notification legacy = b.build();
                 // The rebuilt notification is a new object, so the insistent flag is set on it
                 // again.
                 legacy.flags |= Notification.FLAG_INSISTENT;
                 notificationManager.notify(notificationId, legacy);
             }

             return Unit.INSTANCE;
          }
          case 2: {
             Object[] args = (Object[]) input;
             args.getClass();
             String callId = (String) args[0];

             NotificationManager notificationManager =
                     module.getReactContext().getSystemService(NotificationManager.class);

             callId.getClass();

             // This matches case 1's derivation, so the notification posted for the same call id
             // is removed. Cancelling an id that is not showing does nothing.
             int notificationId = callId.hashCode() & 0xffff;
             notificationId += 14417920;

             notificationManager.cancel(notificationId);

             return Unit.INSTANCE;
          }
          case 3: {
             Object[] args = (Object[]) input;
             args.getClass();
             boolean arg = (Boolean) args[0];
             Activity activity = module.getAppContext().getCurrentActivity();
             if (activity != null) {
                 // Same path as case 0, but the runnable is given 0 instead of 1.
                 activity.runOnUiThread(new ActivityRunnable(activity, arg, 0));
             }
             return Unit.INSTANCE;
          }
          case 4: {
             ((Object[]) input).getClass();
             Context context = module.getReactContext();
             // Returns a Boolean: below API 34 the answer is true without any check.
             if (Build.VERSION.SDK_INT >= 34) {
                 // NotificationManager.canUseFullScreenIntent() is available from API 34
                 return context.getSystemService(NotificationManager.class).canUseFullScreenIntent();
             } else {
                 return true;
             }
          }
          // On API 34+ this opens the app's full-screen-intent permission page, and otherwise its
          // app details page. The package: URI points either screen at this app.
          default: {
             ((Object[]) input).getClass();
             Intent fullScreenIntent;

             if (Build.VERSION.SDK_INT >= 34) {
                 fullScreenIntent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
                 fullScreenIntent.setData(Uri.parse("package:" + module.getReactContext().getPackageName()));
             } else {
                 fullScreenIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                 fullScreenIntent.setData(Uri.parse("package:" + module.getReactContext().getPackageName()));
             }

             // NEW_TASK is needed because the activity is started from a non-activity context.
             fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             module.getReactContext().startActivity(fullScreenIntent);

             return Unit.INSTANCE;
          }
      }
   }
}
