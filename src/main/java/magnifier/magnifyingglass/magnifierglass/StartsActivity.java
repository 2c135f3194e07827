/*
 * Wires each home-screen button to its tool screen through Navigator without finishing this
 * screen, so Back from any tool returns here.
 */
package magnifier.magnifyingglass.magnifierglass;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import magnifier.magnifyingglass.magnifierglass.UI.DocOCRScanActivity;
import magnifier.magnifyingglass.magnifierglass.UI.ImageMirorActivity;
import magnifier.magnifyingglass.magnifierglass.UI.QRReadActivity;
import magnifier.magnifyingglass.magnifierglass.UI.toast.Navigator;

/**
 * Home screen, opened once the permissions are granted: one button for each tool.
 */
public class StartsActivity extends AppCompatActivity {

    /**
     * The screen class is captured for the listener, and every click starts a new instance of that
     * screen.
     */
    private void bindButton(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().openActivity(StartsActivity.this, screen, false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindButton looks the buttons up by id, so the layout must be set before it runs.
        setContentView(R.layout.starts_activity);
        bindButton(R.id.magnifier, MainActivity.class);
        bindButton(R.id.mirror, ImageMirorActivity.class);
        bindButton(R.id.qr_reader, QRReadActivity.class);
        bindButton(R.id.image_to_text, DocOCRScanActivity.class);
    }
}
