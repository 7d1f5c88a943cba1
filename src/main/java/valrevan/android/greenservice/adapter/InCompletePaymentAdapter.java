/*
 * Lists payments that were left incomplete and lets the user ask the server about each one.
 * Tapping a row's inquiry button checks connectivity and shows a blocking progress dialog. It then
 * sends the payment's amount, merchant id and authority through the InquiryPayment Retrofit
 * service. The reply goes to PaymentResultList, which reads its first element's return value to
 * set the hosting activity's credit and inquiryResult fields and to drop the row. The context must
 * be an InCompletePaymentActivity, since result handling casts it to that type and calls
 * onBackPressed on it.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.InCompletePaymentActivity;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Payment;
import valrevan.android.greenservice.intefaces.InquiryPayment;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class InCompletePaymentAdapter extends RecyclerView.Adapter<InCompletePaymentAdapter.MyViewHolder> {

    private List<Payment> paymentList;
    private Context mContext;
    private Intent mIntent;
    /**
     * Position of the row whose inquiry button was last tapped. The reply handler removes this
     * index from paymentList once the payment is resolved.
     */
    private int pos;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvamount;
        private TextView tvpaymenttime;
        private TextView tvauthority;

        private ImageView imgTransaction;
        private RelativeLayout rlMainLayout;
        private View viewtemp;
        private RippleView btnInquiry;


        private MyViewHolder(View view) {
            super(view);
            tvamount = view.findViewById(R.id.tv_amount);
            tvpaymenttime = view.findViewById(R.id.tv_payment_time);
            tvauthority = view.findViewById(R.id.tv_authority);
            imgTransaction = view.findViewById(R.id.img_transaction);
            rlMainLayout = view.findViewById(R.id.rl_main_layout);
            viewtemp = view.findViewById(R.id.view_temp);
            btnInquiry = view.findViewById(R.id.btn_inquiry);

        }

    }


    public InCompletePaymentAdapter(List<Payment> paymentList, Context mContext, Intent mIntent) {
        this.paymentList = paymentList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.incomplete_payment_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final Payment payment = paymentList.get(position);
        holder.tvpaymenttime.setText(FormatHelper.toPersianNumber(payment.getPaymentTime()));
        holder.tvauthority.setText(String.format("%s - %s", "شماره پیگیری تراکنش : ", FormatHelper.toPersianNumber(payment.getAuthority())));
        holder.tvamount.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(payment.getAmount()))));
        holder.tvamount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyDark));
        holder.rlMainLayout.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.transparent_shape_line_grey_dark));
        holder.imgTransaction.setImageResource(R.drawable.ic_plus);
        if (position != paymentList.size() - 1) {
            holder.viewtemp.setVisibility(View.GONE);
        } else {
            holder.viewtemp.setVisibility(View.VISIBLE);
        }

        holder.btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the request is sent so PaymentResultList knows which row to drop
                // when the reply arrives.
                pos = position;
                // Without a connection no request is made, and a red bar tells the user the device
                // is offline.
                if (isInternetOn(mContext)) {
                    paymentOperation(payment.getAmount(), payment.getMerchantId(), payment.getAuthority());
                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }


    private void paymentOperation(long amount, final String merchantid, String authority) {

        // A non-cancellable dialog blocks the screen until the request ends. onResponse and
        // onFailure both dismiss it before doing anything else.
        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The user id comes from the Intent extra "UserId" and defaults to 0 when that extra is
        // absent. enqueue runs the call asynchronously and reports through the callback below.
        RetrofitClientInstance.getRetrofitInstance().create(InquiryPayment.class).sendParameters(mIntent.getLongExtra("UserId", 0), 0
                , amount
                , merchantid
                , authority
                , 5, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(@NonNull Call<List<Payment>> call, @NonNull Response<List<Payment>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for unsuccessful replies. That case shows a
                // connection-error bar and leaves the list unchanged.
                if (response.body() != null) {
                    PaymentResultList(response.body());

                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Payment>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                // A network failure only asks the user to retry. The row stays, so the inquiry can
                // be repeated.
                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Only the first element's return value is read. An empty reply list changes nothing, and the
     * dialog has already been dismissed.
     */
    private void PaymentResultList(List<Payment> paymentList) {


        if (paymentList.size() > 0) {
            // Return value 1 means the payment was confirmed. Its payment id becomes the
            // activity's credit, inquiryResult becomes 1, the row is removed and onBackPressed is
            // called on the activity.
            if (paymentList.get(0).getReturnValue() == 1) {
                ((InCompletePaymentActivity) mContext).credit = paymentList.get(0).getPaymentId();
                ((InCompletePaymentActivity) mContext).inquiryResult = 1;
                this.paymentList.remove(pos);
                notifyDataSetChanged();
                ((InCompletePaymentActivity) mContext).onBackPressed();

            } else if (paymentList.get(0).getReturnValue() == 0) {
                ((InCompletePaymentActivity) mContext).inquiryResult = 2;
                // Return value 0 sets inquiryResult to 2 and drops the row. While rows remain, a
                // green bar says no amount was deducted; when none are left, onBackPressed is
                // called instead.
                this.paymentList.remove(pos);
                notifyDataSetChanged();
                if (this.paymentList.size() > 0) {

                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText("پرداخت استعلام شده، معتبر نمی باشد، مبلغی جهت تراکنش جاری از کارت شما کسر نگردیده")
                            .setDuration(3000)
                            .green()
                            .show();
                } else {
                    ((InCompletePaymentActivity) mContext).onBackPressed();
                }
            } else {
                ((InCompletePaymentActivity) mContext).inquiryResult = 0;
                // Any other return value sets inquiryResult to 0, keeps the row and shows that
                // value as the error number in a red bar.
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("خطا در استعلام تراکنش\nشماره خطا : " + paymentList.get(0).getReturnValue())
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is no network, which gives false. If the lookup
     * throws, the method shows a red error bar and returns false.
     */
    private boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        boolean isConnected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
        } catch (Exception e) {

            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;

    }

}
