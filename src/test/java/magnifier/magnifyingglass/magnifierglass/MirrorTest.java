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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import magnifier.magnifyingglass.magnifierglass.UI.ImageMirorActivity;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void frontCameraFlipBrightnessAndCancel() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ImageMirorActivity activity = Robolectric.buildActivity(ImageMirorActivity.class).setup().get();
        TextureView texture = activity.findViewById(R.id.fl);
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        activity.findViewById(R.id.ibtn_flip).performClick();
        float[] p = {0, 0};
        texture.getTransform(null).mapPoints(p);
        assertEquals(480f, p[0], 0.01f);
        activity.findViewById(R.id.ibtn_flip).performClick();
        assertTrue(texture.getTransform(null).isIdentity());

        SeekBar bar = activity.findViewById(R.id.sb_bright);
        assertEquals(80, bar.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onProgressChanged(bar, 30, true);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.3f, activity.getSharedPreferences("sinwho", 0).getFloat("bright", 0), 0.001f);
        bar.setProgress(90); // not from the user: no change
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        ImageMirorActivity again = Robolectric.buildActivity(ImageMirorActivity.class).setup().get();
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sb_bright)).getProgress());

        camera.stopPreview();
        texture.setVisibility(View.GONE);
        activity.findViewById(R.id.ibtn_cancel).performClick();
        assertEquals(View.VISIBLE, texture.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pause).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
