/*
 * Renders a consumer's transaction history, one card per ConsumerTransaction, converting every
 * shown number with FormatHelper.toPersianNumber first. The sign of the transaction amount picks
 * the styling. Positive amounts show in grey with a plus icon; anything else shows its absolute
 * value in red with a minus icon. Rows are recycled, so each bind sets the visibility, colour,
 * background and icon for both branches instead of relying on layout defaults.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.ConsumerTransaction;
import valrevan.android.greenservice.classes.FormatHelper;

public class ConsumerTransactionAdapter extends RecyclerView.Adapter<ConsumerTransactionAdapter.MyViewHolder> {

    private List<ConsumerTransaction> consumerTransactionList;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtransactionamount;
        private TextView tvtransactiondate;
        private TextView tvtransactiontype;
        private TextView tvremainamount;
        private ImageView imgTransaction;
        private RelativeLayout rlMainLayout;
        private View viewtemp;


        private MyViewHolder(View view) {
            super(view);
            tvtransactionamount = view.findViewById(R.id.tv_transaction_amount);
            tvtransactiondate = view.findViewById(R.id.tv_transaction_date);
            tvtransactiontype = view.findViewById(R.id.tv_transaction_type);
            tvremainamount = view.findViewById(R.id.tv_remain_amount);
            imgTransaction = view.findViewById(R.id.img_transaction);
            rlMainLayout = view.findViewById(R.id.rl_main_layout);
            viewtemp = view.findViewById(R.id.view_temp);

        }

    }


    public ConsumerTransactionAdapter(List<ConsumerTransaction> consumerTransactionList, Context mContext) {
        this.consumerTransactionList = consumerTransactionList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.consumer_transaction_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        ConsumerTransaction consumerTransaction = consumerTransactionList.get(position);
        holder.tvtransactiondate.setText(FormatHelper.toPersianNumber(consumerTransaction.getTransactionDate()));
        holder.tvtransactiontype.setText(FormatHelper.toPersianNumber(consumerTransaction.getTransactionType()));

        // Any reference number other than the literal "---" is appended after the type, giving
        // "type - 12345"; "---" leaves the type text alone.
        if (!consumerTransaction.getRefrenceNo().equals("---")) {
            holder.tvtransactiontype.setText(String.format("%s - %s", holder.tvtransactiontype.getText(), FormatHelper.toPersianNumber(consumerTransaction.getRefrenceNo())));
        }

        // Only a positive remaining balance is shown. INVISIBLE rather than GONE keeps the view's
        // space in the layout when it is hidden.
        if (consumerTransaction.getRemainAmount() > 0 ) {
            holder.tvremainamount.setVisibility(View.VISIBLE);
            holder.tvremainamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerTransaction.getRemainAmount()))));
        }else {
            holder.tvremainamount.setVisibility(View.INVISIBLE);
        }

        // Zero falls into the else branch, so a zero amount is shown as 0 in red with the minus
        // icon.
        if (consumerTransaction.getTransactionAmount() > 0) {
            holder.tvtransactionamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerTransaction.getTransactionAmount()))));
            holder.tvtransactionamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_grey_dark));
            holder.imgTransaction.setImageResource(R.drawable.ic_plus);

        } else {
            // Negated so the formatted text carries no sign: -25000 becomes 25000, and the minus
            // icon and red colour show the direction instead.
            holder.tvtransactionamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerTransaction.getTransactionAmount() * -1))));
            holder.tvtransactionamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
            holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_red));
            holder.imgTransaction.setImageResource(R.drawable.ic_minus);

        }

        // The spacer view shows only under the last row, and every other row sets it to GONE. With
        // 3 items, only position 2 shows it.
        if (position != consumerTransactionList.size() - 1) {
            holder.viewtemp.setVisibility(View.GONE);
        } else {
            holder.viewtemp.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return consumerTransactionList.size();
    }
}
