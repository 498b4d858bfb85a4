/*
 * A Runnable that applies one window setting to the activity. Kind 0 toggles showing over the lock
 * screen and turning the screen on, and any other kind sets the navigation bar's appearance.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import androidx.core.view.WindowInsetsControllerCompat;

/** Kind 0 shows the activity over the lock screen (flag); kind 1 sets its navigation bar dark (flag). */
final class ActivityRunnable implements Runnable {
    private final Activity activity;
    private final boolean flag;
    private final int kind;

    ActivityRunnable(Activity activity, boolean flag, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Below API 27 these calls don't exist, so kind 0 does nothing there.
            if (Build.VERSION.SDK_INT >= 27) {
                activity.setShowWhenLocked(flag);
                activity.setTurnScreenOn(flag);
            }
        } else {
            new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView())
                    .setAppearanceLightNavigationBars(!flag);
        }
    }
}
