/*
 * Shows a finished service order waiting for payment, and lets the customer pay in cash or from
 * wallet credit, view the invoice, or raise an emergency request. onCreate reads the order rows,
 * technician list and ids from the launching intent and wires every button. Each button starts an
 * asynchronous Retrofit call behind a non-cancelable progress dialog, and a matching generate…
 * method handles the reply on the activity. A successful payment sets statusId to 6 and opens a
 * rating bottom sheet whose score and comment go to registerHappyCall. Closing the screen by any
 * path returns StatusId and isHc to the caller, with RESULT_OK only when statusId is 6.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.ConsumerFactor;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.classes.Technician;
import valrevan.android.greenservice.classes.UserPaymentResult;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.ConsumerFactorView;
import valrevan.android.greenservice.intefaces.RequestConfirmAmount;
import valrevan.android.greenservice.intefaces.RequestEmergency;
import valrevan.android.greenservice.intefaces.RequestHCInsert;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * Holds one order's state across its dialogs: the network callbacks, the bottom sheet and the
 * wallet round trip all read and write the same fields.
 */
public class OrderDetail5Activity extends AppCompatActivity {
    /**
     * Starts as the StatusId extra and is raised to 6 after a successful payment or wallet top-up;
     * onBackPressed and the sheet's dismiss listener send it back as the result, and only the
     * value 6 yields RESULT_OK.
     */
    private int statusId;
    /**
     * First element of the TechnicianList extra; its suggested cost and user credit amount drive
     * every payment branch and amount shown.
     */
    private Technician technician;
    /**
     * One field shared by the emergency, cash and credit dialogs; each new dialog replaces it, so
     * the close, cancel and confirm handlers dismiss whichever dialog was built last.
     */
    private MaterialDialog messageDialog;
    /**
     * Filled in onCreate with every order row except the date/time row, and shown in the screen's
     * recycler view.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Kept after onCreate because generateUserPaymentResultList loops over the same rows again to
     * fill the rating sheet.
     */
    private ArrayList<Order> orderList;
    /**
     * The rating bottom sheet; HappyCallCheckValidation anchors its error bar to this dialog's
     * window, and generateHappyCallDataList dismisses it on success.
     */
    private MyRoundedBottomSheetDialog dialog;
    //----------------------------------
    private boolean isHc = false;
    /**
     * Guard for the comment box's TextWatcher: set before the watcher rewrites the text itself, so
     * the nested onTextChanged that this triggers returns at once instead of rewriting again.
     */
    private boolean et_change = false;
    /**
     * Request code passed to startActivityForResult for the wallet screen and matched again in
     * onActivityResult.
     */
    private static final int WALLET_ACTIVITY = 7;
    //----------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or each lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_5);
        //----------------------------------------------------------
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Keeps the keyboard hidden when the screen opens, and pans the window instead of resizing
        // it when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //----------------------------------------------------------
        RippleView btn_back = findViewById(R.id.btn_back);
        // Disables the button for 3000 ms so a quick second tap cannot call onBackPressed twice;
        // the no-argument Handler posts the re-enable back to the main thread.
        btn_back.setOnClickListener(v -> {
            btn_back.setEnabled(false);
            new Handler().postDelayed(() -> btn_back.setEnabled(true), 3000);
            onBackPressed();
        });

