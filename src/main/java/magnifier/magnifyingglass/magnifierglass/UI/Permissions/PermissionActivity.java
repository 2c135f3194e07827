/*
 * Shows a full-screen permission screen that lets the user into StartsActivity only once
 * write-storage, read-storage and camera permissions are all granted. A tap on the layout either
 * moves on, when all three are already granted, or asks the system for them. The system's answer
 * comes back in onRequestPermissionsResult under request code 100, which repeats the all-granted
 * check on the returned results. Both success paths show the same toast, start StartsActivity and
 * finish this activity so Back does not return here.
 */
package magnifier.magnifyingglass.magnifierglass.UI.Permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import magnifier.magnifyingglass.magnifierglass.R;
import magnifier.magnifyingglass.magnifierglass.StartsActivity;

public class PermissionActivity extends AppCompatActivity {
    RelativeLayout permissionLayout;

    private View decorView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_activitys);

        permissionLayout = findViewById(R.id.permissionlayout);
        // this line makes the activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // re-apply the immersive flags whenever the system bars become visible
        decorView = getWindow().getDecorView();


        // The fix only fires when visibility equals SYSTEM_UI_FLAG_VISIBLE (0), meaning every hide
        // flag has been cleared, for example after the user swipes the bars in; it then puts back
        // the full set from getImmersiveFlags.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                            decorView.setSystemUiVisibility(getImmersiveFlags());
                        }
                    }
                });

        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again on each tap rather than cached, so permissions
                // granted later in system settings are picked up on the next tap.
                if (hasAllPermissions()){
                    Toast.makeText(getApplicationContext(),"All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), StartsActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    requestPermissions();
                }

            }
        });
    }


    /**
     * IMMERSIVE_STICKY lets swiped-in bars hide again by themselves, and the LAYOUT_* flags keep
     * content laid out as if the bars were gone, so it does not jump when they show.
     */
    private int getImmersiveFlags(){
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    private void requestPermissions() {

        // This order fixes the order of grantResults in onRequestPermissionsResult: index 0 is
        // write, 1 is read and 2 is camera.
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // 100 is the request code that onRequestPermissionsResult matches on, so changing one
        // means changing the other.
        ActivityCompat.requestPermissions(PermissionActivity.this,
                PERMISSIONS,
                100);
    }

    public boolean hasAllPermissions() {

        int WriteExternal = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadExternal = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int CameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

        // True only when all three checks return PERMISSION_GRANTED; any single denial gives
        // false.
        if (WriteExternal == PackageManager.PERMISSION_GRANTED && ReadExternal == PackageManager.PERMISSION_GRANTED && CameraPermission == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {

            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and an empty result array are ignored, leaving the screen as it is
        // so the user can tap again.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean WriteExternalPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean ReadExternalPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;


            if (WriteExternalPermission && ReadExternalPermission && CameraPermission) {
                Toast.makeText(this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                startActivity(new Intent(PermissionActivity.this, StartsActivity.class));
                finish();
            } else {
                // On any denial the user stays on this screen, and a later tap re-runs the check
                // and the request.
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }
}
