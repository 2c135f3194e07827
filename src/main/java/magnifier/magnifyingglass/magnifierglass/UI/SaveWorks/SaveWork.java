/*
 * Lists the files in an external-storage folder, named by a string resource, and shows them as a
 * two-column grid of thumbnails above a banner ad. The listed array and the tapped position live
 * in static fields: each grid holder writes the position, and ShowSave reads both to pick the file
 * to show, share or delete. The folder is listed again in onResume, so a file deleted in ShowSave
 * is gone when this screen returns. Back from here always opens MainActivity.
 */
package magnifier.magnifyingglass.magnifierglass.UI.SaveWorks;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

import magnifier.magnifyingglass.magnifierglass.MainActivity;
import magnifier.magnifyingglass.magnifierglass.R;

public class SaveWork extends AppCompatActivity {
    RecyclerView recyclerView;
    private AdView adView;
    /**
     * Shared with ShowSave by index and replaced on every listing, so an index only means
     * something against the latest array.
     */
    public static File[] savedFiles ;
    /**
     * ImageViewHolder sets this to the tapped position just before it starts ShowSave.
     */
    public static int selectedIndex;
    private void goBack(View v){
        onBackPressed();
    }

    private void applyStatusBarColor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.button_color_yellow,getTheme()));
        }
    }

    /**
     * Starting MainActivity and then finishing means back never returns to whatever screen opened
     * this one. The back button also lands here through goBack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SaveWork.this, MainActivity.class));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savescreen_work);
        applyStatusBarColor();
        // The placement id comes from a string resource, and the view is released in onDestroy.
        adView = new AdView(SaveWork.this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Replaces the listener set above
        findViewById(R.id.backbtn).setOnClickListener(v -> goBack(v));
        recyclerView = findViewById(R.id.recylerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The path is the external storage root plus "/" plus the resource string.
        File myDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/"+this.getString(R.string.fileName));
        if(myDirectory.exists())
        {
            savedFiles =  myDirectory.listFiles();
            // listFiles returns null when the path is not a readable directory, and then no
            // adapter is set and the grid stays empty.
            if(null != savedFiles)
                recyclerView.setAdapter(new SaveWorkAdapter(savedFiles,this));
        }

    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy, while the activity is still intact.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * This also runs right after onCreate, so the folder is listed twice on first start.
     */
    @Override
    public void onResume() {
        super.onResume();
        File myDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/"+this.getString(R.string.fileName));
        if(myDirectory.exists())
        {
            savedFiles =  myDirectory.listFiles();
            recyclerView.setAdapter(new SaveWorkAdapter(savedFiles,this));
        }

    }
}
