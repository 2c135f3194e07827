/*
 * Tests the mirror screen under Robolectric. With a front camera, it checks that the preview
 * starts, that the view is sized from the preview and that flip mirrors horizontally and back. It
 * also checks that the brightness bar changes and stores screen brightness only on user changes,
 * and that cancel resumes a stopped preview. A shadow camera whose id 1 throws on open checks that
 * the screen falls back to camera 0.
 */
package magnifier.magnifyingglass.magnifierglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import magnifier.magnifyingglass.magnifierglass.UI.ImageMirorActivity;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void frontCameraFlipBrightnessAndCancel() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only camera, id 0, faces front, so the screen has a front camera to choose.
        ShadowCamera.addCameraInfo(0, front);
        ImageMirorActivity activity = Robolectric.buildActivity(ImageMirorActivity.class).setup().get();
        TextureView texture = activity.findViewById(R.id.fl);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Robolectric makes no surface, so the listener is called directly with a 720 by 1280
        // size.
        activity.onSurfaceTextureAvailable(surface, 720, 1280);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The view takes the preview's size, and Android reports the new surface size.
        int width = texture.getLayoutParams().width;
        // After the camera opens, the view's width is 480, set from the preview.
        assertEquals(480, width);
        activity.onSurfaceTextureSizeChanged(surface, width, texture.getLayoutParams().height);

        activity.findViewById(R.id.ibtn_flip).performClick();
        // Under a horizontal flip, the left edge x 0 maps to x = width.
        float[] p = {0, 0};
        texture.getTransform(null).mapPoints(p);
        assertEquals(width, p[0], 0.01f);
        activity.findViewById(R.id.ibtn_flip).performClick();
        // A second flip returns the identity transform.
        assertTrue(texture.getTransform(null).isIdentity());

        SeekBar bar = activity.findViewById(R.id.sb_bright);
        // The bar starts at 80, which is brightness 0.8 counted in hundredths.
        assertEquals(80, bar.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar); // a touch without a drag keeps the brightness
        drag.onStopTrackingTouch(bar);
        // Ending a touch stores the current brightness, progress / 100, under bright in the sinwho
        // preferences; here that is 0.8.
        assertEquals(0.8f, activity.getSharedPreferences("sinwho", 0).getFloat("bright", 0), 0.001f);
        drag.onStartTrackingTouch(bar);
        // setProgress alone is not a user change, so the listener is called by hand with fromUser
        // true.
        bar.setProgress(30);
        drag.onProgressChanged(bar, 30, true);
        // Progress 30 becomes window brightness 0.3.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.3f, activity.getSharedPreferences("sinwho", 0).getFloat("bright", 0), 0.001f);
        bar.setProgress(90); // not from the user: no change
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // A new screen reads the stored 0.3 and sets its bar to 30.
        ImageMirorActivity again = Robolectric.buildActivity(ImageMirorActivity.class).setup().get();
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sb_bright)).getProgress());

        // With the preview stopped and the view hidden, cancel must show the view, hide ll_pause
        // and restart the preview.
        camera.stopPreview();
        texture.setVisibility(View.GONE);
        activity.findViewById(R.id.ibtn_cancel).performClick();
        assertEquals(View.VISIBLE, texture.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pause).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** A front camera (id 1) that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyFrontCamera extends ShadowCamera {
        /**
         * Other ids go to ShadowCamera's normal open.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == 1) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = ShadowBusyFrontCamera.class)
    public void busyFrontCameraFallsBackToCameraZero() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 keeps the default info, which faces back, and camera 1 faces front, so the
        // screen tries camera 1 first.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        ImageMirorActivity activity = Robolectric.buildActivity(ImageMirorActivity.class).setup().get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // After the failed open of camera 1, the last opened id is 0 and its preview is running.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
