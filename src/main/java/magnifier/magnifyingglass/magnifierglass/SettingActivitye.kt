/*
 * Shows a settings screen: the activity inflates its layout, places a preference fragment in the
 * settings container and makes the toolbar's home arrow act as back. The fragment builds its
 * preference tree from XML, then fills two drop-down preferences from the CameraSettings
 * singleton: preview resolutions and camera IDs with display names. Both fills must run after
 * setPreferencesFromResource, because findPreference finds nothing before the tree exists, and
 * each fill then quietly skips its work.
 */
package magnifier.magnifyingglass.magnifierglass

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.DropDownPreference
import androidx.preference.PreferenceFragmentCompat

class SettingActivitye : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settingsscreen_activity)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.settings, SettingsFragment())
        fragmentTransaction.commit()
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // android.R.id.home is the up arrow enabled in onCreate; it is handled as back, and
        // returning true marks the event consumed.
        if (id == android.R.id.home) {
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * scans for cameras available on the phone and matches it to human readable values in the spinner.
         */
        private fun populateCameraList() {
            val cameraSettings = CameraSettings.getInstance()
            val numberOfCameras = Camera.getNumberOfCameras()
            var cameraIds: ArrayList<CharSequence>
            val cameraNames: ArrayList<CharSequence>
            // Camera2 path: the first back-facing lens gets the main label, the first front-facing
            // lens the selfie label, and any later or other-facing lens the generic label. For
            // example, IDs 0 back, 1 front, 2 back give main, selfie, wide_or_other.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                val manager = context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val idTexts = manager.cameraIdList
                cameraIds = ArrayList()
                cameraNames = ArrayList()
                var backCam = false
                var frontCam = false
                for (idText in idTexts){
                    val cameraCharacteristics = manager.getCameraCharacteristics(idText)
                    // IDs and names are appended in the same pass, so index i of each list
                    // describes the same camera.
                    cameraIds.add(idText)
                    val orient = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)

                    if(!backCam && orient == CameraCharacteristics.LENS_FACING_BACK){
                        cameraNames.add(getString(R.string.main_camera))
                        backCam = true
                    }else if(!frontCam && orient == CameraCharacteristics.LENS_FACING_FRONT){
                        cameraNames.add(getString(R.string.selfie_camera))
                        frontCam = true
                    }else{
                        cameraNames.add(getString(R.string.wide_or_other_camera))
                    }
                }

            }else{
                // Legacy path: the IDs are the indices 0 until getNumberOfCameras(), and the same
                // list also serves as the names, so the entries show bare numbers.
                cameraIds = ArrayList(numberOfCameras)
                for (i in 0 until numberOfCameras) {
                    cameraIds.add(i.toString())
                }
                cameraNames = cameraIds
            }


            val cameraListPreference = findPreference<DropDownPreference>(getString(R.string.key_preference_camera_id))
            if (cameraListPreference != null) {
                cameraListPreference.entries = cameraNames.toTypedArray()
                cameraListPreference.entryValues = cameraIds.toTypedArray()
                cameraListPreference.value = cameraSettings.preferredCameraId
            }
        }

        private fun populateResolutionList() {
            val cameraSettings = CameraSettings.getInstance()
            val resolutions = cameraSettings.previewResolutions
            val resolutionListPreference = findPreference<DropDownPreference>(getString(R.string.key_preference_preview_resolution))
            // If CameraSettings has no resolution list yet, the preference keeps its XML entries.
            if (resolutionListPreference != null && resolutions != null) {
                resolutionListPreference.entries = resolutions
                resolutionListPreference.entryValues = resolutions
                // The current preview width is matched as a string. indexOf gives -1 when no entry
                // matches, and max clamps that to the first entry. For example, width 1280 selects
                // the entry "1280", and 999 with no such entry selects index 0.
                resolutionListPreference.setValueIndex(Math.max(0, resolutions.indexOf(cameraSettings.cameraPreviewWidth.toString())))
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            populateResolutionList()
            populateCameraList()
        }
    }
}
