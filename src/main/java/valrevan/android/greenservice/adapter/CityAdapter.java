/*
 * Binds a list of City objects to rows of city_list_row, putting each city's title in the row's
 * single text view.
 */
package valrevan.android.greenservice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.City;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.MyViewHolder> {

    private List<City> cityList;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle;


        private MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tv_title);


        }

    }


    public CityAdapter(List<City> cityList) {
        // Keeps the caller's list itself, not a copy. Items added to or removed from it appear
        // only after the caller notifies this adapter.
        this.cityList = cityList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        City city = cityList.get(position);
        // Only the title is shown. Other City data plays no part in the row.
        holder.tvtitle.setText(city.getTitle());

    }

    @Override
    public int getItemCount() {
        // Row count follows the list size directly. An empty list shows no rows.
        return cityList.size();
    }
}
