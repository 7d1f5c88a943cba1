/*
 * Binds a list of orders to rows whose price line, logo and action links depend on each order's
 * numeric status, and turns taps on a row into network lookups that end in a detail screen, a
 * rating bottom sheet or a cancel dialog. A tap records the row in itemPosition before any request
 * starts. The Retrofit callbacks and onActivityResult later read that shared index to fetch
 * request ids, change status fields or remove the row, then rebind everything with
 * notifyDataSetChanged. Each request shows a non-cancelable progress dialog that its callback
 * dismisses. The context has to be an Activity, because screens are started with
 * startActivityForResult on it, and the host must forward its results to onActivityResult.
 */
package valrevan.android.greenservice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.OrderDetail2Activity;
import valrevan.android.greenservice.activities.OrderDetail4Activity;
import valrevan.android.greenservice.activities.OrderDetail5Activity;
import valrevan.android.greenservice.activities.OrderDetail6Activity;
import valrevan.android.greenservice.activities.OrderDetail7Activity;
import valrevan.android.greenservice.activities.SearchOrdersActivity;
import valrevan.android.greenservice.activities.TechnicianOrderDetailActivity;
import valrevan.android.greenservice.classes.CancelItem;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.classes.Technician;
import valrevan.android.greenservice.classes.TechnicianOrder;
import valrevan.android.greenservice.intefaces.CancelOrder;
import valrevan.android.greenservice.intefaces.ConsumerCancelItem;
import valrevan.android.greenservice.intefaces.OrderDetail;
import valrevan.android.greenservice.intefaces.OrderDetailGeneral;
import valrevan.android.greenservice.intefaces.RequestDetailCancelByUser;
import valrevan.android.greenservice.intefaces.RequestDetailDone;
import valrevan.android.greenservice.intefaces.RequestHCInsert;
import valrevan.android.greenservice.intefaces.RequestTechnicians;
import valrevan.android.greenservice.intefaces.RequestWaitingPayment;
import valrevan.android.greenservice.intefaces.TechnicianProfile;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * The adapter keeps the caller's order list by reference, so removals and status changes made here
 * also change that list, and getItemCount follows it. Several fields carry state from a tap to its
 * later callbacks: itemPosition, requestNo, newOrderList and dialog. A second tap made before the
 * first flow has finished overwrites them, so the later callbacks act on whichever row was tapped
 * last.
 */
public class SearchOrderAdapter extends RecyclerView.Adapter<SearchOrderAdapter.MyViewHolder> {

    /**
     * The rows shown. Entries are removed at itemPosition after a successful cancel or certain
     * detail results, and are edited in place when a detail screen reports a new status.
     */
    private List<Order> orderList;
    private Context mContext;
    /**
     * The host screen's intent. Its extras supply UserId, FirstName, LastName and MobileNumber,
     * which are forwarded to detail screens. UserId is read through
     * Objects.requireNonNull(getExtras()), so an intent without extras throws NullPointerException
     * on those paths.
     */
    private Intent mIntent;
    /**
     * Passed through unchanged as the "TabPosition" extra to every detail screen that this adapter
     * opens.
     */
    private int tabPosition;
    /**
     * Adapter position of the row last tapped. Click listeners set it before each request. It is
     * read afterwards by getOrderDetail for statuses 6, 7 and 8, by generateDataList,
     * generateTechnicianDataList, generateTechnicianProfile, registerHappyCall,
     * generateHappyCallDataList, generateResultList and onActivityResult.
     */
    private int itemPosition;
    /**
     * Request code for OrderDetail2Activity, OrderDetail6Activity and OrderDetail7Activity. When
     * one of them returns RESULT_OK with data, onActivityResult removes the tapped row.
     */
    private static final int CANCEL_ORDER_REQUEST = 1;
    /**
     * Request code for TechnicianOrderDetailActivity and for the status 4 technician profile. Its
     * result can move the row to status 4 or 2, or remove it when status 7 comes back.
     */
    private static final int SUGGESS_TECHNICIAN_ORDER = 2;
    /**
     * Request code used by generateTechnicianProfile for statuses 5 and 9. Only a returned
     * StatusId of 6 changes the row.
     */
    private static final int ORDER_DETAIL = 5;
    /**
     * Copy of the general detail response, stored by generateOrderDataList and sent to
     * TechnicianOrderDetailActivity by generateTechnicianDataList. Only the suggestion chain fills
     * it, so it holds the data of the most recent suggestion tap.
     */
    private List<Order> newOrderList;
    /**
     * The rating bottom sheet built in generateRequestDoneDataList. HappyCallCheckValidation
     * anchors its message to this sheet's window, and the back button and a successful rating
     * dismiss it. The cancel dialog in generateDataList is a separate local variable with the same
     * name.
     */
    private MyRoundedBottomSheetDialog dialog;
    /**
     * Guard for the comment field's TextWatcher. It is true while the watcher's own setText call
     * is firing onTextChanged again.
     */
    private boolean et_change = false;
    /**
     * Request number of the row whose cancel button was tapped; cancelOrder sends it after the
     * reason dialog. generateRequestDoneDataList also writes the detail's request number here.
     */
    private String requestNo;
    /**
     * Ids ticked in the cancel-reason dialog. The list is rebuilt from the check-box adapter on
     * each confirm tap.
     */
    private List<Integer> selectedCancelItemId;
    /**
     * Return value of the last Result in the cancel response, read by generateResultList.
     * generateHappyCallDataList declares its own local of the same name and leaves this field
     * untouched.
     */
    private long returnValue;

