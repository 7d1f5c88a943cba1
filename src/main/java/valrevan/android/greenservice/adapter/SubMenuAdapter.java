/*
 * Lists submenu titles in a RecyclerView. Pressing a row turns its title background blue, and a
 * Handler restores the grey background 800 ms later. Touch feedback is the only behaviour here, as
 * no click listener is set.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Menu;

public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.MyViewHolder> {
    private List<Menu> subMenuList;
    private Context mContext;


    public SubMenuAdapter(List<Menu> subMenuList, Context mContext) {
        this.subMenuList = subMenuList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submenu_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Menu subMenu = subMenuList.get(position);
        // Binding never sets the background, so a row starts with the one its layout declares and
        // keeps any touch change until the posted reset runs.
        holder.tvtitle.setText(subMenu.getTitle());
        holder.tvtitle.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_blue_menu_line_shape));
                Handler handler = new Handler();
                // The delayed runnable targets the holder, not the item, so if the row has been
                // rebound in the meantime it resets whichever item the row now shows.
                handler.postDelayed(() -> holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape)), 800);
            }
            // False keeps the event unconsumed, so other handlers on the view still receive it.
            return false;
        });
    }


    @Override
    public int getItemCount() {
        return subMenuList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvtitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
