/*
 * Shows one StickySwitch row per filter label and records which rows the user has switched on.
 * Labels and ids come as parallel lists matched by position. Turning a switch right adds that
 * position's id to selecterArray, and turning it left removes it. getSelectedArray hands back that
 * same live list for the caller to read. Taps on the title or on the row body are forwarded to the
 * switch through performClick, so all three toggle it.
 */
package valrevan.android.greenservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.greenservice.R;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.MyViewHolder> {

    private List<String> filterStringArray;
    private List<Integer> filterIdArray;
    private Context mContext;
    /**
     * Holds ids, not positions, of switched-on rows. The contains check before each add keeps it
     * free of duplicates even when a bound row fires RIGHT again.
     */
    private ArrayList<Integer> selecterArray;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private StickySwitch swtcheck;
        private RelativeLayout rlcheckbox;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_answer_title);
            swtcheck = view.findViewById(R.id.swt_check);
            rlcheckbox = view.findViewById(R.id.rl_check_box);
        }

    }


    public CheckBoxAdapter(List<String> filterStringArray, List<Integer> filterIdArray, Context mContext) {
        this.filterStringArray = filterStringArray;
        this.filterIdArray = filterIdArray;
        this.mContext = mContext;
        selecterArray = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.switch_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.tvtitle.setText(filterStringArray.get(position));

        holder.tvtitle.setOnClickListener(view -> holder.swtcheck.performClick());

        // A rebound view shows its own item's stored selection: its colour here, and its side
        // (through the listener below when the side changes) after the listener is set.
        boolean selected = selecterArray.contains(filterIdArray.get(position));
        holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, selected ? R.drawable.switch_shape_blue : R.drawable.switch_shape_grey));

        holder.swtcheck.setOnSelectedChangeListener((direction, s) -> {
            if (direction == StickySwitch.Direction.RIGHT) {
                // Position is the one captured when this row was bound, so the id looked up
                // belongs to that row.
                if (!selecterArray.contains(filterIdArray.get(position))) {
                    selecterArray.add(filterIdArray.get(position));
                }

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                // The side not chosen gets a transparent icon, so only the tick is visible when
                // switched on.
                holder.swtcheck.setLeftIcon(getDrawable(mContext));

            } else {

                // Wrapping the id in Integer selects List.remove(Object), which removes the id by
                // value. A bare int would be read as an index: id 7 in a two-item list would throw
                // instead of removing 7.
                selecterArray.remove(new Integer(filterIdArray.get(position)));

                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));

            }
        });

        holder.rlcheckbox.setOnClickListener(view -> holder.swtcheck.performClick());
        holder.swtcheck.setDirection(selected ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
    }

    @Override
    public int getItemCount() {
        return filterStringArray.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so later toggles keep changing what the caller
     * holds.
     */
    public ArrayList<Integer> getSelectedArray(){
        return selecterArray;
    }

    @SuppressLint("NewApi")
    private Drawable getDrawable(Context context){
        // Context.getDrawable is available from API 23. Older devices build the vector through
        // VectorDrawableCompat, and if that throws they fall back to ContextCompat.
        if ( Build.VERSION. SDK_INT >= Build. VERSION_CODES.M) {
            return context.getDrawable(R.drawable.ic_transparent);
        }else {
            try {
                return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_transparent, null);
            } catch (Exception e) {
                return ContextCompat.getDrawable(context, R.drawable.ic_transparent);
            }
        }

    }
}