        // Without a StatusId extra none of the views below are filled or wired, and the only
        // feedback is the red error bar in the else branch.
        if (getIntent().hasExtra("StatusId")) {
            statusId = Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId");
            //-------------------------------------------------------------
            TextView tv_detail_desc = findViewById(R.id.tv_detail_desc);
            TextView tv_root_service_type = findViewById(R.id.tv_root_service_type);
            TextView tv_cost = findViewById(R.id.tv_cost);
            // The price shown here is the Price extra as sent by the caller, not computed from the
            // technician's cost.
            tv_cost.setText(getIntent().getStringExtra("Price"));
            TextView tv_date_time = findViewById(R.id.tv_date_time);
            TextView tv_request_no = findViewById(R.id.tv_request_no);
            ImageView img_add = findViewById(R.id.img_add);
            ImageView img_hide = findViewById(R.id.img_hide);
            RippleView btn_show_detail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
            // Starts collapsed; the click handler then toggles it and swaps the two icons so
            // img_add shows while expanded and img_hide while collapsed.
            expandableLayout.collapse();
            //----------------------------------
            btn_show_detail.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });
            //----------------------------------
            Bundle extras = getIntent().getExtras();
            //-------------------------------------------------------------
            orderList = (ArrayList<Order>) Objects.requireNonNull(extras).getSerializable("orderList");
            // Each row overwrites the service type and request number, so the last row's values
            // remain on screen.
            for (Order o : Objects.requireNonNull(orderList)) {
                // Keeps the text after the last hyphen: "A - B" becomes "B"; with no hyphen
                // lastIndexOf gives -1, the substring starts at 0 and the whole string is kept.
                tv_root_service_type.setText(o.getRootServiceType().substring(o.getRootServiceType().lastIndexOf("-") + 1).trim());
                tv_request_no.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(o.getRequestNo())));
                // Rows of question type 13 fill the date/time label, with the literal word
                // replaced by a comma and digits converted; every other row becomes a
                // question/answer pair in the list.
                if (o.getQuestionTypeId() == 13) {
                    tv_date_time.setText(FormatHelper.toPersianNumber(o.getAnswer().replace("ساعت", ",")));
                } else {
                    questionAnswerList.add(new QuestionAnswer(o.getQuestionTitle(), o.getAnswer()));
                }
            }//End of for
            //-----------------------------------------------------------------------------
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            // The adapter gets the list already built by the loop above, so nothing needs to
            // notify it of later changes.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter preFactorViewAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(preFactorViewAdapter);
            //---------------------------------------------------
            @SuppressWarnings("unchecked") ArrayList<Technician> technicianList = (ArrayList<Technician>) Objects.requireNonNull(extras).getSerializable("TechnicianList");
            // Only the first technician is used; an empty list would throw here.
            technician = technicianList.get(0);
            // The amount is formatted first and then converted to Persian digits, and the same
            // order of steps is used wherever an amount is shown.
            String description = "سفارش درخواستی با مبلغ قابل پرداخت " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost())) + " تومان انجام شده است." + "\n" + "لطفا نسبت به پرداخت آن اقدام نمایید.";
            tv_detail_desc.setText(description);
            //----------------------------------------------------------------------------------------------------------------------
            RippleView btn_order_factor_view = findViewById(R.id.btn_order_factor_view);
            btn_order_factor_view.setOnClickListener(v -> {
                btn_order_factor_view.setEnabled(false);
                new Handler().postDelayed(() -> btn_order_factor_view.setEnabled(true), 3000);
                // The online check runs before the call so that, with no network, only the red bar
                // is shown and no progress dialog opens.
                if (isInternetOn(this)) {
                    // Passes the date text already shown on screen as RequestDate, so the invoice
                    // screen repeats exactly what this screen displays.
                    getFactorDetail(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), tv_date_time.getText().toString().trim());
                } else
                    ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
            });
            //------------------------------------------------------------------------
            TextView tv_technician_name = findViewById(R.id.tv_technician_name);
            // The technician name is stored as two parts joined by an underscore: "A_B" gives "A"
            // here and "B" on the next label; a name without an underscore makes index 1 throw.
            tv_technician_name.setText(technician.getTechName().trim().split("_")[0]);
            TextView tv_technician_family = findViewById(R.id.tv_technician_family);
            tv_technician_family.setText(technician.getTechName().trim().split("_")[1]);
            ImageView img_tech_profile = findViewById(R.id.img_tech_profile);
            RatingBar rb_score = findViewById(R.id.rb_score);
            // Divides the stored score by 20 to fit the rating bar, e.g. 80 becomes 4 stars;
            // registerHappyCall goes the other way by multiplying the rating by 20.
            rb_score.setRating(technician.getTechnicianScore() / 20);
            //-----------------------------------------------------------------------------
            Picasso.get().invalidate(technician.getTechPic());
            Picasso.get().load(technician.getTechPic()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_tech_profile);
            //-----------------------------------------------------------------------------
            String h_cost = FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost())) + " تومان";
            TextView tv_tech_price = findViewById(R.id.tv_tech_price);
            tv_tech_price.setText(h_cost);
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
            RippleView btn_emergency_call = findViewById(R.id.btn_emergency_call);
            btn_emergency_call.setOnClickListener(v -> {
                btn_emergency_call.setEnabled(false);
                new Handler().postDelayed(() -> btn_emergency_call.setEnabled(true), 3000);
                // Inflated with a null parent because the view is handed to the dialog as its
                // custom view.
                View view = getLayoutInflater().inflate(R.layout.emergency_dialog, null);
                JustifiedTextView tv_title = view.findViewById(R.id.tv_title);
                tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                String txt_title = getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.emergency_title_1) + "<font color='red'>" + " موقعیت اضطراری " + "</font>" + getResources().getString(R.string.emergency_title_2);
                tv_title.setText(Html.fromHtml(txt_title), TextView.BufferType.SPANNABLE);
                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                RippleView btn_close = view.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(closeView -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                });
                //--------------------------------------------------------------------
                RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                // Dismisses the dialog before starting the request so the progress dialog from
                // RegisterRequest is not shown beneath it.
                btn_confirm.setOnClickListener(confirmView -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    //-----------------------------------
                    RegisterRequest();
                });
                //--------------------------------------------------------------------
                RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(cancelView -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();

                });
                //--------------------------------------------------------------------
                messageDialog = new MaterialDialog.Builder(this).customView(view, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
            RippleView btn_cash_payment = findViewById(R.id.btn_cash_payment);
            // Cash payment skips the credit check and always sends payment type 1 with the full
            // suggested cost.
            btn_cash_payment.setOnClickListener(v -> {
                View view = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                //--------------------------------------------------------------------------------------------
                RippleView btn_close = view.findViewById(R.id.btn_close);
                btn_close.setOnClickListener(closeView -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });
                //--------------------------------------------------------------------------------------------
                JustifiedTextView tv_cash = view.findViewById(R.id.tv_title);
                String txt_cash = getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.payment_title_1) + "<font color='red'>" + " پرداخت مبلغ " + "</font>" + getResources().getString(R.string.payment_title_2);
                tv_cash.setText(Html.fromHtml(txt_cash), TextView.BufferType.SPANNABLE);
                tv_cash.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(confirmView -> {
                    btn_confirm.setEnabled(false);
                    new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    //------------------------------------------------
                    if (isInternetOn(this)) {
                        // The amount sent is the technician's suggested cost, not the Price extra
                        // shown at the top of the screen.
                        paymentOperation(getIntent().getExtras().getLong("UserId"), getIntent().getExtras().getLong("RequestId"), technician.getSuggestedCost(), 1);
                    } else
                        ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                });
                //--------------------------------------------------------------------
                RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(cancelView -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });
                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                messageDialog = new MaterialDialog.Builder(this).customView(view, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
            RippleView btn_credit_payment = findViewById(R.id.btn_credit_payment);
            btn_credit_payment.setOnClickListener(v -> {
                // A cost of zero or less cannot be paid from credit; only the red bar is shown.
                if (technician.getSuggestedCost() > 0) {
                    // Credit covers the cost when it is at least equal: cost 150000 with credit
                    // 150000 takes this branch and pays with type 2.
                    if (technician.getSuggestedCost() <= technician.getUserCreditAmount()) {
                        View view = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                        //----------------------------------------------------------------------------------------------
                        RippleView btn_close = view.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(closeView -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });
                        //----------------------------------------------------------------------------------------------
                        JustifiedTextView tv_credit_title = view.findViewById(R.id.tv_title);
                        String txt = getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.credit_payment_title_1) + "<font color='red'>" + " اتمام کار " + "</font>" + getResources().getString(R.string.credit_payment_title_2) + "   " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost())) + "   " + getResources().getString(R.string.credit_payment_title_3);
                        tv_credit_title.setText(Html.fromHtml(txt), TextView.BufferType.SPANNABLE);
                        tv_credit_title.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                        //----------------------------------------------------------------------------------------------
                        RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                        btn_confirm.setOnClickListener(confirmView -> {
                            btn_confirm.setEnabled(false);
                            new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                            //-----------------------------------------------
                            if (isInternetOn(this)) {
                                paymentOperation(getIntent().getExtras().getLong("UserId"), getIntent().getExtras().getLong("RequestId"), technician.getSuggestedCost(), 2);
                            } else
                                ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                        });
                        //--------------------------------------------------------------------
                        RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(cancelView -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });
                        //----------------------------------------------------------------------------------------------
                        messageDialog = new MaterialDialog.Builder(this).customView(view, false).build();
                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        messageDialog.show();
                    } else {
                        // Credit falls short, so the same dialog layout is reused with the missing
                        // amount and a button label that leads to the wallet screen.
                        View view = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                        //----------------------------------------------------------------------------
                        RippleView btn_close = view.findViewById(R.id.btn_close);
                        btn_close.setOnClickListener(closeView -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });
                        //---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                        JustifiedTextView tv_credit_error = view.findViewById(R.id.tv_title);
                        // Shows the shortfall: cost 150000 with credit 100000 displays 50000, the
                        // same value sent as MustPay below.
                        String txt = getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.credit_payment_error_title_1) + "  " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost() - technician.getUserCreditAmount())) + "  " + getResources().getString(R.string.credit_payment_error_title_2);
                        tv_credit_error.setText(Html.fromHtml(txt), TextView.BufferType.SPANNABLE);
                        tv_credit_error.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                        //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                        TextView txt_ok = view.findViewById(R.id.tv_confirm);
                        txt_ok.setText("افزایش اعتبار");
                        RippleView btn_confirm = view.findViewById(R.id.btn_confirm);
                        btn_confirm.setOnClickListener(confirmView -> {
                            btn_confirm.setEnabled(false);
                            new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                            //------------------------------------------------------------------
                            Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                            intent.putExtra("CreditAmount", technician.getUserCreditAmount());
                            intent.putExtra("MustPay", technician.getSuggestedCost() - technician.getUserCreditAmount());
                            intent.putExtra("FinalPrice", technician.getSuggestedCost());
                            intent.putExtra("RequestId", getIntent().getExtras().getLong("RequestId"));
                            // Launched for a result; onActivityResult reacts only to this request
                            // code and then checks the stored result rather than the result code.
                            startActivityForResult(intent, WALLET_ACTIVITY);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            //--------------------------------------------------------------------------
                            deleteResult();
                        });
                        //--------------------------------------------------------------------
                        RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(cancelView -> {
                            if (messageDialog != null && messageDialog.isShowing())
                                messageDialog.dismiss();
                        });
                        //----------------------------------------------------------------------------
                        messageDialog = new MaterialDialog.Builder(this).customView(view, false).build();
                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        messageDialog.show();
                    }//End of else
                } else
                    ChocoBar.builder().setActivity(this).setActionText(" امکان پرداخت وجود ندارد ").setDuration(3000).red().show();
            });
            //-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        } else
            ChocoBar.builder().setActivity(this).setActionText(" اطلاعات ورودی معتبر نمی باشد ").setDuration(3000).red().show();

    }//End of onCreate

    /**
     * Returns true only when an active network exists and reports itself connected; any exception
     * is logged, shows an error bar and yields false.
     */
    private boolean isInternetOn(Context context) {
        boolean isConnected = false; // Initial Value
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return isConnected;
    }

    /**
     * Sends the emergency request and passes the reply to generateRequestDataList; the
     * non-cancelable progress dialog stays until either callback closes it.
     */
    private void RegisterRequest() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        //---------------------------------------------------------------
        RequestEmergency requestEmergency = RetrofitClientInstance.getRetrofitInstance().create(RequestEmergency.class);
        // Sends the mobile number and user id from the launching intent along with fixed values
        // and connection arguments.
        Call<List<Result>> call = requestEmergency.sendParameters(1, getIntent().getStringExtra("MobileNumber"), Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), 1, "ثبت از طریق اندروید", "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateRequestDataList(response.body());
                } else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the last element's value counts; an empty list leaves 0, and 0 or any negative value
     * shows no message at all.
     */
    private void generateRequestDataList(List<Result> resultList) {
        long ReturnValue = 0;
        for (Result result : resultList) {
            ReturnValue = result.getReturnValue();
        }
        if (ReturnValue > 0) {
            // Value 1 shows the success string in green and value 2 a red message; any other
            // positive value is shown as an error number.
            if (ReturnValue == 1) {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_request_success)).setDuration(3000).green().show();
            } else if (ReturnValue == 2) {
                ChocoBar.builder().setActivity(this).setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد").setDuration(3000).red().show();
            } else
                ChocoBar.builder().setActivity(this).setActionText("Error Number : " + ReturnValue).setDuration(3000).red().show();

        }
    }

    /**
     * Loads the invoice rows for RequestId and forwards them with the displayed date to
     * generateConsumerFactorList.
     */
    private void getFactorDetail(long RequestId, final String RequestDate) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        //---------------------------------------------------------------
        ConsumerFactorView consumerFactorView = RetrofitClientInstance.getRetrofitInstance().create(ConsumerFactorView.class);
        Call<List<ConsumerFactor>> call = consumerFactorView.sendParameters(RequestId, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<ConsumerFactor>>() {

            @Override
            public void onResponse(@NonNull Call<List<ConsumerFactor>> call, @NonNull Response<List<ConsumerFactor>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateConsumerFactorList(response.body(), RequestDate);
                } else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<ConsumerFactor>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //----------------------------------------------------------------------------------------------------------
    private void paymentOperation(long UserId, long RequestId, final int FinalCost, final int PaymentType) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        //------------------------------------------------------------------------------------
        RequestConfirmAmount requestConfirmAmount = RetrofitClientInstance.getRetrofitInstance().create(RequestConfirmAmount.class);
        Call<List<UserPaymentResult>> call = requestConfirmAmount.sendParameters(RequestId, PaymentType, FinalCost, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<UserPaymentResult>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserPaymentResult>> call, @NonNull Response<List<UserPaymentResult>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateUserPaymentResultList(response.body());
                } else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<UserPaymentResult>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty invoice list opens nothing and shows no message.
     */
    private void generateConsumerFactorList(List<ConsumerFactor> consumerFactorList, String RequestDate) {
        if (consumerFactorList.size() > 0) {
            Intent intent = new Intent(this, FactorViewActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("RequestId", getIntent().getExtras().getLong("RequestId"));
            intent.putExtra("RequestDate", RequestDate);
            Bundle bundle = new Bundle();
            // The list travels as one Serializable extra inside its own bundle, merged into the
            // intent next to the ids.
            bundle.putSerializable("ConsumerFactorList", (Serializable) consumerFactorList);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Reads only the first element; return value 1 opens the rating sheet and any other value is
     * shown as an error number.
     */
    private void generateUserPaymentResultList(List<UserPaymentResult> userPaymentResultList) {
        final UserPaymentResult userPaymentResult = userPaymentResultList.get(0);
        if (userPaymentResult.getReturnValue() == 1) {
            // Set before the sheet is built so that every way of closing the sheet or screen
            // returns RESULT_OK from now on.
            statusId = 6;// نظر سنجی
            //----------------------------------------------------------------------------------------------
            View view = getLayoutInflater().inflate(R.layout.happy_call_bottom_dialog, null);
            View rl_footer = view.findViewById(R.id.rl_footer);
            rl_footer.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));
            //-----------------------------------------------------------------------------
            TextView tv_root_service_type = view.findViewById(R.id.tv_root_service_type);
            TextView tv_cost = view.findViewById(R.id.tv_cost);
            TextView tv_date_time = view.findViewById(R.id.tv_date_time);
            TextView tv_request_no = view.findViewById(R.id.tv_request_no);
            ImageView img_add = view.findViewById(R.id.img_add);
            ImageView img_hide = view.findViewById(R.id.img_hide);
            ExpandableRelativeLayout expandableLayout = view.findViewById(R.id.expandable_layout);
            expandableLayout.collapse();
            //----------------------------------------------------------------------------
            List<QuestionAnswer> questionAnswerList = new ArrayList<>();
            for (Order o : Objects.requireNonNull(orderList)) {
                tv_root_service_type.setText(o.getRootServiceType().substring(o.getRootServiceType().lastIndexOf("-") + 1).trim());
                tv_request_no.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(o.getRequestNo())));
                // Set on each pass with the same value, the technician's formatted suggested cost.
                tv_cost.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost()))));
                if (o.getQuestionTypeId() == 13) {
                    tv_date_time.setText(FormatHelper.toPersianNumber(o.getAnswer().replace("ساعت", ",")));
                } else {
                    questionAnswerList.add(new QuestionAnswer(o.getQuestionTitle(), o.getAnswer()));
                }
            }//End of for
            //-----------------------------------------------------------------------------
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter preFactorViewAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(preFactorViewAdapter);
            //------------------------------------------------------------------------
            TextView tv_technician_name = view.findViewById(R.id.tv_technician_name);
            tv_technician_name.setText(technician.getTechName().trim().split("_")[0]);
            TextView tv_technician_family = view.findViewById(R.id.tv_technician_family);
            tv_technician_family.setText(technician.getTechName().trim().split("_")[1]);
            //-------------------------------------------------------------------------------
            ImageView img_tech_profile = view.findViewById(R.id.img_tech_profile);
            Picasso.get().invalidate(technician.getTechPic());
            Picasso.get().load(technician.getTechPic()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_tech_profile);
            //------------------------------------------------------------------------
            RatingBar rb_score = view.findViewById(R.id.rb_score);
            TextInputEditText input_comment = view.findViewById(R.id.input_comment);
            //---------------------------------------------------------------------------------
            input_comment.setOnTouchListener((touchedView, event) -> {
                touchedView.setFocusable(true);
                touchedView.setFocusableInTouchMode(true);
                return false;
            });
            //---------------------------------------------------------------------------------
            input_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence textVal, int start, int before, int count) {
                    if (et_change) {
                        et_change = false;
                        return;
                    }
                    et_change = true;

                    String text = textVal.toString();
                    // Empty text is not rewritten, so no nested call will come to clear the flag,
                    // and it is reset here.
                    if (text.length() > 0) {
                        String faTxt = FormatHelper.toPersianNumber(text);
                        input_comment.setText(faTxt);
                    } else
                        et_change = false;

                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // new text for typing to continue.
                    input_comment.setSelection(Objects.requireNonNull(input_comment.getText()).toString().length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //---------------------------------------------------------------------------------
            input_comment.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus)
                    hideKeyboard(v);
            });
            //------------------------------------------------------------------------------------------
            img_add.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });
            img_hide.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });
            //------------------------------------------------------------------------------------------
            view.findViewById(R.id.tv_show).setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });
            view.findViewById(R.id.btn_show_detail).setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    img_add.setVisibility(View.VISIBLE);
                    img_hide.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.GONE);
                    img_hide.setVisibility(View.VISIBLE);
                }
            });
            //------------------------------------------------------------------------------------------------
            view.findViewById(R.id.tv_register_hc).setOnClickListener(v -> {
                // Nothing is sent until a star rating is chosen; the score goes out as the rating
                // times 20, e.g. 3.5 stars becomes 70.
                if (HappyCallCheckValidation(rb_score.getRating()))
                    registerHappyCall(Objects.requireNonNull(input_comment.getText()).toString().trim(), rb_score.getRating() * 20);

            });
            //------------------------------------------------------------------------------------------------
            view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btn_back).setOnClickListener(backView -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });
            //------------------------------------------------------------------------------------------------
            view.setOnTouchListener(this::dispatchTouchEvent);
            //-----------------------------------------------------------------------------------------------------------------
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            //--------------------------------------------------------------------------------------------------------
            dialog = new MyRoundedBottomSheetDialog(this);
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
            // The sheet takes 85% of the screen height, e.g. 2000 pixels gives 1700.
            int peekHeight = screenHeight * 85 / 100;
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, peekHeight));
            // Any dismissal, including the one after a successful rating, reports status and isHc
            // to the caller and finishes this activity.
            dialog.setOnDismissListener(dialogInterface -> {
                Intent i_result = getIntent();
                i_result.putExtra("StatusId", statusId);
                i_result.putExtra("isHc", isHc);
                if (statusId == 6)
                    setResult(RESULT_OK, i_result);
                else
                    setResult(RESULT_CANCELED, i_result);
                finish();
            });
            //---------------------------------------------------------------------------------------------------------------
            BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(peekHeight);
            dialog.show();
        } else {
            ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText("Error Number : " + userPaymentResult.getReturnValue()).setDuration(3000).red().show();
        }
    }

    //------------------------------------------------------------------------------------------------------------
    private void registerHappyCall(final String Comment, final float Score) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
        //--------------------------------------------------------------------------------
        RequestHCInsert requestHCInsert = RetrofitClientInstance.getRetrofitInstance().create(RequestHCInsert.class);
        Call<List<Result>> call = requestHCInsert.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), 1, Score, Comment, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateHappyCallDataList(response.body());
                } else
                    ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail5Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Like generateRequestDataList, only the last value counts and an empty list leaves 0, which
     * here leads to the 0 branch and its red message.
     */
    private void generateHappyCallDataList(List<Result> resultList) {
        long ReturnValue = 0;
        for (Result result : resultList) {
            ReturnValue = result.getReturnValue();
        }
        if (ReturnValue >= 0) {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();
            //----------------------------------------------------------------
            if (ReturnValue == 1) {
                ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText(getResources().getString(R.string.action_insert_success)).setDuration(3000).green().show();
                isHc = true;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                onBackPressed();

            } else if (ReturnValue == 0) {
                ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText("برای درخواست جاری قبلا نظر سنجی ثبت گردیده").setDuration(3000).red().show();
            } else
                ChocoBar.builder().setActivity(OrderDetail5Activity.this).setActionText("Error Number : " + ReturnValue).setDuration(3000).red().show();

        }
    }

    /**
     * A rating of 0 means no star was chosen; the error bar is attached to the sheet's window so
     * it shows above the sheet, not behind it.
     */
    private boolean HappyCallCheckValidation(float score) {
        boolean Valid = true;
        if (score == 0) {
            Valid = false;
            ChocoBar.builder().setActivity(this)
                    .setView(Objects.requireNonNull(dialog.getWindow()).getDecorView())
                    .setActionText("برای ثبت نظر خود، به متخصص امتیاز دهید").setDuration(3000).red().show();
        }
        return Valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i_result) {
        super.onActivityResult(requestCode, resultCode, i_result);
        // The result code is ignored; the wallet counts as paid only when stored result 1 reads
        // back as 1, which closes the screen with statusId 6 and isHc false.
        if (requestCode == WALLET_ACTIVITY && readResult() == 1) {
            statusId = 6;
            isHc = false;
            onBackPressed();
        }
    }

    /**
     * Reads ResultValue from stored result 1; a null cursor or any exception leaves 0, which
     * onActivityResult treats as not paid.
     */
    private int readResult() {
        SQLController sqlController = new SQLController(this);
        sqlController.open();
        int ResultValue = 0;
        Cursor cursor = null;
        try {
            cursor = sqlController.readResult(1);
            if (cursor != null) {
                ResultValue = cursor.getInt(cursor.getColumnIndex("ResultValue"));
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor and the controller are closed in finally, so they are released even when
            // reading fails.
            if (cursor != null)
                cursor.close();
            sqlController.close();
        }
        return ResultValue;
    }

    /**
     * Removes stored result 1 so that a later readResult falls back to 0 until a new value is
     * written; errors are only logged.
     */
    private void deleteResult() {
        SQLController sqlController = new SQLController(this);
        sqlController.open();
        try {
            sqlController.deleteAllResult(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }
    //---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Reuses the launching intent, so every original extra travels back to the caller along
        // with the updated StatusId and isHc.
        Intent i_result = getIntent();
        i_result.putExtra("StatusId", statusId);
        i_result.putExtra("isHc", isHc);
        if (statusId == 6)
            setResult(RESULT_OK, i_result);
        else
            setResult(RESULT_CANCELED, i_result);
        finish();
    }

    //-----------------------------------------------------------------------------------------------------------
    public boolean dispatchTouchEvent(View v, MotionEvent event) {
        // Called for every touch on the sheet, whose root carries a tag (happy_call_bottom_dialog.xml).
        Log.v(getClass().getName(), v.getTag().toString());
        // Only a touch-down on a view not tagged input_comment hides the keyboard, so touches
        // inside the comment box keep it open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!(v.getTag().toString().equals("input_comment"))) {
                hideKeyboard(v);
            }
        }
        // The event is still passed on to the activity's normal dispatch, and that result tells
        // the touch listener whether the touch was consumed.
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard(View v) {
        // Hiding needs the window token of the touched view; the flag 0 means no extra hide
        // options.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}//End of Activity
