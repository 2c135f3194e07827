/*
 * Singleton that starts a screen by its class with an explicit Intent and, when asked, finishes
 * the calling screen right after the start request.
 */
package magnifier.magnifyingglass.magnifierglass.UI.toast;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens one screen from another. With finishCurrent the screen left behind is closed, so Back does
 * not return to it.
 */
public class Navigator {
    private static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    /**
     * finish runs after startActivity, so the new screen has already been requested when the
     * current one closes.
     */
    public void openActivity(Activity activity, Class<?> activityClass, boolean finishCurrent) {
        activity.startActivity(new Intent(activity, activityClass));
        if (finishCurrent) {
            activity.finish();
        }
    }
}
