/*
 * Lists specification titles in a RecyclerView and gives each row brief touch feedback. Every bind
 * gives the title the grey line background. A press turns it blue, and a Handler posts the grey
 * background back 800 ms later.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Specification;

public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.MyViewHolder> {
    private List<Specification> specificationList;
    /**
     * Used only to load the background drawables.
     */
    private Context mContext;


    public SpecificationAdapter(List<Specification> specificationList, Context mContext) {
        this.specificationList = specificationList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.specification_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Specification specification = specificationList.get(position);
        holder.tvtitle.setText(specification.getTitle());
        // Reset on every bind, so a recycled row that was blue when it scrolled away starts grey.
        holder.tvtitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape));
        holder.tvtitle.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_blue_menu_line_shape));
                // Handler() attaches to the looper of the thread running the listener, which is
                // the main thread for touch events, so the delayed reset runs there.
                Handler handler = new Handler();
                handler.postDelayed(() -> holder.tvtitle.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_grey_menu_line_shape)), 800);
            }
            // Returning false leaves the event unconsumed, so click handling and other listeners
            // on the view still receive it.
            return false;
        });
    }


    @Override
    public int getItemCount() {
        return specificationList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvtitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
