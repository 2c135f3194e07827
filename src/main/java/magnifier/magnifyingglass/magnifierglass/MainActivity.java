/*
 * Runs a camera preview on a TextureView, with a SeekBar for zoom and buttons that cycle colour
 * filters, save the filtered frame and open other screens. The camera is opened either when the
 * surface becomes available or, when the screen comes back, in onResume. It is released in onStop
 * or when the surface is destroyed, and a null camera field marks that none is held. Filters act
 * only on the view's layer paint and on the saved copy, never on the camera frames themselves.
 */
package magnifier.magnifyingglass.magnifierglass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import magnifier.magnifyingglass.magnifierglass.UI.SaveWorks.SaveWork;
import magnifier.magnifyingglass.magnifierglass.UI.toast.Navigator;
import magnifier.magnifyingglass.magnifierglass.UI.toast.ToastUtil;
import magnifier.magnifyingglass.magnifierglass.filter.ColorFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ContrastFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ExtendedContrastFilter;
import magnifier.magnifyingglass.magnifierglass.filter.ExtendedFilter;
import magnifier.magnifyingglass.magnifierglass.filter.NoFilter;
import magnifier.magnifyingglass.magnifierglass.filter.WarmFilter;

/**
 * The magnifier: the camera that CameraSettings names shows on a TextureView, with zoom, the colour
 * filters, saving of the shown picture and the ways to the saved pictures and the settings.
 */
public class MainActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    /**
     * The array order is the order the filter button steps through; filterIndex starts at 0, and
     * no layer paint is set on the view until the first press.
     */
    private final ColorFilter[] filters = {new NoFilter(), new WarmFilter(), new ContrastFilter(), new ExtendedFilter(), new ExtendedContrastFilter()};
    private int filterIndex = 0;

    private TextureView textureView;
    private SeekBar zoomSeekBar;
    private Camera camera;

    /**
     * Opens the camera chosen in the settings and records its preview widths, so the settings can
     * list them. The chosen width's size is used, else the first.
     */
    private void openCamera(SurfaceTexture surfaceTexture) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        cameraSettings.load(this);
        // The stored string id is parsed to the int that Camera.open takes.
        camera = Camera.open(Integer.parseInt(cameraSettings.preferredCameraId));
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        String[] widths = new String[sizes.size()];
        // Starts as the first supported size, and the loop replaces it whenever a size has the
        // chosen width; if several sizes share that width, the last one wins. With widths 1280 and
        // 1920 and choice 0, 1280 is used.
        Camera.Size previewSize = sizes.get(0);
        for (int i = 0; i < sizes.size(); i++) {
            widths[i] = String.valueOf(sizes.get(i).width);
            if (sizes.get(i).width == cameraSettings.cameraPreviewWidth) {
                previewSize = sizes.get(i);
            }
        }
        // Written back so the settings can list these widths and show the width in use as the
        // choice, even when the stored choice was 0 or matched no size.
        cameraSettings.previewResolutions = widths;
        cameraSettings.cameraPreviewWidth = previewSize.width;
        params.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(params);
        // The bar's range follows the camera's zoom steps, 0 to getMaxZoom, so a camera with max
        // zoom 0 gives a bar that cannot move.
        zoomSeekBar.setMax(params.getMaxZoom());
        zoomSeekBar.setProgress(params.getZoom());
        // If the texture cannot be attached, the error is only printed and the preview is still
        // started.
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Does nothing when no camera is held, so onStop and onSurfaceTextureDestroyed may both call
     * it; clearing the field lets onResume and onSurfaceTextureAvailable open again.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A new ColorMatrix starts as identity and the current filter changes it in place; the same
     * paint feeds both the preview layer and the saved copy, so the saved picture matches what is
     * shown.
     */
    private Paint currentFilterPaint() {
        ColorMatrix cm = new ColorMatrix();
        filters[filterIndex].apply(cm);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        return paint;
    }

    /**
     * Steps to the next filter, round again after the last, and shows it on the preview.
     */
    private void nextFilter() {
        // With five filters, index 4 steps back to 0.
        filterIndex = (filterIndex + 1) % filters.length;
        textureView.setLayerPaint(currentFilterPaint());
    }

    /**
     * Saves the shown picture through the current filter. BitmapSaver puts it under
     * Pictures/MagnifierApp/, the folder that SaveWork lists (@string/fileName).
     */
    private void saveShownPicture() {
        // getBitmap copies the view's current frame and returns null when the view has no surface
        // yet, for example before any camera is opened.
        Bitmap shown = textureView.getBitmap();
        if (shown == null) {
            ToastUtil.showToast(this, "Save failed");
            return;
        }
        // The layer paint only affects drawing on screen, so the filter is applied again by
        // drawing the frame through the same paint into a new ARGB bitmap.
        Bitmap filtered = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(filtered).drawBitmap(shown, 0, 0, currentFilterPaint());
        // The name comes from local time to the second, with Locale.US so the digits stay ASCII;
        // two saves within one second get the same name.
        String fileName = "Magnifier_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        try {
            // A null Uri from BitmapSaver is reported as a failure, just as FileNotFoundException
            // is.
            Uri uri = BitmapSaver.saveBitmap(filtered, this, "", fileName, 90);
            ToastUtil.showToast(this, uri != null ? "Saved" : "Save failed");
        } catch (FileNotFoundException e) {
            ToastUtil.showToast(this, "Save failed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        textureView = findViewById(R.id.preview);
        zoomSeekBar = findViewById(R.id.zoom);
        textureView.setSurfaceTextureListener(this);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the zoom, so the setProgress call in openCamera does not
                // feed back into the camera; a change while no camera is held is dropped.
                if (fromUser && camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    params.setZoom(progress);
                    camera.setParameters(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.filter).setOnClickListener(v -> nextFilter());
        findViewById(R.id.save).setOnClickListener(v -> saveShownPicture());
        // SaveWork's back opens a new magnifier, so this one closes.
        findViewById(R.id.saved).setOnClickListener(v -> Navigator.getInstance().openActivity(this, SaveWork.class, true));
        // Settings opens without closing this screen, so onStop releases the camera and onResume
        // later reopens it with the newly loaded choices.
        findViewById(R.id.settings).setOnClickListener(v -> Navigator.getInstance().openActivity(this, SettingActivitye.class, false));
    }

    /**
     * The view does not report a surface that already exists again, so the camera that onStop
     * released is reopened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface is usually not ready yet, so the first open comes from
        // onSurfaceTextureAvailable; the null check keeps a held camera from being opened twice.
        if (camera == null && textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseCamera();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Skips the open when onResume has already opened a camera for this surface.
        if (camera == null) {
            openCamera(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself once the camera no
        // longer uses it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
