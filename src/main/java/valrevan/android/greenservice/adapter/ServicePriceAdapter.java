/*
 * Fills a RecyclerView of repair prices, one row per item, with a title, a price, a unit price and
 * a description. onBindViewHolder turns digit-only prices into a grouped amount with a currency
 * word and renders numbers through FormatHelper.toPersianNumber. It treats "---" in the unit price
 * or description as an empty field whose view is hidden. Every branch of a bind sets the detail
 * block's visibility, so a recycled row does not keep the layout of the item it showed before.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.ServicePrice;

public class ServicePriceAdapter extends RecyclerView.Adapter<ServicePriceAdapter.MyViewHolder> {
    /**
     * Items in display order; the adapter only reads this list, so whoever changes it must call
     * the RecyclerView notify methods.
     */
    private List<ServicePrice> servicePriceList;
    private Context mContext;
    private Intent mIntent;

    public ServicePriceAdapter(List<ServicePrice> servicePriceList, Context mContext, Intent intent) {
        this.servicePriceList = servicePriceList;
        this.mContext = mContext;
        this.mIntent = intent;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row comes from R.layout.service_price_row, which must contain every id the holder
        // looks up.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_price_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ServicePrice servicePrice = servicePriceList.get(position);
        holder.tvrepairtitle.setText(servicePrice.getRepairTitle());
        // Only an all-digit price is parsed and formatted, e.g. "150000" is shown as the grouped
        // amount plus the currency word; other prices, an empty one too, are shown as they are.
        if (!servicePrice.getPrice().isEmpty() && TextUtils.isDigitsOnly(servicePrice.getPrice())) {
            holder.tvprice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Long.parseLong(servicePrice.getPrice())))));
        } else holder.tvprice.setText(FormatHelper.toPersianNumber(servicePrice.getPrice()));
        // With both fields "---" the whole detail block is hidden; with one, that field and
        // linearlayout1 are made invisible but keep their space, and the block and the other
        // field are shown again on a recycled row.
        if (servicePrice.getUnitPrice().trim().equals("---") || servicePrice.getDescription().trim().equals("---")) {
            // The checks trim first, so " --- " counts as the marker, while "5 ---" does not; that
            // one is shown with its dashes stripped by the replace below.
            if (servicePrice.getUnitPrice().trim().equals("---") && servicePrice.getDescription().trim().equals("---")) {
                holder.rldetail1.setVisibility(View.GONE);
            } else if (servicePrice.getUnitPrice().trim().equals("---")) {
                holder.rldetail1.setVisibility(View.VISIBLE);
                holder.linearlayout1.setVisibility(View.INVISIBLE);
                holder.tvunittype.setVisibility(View.INVISIBLE);
                holder.tvdescription.setVisibility(View.VISIBLE);
            } else if (servicePrice.getDescription().trim().equals("---")) {
                holder.rldetail1.setVisibility(View.VISIBLE);
                holder.linearlayout1.setVisibility(View.INVISIBLE);
                holder.tvdescription.setVisibility(View.INVISIBLE);
                holder.tvunittype.setVisibility(View.VISIBLE);
            }
        } else {
            // Restores visibility on recycled rows, the single-field INVISIBLE cases too.
            holder.rldetail1.setVisibility(View.VISIBLE);
            holder.linearlayout1.setVisibility(View.VISIBLE);
            holder.tvunittype.setVisibility(View.VISIBLE);
            holder.tvdescription.setVisibility(View.VISIBLE);
        }
        // Text is set in every case, after the visibility choice; replace removes the marker
        // wherever it appears, e.g. "---" becomes "" and "10 --- 20" becomes "10  20".
        holder.tvunittype.setText(FormatHelper.toPersianNumber(servicePrice.getUnitPrice().replace("---", "")));
        holder.tvdescription.setText(FormatHelper.toPersianNumber(servicePrice.getDescription().replace("---", "")));
    }


    @Override
    public int getItemCount() {
        return servicePriceList.size();
    }


    /**
     * Looks up the row's views once per inflated row, so binding doesn't search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvrepairtitle;
        private TextView tvprice;
        private TextView tvunittype;
        private TextView tvdescription;
        private RelativeLayout rldetail1;
        /**
         * The view under R.id.linear_layout_1 is held as an ImageView, so the layout must declare
         * an image view there.
         */
        private ImageView linearlayout1;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvrepairtitle = itemView.findViewById(R.id.tv_repair_title);
            tvprice = itemView.findViewById(R.id.tv_price);
            tvunittype = itemView.findViewById(R.id.tv_unit_type);
            tvdescription = itemView.findViewById(R.id.tv_description);
            rldetail1 = itemView.findViewById(R.id.rl_detail_1);
            linearlayout1 = itemView.findViewById(R.id.linear_layout_1);
        }
    }
}
