package unnamed;

import android.util.Log;

final class ChannelSetup {
    /** Called once before the incoming-call channel is created; records that it is. */
    static void prepare() {
        Log.i("ChannelSetup", "Creating the " + NotificationChannels.CHANNEL_ID + " channel");
    }
}