    /**
     * Looks up each row view once per inflated layout, so that rebinding a recycled row does not
     * call findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvtitle, tvstatustitle, tvsuggestionqty, tvprice, tvrequestno, tvdatetime, tvshowdetail, tvshowsuggesstion;
        private RippleView btncancelrequest;
        private ImageView imglogo;
        /**
         * Held as a plain View because it only needs a click listener.
         */
        private View mainlayout;

        private MyViewHolder(View v) {
            super(v);
            tvtitle = (TextView) v.findViewById(R.id.tv_title);
            btncancelrequest = (RippleView) v.findViewById(R.id.btn_cancel_request);
            tvstatustitle = (TextView) v.findViewById(R.id.tv_status_title);
            tvsuggestionqty = (TextView) v.findViewById(R.id.tv_suggestion_qty);
            tvprice = (TextView) v.findViewById(R.id.tv_price);
            tvrequestno = (TextView) v.findViewById(R.id.tv_request_no);
            tvdatetime = (TextView) v.findViewById(R.id.tv_date_time);
            tvshowdetail = (TextView) v.findViewById(R.id.tv_show_detail);
            tvshowsuggesstion = (TextView) v.findViewById(R.id.tv_show_suggesstion);
            imglogo = (ImageView) v.findViewById(R.id.img_logo);
            mainlayout = v.findViewById(R.id.main_layout);
        }
    }


    /**
     * mContext is cast to Activity throughout, for start-for-result calls, snackbars and the
     * layout inflater. The rating sheet's touch listener casts it to SearchOrdersActivity, so that
     * path needs the adapter to be created by that activity.
     */
    public SearchOrderAdapter(List<Order> orderList, Context mContext, Intent mIntent, int tabPosition) {
        this.orderList = orderList;
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.tabPosition = tabPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets layout params from the RecyclerView. attachToRoot
        // is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_order_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listeners below capture this order and position as they were at bind time. Each
        // later notifyDataSetChanged rebinds every row, which refreshes those captures.
        final Order order = orderList.get(position);

        holder.tvtitle.setText(order.getTitle().trim());
        holder.tvstatustitle.setText(order.getStatusTitle().trim());
        // The count is converted to Persian digits. Whether it shows at all is decided by the
        // second status switch below.
        holder.tvsuggestionqty.setText(FormatHelper.toPersianNumber(String.valueOf(order.getSuggestionQty())));
        // Every status sets the price line, so a recycled holder never keeps another order's.
        switch (order.getStatusId()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                holder.tvprice.setVisibility(View.VISIBLE);
                // For statuses 1, 2, 3, 4 and 9, a price of exactly 3 or 4 shows a fixed word in
                // place of an amount. Any other price is passed through formatAmount and then
                // toPersianNumber.
                if (order.getPrice() == 3 || order.getPrice() == 4) {
                    holder.tvprice.setText(String.format("هزینه : %s", "توافقی"));
                } else {
                    holder.tvprice.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()))));
                }
                break;
            // Statuses 5 and 6 always format the amount, even when the price is 3 or 4.
            case 5:
            case 6:
                holder.tvprice.setVisibility(View.VISIBLE);
                holder.tvprice.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(order.getPrice()))));
                break;
            case 7:
            case 8:
            case 10:
                holder.tvprice.setVisibility(View.GONE);
                break;
        }
        // The request number is shown in Persian digits after a fixed label, through a single %s
        // slot.
        holder.tvrequestno.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));

        holder.tvdatetime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
        // Each status sets the action views and the logo, so a recycled holder keeps none of
        // another order's. A closed order (10) has no detail screen and offers no action.
        switch (order.getStatusId()) {
            case 1:
            case 2:
            case 4:
                // The suggestion count appears only for status 3. Every other status hides it
                // here, so a recycled row never keeps it.
                holder.tvsuggestionqty.setVisibility(View.GONE);
                SvgLoader.pluck().with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(View.VISIBLE);
                holder.tvshowsuggesstion.setVisibility(View.GONE);
                holder.btncancelrequest.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tvsuggestionqty.setVisibility(View.VISIBLE);
                // Removes any Picasso memory-cache entry for this logo URL before SvgLoader loads
                // it into the row.
                Picasso.get().invalidate(order.getTechLogo());
                SvgLoader.pluck().with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(View.GONE);
                holder.tvshowsuggesstion.setVisibility(View.VISIBLE);
                holder.btncancelrequest.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                holder.tvsuggestionqty.setVisibility(View.GONE);
                SvgLoader.pluck().with((Activity) mContext)
                        .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                        .load(order.getTechLogo(), holder.imglogo);
                holder.tvshowdetail.setVisibility(order.getStatusId() == 10 ? View.GONE : View.VISIBLE);
                holder.tvshowsuggesstion.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the cancel button's space in the row, so these
                // rows keep the same layout as rows that can still be cancelled.
                holder.btncancelrequest.setVisibility(View.INVISIBLE);
                break;
        }

        // Only status 6 passes the row's isHc flag. In getOrderDetail the flag is read only in the
        // status 6 case, so the false passed for other statuses has no effect. The price argument
        // is the row's displayed text, label included.
        holder.tvshowdetail.setOnClickListener(v -> {
            itemPosition = position;
            if (order.getStatusId() != 6) {
                if (isInternetOn(mContext))
                    getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                            order.getTechId(), order.getRequestId(), false, holder.tvprice.getText().toString().trim());
                else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            } else {
                if (isInternetOn(mContext))
                    getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                            order.getTechId(), order.getRequestId(), order.getIsHc(), holder.tvprice.getText().toString().trim());
                else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            }
        });
        // Starts the suggestion chain: getOrderDetailGeneral, then generateOrderDataList, then
        // getTechnicianOrderDetail, then generateTechnicianDataList, which opens
        // TechnicianOrderDetailActivity.
        holder.tvshowsuggesstion.setOnClickListener(v -> {
            if (isInternetOn(mContext)) {
                itemPosition = position;
                getOrderDetailGeneral(order.getRequestNo(), order.getRequestId(), holder.tvprice.getText().toString().trim());
            } else
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
        });
        holder.btncancelrequest.setOnClickListener(v -> {
            // The button is disabled and re-enabled 3000 ms later on the main thread, so a second
            // tap within that time does nothing and cannot open a second reason dialog.
            holder.btncancelrequest.setEnabled(false);
            new Handler().postDelayed(() -> holder.btncancelrequest.setEnabled(true), 3000);
            itemPosition = position;
            // Stored in a field because cancelOrder runs later, from the reason dialog's confirm
            // button, and reads requestNo rather than a parameter.
            requestNo = order.getRequestNo();
            if (isInternetOn(mContext))
                getCancelOrderResion();
            else
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
        });
        // A tap on the whole row follows whichever link the status switch made visible: detail for
        // statuses 1, 2 and 4 through 9, suggestion for status 3. Status 10 hides both links, so
        // the tap does nothing.
        holder.mainlayout.setOnClickListener(v -> {
            if (holder.tvshowdetail.getVisibility() == View.VISIBLE) {
                Log.v(getClass().getName(), "detail Click ");
                itemPosition = position;
                if (order.getStatusId() != 6) {
                    if (isInternetOn(mContext))
                        getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                                order.getTechId(), order.getRequestId(), false, holder.tvprice.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                } else {
                    if (isInternetOn(mContext))
                        getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                                order.getTechId(), order.getRequestId(), order.getIsHc(), holder.tvprice.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                }
            } else if (holder.tvshowsuggesstion.getVisibility() == View.VISIBLE) {
                Log.v(getClass().getName(), "Suggess Click ");
                if (isInternetOn(mContext)) {
                    itemPosition = position;
                    getOrderDetailGeneral(order.getRequestNo(), order.getRequestId(), holder.tvprice.getText().toString().trim());
                } else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            }
        });
        // A tap on the logo follows the same visibility test as the row tap.
        holder.imglogo.setOnClickListener(v -> {
            if (holder.tvshowdetail.getVisibility() == View.VISIBLE) {
                itemPosition = position;
                if (order.getStatusId() != 6) {
                    if (isInternetOn(mContext))
                        getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                                order.getTechId(), order.getRequestId(), false, holder.tvprice.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                } else {
                    if (isInternetOn(mContext))
                        getOrderDetail(order.getRequestNo(), order.getStatusId(), order.getStatusTitle(), tabPosition,
                                order.getTechId(), order.getRequestId(), order.getIsHc(), holder.tvprice.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                }
            } else if (holder.tvshowsuggesstion.getVisibility() == View.VISIBLE) {
                if (isInternetOn(mContext)) {
                    itemPosition = position;
                    getOrderDetailGeneral(order.getRequestNo(), order.getRequestId(), holder.tvprice.getText().toString().trim());
                } else
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            }
        });
    }

    /**
     * Chooses a detail service by status. For statuses 6, 7 and 8 the request id is read from
     * orderList.get(itemPosition) instead of the requestId parameter, so itemPosition has to be
     * set before the call. Every click listener sets it first.
     */
    private void getOrderDetail(String requestNo, int statusId, String statusTitle, int tabPosition, int techId, long requestId, boolean isHc, String price) {
        // The progress dialog cannot be cancelled by the user; only the response or failure
        // callback dismisses it.
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Each status group calls a different service and handler; statuses not listed, such as 3,
        // show the progress dialog and never dismiss it.
        switch (statusId) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 9:
                // Statuses 1, 2, 4, 5 and 9 fetch details by request number. generateDataList then
                // opens a screen directly or makes a second request, depending on the status.
                RetrofitClientInstance.getRetrofitInstance()
                        .create(OrderDetail.class)
                        .sendParameters(requestNo, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                        .enqueue(new Callback<List<Order>>() {
                            @Override
                            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                                progressDialog.dismiss();
                                // Retrofit leaves the body null when the response is unsuccessful,
                                // so that case shows the red connection message instead of a
                                // screen.
                                if (response.body() != null)
                                    generateDataList(response.body(), statusId, statusTitle, tabPosition, techId, requestId, price);
                                else
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                            }

                            @Override
                            public void onFailure(Call<List<Order>> call, Throwable t) {
                                progressDialog.dismiss();
                                // onFailure covers transport errors and failures to parse the
                                // response; it prints the stack trace and shows a short toast.
                                t.printStackTrace();
                                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case 6:
                // Status 6 fetches the completed-request details. The isHc flag then decides
                // between opening OrderDetail6Activity and showing the rating sheet.
                RetrofitClientInstance.getRetrofitInstance()
                        .create(RequestDetailDone.class)
                        .sendParameters(orderList.get(itemPosition).getRequestId(), "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                        .enqueue(new Callback<List<Order>>() {
                            @Override
                            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                                progressDialog.dismiss();
                                if (response.body() != null)
                                    generateRequestDoneDataList(response.body(), requestId, statusId, statusTitle, tabPosition, isHc);
                                else
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                            }

                            @Override
                            public void onFailure(Call<List<Order>> call, Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case 7:
            case 8:
                // Statuses 7 and 8 fetch user-cancel details for OrderDetail7Activity. Its
                // RESULT_OK result removes the row.
                RetrofitClientInstance.getRetrofitInstance()
                        .create(RequestDetailCancelByUser.class)
                        .sendParameters(orderList.get(itemPosition).getRequestId(), "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                        .enqueue(new Callback<List<Order>>() {
                            @Override
                            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                                progressDialog.dismiss();
                                if (response.body() != null)
                                    generateRequestCancelByUserDataList(response.body(), statusId, statusTitle, tabPosition);
                                else
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                            }

                            @Override
                            public void onFailure(Call<List<Order>> call, Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
        }
    }

    /**
     * An empty response shows the not-found message. When isHappyCall is true the detail screen
     * opens straight away. Otherwise a bottom sheet is built from the response rows, with question
     * answers, the technician, a rating bar and a comment field, and submitting it goes through
     * registerHappyCall.
     */
    @SuppressLint("SetTextI18n")
    private void generateRequestDoneDataList(List<Order> requestDoneOrder, long requestId, int statusId, String statusTitle, int tabPosition, boolean isHappyCall) {
        if (requestDoneOrder.size() > 0) {
            if (isHappyCall) {
                Intent intent = new Intent(mContext, OrderDetail6Activity.class);
                intent.putExtra("RequestId", requestId);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("TabPosition", tabPosition);
                intent.putExtra("StatusId", statusId);
                intent.putExtra("StatusTitle", statusTitle);
                Bundle bundle = new Bundle();
                // The cast works only if the list's runtime class implements Serializable; if it
                // does not, the cast throws ClassCastException before the screen opens.
                bundle.putSerializable("orderList", (Serializable) requestDoneOrder);
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, CANCEL_ORDER_REQUEST);
            } else {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                final List<QuestionAnswer> questionAnswerList = new ArrayList<>();
                // The view is inflated without a parent because the sheet gives it layout params
                // later, in setContentView.
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.happy_call_bottom_dialog, null);
                Drawable parishDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_ft_parish);
                dialogView.findViewById(R.id.rl_footer).setBackground(parishDrawable);
                TextView tvrootservicetype = (TextView) dialogView.findViewById(R.id.tv_root_service_type);
                TextView tvprice = (TextView) dialogView.findViewById(R.id.tv_cost);
                TextView tvdatetime = (TextView) dialogView.findViewById(R.id.tv_date_time);
                TextView tvrequestno = (TextView) dialogView.findViewById(R.id.tv_request_no);
                ImageView imgAdd = (ImageView) dialogView.findViewById(R.id.img_add);
                ImageView imgHide = (ImageView) dialogView.findViewById(R.id.img_hide);
                ExpandableRelativeLayout expLayout = (ExpandableRelativeLayout) dialogView.findViewById(R.id.expandable_layout);
                // The question-answer list starts collapsed; the four toggle controls below open
                // and close it.
                expLayout.collapse();
                TextView tvtechnicianname = (TextView) dialogView.findViewById(R.id.tv_technician_name);
                TextView tvtechnicianfamily = (TextView) dialogView.findViewById(R.id.tv_technician_family);
                ImageView imgprofile = (ImageView) dialogView.findViewById(R.id.img_tech_profile);

                // Each response row overwrites the header views, so the last row's service type,
                // request number, cost and technician remain. The rows are told apart by question:
                // with rows of question types 5, 13 and 7, the date comes from the type 13 row and
                // the list gets two entries.
                for (Order order : Objects.requireNonNull(requestDoneOrder)) {
                    // Keeps the text after the last hyphen and trims it, so "A - B" becomes "B".
                    // With no hyphen, lastIndexOf returns -1, the substring starts at 0, and the
                    // whole string is kept.
                    tvrootservicetype.setText(order.getRootServiceType()
                            .substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                    tvrequestno.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                    // The suggested cost is cast to long, which drops any fraction before
                    // formatting and the Persian digit conversion.
                    tvprice.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount((long) order.getSuggestedCost()))));
                    // Overwrites the shared requestNo field, which the cancel flow also reads.
                    this.requestNo = order.getRequestNo();
                    // The answer to question type 13 fills the date-time view, with a fixed word
                    // in it replaced by a comma. Every other question becomes a QuestionAnswer
                    // entry in the sheet's list.
                    if (order.getQuestionTypeId() == 13)
                        tvdatetime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                    else {
                        QuestionAnswer questionAnswer = new QuestionAnswer(order.getQuestionTitle(), order.getAnswer());
                        questionAnswerList.add(questionAnswer);
                    }
                    // The technician name is expected as two parts joined by an underscore: "X_Y"
                    // fills the name view with X and the family view with Y. A name without an
                    // underscore throws ArrayIndexOutOfBoundsException at index 1.
                    tvtechnicianname.setText(order.getTechName().trim().split("_")[0]);
                    tvtechnicianfamily.setText(order.getTechName().trim().split("_")[1]);
                    // Invalidating the URL and using NO_CACHE for memory and network makes Picasso
                    // fetch the profile image again each time the sheet opens, without reading its
                    // caches.
                    Picasso.get().invalidate(order.getTechLogo());
                    Picasso.get().load(order.getTechLogo())
                            .placeholder(R.mipmap.nopicture)
                            .error(R.mipmap.nopicture)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(imgprofile);
                }
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
                // setHasFixedSize tells RecyclerView that content changes won't resize the list
                // view itself, which lets it skip a layout pass.
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                RecyclerView.Adapter mAdapter = new PreFactorViewAdapter(questionAnswerList);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
                RatingBar ratingBar = dialogView.findViewById(R.id.rb_score);
                TextInputEditText inputComment = (TextInputEditText) dialogView.findViewById(R.id.input_comment);
                // Returning false lets the EditText still handle the touch itself, placing the
                // caret and opening the keyboard, after it has been made focusable.
                inputComment.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                });
                inputComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // setText below fires onTextChanged again. The flag makes that nested call
                        // clear itself and return, so the text is not converted again in an
                        // endless loop. Typing "5" sets the flag, replaces the text with its
                        // Persian digit, and the nested call only resets the flag.
                        if (et_change) {
                            et_change = false;
                            return;
                        }
                        et_change = true;
                        String text = s.toString();
                        if (text.length() > 0)
                            inputComment.setText(FormatHelper.toPersianNumber(text));
                        // setText resets the caret, so it is moved back to the end of the
                        // converted text so that typing continues there.
                        inputComment.setSelection(Objects.requireNonNull(inputComment.getText()).toString().length());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The soft keyboard is hidden as soon as the comment field loses focus, using that
                // field's window token.
                inputComment.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus)
                        hideKeyboard(v);
                });
                // All four toggle controls run the same code: toggle the layout, then choose which
                // of the two icons shows from isExpanded as read straight after the toggle.
                imgAdd.setOnClickListener(v -> {
                    expLayout.toggle();
                    if (expLayout.isExpanded()) {
                        imgAdd.setVisibility(View.VISIBLE);
                        imgHide.setVisibility(View.GONE);
                    } else {
                        imgAdd.setVisibility(View.GONE);
                        imgHide.setVisibility(View.VISIBLE);
                    }
                });
                imgHide.setOnClickListener(v -> {
                    expLayout.toggle();
                    if (expLayout.isExpanded()) {
                        imgAdd.setVisibility(View.VISIBLE);
                        imgHide.setVisibility(View.GONE);
                    } else {
                        imgAdd.setVisibility(View.GONE);
                        imgHide.setVisibility(View.VISIBLE);
                    }
                });
                dialogView.findViewById(R.id.tv_show).setOnClickListener(v -> {
                    expLayout.toggle();
                    if (expLayout.isExpanded()) {
                        imgAdd.setVisibility(View.VISIBLE);
                        imgHide.setVisibility(View.GONE);
                    } else {
                        imgAdd.setVisibility(View.GONE);
                        imgHide.setVisibility(View.VISIBLE);
                    }
                });
                dialogView.findViewById(R.id.btn_show_detail).setOnClickListener(v -> {
                    expLayout.toggle();
                    if (expLayout.isExpanded()) {
                        imgAdd.setVisibility(View.VISIBLE);
                        imgHide.setVisibility(View.GONE);
                    } else {
                        imgAdd.setVisibility(View.GONE);
                        imgHide.setVisibility(View.VISIBLE);
                    }
                });
                // Submits only when the rating is above zero. The star count is sent times 20, so
                // 3.5 stars become 70 and 5 stars become 100.
                dialogView.findViewById(R.id.tv_register_hc).setOnClickListener(v -> {
                    if (HappyCallCheckValidation(ratingBar.getRating()))
                        registerHappyCall(Objects.requireNonNull(inputComment.getText()).toString().trim(), ratingBar.getRating() * 20, requestDoneOrder, statusId, statusTitle);
                });
                // The back button closes the sheet only when the field points at a sheet that is
                // still showing.
                dialogView.findViewById(R.id.btn_back).setOnClickListener(v -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                // Passes each touch on the sheet to SearchOrdersActivity's two-argument
                // dispatchTouchEvent, which needs mContext to be that activity. Returning false
                // lets the touch continue to the views.
                dialogView.setOnTouchListener((v, event) -> {
                    ((SearchOrdersActivity) mContext).dispatchTouchEvent(v, event);
                    return false;
                });
                // Display metrics
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The screen size in pixels sets both the sheet's width and its height.
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                dialog = new MyRoundedBottomSheetDialog(mContext);
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
                // The sheet height is 85% of the screen height, in integer math: 2000 px gives
                // 1700 px, and 1921 px gives 1632 px.
                int peekHeight = (screenHeight * 85) / 100;
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, peekHeight));
                // The keyboard is hidden in a posted runnable 1 ms later, so it runs on a later
                // pass of the message loop, after the dismissal has been handled. The lambda
                // parameter named dialog is the dismissed dialog, not the field.
                dialog.setOnDismissListener(dialog -> new Handler().postDelayed(() -> hideKeyboard((Activity) mContext), 1));

                // getParent is the container that setContentView put the view into, so this has to
                // come after setContentView. BottomSheetBehavior.from reads the behavior from that
                // container's layout params.
                View view = (View) dialogView.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
                // Peek height equals the content height, so the sheet opens at its full 85% height
                // instead of a partly collapsed one.
                bottomSheetBehavior.setPeekHeight(peekHeight);

                dialog.show();
            }
        } else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Opens OrderDetail7Activity with the user-cancel details when the list is not empty, and
     * shows the not-found message otherwise. A RESULT_OK reply with data removes the tapped row.
     */
    private void generateRequestCancelByUserDataList(List<Order> requestCancelByUserOrder, int statusId, String statusTitle, int tabPosition) {
        if (requestCancelByUserOrder.size() > 0) {
            Intent intent = new Intent(mContext, OrderDetail7Activity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("TabPosition", tabPosition);
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderList", (Serializable) requestCancelByUserOrder);
            intent.putExtras(bundle);
            ((Activity) mContext).startActivityForResult(intent, CANCEL_ORDER_REQUEST);
        } else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Third step of the suggestion chain: fetches technician suggestions for the request id and
     * hands them, with the displayed price text, to generateTechnicianDataList.
     */
    private void getTechnicianOrderDetail(long requestId, int tabPosition, String price) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance()
                .create(RequestTechnicians.class)
                .sendParameters(requestId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<TechnicianOrder>>() {
                    @Override
                    public void onResponse(Call<List<TechnicianOrder>> call, Response<List<TechnicianOrder>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateTechnicianDataList(response.body(), tabPosition, price);
                        else
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<List<TechnicianOrder>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The orderList parameter is the detail response, and it is what gets forwarded to screens.
     * The adapter's own rows are reached through this.orderList.
     */
    private void generateDataList(List<Order> orderList, int statusId, String statusTitle, int tabPosition, int techId, long requestId, String price) {
        if (orderList.size() > 0) {
            // Statuses 1 and 2 open their screen straight away; 4, 9 and 5 first need a technician
            // lookup; any other status does nothing.
            if (statusId == 1 || statusId == 2) {
                Intent intent = new Intent(mContext, OrderDetail2Activity.class);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("TabPosition", tabPosition);
                intent.putExtra("StatusId", statusId);
                intent.putExtra("StatusTitle", statusTitle);
                intent.putExtra("Price", price);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderList", (Serializable) orderList);
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, CANCEL_ORDER_REQUEST);
            } else if (statusId == 4 || statusId == 9) {
                // Statuses 4 and 9 fetch the technician profile by the row's techId and the tapped
                // row's request id. The response goes to generateTechnicianProfile.
                Dialog progressDialog = new Dialog(mContext);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.show();
                RetrofitClientInstance.getRetrofitInstance()
                        .create(TechnicianProfile.class)
                        .sendParameters(techId, this.orderList.get(itemPosition).getRequestId(), "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                        .enqueue(new Callback<List<Technician>>() {
                            @Override
                            public void onResponse(Call<List<Technician>> call, Response<List<Technician>> response) {
                                progressDialog.dismiss();
                                if (response.body() != null)
                                    generateTechnicianProfile(response.body(), statusId, statusTitle, tabPosition, orderList, price);
                                else
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                            }

                            @Override
                            public void onFailure(Call<List<Technician>> call, Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else if (statusId == 5) {
                // Status 5 fetches by the requestId parameter from RequestWaitingPayment. Its
                // reply is the same Technician list type, handled by the same profile method.
                Dialog progressDialog = new Dialog(mContext);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.show();
                RetrofitClientInstance.getRetrofitInstance()
                        .create(RequestWaitingPayment.class)
                        .sendParameters(requestId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                        .enqueue(new Callback<List<Technician>>() {
                            @Override
                            public void onResponse(Call<List<Technician>> call, Response<List<Technician>> response) {
                                progressDialog.dismiss();
                                if (response.body() != null)
                                    generateTechnicianProfile(response.body(), statusId, statusTitle, tabPosition, orderList, price);
                                else
                                    ChocoBar.builder().setActivity((Activity) mContext)
                                            .setActionText(" خطا در برقراری ارتباط ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                            }

                            @Override
                            public void onFailure(Call<List<Technician>> call, Throwable t) {
                                progressDialog.dismiss();
                                t.printStackTrace();
                                Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        } else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Request id, title and request number come from the tapped row through itemPosition.
     * newOrderList comes from generateOrderDataList, which always runs earlier in the same chain.
     */
    private void generateTechnicianDataList(List<TechnicianOrder> technicianOrderList, int tabPosition, String price) {
        if (technicianOrderList.size() > 0) {
            Intent intent = new Intent(mContext, TechnicianOrderDetailActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
            intent.putExtra("TabPosition", tabPosition);
            intent.putExtra("RequestId", orderList.get(itemPosition).getRequestId());
            intent.putExtra("RootServiceType", orderList.get(itemPosition).getTitle());
            intent.putExtra("RequestNo", orderList.get(itemPosition).getRequestNo());
            intent.putExtra("Price", price);
            Bundle bundle = new Bundle();
            bundle.putSerializable("newOrderList", (Serializable) this.newOrderList);
            bundle.putSerializable("TechnicianOrderList", (Serializable) technicianOrderList);
            intent.putExtras(bundle);
            ((Activity) mContext).startActivityForResult(intent, SUGGESS_TECHNICIAN_ORDER);
        } else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Called only from the status 4, 9 and 5 branches of generateDataList, so one of the two
     * branches below always sets the intent. Status 4 returns under SUGGESS_TECHNICIAN_ORDER; 9
     * and 5 return under ORDER_DETAIL.
     */
    private void generateTechnicianProfile(List<Technician> technicianList, int statusId, String statusTitle,
                                           int tabPosition, List<Order> orderList, String price) {
        if (technicianList.size() > 0) {
            Intent intent = null;
            if (statusId == 4 || statusId == 9)
                intent = new Intent(mContext, OrderDetail4Activity.class);
            else if (statusId == 5)
                intent = new Intent(mContext, OrderDetail5Activity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
            intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
            intent.putExtra("TabPosition", tabPosition);
            intent.putExtra("RequestId", this.orderList.get(itemPosition).getRequestId());
            intent.putExtra("RootServiceType", this.orderList.get(itemPosition).getTitle());
            intent.putExtra("RequestNo", this.orderList.get(itemPosition).getRequestNo());
            intent.putExtra("StatusId", statusId);
            intent.putExtra("StatusTitle", statusTitle);
            intent.putExtra("Price", price);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TechnicianList", (Serializable) technicianList);
            // This orderList is the parameter, the detail response, not the adapter's rows.
            bundle.putSerializable("orderList", (Serializable) orderList);
            intent.putExtras(bundle);
            if (statusId == 4)
                ((Activity) mContext).startActivityForResult(intent, SUGGESS_TECHNICIAN_ORDER);
            else
                ((Activity) mContext).startActivityForResult(intent, ORDER_DETAIL);

        } else
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" جزئیات سفارش یافت نشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Reports true only when there is an active network and it is connected. A null NetworkInfo
     * means no network and gives false. Any exception while querying also gives false and shows a
     * red error message.
     */
    private boolean isInternetOn(Context context) {
        boolean internetIsOn = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                internetIsOn = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return internetIsOn;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Nothing in this adapter calls this method, so the host activity has to forward its results
     * here. Only RESULT_OK with non-null data has any effect, and each change applies to the row
     * at itemPosition.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CANCEL_ORDER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Removes the tapped row after a detail screen reports success, then rebinds
                    // all rows.
                    orderList.remove(itemPosition);
                    notifyDataSetChanged();
                }
            }
        } else if (requestCode == SUGGESS_TECHNICIAN_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // StatusId 4 updates the row in place: new status, the technician id from the
                    // TechId extra, and a new status title.
                    if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == 4) {
                        orderList.get(itemPosition).setStatusId(4);
                        orderList.get(itemPosition).setTechId(Objects.requireNonNull(data.getExtras()).getInt("TechId"));
                        // Every "3.svg" in the logo URL is replaced, so ".../s3.svg" becomes
                        // ".../s4.svg". The row then shows the logo file for its new status.
                        orderList.get(itemPosition).setTechLogo(orderList.get(itemPosition).getTechLogo()
                                .replace("3.svg", "4.svg"));
                        orderList.get(itemPosition).setStatusTitle("تخصیص یافته");
                        notifyDataSetChanged();
                    } else if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == 2) {
                        orderList.get(itemPosition).setStatusId(2);
                        // Going back to status 2 clears the technician id to 0 and replaces
                        // "3.svg" with "2.svg" in the logo URL.
                        orderList.get(itemPosition).setTechId(0);
                        orderList.get(itemPosition).setTechLogo(orderList.get(itemPosition).getTechLogo()
                                .replace("3.svg", "2.svg"));
                        orderList.get(itemPosition).setStatusTitle("ثبت شده");
                        notifyDataSetChanged();
                    } else if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == 7){
                        // StatusId 7 removes the row at itemPosition.
                        orderList.remove(itemPosition);
                        notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == ORDER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // StatusId 6 also stores the returned isHc flag. The next detail tap on this
                    // row then passes it to getOrderDetail, which chooses between the screen and
                    // the rating sheet.
                    if (data.hasExtra("StatusId") && Objects.requireNonNull(data.getExtras()).getInt("StatusId") == 6) {
                        orderList.get(itemPosition).setStatusId(6);
                        orderList.get(itemPosition).setIsHc(data.getExtras().getBoolean("isHc"));
                        orderList.get(itemPosition).setStatusTitle("انجام شد");
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * A zero rating is rejected. The message is attached to the rating sheet's decor view so that
     * it appears over the sheet, which needs the dialog field to be the sheet that is showing.
     */
    private boolean HappyCallCheckValidation(float rate) {
        boolean valid = true;
        if (rate == 0) {
            valid = false;
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setView(Objects.requireNonNull(dialog.getWindow()).getDecorView())
                    .setActionText("برای ثبت نظر خود، به تکنسین امتیاز دهید")
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return valid;
    }

    /**
     * Sends the tapped row's request id, the constant 1, the scaled rating and the trimmed
     * comment. The response goes to generateHappyCallDataList along with the original detail rows.
     */
    private void registerHappyCall(String description, float rate, List<Order> requestDoneOrder, int statusId,
                                   String statusTitle) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance()
                .create(RequestHCInsert.class)
                .sendParameters(orderList.get(itemPosition).getRequestId(), 1, rate, description, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateHappyCallDataList(response.body(), description, rate, requestDoneOrder, statusId, statusTitle);
                        else
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void generateHappyCallDataList(List<Result> resultList, String description, float rate, List<Order> sendOrder,
                                           int statusId, String statusTitle) {
        // Only the last Result's value is kept. An empty list leaves it at 0 and takes the
        // "already registered" branch.
        long returnValue = 0;
        for (Result result : resultList)
            returnValue = result.getReturnValue();
        // A negative value shows nothing and leaves the sheet open.
        if (returnValue >= 0) {
            if (returnValue == 1) {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_insert_success))
                        .setDuration(3000)
                        .green()
                        .show();
                // Marks the row as rated, so a later detail tap on it opens OrderDetail6Activity
                // directly instead of the sheet.
                orderList.get(itemPosition).setIsHc(true);
                notifyDataSetChanged();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // The comment and score are written onto the last detail row before that list is
                // sent to OrderDetail6Activity. The list cannot be empty here, because the sheet
                // is built only for a non-empty list.
                sendOrder.get(sendOrder.size() - 1).setDescription(description);
                // rate already arrives as stars times 20 (0-100), the scale OrderDetail6Activity reads.
                sendOrder.get(sendOrder.size() - 1).setTechnicianScore(rate);
                Intent intent = new Intent(mContext, OrderDetail6Activity.class);
                intent.putExtra("RequestId", orderList.get(itemPosition).getRequestId());
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                intent.putExtra("TabPosition", tabPosition);
                intent.putExtra("StatusId", statusId);
                intent.putExtra("StatusTitle", statusTitle);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderList", (Serializable) sendOrder);
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, CANCEL_ORDER_REQUEST);

            } else if (returnValue == 0) {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("برای درخواست جاری قبلا نظر سنجی ثبت گردیده")
                        .setDuration(3000)
                        .red()
                        .show();
            } else {
                // Any positive value other than 1 is shown as an error number, for example "Error
                // Number : 3".
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText("Error Number : " + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Fetches the list of cancel reasons. generateDataList(List<CancelItem>) shows them as check
     * boxes, and confirming calls cancelOrder.
     */
    private void getCancelOrderResion() {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance()
                .create(ConsumerCancelItem.class)
                .sendParameters("YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<CancelItem>>() {
                    @Override
                    public void onResponse(Call<List<CancelItem>> call, Response<List<CancelItem>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateDataList(response.body());
                        else
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<List<CancelItem>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Java picks this overload by its single argument. An empty reason list shows no dialog and no
     * message, so the cancel tap then has no visible result.
     */
    private void generateDataList(List<CancelItem> cancelitemList) {
        if (cancelitemList.size() > 0) {
            List<String> title = new ArrayList<>();
            List<Integer> id = new ArrayList<>();
            // title and id are filled in the same order, so index i of both lists describes the
            // same reason for CheckBoxAdapter.
            for (CancelItem item : cancelitemList) {
                title.add(item.getTitle());
                id.add(item.getId());
            }
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.recycler_dialog, null);
            // This local dialog is separate from the rating-sheet field. cancelable(false) means
            // only the three buttons below can close it.
            final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                    .customView(dialogLayout, false)
                    .cancelable(false)
                    .build();
            TextView tvHeaderText = dialogLayout.findViewById(R.id.tv_header_text);
            TextView tvtitle = dialogLayout.findViewById(R.id.tv_title);
            RecyclerView recyclerView = dialogLayout.findViewById(R.id.recycler_view);
            RippleView btnSend = dialogLayout.findViewById(R.id.btn_confirm);
            RippleView btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
            RippleView btnClose = dialogLayout.findViewById(R.id.btn_close);

            tvHeaderText.setText(mContext.getResources().getString(R.string.cancel_order));
            tvtitle.setText(mContext.getResources().getString(R.string.cancel_item_desc));

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            final CheckBoxAdapter mAdapter = new CheckBoxAdapter(title, id, mContext);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            // At least one reason must be ticked. The ids are joined with commas, so [2, 5] is
            // sent as "2,5". The dialog closes before the connection is checked, so when offline
            // the user has to start again from the row.
            btnSend.setOnClickListener(v -> {
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(mAdapter.getSelectedArray());
                if (selectedCancelItemId.size() > 0) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (isInternetOn(mContext))
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    else
                        ChocoBar.builder().setActivity((Activity) mContext)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();
                } else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });
            // Cancel and close both just dismiss the dialog; neither one changes the row or any
            // field.
            btnCancel.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });
            btnClose.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });
            // The transparent window background lets the custom layout's own shape show instead of
            // the dialog's default frame.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Sends the requestNo field, set by the cancel tap, with the joined reason ids and the host's
     * UserId.
     */
    private void cancelOrder(String selectedCancelItemId) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance()
                .create(CancelOrder.class)
                .sendParameters(requestNo, selectedCancelItemId, Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"),
                        "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateResultList(response.body());
                        else
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Keeps the last Result's value in the returnValue field. A value of 1 removes the row at
     * itemPosition; any other value shows the error label followed by the number. An empty list
     * does nothing.
     */
    private void generateResultList(List<Result> resultList) {
        if (resultList.size() > 0) {
            for (Result result : resultList)
                returnValue = result.getReturnValue();
            if ((int) returnValue == 1) {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green()
                        .show();
                orderList.remove(itemPosition);
                notifyDataSetChanged();
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(mContext.getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * First step of the suggestion chain: fetches the general details by request number and passes
     * the request id and price text forward.
     */
    private void getOrderDetailGeneral(String requestNo, Long requestId, String price) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance()
                .create(OrderDetailGeneral.class)
                .sendParameters(requestNo, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Order>>() {
                    @Override
                    public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null)
                            generateOrderDataList(response.body(), requestId, price);
                        else
                            ChocoBar.builder().setActivity((Activity) mContext)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<List<Order>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(mContext, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The response is copied into newOrderList before the technician request starts, so
     * generateTechnicianDataList can send it. An empty response ends the chain without any
     * message.
     */
    private void generateOrderDataList(List<Order> newOrderList, long requestId, String price) {
        if (newOrderList.size() > 0) {
            this.newOrderList = new ArrayList<>();
            this.newOrderList.addAll(newOrderList);
            getTechnicianOrderDetail(requestId, tabPosition, price);
        }
    }

    private void hideSystemUI(Window window) {
        // Hide the nav bar in immersive mode
        window.getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Hides the soft keyboard using the window token of the given view; the comment field's focus
     * listener calls it when the field loses focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Used after the rating sheet is dismissed, when its views may no longer hold focus, so the
     * token comes from the activity's focused view instead.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
