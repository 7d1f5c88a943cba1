/*
 * Shows the technicians offering their service for an order, each row with a name, photo, score,
 * an optional proposed price and a contact button. Tapping contact opens a confirmation dialog
 * built from confirm_technician_dialog, and confirming hands the number to the phone dialer. Taps
 * on the photo or on the main, score and detail areas call back into the hosting
 * TechnicianOrderDetailActivity, so mContext must be that activity. The single messageDialog field
 * holds the most recently built dialog, and its close, cancel and confirm buttons dismiss it.
 */
package valrevan.android.greenservice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.TechnicianOrderDetailActivity;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.TechnicianOrder;

public class TechnicianOrderAdapter extends RecyclerView.Adapter<TechnicianOrderAdapter.MyViewHolder> {
    private static final int TECHNICIAN_PROFILE_REQUEST = 1;
    private List<TechnicianOrder> technicianOrderList;
    private Context mContext;
    /**
     * Shared by all rows; each contact tap overwrites it with a new dialog, and the buttons
     * dismiss whatever it holds when they are tapped.
     */
    private MaterialDialog messageDialog;
    private Intent mIntent;

    public TechnicianOrderAdapter(List<TechnicianOrder> technicianOrderList, Context mContext, Intent intent) {
        this.technicianOrderList = technicianOrderList;
        this.mContext = mContext;
        this.mIntent = intent;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.technecian_order_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TechnicianOrder technicianOrder = technicianOrderList.get(position);
        // The trimmed name must contain "_": the text before the first one is the given name and
        // the next part the family name, e.g. "A_B" gives "A" and "B"; any text after a second "_"
        // is not shown.
        holder.tvtechnicianname.setText(technicianOrder.getTechnicianName().trim().split("_")[0]);
        holder.tvtechnicianfamily.setText(technicianOrder.getTechnicianName().trim().split("_")[1]);

        // Dropping the cached image and loading with both NO_CACHE policies fetches the photo anew
        // on each bind, so a changed picture at the same address shows up; the placeholder also
        // stands in when loading fails.
        Picasso.get().invalidate(technicianOrder.getTechPic());
        Picasso.get().load(technicianOrder.getTechPic()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(holder.imgtechprofile);
        // The score is divided by 20, e.g. 80 gives a rating of 4.
        holder.rbscore.setRating(technicianOrder.getTechnicianScore() / 20);
        // Only price type 3 shows the proposed price and its label; the price text below is set
        // for every row regardless.
        if (technicianOrder.getPriceType() == 3) {
            holder.tvprice.setVisibility(View.VISIBLE);
            holder.tvsuggessprice.setVisibility(View.VISIBLE);
        } else {
            holder.tvprice.setVisibility(View.GONE);
            holder.tvsuggessprice.setVisibility(View.GONE);
        }

        // formatAmount groups the proposed price's digits and toPersianNumber converts them before
        // the currency word is appended.
        holder.tvprice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technicianOrderList.get(position).getProposedPrice()))));

        // Only an 11-digit mobile number gets a contact button; it is made visible again on
        // recycled rows.
        if (technicianOrderList.get(position).getMobile().length() != 11) {
            holder.btnContactTechnician.setVisibility(View.INVISIBLE);
        } else {
            holder.btnContactTechnician.setVisibility(View.VISIBLE);
        }
        holder.btnContactTechnician.setOnClickListener(view -> {
            // The button is disabled for 3 seconds so quick repeated taps can't open several
            // dialogs at once.
            holder.btnContactTechnician.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(() -> holder.btnContactTechnician.setEnabled(true), 3000);
            // Inflated without a parent, since the view becomes the dialog's custom content.
            @SuppressLint("InflateParams") View confirmDialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
            TextView tvheadertext = confirmDialogView.findViewById(R.id.tv_header_text);
            tvheadertext.setText("");
            RippleView btnClose = confirmDialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });
            TextView tvtitle = confirmDialogView.findViewById(R.id.tv_title);
            tvtitle.setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(technicianOrderList.get(position).getMobile())));
            RippleView btnConfirm = confirmDialogView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(v -> {
                // Confirm gets the same 3-second lock against repeated taps.
                btnConfirm.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Uri number = Uri.parse("tel:" + technicianOrderList.get(position).getMobile());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                mContext.startActivity(callIntent);
            });
            RippleView btnCancel = confirmDialogView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            });
            messageDialog = new MaterialDialog.Builder(mContext)
                    .customView(confirmDialogView, false)
                    .build();
            // A transparent window lets the custom layout's own background define the dialog's
            // shape.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            messageDialog.show();
        });
        // The row's position at bind time is passed on, and the activity decides what to show for
        // it.
        holder.imgtechprofile.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).showTechnicianInfo(position));
        holder.llmainlayout.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).showTechnicianInfo(position));
        holder.llscore.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).showTechnicianInfo(position));
        holder.lldetail1.setOnClickListener(view -> ((TechnicianOrderDetailActivity) mContext).showTechnicianInfo(position));
    }


    @Override
    public int getItemCount() {
        return technicianOrderList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtechnicianname, tvtechnicianfamily, tvprice, tvsuggessprice;
        private RatingBar rbscore;
        private RippleView btnContactTechnician;
        private CircleImageView imgtechprofile;
        private LinearLayout llmainlayout, llscore, lldetail1;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvtechnicianname = itemView.findViewById(R.id.tv_technician_name);
            tvtechnicianfamily = itemView.findViewById(R.id.tv_technician_family);
            tvprice = itemView.findViewById(R.id.tv_price);
            tvsuggessprice = itemView.findViewById(R.id.tv_suggess_price);
            rbscore = itemView.findViewById(R.id.rb_score);
            btnContactTechnician = itemView.findViewById(R.id.btn_contact_technician);
            imgtechprofile = itemView.findViewById(R.id.img_tech_profile);
            llmainlayout = itemView.findViewById(R.id.ll_main_layout);
            llscore = itemView.findViewById(R.id.ll_score);
            lldetail1 = itemView.findViewById(R.id.ll_detail_1);
        }
    }
}
