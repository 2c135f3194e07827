package magnifier.magnifyingglass.magnifierglass.UI.SaveWorks;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import magnifier.magnifyingglass.magnifierglass.R;

/**
 * Holder for one grid cell. Tapping its image opens ShowSave.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView imageView ;
    public ImageViewHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.image);
        imageView.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        if(view == imageView)
        {
            // The value from getAdapterPosition() becomes the index ShowSave reads, so it must be stored before the
            // activity starts.
            SaveWork.selectedIndex = getAdapterPosition();
            view.getContext().startActivity(new Intent(view.getContext(), ShowSave.class));

        }
    }
}
