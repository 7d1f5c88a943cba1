/*
 * Shows a list of photos, choosing the loader for each row by the extension at the end of its
 * path. Picasso loads ".png" paths and SvgLoader loads ".svg" paths; any other path keeps the
 * layout's no-image picture.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Photo;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    /**
     * Held by reference; getItemCount reads its current size, so the owner must notify the adapter
     * after changing it.
     */
    private List<Photo> photoList;
    /**
     * Cast to Activity for SvgLoader, so it must be an Activity context.
     */
    private Context mContext;

    public PhotoAdapter(List<Photo> photoList, Context mContext) {
        this.photoList = photoList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Photo photo = photoList.get(position);

        // The row starts from the layout's no-image picture, so a recycled view shows neither the
        // image nor a late Picasso load of its previous photo. Paths of ten characters or fewer
        // load nothing.
        Picasso.get().cancelRequest(holder.imglogo);
        holder.imglogo.setImageResource(R.mipmap.ic_no_image);
        if (photo.getPhoto().trim().length() > 10) {
            // The extension is the text after the last dot, e.g. "x/logo.png" gives "png". With no
            // dot, lastIndexOf returns -1 and the whole path is taken, so neither branch matches.
            // The match is case-sensitive, so "PNG" loads nothing.
            String extension = photo.getPhoto().substring(photo.getPhoto().lastIndexOf(".") + 1);

            if (extension.equals("png")) {
                // Invalidating the entry and skipping both memory and network caches makes every
                // bind fetch the image again, so new content at the same URL shows up.
                Picasso.get().invalidate(photo.getPhoto());
                Picasso.get()
                        .load(photo.getPhoto())
                        .placeholder(R.mipmap.ic_no_image)
                        .error(R.mipmap.ic_no_image)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.imglogo);

            }
            else if (extension.equals("svg")){

                SvgLoader.pluck()
                        .with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.ic_no_image, R.mipmap.ic_no_image)
                        .load(photo.getPhoto(), holder.imglogo);
            }
        }

    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imglogo;

        private MyViewHolder(View itemView) {
            super(itemView);
            imglogo = itemView.findViewById(R.id.img_logo);
        }
    }


}
