/*
 * Keeps one shared set of camera choices for the process. load copies the camera id and preview
 * width from the default preferences, and MainActivity's openCamera calls it first, then writes
 * back the widths the opened camera offers and the width it actually used, so anything reading the
 * instance later sees values from the last camera opened.
 */
package magnifier.magnifyingglass.magnifierglass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The magnifier's camera choice. The camera id and preview width come from the default
 * preferences that the settings screen writes; previewResolutions holds the preview widths of the
 * camera the magnifier last opened, so that the settings can list them.
 */
public class CameraSettings {
    private static CameraSettings instance;

    public String preferredCameraId = "0";
    /**
     * Null until the magnifier has opened a camera.
     */
    public String[] previewResolutions;
    /**
     * 0 when nothing is chosen, which gives the camera's first preview size.
     */
    public int cameraPreviewWidth;

    /**
     * Created on first call; every caller after that reads and writes the same fields.
     */
    public static CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    public void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferredCameraId = prefs.getString(context.getString(R.string.key_preference_camera_id), "0");
        // The width is stored as a string preference and parsed here, so a stored value that is
        // not a whole number makes parseInt throw NumberFormatException; "640" gives 640 and the
        // default "0" gives 0.
        cameraPreviewWidth = Integer.parseInt(prefs.getString(context.getString(R.string.key_preference_preview_resolution), "0"));
    }
}
