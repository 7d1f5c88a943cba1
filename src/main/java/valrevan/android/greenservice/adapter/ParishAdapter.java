/*
 * Binds a list of Parish items to single-text rows, showing each title after passing it through
 * FormatHelper.toPersianNumber.
 */
package valrevan.android.greenservice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Parish;

public class ParishAdapter extends RecyclerView.Adapter<ParishAdapter.MyViewHolder> {

    /**
     * Kept by reference, so the count and the bound titles follow the caller's list; after
     * changing it, the caller must notify the adapter.
     */
    private List<Parish> parishList;

    public ParishAdapter(List<Parish> parishList) {
        this.parishList = parishList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parish_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;

        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);
        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Parish parish = parishList.get(position);
        // Each bind sets the text afresh, so a recycled row never keeps the previous parish's
        // title.
        holder.tvtitle.setText(FormatHelper.toPersianNumber(parish.getTitle()));
    }

    @Override
    public int getItemCount() {
        return parishList.size();
    }
}
