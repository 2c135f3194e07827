/*
 * Tests the magnifier and its settings under Robolectric. One test takes MainActivity through a
 * failed save, opening a zoomable camera, a zoom step by key, the first filter step and a save
 * into MediaStore. Another registers four camera2 cameras, opens the settings from the magnifier,
 * checks the listed cameras and widths, then checks that a new choice is used on return. The last
 * works out each filter's matrix on grey 128.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.SeekBar;

import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import magnifier.magnifyingglass.magnifierglass.filter.ColorFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ContrastFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ExtendedContrastFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ExtendedFilter;
import magnifier.magnifyingglass.magnifierglass.filter.WarmFilter;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

    /**
     * A new ColorMatrix is identity, so the result is the filter's whole matrix as a 20-value
     * row-major array.
     */
    private static float[] matrix(ColorFilter filter) {
        ColorMatrix cm = new ColorMatrix();
        filter.apply(cm);
        return cm.getArray();
    }

    // Chooses a camera, then gives the preview the surface that Robolectric does not make.
    private static void openCamera(MainActivity activity, String id, String width) {
        // commit writes synchronously, so CameraSettings.load inside openCamera reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_preference_camera_id), id)
                .putString(activity.getString(R.string.key_preference_preview_resolution), width).commit();
        TextureView preview = activity.findViewById(R.id.preview);
        // The surface is set on the view so that isAvailable and getBitmap work afterwards.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // Calls the listener directly, as the view would once its surface is ready.
        activity.onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
    }

    @Test
    public void magnifierZoomsFiltersAndSaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureView preview = activity.findViewById(R.id.preview);
        SeekBar zoom = activity.findViewById(R.id.zoom);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        activity.findViewById(R.id.save).performClick(); // no surface yet
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());

        Camera.open(1).getParameters().set("max-zoom", 10); // kept per camera id: only camera 1 zooms
        openCamera(activity, "1", "640");
        // The private field is read to reach the shadow of the camera the activity holds.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(10, zoom.getMax());
        // The chosen width 640 matched a supported size, so that size was set.
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        // One DPAD_RIGHT press moves the bar from 0 to 1 as a user change, so the listener sets
        // zoom 1.
        zoom.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, camera.getParameters().getZoom());

        // One press steps from NoFilter to WarmFilter.
        activity.findViewById(R.id.filter).performClick();
        // mLayerPaint is the TextureView's private layer paint, read to check what setLayerPaint
        // installed.
        Paint paint = ReflectionHelpers.getField(preview, "mLayerPaint");
        ColorMatrix shown = new ColorMatrix();
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(shown);
        // A tolerance of 0 works because both matrices come from the same filter code.
        assertArrayEquals(matrix(new WarmFilter()), shown.getArray(), 0);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The first insert gets id 1, so registering this Uri captures the JPEG bytes that the
        // save writes.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        activity.findViewById(R.id.save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The relative_path of the first MediaStore insert must be the fileName string.
        assertEquals(activity.getString(R.string.fileName), resolver.getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
        // The saved picture keeps the view's width, so the frame is not scaled when saved.
        assertEquals(preview.getWidth(), BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getWidth());
    }

    @Test
    public void settingsListCamerasByFacingAndResolutions() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int[] facings = {1, 0, 1, 0}; // LENS_FACING_ back, front, back, front
        for (int i = 0; i < facings.length; i++) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facings[i]);
            // Ids 0 to 3 are registered with the camera2 manager, which the settings list reads.
            shadowOf(activity.getSystemService(CameraManager.class)).addCamera("" + i, c);
        }
        // Camera 1 offers widths 1280 and 1920, so with choice 0 the magnifier uses 1280.
        Camera.open(1).getParameters().set("preview-size-values", "1280x720,1920x1080");
        openCamera(activity, "1", "0");
        // Settings opens without finishing the magnifier, and pause then stop release its camera
        // as leaving the screen would.
        activity.findViewById(R.id.settings).performClick();
        controller.pause().stop();
        // The settings screen is built from the intent the magnifier started.
        SettingActivitye settings = Robolectric.buildActivity(SettingActivitye.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        DropDownPreference cameras = fragment.findPreference(settings.getString(R.string.key_preference_camera_id));
        DropDownPreference sizes = fragment.findPreference(settings.getString(R.string.key_preference_preview_resolution));
        // The first back-facing camera is listed as Main, the first front-facing one as Selfie,
        // and the rest as Wide or other.
        assertArrayEquals(new String[] {"Main camera", "Selfie camera", "Wide or other camera", "Wide or other camera"}, cameras.getEntries());
        // The summary follows the stored id 1.
        assertEquals("Selfie camera", cameras.getSummary());
        assertArrayEquals(new String[] {"1280", "1920"}, sizes.getEntryValues());
        assertEquals("1280", sizes.getValue()); // none chosen: the first, which the magnifier shows

        // setValue stores the choice in the default preferences that CameraSettings.load reads.
        cameras.setValue("2"); // the choice is used when the magnifier comes back
        // restart then resume runs onResume with the surface still available, so openCamera
        // reloads the settings and opens camera 2.
        controller.restart().resume();
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
    }

    /** Each filter on grey 128: the documented R, G, B (clamped to 0..255), alpha kept. */
    @Test
    public void filtersChangeGreyAsDocumented() {
        ColorFilter[] filters = {new WarmFilter(), new ContrastFilter(), new ExtendedFilter(), new ExtendedContrastFilter()};
        float[][] expected = {{156.2f, 138, 119.8f}, {255, 255, 121.6f}, {98.8f, 117, 135.2f}, {0, 0, 133.4f}};
        for (int i = 0; i < filters.length; i++) {
            float[] m = matrix(filters[i]);
            for (int row = 0; row < 4; row++) {
                // For an opaque grey pixel each colour input is 128 and alpha is 255, so each row
                // gives (m0 + m1 + m2) × 128 + m3 × 255 + m4 before clamping.
                float c = (m[row * 5] + m[row * 5 + 1] + m[row * 5 + 2]) * 128 + m[row * 5 + 3] * 255 + m[row * 5 + 4];
                // Rows 0 to 2 are compared with the expected R, G and B, and row 3, alpha, must
                // stay 255; 0.05 allows for float rounding.
                assertEquals(row < 3 ? expected[i][row] : 255, Math.max(0, Math.min(255, c)), 0.05f);
            }
        }
    }
}
