/*
 * Runs a barcode scanner on a camera preview, with buttons for flash, autofocus and front/back
 * camera, and stores each decoded text. onCreate reads saved settings, creates the scanner, sets
 * its formats and wires the buttons. The camera itself starts in onResume through attachScanner
 * and stops in onPause. Flash, focus and camera id live both in fields and in PrefStore under
 * "flash", "focus" and "cam_id", and every toggle writes the new value back so the next launch
 * starts the same way. Each result is appended to the "result_list" string list before
 * ResultsActivity is opened, and a banner ad lives from onCreate to onDestroy.
 */
package magnifier.magnifyingglass.magnifierglass.UI;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import magnifier.magnifyingglass.magnifierglass.R;
import magnifier.magnifyingglass.magnifierglass.UI.storage.preferences.PrefStore;
import magnifier.magnifyingglass.magnifierglass.UI.toast.Navigator;
import magnifier.magnifyingglass.magnifierglass.UI.toast.ToastUtil;

public class QRReadActivity extends AppCompatActivity {

    private FloatingActionButton flashButton;
    private FloatingActionButton focusButton;
    private FloatingActionButton cameraButton;

    private ZXingScannerView scanner;
    private AdView adView;
    private ViewGroup contentFrame;

    /**
     * cameraId is the camera in use, and backCameraId and frontCameraId come from detectCameras
     * and are the two ids switchCamera flips between.
     */
    private int cameraId;
    private int backCameraId;
    private int frontCameraId;

    private boolean flashEnabled;
    private boolean autoFocusEnabled;

    private Context context;

    private void attachScanner() {
        if (scanner != null) {
            // A view can have only one parent, so the scanner is detached from any earlier
            // container before addView, which would otherwise throw on a second onResume.
            if (scanner.getParent() != null) {
                ((ViewGroup) scanner.getParent()).removeView(scanner);
            }
            contentFrame.addView(scanner);
            // An already running preview is stopped so startCamera opens the chosen camera fresh;
            // flash and focus are set after the start so they act on the opened camera.
            if (scanner.isActivated()) {
                scanner.stopCamera();
            }
            scanner.startCamera(cameraId);
            scanner.setFlash(flashEnabled);
            scanner.setAutoFocus(autoFocusEnabled);
        }
    }

