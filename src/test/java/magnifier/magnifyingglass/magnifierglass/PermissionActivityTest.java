/*
 * Robolectric tests of the permission gate and the home screen behind it. The first test taps the
 * gate's layout and checks which permissions it requests. It then answers with one denial and
 * expects a toast, with the gate left open and nothing started. The second test grants all three
 * permissions before the gate is built, so the same tap must open StartsActivity and finish the
 * gate. It then clicks each home button and checks which tool screen each one starts.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import magnifier.magnifyingglass.magnifierglass.UI.DocOCRScanActivity;
import magnifier.magnifyingglass.magnifierglass.UI.ImageMirorActivity;
import magnifier.magnifyingglass.magnifierglass.UI.Permissions.PermissionActivity;
import magnifier.magnifyingglass.magnifierglass.UI.QRReadActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * Order matters here: assertArrayEquals compares entry by entry, and the grant results in the
     * denial test line up with these entries by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void tapAsksForThePermissionsAndADenialStays() {
        // setup() runs create, start and resume, so the layout exists and can be clicked straight
        // away.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.permissionlayout).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is the one the tap produced, so its requestCode is reused below to answer it
        // as the system would.
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The system's permission dialog.
        shadowOf(activity).getNextStartedActivity();
        // Only the third entry, CAMERA, is denied, which shows that one refusal out of three is
        // enough for the denial path.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The dialog's intent was already taken off the queue above, so anything here would come
        // from handling the result; null means no screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionsOpenTheHomeScreenAndItsButtonsOpenEachTool() {
        // Granting on the shadow application before setup means the gate finds the permissions
        // already held when it is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        gate.findViewById(R.id.permissionlayout).performClick();
        assertEquals(StartsActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The gate finishes itself once it hands over to the home screen.
        assertTrue(gate.isFinishing());

        StartsActivity home = Robolectric.buildActivity(StartsActivity.class).setup().get();
        // Buttons and expected screens are paired by index; for example, R.id.qr_reader at index 2
        // must start QRReadActivity.
        int[] buttons = {R.id.magnifier, R.id.mirror, R.id.qr_reader, R.id.image_to_text};
        Class<?>[] screens = {MainActivity.class, ImageMirorActivity.class, QRReadActivity.class, DocOCRScanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
