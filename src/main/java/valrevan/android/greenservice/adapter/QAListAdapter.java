/*
 * Single-choice list of QAList titles. Tapping a row's check area outlines that row with
 * blue_line_shape. The choice is kept in checkedPosition, which all holders share, with -1 for
 * none. getSelectedId and clearSelectedId let code in the same package read the chosen item's id
 * and reset the choice.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.QAList;

public class QAListAdapter extends RecyclerView.Adapter<QAListAdapter.MyViewHolder> {

    private List<QAList> qaLists;
    private Context mContext;
    /**
     * Either -1 or an adapter position, not an item id, so it points to a different item if the
     * list changes underneath it.
     */
    private int checkedPosition = -1;

    QAListAdapter(Context mContext, List<QAList> qaLists) {
        this.qaLists = qaLists;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qalist_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        QAList qaList = qaLists.get(position);
        holder.tvtitle.setText(qaList.getTitle());

        // Clears any highlight left on a recycled row; bind then sets it again from
        // checkedPosition.
        holder.llrow.setBackground(AppCompatResources.getDrawable(mContext, android.R.color.transparent));
        holder.bind();

    }

    @Override
    public int getItemCount() {
        return qaLists.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;
        private RelativeLayout rlcheck;
        private LinearLayout llrow;

        private MyViewHolder(View itemView) {
            super(itemView);
            tvtitle = itemView.findViewById(R.id.tv_title);
            rlcheck = itemView.findViewById(R.id.rl_check);
            llrow = itemView.findViewById(R.id.ll_row);
        }


        /**
         * Paints the outline when this holder's position equals checkedPosition and makes the row
         * transparent otherwise. It then sets the click listener. A click outlines this row at
         * once and, if it is a new choice, rebinds the old position so that row clears before the
         * new position is stored. Tapping the row already chosen changes nothing.
         */
        void bind() {
            if (checkedPosition == -1) {
                llrow.setBackground(AppCompatResources.getDrawable(mContext, android.R.color.transparent));
            } else {
                if (checkedPosition == getAdapterPosition()) {
                    llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));
                } else {
                    llrow.setBackground(AppCompatResources.getDrawable(mContext, android.R.color.transparent));
                }
            }

            rlcheck.setOnClickListener(view -> {
                llrow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_line_shape));

                if (checkedPosition != getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });
        }
    }


    /**
     * For example, with checkedPosition 2 this returns qaLists.get(2).getId(); with no choice it
     * returns -1.
     */
    int getSelectedId() {
        if (checkedPosition != -1) {
            return qaLists.get(checkedPosition).getId();
        } else {
            return -1;
        }
    }

    /**
     * Only resets the field: a row already outlined keeps its outline until it is rebound, since
     * no notify call is made here.
     */
    void clearSelectedId() {
        checkedPosition = -1;
    }
}
