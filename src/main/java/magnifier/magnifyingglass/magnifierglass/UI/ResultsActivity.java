/*
 * Shows the latest scan text saved by QRReadActivity, with links made tappable, and lets the user
 * copy it. onCreate sets full screen and adds a listener that restores immersive mode. It then
 * sets the layout, reads the last entry of the "result_list" preference list and wires the copy
 * button. The list is only read here, never changed.
 */
package magnifier.magnifyingglass.magnifierglass.UI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import magnifier.magnifyingglass.magnifierglass.R;
import magnifier.magnifyingglass.magnifierglass.UI.storage.preferences.PrefStore;

public class ResultsActivity extends AppCompatActivity {

    private Activity activity;
    private Context context;

    private View decorView;

    private TextView resultText;
    private FloatingActionButton copyButton;

    private int getImmersiveFlags() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Takes the entry at size minus one, the one QRReadActivity appended last; for a list of three
     * results it shows index 2.
     */
    private void showLatestResult() {
        ArrayList<String> results = PrefStore.getInstance(context).getStringList("result_list");
        String latest = results.get(results.size() - 1);
        this.resultText.setText(latest);
        // Linkify.ALL turns web addresses, email addresses and phone numbers into links, and
        // LinkMovementMethod makes the TextView respond to taps on them.
        Linkify.addLinks(this.resultText, Linkify.ALL);
        this.resultText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupCopyButton() {
        // Copies the text currently shown as plain text, with the clip label "label", and confirms
        // with a short toast.
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) ResultsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", resultText.getText().toString()));
                Toast.makeText(ResultsActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initContext() {
        this.activity = this;
        this.context = getApplicationContext();
    }

    /**
     * setContentView is called here, so initViews must run before any view lookup and before
     * showLatestResult.
     */
    private void initViews() {
        setContentView(R.layout.resulst_activity);
        resultText = findViewById(R.id.result);
        copyButton = findViewById(R.id.copy);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.decorView = getWindow().getDecorView();
        this.decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int i) {
                // As in PermissionActivity, once every hide flag has been cleared the immersive
                // flags are put back.
                if (i == View.SYSTEM_UI_FLAG_VISIBLE) {
                    ResultsActivity.this.decorView.setSystemUiVisibility(ResultsActivity.this.getImmersiveFlags());
                }
            }
        });
        // initContext comes first because showLatestResult reads preferences through context.
        initContext();
        initViews();
        showLatestResult();
        setupCopyButton();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes this screen and returns to the one below it; other items get
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
