/*
 * Binds a file array to grid cells: each cell is inflated from the item layout, and Glide loads
 * the file at the cell's position into it. The adapter keeps the array it was given, so it never
 * sees later listings; SaveWork builds a new adapter for each listing.
 */
package magnifier.magnifyingglass.magnifierglass.UI.SaveWorks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;

import magnifier.magnifyingglass.magnifierglass.R;

public class SaveWorkAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    File []files;
    Context  context;
    public SaveWorkAdapter(File []files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The position indexes straight into files, so positions and the static
        // SaveWork.savedFiles line up only while both hold the same array.
        Glide.with(context).load(this.files[position]).into(holder.imageView);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.save_screenitem, parent, false);

        return new ImageViewHolder(view);
    }



    @Override
    public int getItemCount() {
        // A null array throws on length and is caught here, so the grid reports zero items. For
        // example, a null listing passed from onResume gives an empty grid.
        try {
            return this.files.length;
        }catch(Exception ex) {
            Log.d("ex","exception");
            return 0;
        }
    }
}
