/*
 * Resolves the launcher activity from the manifest's MAIN/LAUNCHER intent and builds it under
 * Robolectric. It then prints the visible texts under its decor view and checks that the
 * Application is appClass and that the first screen is PermissionActivity.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import magnifier.magnifyingglass.magnifierglass.UI.Permissions.PermissionActivity;
import magnifier.magnifyingglass.magnifierglass.UI.appClass;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, and
 * prints the screen that shows with its texts. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Walks the view tree depth first; isShown leaves out texts in hidden views or under hidden
     * parents.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app, so only its own launcher entry can resolve.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // asSubclass throws ClassCastException if the resolved name is not an Activity class.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out
        // before its texts are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder texts = new StringBuilder();
        // Starting from the decor view also takes in texts outside the content view, such as a
        // toolbar title.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(texts);

        assertTrue(app instanceof appClass);
        assertEquals(PermissionActivity.class, activity.getClass());
    }
}
