/*
 * Shows one saved image, the entry at SaveWork.selectedIndex in SaveWork.savedFiles, and offers
 * delete and share. Delete asks for confirmation in a dialog. A yes removes the file and closes
 * this screen, and SaveWork then lists its folder again in onResume. Share hands a FileProvider
 * content URI to a system chooser with read access granted. Both statics must be set before this
 * activity starts.
 */
package magnifier.magnifyingglass.magnifierglass.UI.SaveWorks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import magnifier.magnifyingglass.magnifierglass.R;

public class ShowSave extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    ImageView imageView, backButton;
    TextView deleteButton, shareButton;
    private void showDeleteDialog()
    {
        // A fresh dialog is built on every delete tap, with its own yes and no listeners.
        final Dialog dialog = new Dialog(ShowSave.this);
        dialog.setContentView(R.layout.delete_alert);

        TextView deleteNO = dialog.findViewById(R.id.deleteNo);
        View deleteYes = dialog.findViewById(R.id.deleteYes);

        deleteYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the file on disk is removed. The entry stays in savedFiles until SaveWork
                // lists the folder again.
                SaveWork.savedFiles[SaveWork.selectedIndex].delete();
                dialog.dismiss();
                ShowSave.this.finish();
            }
        });

        deleteNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // Touching outside does nothing, so the user must choose yes or no.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window lets the layout draw its own background across the full width set
        // above.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
    private void goBack(View v){
        onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // One listener serves both text buttons, and identity comparison picks the action.
        if (v == deleteButton)
        {
            showDeleteDialog();
        }
        else if(v == shareButton)
        {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT,"My Logo");
            intent.putExtra(Intent.EXTRA_TEXT,"Checkout my new Logo");
            // getUriForFile needs a FileProvider registered under exactly this authority, package
            // name plus ".provider". It throws IllegalArgumentException if the file lies outside
            // that provider's configured paths.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this,
                            this.getApplicationContext().getPackageName() + ".provider",
                            SaveWork.savedFiles[SaveWork.selectedIndex]
                    ));
            intent.setType("image/png");
            // Without this grant the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent,"send"));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_save);
        imageView = findViewById(R.id.image);
        deleteButton = findViewById(R.id.del);
        shareButton = findViewById(R.id.share);
        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(v -> goBack(v));
        // This reads the shared statics directly, so it fails if SaveWork has not listed files in
        // this process.
        Glide.with(this).load(SaveWork.savedFiles[SaveWork.selectedIndex]).into(imageView);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }
}
