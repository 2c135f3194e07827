/*
 * Shows a full-screen, screen-on live preview from the front camera as a mirror, with a horizontal
 * flip toggle, a brightness seek bar and a show/hide setting for the bottom controls. onCreate
 * binds the views, applies the saved control and brightness state from the "sinwho" preferences,
 * and registers the activity as the TextureView's surface listener. The camera is opened only when
 * the surface is available, either through that callback or through onResume when the surface
 * already exists. It is then oriented, attached to the texture and sized by configureCameraSize.
 * onStop and surface destruction release the camera and set the field to null, which lets the next
 * surface callback reopen it; the camera, cameraParams and the surface size are shared by all of
 * these and by the mirror toggle.
 */
package magnifier.magnifyingglass.magnifierglass.UI;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import magnifier.magnifyingglass.magnifierglass.R;

public class ImageMirorActivity extends Activity implements TextureView.SurfaceTextureListener {
    /**
     * Read by onBackPressed; resumePreview sets it back to false.
     */
    boolean paused = false;
    ImageButton cancelButton;
    private View decorView;
    private TextureView textureView;
    private Camera.Parameters cameraParams;

    ImageButton brightButton;
    /**
     * Seek bar position from 0 to 100: the window brightness times 100.
     */
    int brightnessLevel = 0;
    WindowManager.LayoutParams windowParams;
    /**
     * Camera index that is opened when opening the front camera throws.
     */
    static int defaultCameraId;
    SeekBar brightSeekBar;
    private Camera camera;
    private AdView adView;
    int cameraId = 1;
    ImageButton flipButton;
    Matrix flipMatrix;
    /**
     * 0 for the normal preview, 1 for the mirrored transform.
     */
    int flipState = 0;

    /**
     * Surface size from the texture callbacks; surfaceWidth is also the shift used by the flip
     * transform.
     */
    int surfaceWidth;
    int surfaceHeight;