    private void applyStatusBarColor() {
        // The getColor overload that takes a Theme exists only from API 23, so older devices keep
        // the theme's status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.button_color_yellow, getTheme()));
        }
    }

    private void updateToggleIcons() {
        // Each state gets the same icon as in toggleFlash and toggleAutoFocus, so the buttons
        // match the loaded settings from the start.
        flashButton.setImageResource(flashEnabled ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
        focusButton.setImageResource(autoFocusEnabled ? R.drawable.ic_focus_off : R.drawable.ic_focus_on);
    }

    private void bindClickListeners() {
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoFocus();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        scanner.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                String res = result.getText();
                // The whole list is read, appended to and written back, so results build up across
                // scans in scan order; ResultsActivity shows the last entry, which is this one.
                ArrayList<String> res_list = PrefStore.getInstance(QRReadActivity.this.context).getStringList("result_list");
                res_list.add(res);
                PrefStore.getInstance(QRReadActivity.this.context).putStringList("result_list", res_list);
                // Hands this handler back to the scanner and restarts its preview, so scanning can
                // go on when the user comes back.
                QRReadActivity.this.scanner.resumeCameraPreview(this);
                Navigator.getInstance().openActivity(QRReadActivity.this, ResultsActivity.class, false);
            }
        });

    }

    private void loadPreferences() {
        // context must be set before detectCameras, which writes through PrefStore with it.
        context = getApplicationContext();
        flashEnabled = PrefStore.getInstance(context).getBoolean("flash", false);
        autoFocusEnabled = PrefStore.getInstance(context).getBoolean("focus", true);
        cameraId = PrefStore.getInstance(context).getInt("cam_id");
        detectCameras();
        // A stored -1 is treated as no choice yet, and the back camera found by detectCameras is
        // used instead.
        if (cameraId == -1) {
            cameraId = backCameraId;
        }
    }

    private void initViews() {
        contentFrame = findViewById(R.id.content_frame);
        flashButton = findViewById(R.id.flash);
        focusButton = findViewById(R.id.focus);
        cameraButton = findViewById(R.id.camera);
        updateToggleIcons();
    }

    private void detectCameras() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // Each camera index is read once. When several cameras face the same way the highest index
        // wins, and a facing with no camera leaves its id at 0; for example, indexes 0 back, 1
        // front and 2 back give back 2 and front 1.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            final int facing = info.facing;
            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            } else if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }
        // The back camera is saved as the choice only while the stored value is -1, so an earlier
        // switch by the user is kept.
        if (PrefStore.getInstance(context).getInt("cam_id") == -1) {
            PrefStore.getInstance(context).putInt("cam_id", backCameraId);
        }
    }

    private void switchCamera() {
        // Any camera that is not the back one switches to back, so with back 0 and front 1 the ids
        // go 0, 1, 0 on successive taps.
        cameraId = (cameraId == backCameraId) ? frontCameraId : backCameraId;
        PrefStore.getInstance(context).putInt("cam_id", cameraId);
        scanner.stopCamera();
        scanner.startCamera(cameraId);
    }

    private void toggleFlash() {
        if (flashEnabled) {
            flashEnabled = false;
            flashButton.setImageResource(R.drawable.ic_flash_on);
        } else {
            flashEnabled = true;
            flashButton.setImageResource(R.drawable.ic_flash_off);
        }
        PrefStore.getInstance(context).putBoolean("flash", flashEnabled);
        scanner.setFlash(flashEnabled);
    }

    private void toggleAutoFocus() {
        if (autoFocusEnabled) {
            autoFocusEnabled = false;
            focusButton.setImageResource(R.drawable.ic_focus_on);
            ToastUtil.showToast(context, getString(R.string.autofocus_off));
        } else {
            autoFocusEnabled = true;
            focusButton.setImageResource(R.drawable.ic_focus_off);
            ToastUtil.showToast(context, getString(R.string.autofocus_on));
        }
        PrefStore.getInstance(context).putBoolean("focus", autoFocusEnabled);
        scanner.setAutoFocus(autoFocusEnabled);
    }

    /**
     * Builds the list of barcode formats from the stored format indexes (all formats when none are
     * stored) and sets it on the scanner.
     */
    public void setScanFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // formatIndexes starts null, so the first call fills it with every index of ALL_FORMATS
        // (for a three-entry list: 0, 1, 2) and the scanner accepts every format.
        if (formatIndexes == null || formatIndexes.isEmpty()) {
            formatIndexes = new ArrayList<>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                formatIndexes.add(i);
            }
        }
        // Each stored index is looked up in ALL_FORMATS, so every index must stay below its size.
        for (int index : formatIndexes) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // While the scanner does not exist yet, only formatIndexes is filled; onCreate creates the
        // scanner first so the formats reach it.
        if (scanner != null) {
            scanner.setFormats(formats);
        }
    }
    private ArrayList<Integer> formatIndexes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_read_activity);
        applyStatusBarColor();
        adView = new AdView(this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Order matters: settings and camera ids come first, then the scanner, which
        // setScanFormats and bindClickListeners need to exist, and initViews follows
        // loadPreferences because it draws icons from the loaded flags.
        loadPreferences();
        scanner = new ZXingScannerView(QRReadActivity.this);
        setScanFormats();
        initViews();
        bindClickListeners();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanner != null) {
            // The camera is released while the screen is hidden, and attachScanner reopens it in
            // onResume.
            scanner.stopCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        attachScanner();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy so it goes away together with the
        // activity.
        adView.destroy();
        super.onDestroy();
    }

}
