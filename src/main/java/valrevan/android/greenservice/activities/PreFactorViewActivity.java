/*
 * Shows a pre-invoice for a service order, lets the user apply a discount code, and submits the
 * order for final registration. onCreate reads the serialized Order list from the intent, routes
 * each row to the price, date/time, address or question-and-answer list views, and wires all the
 * buttons. A discount check and the final submit each call a Retrofit service asynchronously
 * behind a non-cancelable progress dialog, then pass the reply to a handler that updates the
 * discount views or opens the receipt screen. The discount outcome is kept in fields so the later
 * submit can send it.
 */
package valrevan.android.greenservice.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.intefaces.CalculateDiscounts;
import valrevan.android.greenservice.intefaces.FinalRegistration;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class PreFactorViewActivity extends AppCompatActivity {

    private LinearLayout llDiscountCode;
    private TextView tvDiscountMessage;
    private SmoothCheckBox sckContactInfo;
    private RippleView btnCheckDiscount, btnDeleteDiscount;
    private TextInputEditText inputDiscountCode;

    /**
     * requestId and requestNo come from the Order rows, and the last row read wins; returnValue
     * holds the outcome of the last final-registration reply.
     */
    private long requestId, returnValue;
    /**
     * Result of the last discount check: 0 means accepted, -1 is set before reading a reply. It
     * starts at 0 as an int field, and that value is sent with the final registration even if no
     * check was run.
     */
    private int discountResult;
    private int price;
    private String requestNo;
    /**
     * Kept as a field so the buttons inside the cancel-order dialog can dismiss the dialog that
     * contains them.
     */
    private MaterialDialog messageDialog;

    // RecyclerView
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_factor_view);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Pans the window instead of resizing it, and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The intent must carry extras with an "orderList" entry; if there are no extras,
        // requireNonNull throws and the screen fails to open.
        ArrayList<Order> orderList = (ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList");

        TextView tvRootServiceType = (TextView) findViewById(R.id.tv_root_service_type);
        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        TextView tvDateTime = (TextView) findViewById(R.id.tv_date_time);
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);

        ImageView imgAdd = (ImageView) findViewById(R.id.img_add);
        ImageView imgHide = (ImageView) findViewById(R.id.img_hide);

        RippleView btnShowDetail = (RippleView) findViewById(R.id.btn_show_detail);
        ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandable_layout);
        // The details section starts collapsed, so the first tap on the details button expands it.
        expandableLayout.collapse();

        btnShowDetail.setOnClickListener(view -> {

            expandableLayout.toggle();

            // The add and hide icons are swapped to match the layout's state after toggle.
            if( expandableLayout.isExpanded()){
                imgAdd.setVisibility(View.VISIBLE);
                imgHide.setVisibility(View.GONE);
            } else {
                imgAdd.setVisibility(View.GONE);
                imgHide.setVisibility(View.VISIBLE);
            }
        });

        // Each order row repeats the shared request data, so requestId, requestNo, price and the
        // service type are simply overwritten per row and the last row's values remain.
        for (Order order : Objects.requireNonNull(orderList)) {

            requestId = order.getRequestId();
            requestNo = order.getRequestNo();


            // A price of 3 or 4 is shown as the fixed word instead of a formatted amount; any
            // other value is grouped by formatAmount and converted to Persian digits.
            if (order.getPrice() != 3 && order.getPrice() != 4)
                tvPrice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount((order.getPrice())))));
            else
                tvPrice.setText("توافقی");

            // This text is replaced later in onCreate by the intent's "Title" extra, so the last
            // write there is what the user sees.
            tvRootServiceType.setText(order.getRootServiceType());

            price = order.getPrice();

            // A row goes to the question-and-answer list unless its question type is 13 or its
            // general type is 1. Type 13 fills the date/time view; general type 1 fills the
            // address view. A row matching both is shown only as the date/time.
            if ((order.getQuestionTypeId() != 13) && order.getGeneralTypeId() != 1)
            questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));

            else {
                if ((order.getQuestionTypeId() == 13))
                tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer()));
                else if ((order.getGeneralTypeId() == 1))
                tvAddress.setText(FormatHelper.toPersianNumber(order.getAnswer()));
            }

        }


        //--------------------------------------------------------------------------------------//

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Lets the RecyclerView skip re-measuring itself when items change, because its size does
        // not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        // specify an adapter
        RecyclerView.Adapter adapter = new PreFactorViewAdapter(questionAnswerList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //-------------------------------------------------------------------------------------//

        llDiscountCode = (LinearLayout) findViewById(R.id.ll_discount_code);
        inputDiscountCode = (TextInputEditText) findViewById(R.id.input_discount_code);

        inputDiscountCode.setTypeface(ResourcesCompat.getFont(this, R.font.iransans));
        inputDiscountCode.setTextColor(ContextCompat.getColor(this, R.color.colorText));

        tvDiscountMessage = (TextView) findViewById(R.id.tv_discount_message);

        btnCheckDiscount = (RippleView) findViewById(R.id.btn_check_discount);
        btnDeleteDiscount = (RippleView) findViewById(R.id.btn_delete_discount);

        // Makes the code field focusable again on touch and returns false so the normal touch
        // handling still places the cursor.
        inputDiscountCode.setOnTouchListener((view, event) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });

        // Focus gives the field and its check button blue outlines and clears any old discount
        // message; losing focus, including through dispatchTouchEvent, returns them to grey.
        inputDiscountCode.setOnFocusChangeListener((view, isFocus) -> {

            if (isFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                llDiscountCode.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.transparent_blue_line_shape));
                btnCheckDiscount.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.start_blue_shape));

                tvDiscountMessage.setVisibility(View.GONE);
                tvDiscountMessage.setText("");
            } else {
                llDiscountCode.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.transparent_grey_line_shape));
                btnCheckDiscount.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.start_grey_shape));
            }

        });

        sckContactInfo = (SmoothCheckBox) findViewById(R.id.sck_contact_info);

        // The button is disabled for 3000 ms to block repeated taps. It validates before checking
        // connectivity, so an empty code shows the red prompt even when offline.
        btnCheckDiscount.setOnClickListener(view -> {
            btnCheckDiscount.setEnabled(false);
            new Handler().postDelayed(() -> btnCheckDiscount.setEnabled(true), 3000);
            if (checkValidation()) {
                if (isInternetOn(PreFactorViewActivity.this))
                    checkDiscountCode();
                else {
                    ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }
        });

        // Undoes an accepted code by clearing and unlocking the field and showing the check button
        // again. discountResult is left unchanged here.
        btnDeleteDiscount.setOnClickListener(view -> {
            btnDeleteDiscount.setEnabled(false);
            new Handler().postDelayed(() -> btnDeleteDiscount.setEnabled(true), 3000);
            inputDiscountCode.setText("");
            inputDiscountCode.setEnabled(true);

            llDiscountCode.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.transparent_grey_line_shape));
            tvDiscountMessage.setVisibility(View.GONE);
            btnCheckDiscount.setVisibility(View.VISIBLE);
            btnDeleteDiscount.setVisibility(View.GONE);
        });

        //--------------------------------------------------------------------------------------//

        RippleView btnSave= (RippleView) findViewById(R.id.btn_save);
        // Submits the order when online; otherwise a red bar is shown and nothing is sent. The
        // button is disabled for 3000 ms in either case.
        btnSave.setOnClickListener(v -> {
            btnSave.setEnabled(false);
            new Handler().postDelayed(() -> btnSave.setEnabled(true), 3000);
            if (isInternetOn(this)) {
                finalRegistration();
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });


        RippleView btnBack = (RippleView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // Builds a confirmation dialog from the exit_dialog layout each time it is tapped,
        // replacing messageDialog with the new instance.
        RippleView btnClose = (RippleView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            btnClose.setEnabled(false);
            new Handler().postDelayed(() -> btnClose.setEnabled(true), 3000);
            View mView = getLayoutInflater().inflate(R.layout.exit_dialog, null);

            TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
            tv_title.setText("برای انصراف از این سفارش اطمینان دارید؟");

            TextView tv_confirm = (TextView) mView.findViewById(R.id.tv_confirm);
            tv_confirm.setText("انصراف");

            (mView.findViewById(R.id.btn_confirm)).setOnClickListener(v_ -> {
                // Confirming cancellation closes the dialog, finishes the SubMenuActivity instance
                // if one is registered, and then goes back.
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
                if (SubMenuActivity.getInstance() != null)
                    SubMenuActivity.getInstance().finish();
                onBackPressed();
            });

            TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
            tv_cancel.setText("بازگشت");

            (mView.findViewById(R.id.btn_cancel)).setOnClickListener(v_ -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            (mView.findViewById(R.id.btn_close)).setOnClickListener(v_ -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            // cancelable(false) means back presses and outside taps do not close the dialog; only
            // its three buttons dismiss it.
            messageDialog = new MaterialDialog.Builder(this)
                    .customView(mView, false)
                    .cancelable(false)
                    .build();

            // The transparent window background lets the custom layout's own shape show instead of
            // the dialog's default frame.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        });

        //--------------------------------------------------------------------------------------//

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Header texts come from the intent extras, and "Title" overrides the service type set
        // from the order rows above.
        tvTitle.setText(getIntent().getStringExtra("MasterTitle"));

        tvRootServiceType.setText(getIntent().getStringExtra("Title"));

        ImageView imgPic = (ImageView) findViewById(R.id.img_pic);
        // Load the SVG picture
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                .load(getIntent().getStringExtra("Pic"), imgPic);
    }

    /**
     * Sends the trimmed discount code with the requestId to the CalculateDiscounts service and
     * hands a non-null reply to generateDiscountDataList. The progress dialog blocks the screen
     * until a reply or failure arrives.
     */
    private void checkDiscountCode() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        // getWindow() can return null, so the transparent background is only applied when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();

        CalculateDiscounts retrofit = RetrofitClientInstance.getRetrofitInstance().create(CalculateDiscounts.class);

        // Besides the request id and trimmed code, the call carries three fixed string arguments
        // that the service interface expects.
        Call<List<Result>> call = retrofit.sendParameters(requestId, Objects.requireNonNull(inputDiscountCode.getText()).toString().trim(), "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                dialog.dismiss();
                // A response with no body, such as an HTTP error, is treated like a network
                // failure and shows the red connection-error bar.
                if (response.body() != null)
                    generateDiscountDataList(response.body());
                else {
                    ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * Sends the request id, the current code text, discountResult and the contact-info checkbox
     * state to the FinalRegistration service, then passes a non-null reply to
     * generateFinalRegistrationDataList. Failures and empty bodies show the same red bar as the
     * discount check.
     */
    private void finalRegistration() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.show();

        FinalRegistration retrofit = RetrofitClientInstance.getRetrofitInstance().create(FinalRegistration.class);

        // The code text is read again at submit time, so whatever is in the field then is sent,
        // whether or not it was checked.
        Call<List<Result>> call = retrofit.sendParameters(requestId, Objects.requireNonNull(inputDiscountCode.getText()).toString().trim(), discountResult, sckContactInfo.isChecked(),"YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                dialog.dismiss();
                if (response.body() != null)
                    generateFinalRegistrationDataList(response.body());
                else {
                    ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });
    }

    /**
     * Only checks that the trimmed code is not empty; on failure it shows a red prompt under the
     * field and returns false, otherwise it leaves the message views untouched.
     */
    private boolean checkValidation() {
        boolean flag = true;

        if (Objects.requireNonNull(inputDiscountCode.getText()).toString().trim().equals("")) {
            tvDiscountMessage.setTextColor(ContextCompat.getColor(PreFactorViewActivity.this, R.color.colorRed));
            tvDiscountMessage.setText(" لطفا کد تخفیف را وارد نمایید ");
            tvDiscountMessage.setVisibility(View.VISIBLE);
            flag = false;
        }

        return flag;
    }

    /**
     * Reports true only when an active network exists and is connected. Any exception, including a
     * missing connectivity service, is printed and treated as offline.
     */
    private boolean isInternetOn(Context context) {
        boolean haveConnectedWifi_OR_MobileData = false;
        try {
            // get Connectivity Manager object to check connection
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                haveConnectedWifi_OR_MobileData = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return haveConnectedWifi_OR_MobileData;
    }

    /**
     * The last row's return value decides the outcome, cast to int. On acceptance the field is
     * locked, a dark-grey outline and the server's message from the first row are shown, and the
     * check button is replaced by the delete button.
     */
    private void generateDiscountDataList(@NonNull final List<Result> discountList) {

        discountResult = -1;

        // For a one-row reply such as [ReturnValue 0, message "…"], discountResult becomes 0 and
        // the accepted branch runs; with no rows it stays -1.
        for (final Result result : discountList) {
            discountResult = (int) result.getReturnValue();
        }

        if (discountResult == 0) {

            inputDiscountCode.setEnabled(false);

            llDiscountCode.setBackground(ContextCompat.getDrawable(PreFactorViewActivity.this, R.drawable.transparent_grey_dark_line_shape));
            tvDiscountMessage.setTextColor(ContextCompat.getColor(PreFactorViewActivity.this, R.color.colorGreyDark));
            tvDiscountMessage.setText(FormatHelper.toPersianNumber(discountList.get(0).getStringReturnValue()));
            tvDiscountMessage.setVisibility(View.VISIBLE);

            btnCheckDiscount.setVisibility(View.GONE);
            btnDeleteDiscount.setVisibility(View.VISIBLE);

        } else {
            // On rejection the typed code is cleared and the server's message is shown in red; an
            // empty reply has none, so the error word is shown.
            inputDiscountCode.setText("");
            tvDiscountMessage.setVisibility(View.VISIBLE);
            tvDiscountMessage.setTextColor(ContextCompat.getColor(PreFactorViewActivity.this, R.color.colorRed));
            tvDiscountMessage.setText(discountList.isEmpty() ? getResources().getString(R.string.error)
                    : FormatHelper.toPersianNumber(discountList.get(0).getStringReturnValue()));
        }

    }

    /**
     * Handles the registration reply. 1 opens the receipt screen; -1 clears the code and shows the
     * server's first-row message in red; any other value, including 0 from an empty list, shows
     * the error text followed by the value, for example "… : 5".
     */
    private void generateFinalRegistrationDataList(@NonNull final List<Result> list) {

        // As with discounts, the last row decides. An empty list leaves returnValue at 0, which
        // is shown as a numbered error.
        returnValue = 0;
        for (final Result result : list) {
            returnValue = result.getReturnValue();
        }

        if (returnValue == 1) {

            // The receipt screen gets the request number plus the user, city, menu, banner and
            // image extras this activity received, forwarded unchanged.
            Intent intent = new Intent(PreFactorViewActivity.this, RequestReceiptActivity.class);
            intent.putExtra("RequestNo", requestNo);
            // getExtras() was already required non-null in onCreate, so the unguarded getExtras()
            // call on the CityId line relies on the same precondition.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // The submenu screen and this screen are both finished so that going back from the
            // receipt does not return to the completed order.
            if (SubMenuActivity.getInstance() != null)
                SubMenuActivity.getInstance().finish();
            finish();

        } else if ((returnValue == -1)) {
            inputDiscountCode.setText("");
            tvDiscountMessage.setVisibility(View.VISIBLE);
            tvDiscountMessage.setTextColor(ContextCompat.getColor(PreFactorViewActivity.this, R.color.colorRed));
            tvDiscountMessage.setText(FormatHelper.toPersianNumber(list.get(0).getStringReturnValue()));
        } else
            ChocoBar.builder().setActivity(PreFactorViewActivity.this)
                    .setActionText(getResources().getString(R.string.error) + " : " + returnValue)
                    .setDuration(3000)
                    .red()
                    .show();
    }


    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * A tap that lands outside the focused EditText clears its focus and hides the keyboard. The
     * event is still passed on, so the tapped view receives it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw event coordinates and getGlobalVisibleRect are both in screen space, so they
                // can be compared directly; for example, a tap at (40, 900) outside a field
                // spanning y 300–380 clears it.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard using the given view's window token; the view must be attached to a
     * window for the token to be valid.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