    LinearLayout pauseLayout;
    LinearLayout bottomControlLayout;
    ImageView captureImageView;
    View bottomView;


    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Full screen height, navigation bar included, divided by width; for example, 2220 usable px
     * plus a 120 px bar on a 1080 px wide screen gives 2340 / 1080 ≈ 2.167, which
     * configureCameraSize compares with size.width / size.height.
     */
    private float computeAspectRatio() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (dm.heightPixels + getNavigationBarHeight()) / (float) dm.widthPixels;
    }

    /**
     * Prefers sizes whose width/height is within 0.2 of realWidth/realHeight and, among those, the
     * one whose height is closest to realHeight, keeping the earlier size on a tie; when no size
     * passes the ratio test, the test is dropped. For realWidth 1920 and realHeight 1080 (ratio
     * 1.778), 1440x1080 (ratio 1.333) is skipped, and 1920x1080 (height gap 0) beats 1280x720 (gap
     * 360). A null or empty list gives null.
     */
    private Camera.Size chooseBestSize(List<Camera.Size> sizes, int realWidth, int realHeight) {
        if (sizes == null) {
            return null;
        }

        double fixRatio = (double) realWidth / realHeight;

        double actualRatio;
        double minDiffReso = Double.MAX_VALUE;
        Camera.Size bestSize = null;

        for (Camera.Size size : sizes) {
            actualRatio = (double) size.width / size.height;
            if (Math.abs(actualRatio - fixRatio) <= 0.2) {
                if (Math.abs(size.height - realHeight) < minDiffReso) {
                    minDiffReso = Math.abs(size.height - realHeight);
                    bestSize = size;
                }
            }
        }

        if (bestSize == null) {
            // minDiffReso is still Double.MAX_VALUE here, because it only changes together with
            // bestSize, so this pass compares all sizes from scratch.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - realHeight) < minDiffReso) {
                    minDiffReso = Math.abs(size.height - realHeight);
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }

    /**
     * Navigation bar height, taken as real display height minus usable height, e.g. 2340 - 2220 =
     * 120; it is 0 below API 17, where getRealMetrics is missing, or when the two heights are
     * equal.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                navigationBarHeight = realHeight - usableHeight;
            }
        }
        return navigationBarHeight;
    }



    /**
     * Immersive-sticky fullscreen flags that hide the status and navigation bars while keeping a
     * stable layout; onCreate reapplies them whenever the system bars come back.
     */
    private int getHideUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * True only when first - second lies strictly between -0.01 and 0.01. For example, 1.7778 vs
     * 1.7770 is true and 1.78 vs 1.76 is false.
     */
    public boolean isApproximatelyEqual(float first, float second) {
        boolean belowUpperBound;
        if (first - second >= 0.01d) {
            belowUpperBound = false;
        } else {
            belowUpperBound = true;
        }
        if (first - second <= -0.01d) {
            return false;
        }
        return belowUpperBound;
    }

    /**
     * Hides the captured image and the pause layout, brings back the live preview and its flip and
     * brightness controls, clears paused and restarts the camera preview, so it needs an open
     * camera.
     */
    public void resumePreview() {
        captureImageView.setVisibility(View.GONE);
        textureView.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        flipButton.setVisibility(View.VISIBLE);
        brightButton.setVisibility(View.VISIBLE);
        brightSeekBar.setVisibility(View.VISIBLE);
        paused = false;
        camera.startPreview();
    }

    public void configureCameraSize() {

        List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = cameraParams.getSupportedPictureSizes();
        // surfaceHeight and surfaceWidth are passed swapped, so a portrait 1080x1920 surface is
        // matched against 1920x1080 sizes.
        Camera.Size previewOptimalSize = chooseBestSize(previewSizes, surfaceHeight, surfaceWidth);
        Camera.Size pictureOptimalSize = chooseBestSize(pictureSizes, surfaceHeight, surfaceWidth);
        float deviceAspectRatio = computeAspectRatio();
        float previewAspectRatio;
        long maxPictureSize = 0;
        Camera.Size pictureSize = null;
        Camera.Size size;

        // Finds the largest-area picture size whose width/height equals the device ratio or is
        // within 0.01 of it; when none qualifies, pictureSize stays null and the optimal size from
        // chooseBestSize is used.
        Iterator<Camera.Size> it = pictureSizes.iterator();
        while (it.hasNext()) {
            size = it.next();
            long pictureSizeResult = size.width * size.height;
            previewAspectRatio = (float) size.width / size.height;
            if (pictureSizeResult > maxPictureSize && (previewAspectRatio == deviceAspectRatio || isApproximatelyEqual(previewAspectRatio, deviceAspectRatio))) {
                maxPictureSize = pictureSizeResult;
                pictureSize = size;
            }
        }

        // Finds the preview size with the largest width, kept for the first fallback below.
        int widestWidth = 0;
        int widestHeight = 0;
        Iterator<Camera.Size> it2 = previewSizes.iterator();
        while (it2.hasNext()) {
            size = it2.next();
            if (size.width > widestWidth) {
                widestWidth = size.width;
                widestHeight = size.height;

            }
        }

        try {
            this.cameraParams.setPreviewSize(previewOptimalSize.width, previewOptimalSize.height);
            // The view gets the preview's height as its width and its width as its height,
            // matching a portrait screen; a null optimal size throws here and moves on to the
            // fallback.
            textureView.setLayoutParams(new FrameLayout.LayoutParams(previewOptimalSize.height, previewOptimalSize.width));

            if (pictureSize == null) {
                this.cameraParams.setPictureSize(pictureOptimalSize.width, pictureOptimalSize.height);
            } else {
                this.cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

            }
            // For two device model strings, the computed sizes are replaced by a fixed 1920x1080
            // preview and 1080x1920 views.
            if (android.os.Build.MODEL.equals("Redmi Note 7")) {
                textureView.setLayoutParams(new FrameLayout.LayoutParams(1080, 1920));
                captureImageView.setLayoutParams(new RelativeLayout.LayoutParams(1080, 1920));
                this.cameraParams.setPreviewSize(1920, 1080);
            } else if (android.os.Build.MODEL.contains("SM-G973")) {
                textureView.setLayoutParams(new FrameLayout.LayoutParams(1080, 1920));
                captureImageView.setLayoutParams(new RelativeLayout.LayoutParams(1080, 1920));
                this.cameraParams.setPreviewSize(1920, 1080);
            }
            this.camera.setParameters(this.cameraParams);
            this.camera.startPreview();

        } catch (Exception e) {
            // First fallback, reached when any step above throws, such as a null size or
            // parameters the camera rejects: the widest preview size is used for both preview and
            // picture.
            try {
                this.cameraParams.setPreviewSize(widestWidth, widestHeight);
                this.cameraParams.setPictureSize(widestWidth, widestHeight);
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
            } catch (Exception e2) {

                // Second fallback: the picture size with the largest width, while the parameters
                // keep whatever preview size the earlier steps managed to set.
                List<Camera.Size> pictureSizesList = cameraParams.getSupportedPictureSizes();
                Camera.Size widestPictureSize = pictureSizesList.get(0);
                for (int i = 0; i < pictureSizesList.size(); i++) {
                    if (pictureSizesList.get(i).width > widestPictureSize.width) {
                        widestPictureSize = pictureSizesList.get(i);
                    }
                }
                this.cameraParams.setPictureSize(widestPictureSize.width, widestPictureSize.height);
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
            }
        }


    }


    /**
     * Shows or hides the bottom and brightness controls from the saved "control" flag (default
     * true) and writes the flag back. It then applies the saved brightness (default 0.8) to the
     * window and the seek bar, so 0.8 gives progress 80. It also sets windowParams, which the seek
     * bar listener later writes through, so it must run before any user drag.
     */
    public void applyControlState() {
        SharedPreferences.Editor editor;
        if (isControlVisible()) {
            editor = getSharedPreferences("sinwho", MODE_PRIVATE).edit();
            bottomControlLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            brightButton.setVisibility(View.VISIBLE);
            brightSeekBar.setVisibility(View.VISIBLE);
            editor.putBoolean("control", true);
        } else {
            editor = getSharedPreferences("sinwho", MODE_PRIVATE).edit();
            bottomControlLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            // INVISIBLE keeps the brightness button and bar taking layout space, unlike GONE for
            // the bottom bar.
            brightButton.setVisibility(View.INVISIBLE);
            brightSeekBar.setVisibility(View.INVISIBLE);
            editor.putBoolean("control", false);
        }
        editor.apply();
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = getSavedBrightness();
        getWindow().setAttributes(windowParams);
        brightSeekBar.setMax(100);
        brightnessLevel = (int) (getSavedBrightness() * 100.0f);
        brightSeekBar.setProgress(brightnessLevel);
    }

    public boolean isControlVisible() {
        return getSharedPreferences("sinwho", MODE_PRIVATE).getBoolean("control", true);
    }

    public float getSavedBrightness() {
        return getSharedPreferences("sinwho", MODE_PRIVATE).getFloat("bright", 0.8f);
    }

    /**
     * Returns the clockwise rotation for setDisplayOrientation from the sensor orientation and the
     * screen rotation. A back camera mounted at 90 with rotation 0 gives (90 - 0 + 360) % 360 =
     * 90. A front camera at 270 gives (360 - 270) % 360 = 90, where the subtraction makes up for
     * the front camera's mirroring.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int cameraOrientation;
        if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraOrientation = (info.orientation - degrees + 360) % 360;
        } else {
            cameraOrientation = (360 - ((info.orientation + degrees) % 360)) % 360;
        }
        return cameraOrientation;
    }

    /**
     * Flips the preview horizontally by scaling x by -1 and shifting by surfaceWidth so the image
     * stays in the view; with width 1080, a point at x = 0 lands at 1080 and x = 1080 lands at 0.
     * The next call resets the transform to identity. Each call also sets zoom to 0 and reapplies
     * the parameters, so the camera must be open.
     */
    public void toggleMirror() {
        if (this.flipState == 0) {
            Log.i("sinwho", "flipFlag = 0");
            this.flipState = 1;
            this.flipMatrix.setScale(-1.0f, 1.0f);
            this.flipMatrix.postTranslate(this.surfaceWidth, 0.0f);
            this.textureView.setTransform(this.flipMatrix);
        } else if (this.flipState == 1) {
            Log.i("sinwho", "flipFlag = 1");
            this.flipState = 0;
            this.flipMatrix.reset();
            this.textureView.setTransform(this.flipMatrix);
        }
        this.cameraParams.setZoom(0);
        this.camera.setParameters(this.cameraParams);
    }

    public void onBackPressed() {

        // With paused set, Back returns to the live preview instead of leaving the screen.
        if (paused) {
            resumePreview();
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_miror_activity);
        LinearLayout adContainer;
        adView = new AdView(this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();



        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so the bars are hidden again only when no hide flag
                // remains set.
                if (i == View.SYSTEM_UI_FLAG_VISIBLE) {
                    decorView.setSystemUiVisibility(getHideUiFlags());
                }
            }
        });
        // Keeps the screen on while the mirror is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        textureView = findViewById(R.id.fl);
        flipButton = findViewById(R.id.ibtn_flip);
        bottomControlLayout = findViewById(R.id.ll_control_bottom);
        LinearLayout brightControlLayout = findViewById(R.id.ll_bright_control);
        brightButton = findViewById(R.id.ibtn_bright);
        brightSeekBar = findViewById(R.id.sb_bright);
        bottomView = findViewById(R.id.view_bottom);
        ImageButton saveButton = findViewById(R.id.ibtn_save);
        cancelButton = findViewById(R.id.ibtn_cancel);
        LinearLayout loadingLayout = findViewById(R.id.ll_loading);
        pauseLayout = findViewById(R.id.ll_pause);
        captureImageView = findViewById(R.id.imgv_capture);
        // The camera is opened from the surface callbacks, not here.
        this.textureView.setSurfaceTextureListener(this);
        this.cameraId = findFrontCameraId();
        // The open fallback takes camera 0, the device's default camera.
        defaultCameraId = 0;
        // Created before any flip button press, since toggleMirror changes this matrix.
        this.flipMatrix = new Matrix();
        // Must come after the findViewById calls, whose views it uses, and before the seek bar
        // listener, which relies on the windowParams set here.
        applyControlState();
        this.brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change brightness, so the setProgress in applyControlState does
                // not write to the window; progress 45 becomes 0.45.
                if (fromUser) {
                    ImageMirorActivity.this.brightnessLevel = progress;
                    ImageMirorActivity.this.windowParams.screenBrightness = progress / 100.0f;
                    ImageMirorActivity.this.getWindow().setAttributes(ImageMirorActivity.this.windowParams);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The level is saved once the drag ends, with a synchronous commit, and
            // getSavedBrightness reads it back on the next start.
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = ImageMirorActivity.this.getSharedPreferences("sinwho", MODE_PRIVATE).edit();
                editor.putFloat("bright", ImageMirorActivity.this.brightnessLevel / 100.0f);
                editor.commit();
            }
        });
        this.flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageMirorActivity.this.toggleMirror();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                ImageMirorActivity.this.resumePreview();

            }
        });


    }

    /**
     * TextureView does not repeat onSurfaceTextureAvailable for a surface that still exists, so
     * after onStop has released the camera, this call is what reopens it.
     */
    public void onResume() {
        super.onResume();
        if (this.textureView.isAvailable()) {
            onSurfaceTextureAvailable(this.textureView.getSurfaceTexture(), this.textureView.getWidth(), this.textureView.getHeight());
        }
    }

    public void onStop() {
        super.onStop();
        // Releasing on stop frees the camera for other apps; setting the field to null makes the
        // next surface callback open the camera again.
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    public void onDestroy() {
        this.adView.destroy();
        super.onDestroy();
    }

    /**
     * Records the surface size and opens the front camera when none is open, falling back to
     * camera 0 if opening throws. cameraId is kept matching the opened camera for the orientation
     * math, and a failed setPreviewTexture is ignored while sizing still runs.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceHeight = height;
        this.surfaceWidth = width;
        if (this.camera == null) {
            this.cameraId = findFrontCameraId();
            try {
                this.camera = Camera.open(this.cameraId);
            } catch (Exception e) {
                this.cameraId = defaultCameraId;
                this.camera = Camera.open(defaultCameraId);
            }
        }
        this.cameraParams = this.camera.getParameters();
        this.camera.setDisplayOrientation(getCameraDisplayOrientation(this, this.cameraId, this.camera));
        try {
            this.camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e2) {
        }
        configureCameraSize();
    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself; the camera is
     * stopped and released first so it no longer draws into it.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (this.camera == null) {
            return true;
        }
        this.camera.stopPreview();
        this.camera.release();
        this.camera = null;
        return true;
    }

    /**
     * Only the width is updated, since it is the value toggleMirror shifts by; surfaceHeight keeps
     * its value from the first callback.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceWidth = width;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Focus runs only on ACTION_UP. Exceptions, including a null camera after release, are
        // logged and ignored. Returning false leaves the event unconsumed.
        if (action == MotionEvent.ACTION_UP) {
            try {
                this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            } catch (Exception e) {
                Log.i("sinwhod", "aaa = " + e);
            }
        }
        return false;
    }

    /**
     * Leaving through Home or a similar user action finishes this activity together with the
     * activities below it in the task that share its affinity.
     */
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityCompat.finishAffinity(this);
    }

}
