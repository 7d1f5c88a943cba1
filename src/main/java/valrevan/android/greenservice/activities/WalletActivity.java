/*
 * Lets a signed-in user top up a wallet balance, redeem a Kardoon card code, open past
 * transactions and reach incomplete payments. A top-up runs in this order: the confirm dialog,
 * then paymentOperation with optype 1, then payZarinPal, then paymentAuthority with optype 3,
 * which opens the gateway. When the activity is later started with the return link as its data,
 * onCreate verifies the payment and records it with optype 2. If a RequestId extra exists, the
 * four-argument paymentOperation then confirms that order. The static paymentId and myIntent carry
 * the payment id and the first launch's extras across that restart, and the credit field mirrors
 * the balance shown in tv_credit and written back into the intent extras.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.ConsumerTransaction;
import valrevan.android.greenservice.classes.CustomEditText;
import valrevan.android.greenservice.classes.Payment;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.classes.UserPaymentResult;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.GetDataConsumerTransaction;
import valrevan.android.greenservice.intefaces.PaymentOperation;
import valrevan.android.greenservice.intefaces.RequestConfirmAmount;
import valrevan.android.greenservice.intefaces.UsedGiftCode;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

import static valrevan.android.greenservice.classes.FormatHelper.formatAmount;
import static valrevan.android.greenservice.classes.FormatHelper.toEnglishNumber;
import static valrevan.android.greenservice.classes.FormatHelper.toPersianNumber;

/**
 * Reads UserId, MobileNumber, FirstName, LastName, CityId, CityTitle, CreditAmount,
 * InCompletePayment, RequestId, FinalPrice and MustPay from its launch extras. The extras bundle
 * itself must exist, since onCreate and several handlers read it through requireNonNull.
 */
public class WalletActivity extends AppCompatActivity {

    /**
     * Intent whose extras every handler reads. For a return link it is replaced by the stored
     * myIntent, so user data always comes from the first, non-link launch.
     */
    private Intent mIntent = null;
    private TextInputEditText inputAmount;
    private MaterialDialog materialDialog;
    /**
     * Re-entry guard shared by both TextWatchers: set just before a watcher rewrites its own
     * field, so the nested onTextChanged that setText fires returns at once instead of
     * reformatting again.
     */
    private boolean et_change = false;
    /**
     * Static so it survives a new instance of this activity in the same process. It is reset to 0
     * on confirm, set from the server after optype 1, cleared after a recorded optype 2, and sent
     * with every PaymentOperation call.
     */
    private static long paymentId = 0;
    /**
     * Balance in Toman that tv_credit shows; replaced by server results, increased by gift codes
     * and written back into the CreditAmount extra.
     */
    private long credit = 0;
    private LinearLayout llKardoonCard;
    private CustomEditText inputKardoonCard;
    /**
     * Static copy of the last launch intent without data, kept so a later return-link launch can
     * still reach the user extras.
     */
    private static Intent myIntent;
    /**
     * Request code for InCompletePaymentActivity; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    private static final int INQUIRY_REQUEST = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);


        // Starts as the launching intent. The branch below swaps it for myIntent only when the
        // launch carries a return link and an earlier launch was stored.
        mIntent = getIntent();

        //check deep linking
        if (mIntent.getData() == null)
            myIntent = mIntent;
        else if (myIntent == null) {
            // The return link without an earlier launch (the process was killed) has neither the
            // user nor the payment id: the app starts anew, where the payment is listed among the
            // incomplete ones for its inquiry.
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
            finish();
            return;
        } else {
            // From here on, extras such as UserId, MobileNumber and CreditAmount come from the
            // stored first launch, not from the return-link intent.
            mIntent = myIntent;

            Uri uri = getIntent().getData();

            //**********  verification payment  **********

            ZarinPal purchase = ZarinPal.getPurchase(WalletActivity.this);
            // Verification runs asynchronously with the returned URI. The rest of onCreate still
            // builds the screen while it is pending.
            purchase.verificationPayment(uri, (isPaymentSuccess, refID, paymentRequest) -> {

                if (isPaymentSuccess) {

                    // Records the verified payment with optype 2, using the mobile, amount and
                    // reference id from the gateway. requestId and finalPrice are 0 here, and the
                    // static paymentId from the create step is sent along.
                    paymentOperation(0, paymentRequest.getMobile() , paymentRequest.getAmount() , refID , 0, 2);

                } else {

                    ChocoBar.builder().setActivity(WalletActivity.this)
                            .setActionText(" تراکنش ناموفق !!! ") // text to display
                            .setDuration(3000) // in milliseconds
                            .red()
                            .show();
                }
            });

        }


        //Other Amount
        inputAmount = findViewById(R.id.input_amount);
        // The field starts out showing the other_amount caption in grey as a placeholder. The
        // handlers below treat that caption like an empty field.
        inputAmount.setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.iransans));
        inputAmount.setText(getResources().getString(R.string.other_amount));
        inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
        // On any touch, makes the field editable and clears the placeholder caption so typing
        // starts from empty. Returning false lets the EditText still handle the touch normally.
        inputAmount.setOnTouchListener((v, event) -> {

            EditText edit = (EditText) v;
            edit.setCursorVisible(true);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);

            if (edit.getText().toString().trim().equals(getResources().getString(R.string.other_amount)))
                inputAmount.setText("");

            return false;
        });

        // Gaining focus empties a field that holds "0", nothing, or the caption. Losing focus with
        // any of those puts the grey caption back.
        inputAmount.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                if (Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0")
                        || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("")
                        || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount))) {
                    inputAmount.setText("");
                }

            } else {

                if (Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0")
                        || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("")
                        || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount))) {
                    inputAmount.setText(getResources().getString(R.string.other_amount));
                    inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
                }

            }

        });

        // Reformats the amount on every edit so it always shows grouped Persian digits in black.
        inputAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Second, nested call caused by the setText below. It clears the guard and
                // returns, so each edit is formatted only once.
                if (et_change) {
                    et_change = false;
                    return;
                }

                et_change = true;
                String string = s.toString();

                if (string.length() > 0 && !string.equals(getResources().getString(R.string.other_amount))) {

                    // Commas are stripped before parsing, and Long.parseLong reads any Unicode
                    // decimal digit, so Persian digits parse too. For example, typing 1 after
                    // 2,000 gives "2,0001", which parses as 20001 and is rewritten through
                    // formatAmount and toPersianNumber.
                    String fieldText = toPersianNumber(formatAmount(Long.parseLong(string.replace(",", ""))));
                    inputAmount.setText(fieldText);
                    inputAmount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));

                } else
                    et_change = false;

                // setText puts the cursor at the start, so it is moved back to the end of the
                // formatted text.
                inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
            }
        });
        //*********************************************************************************

        //Init view to Kardoon or Bank Card
        RippleView rp_bank_card = findViewById(R.id.btn_bank_card);
        RippleView rp_kardoon_card = findViewById(R.id.btn_kardoon_card);
        // The two tabs swap the visible layout and the save button's caption. btn_save later
        // compares that caption to decide whether it tops up by bank card or registers a Kardoon
        // code.
        rp_bank_card.setOnClickListener(v -> {

            findViewById(R.id.ll_bank_card).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_kardoon_card).setVisibility(View.GONE);

            //set caption to save button
            ((TextView) findViewById(R.id.tv_save)).setText(getResources().getString(R.string.increse_credit));

            rp_bank_card.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_dark));
            ((TextView) findViewById(R.id.tv_bank_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorWhite));
            rp_kardoon_card.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_grey));
            ((TextView) findViewById(R.id.tv_kardoon_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlueDark));

        });
        rp_kardoon_card.setOnClickListener(v -> {

            findViewById(R.id.ll_bank_card).setVisibility(View.GONE);
            findViewById(R.id.ll_kardoon_card).setVisibility(View.VISIBLE);

            //set caption to save button
            ((TextView) findViewById(R.id.tv_save)).setText(getResources().getString(R.string.register));

            rp_kardoon_card.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_dark));
            ((TextView) findViewById(R.id.tv_kardoon_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorWhite));
            rp_bank_card.setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.button_shape_grey));
            ((TextView) findViewById(R.id.tv_bank_card)).setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlueDark));

        });
        //*********************************************************************************

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(WalletActivity.this, R.drawable.ic_ft_menu));
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // 20,000 Toman
        ((TextView)findViewById(R.id.tv_20)).setText(toPersianNumber("20,000 تومان"));
        // Preset buttons write an amount directly. The amount watcher then runs and re-applies the
        // same formatting.
        findViewById(R.id.tv_20).setOnClickListener(v -> {
            inputAmount.setText(toPersianNumber(formatAmount(20000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });

        // 50,000 Toman
        ((TextView) findViewById(R.id.tv_50)).setText(toPersianNumber("50,000 تومان"));
        findViewById(R.id.tv_50).setOnClickListener(v -> {
            inputAmount.setText(toPersianNumber(formatAmount(50000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });

        // 100,000 Toman
        ((TextView) findViewById(R.id.tv_100)).setText(toPersianNumber("100,000 تومان"));
        findViewById(R.id.tv_100).setOnClickListener(v -> {
            inputAmount.setText(toPersianNumber(formatAmount(100000)));
            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });

        ((TextView) findViewById(R.id.tv_root_service_type)).setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.yekan_bakh_heavy));


        // Reads the starting balance. A missing CreditAmount extra gives 0, but a missing extras
        // bundle throws.
        credit = Objects.requireNonNull(mIntent.getExtras()).getLong("CreditAmount");
        ((TextView)findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ","اعتبار شما             ",toPersianNumber(formatAmount(credit))));

        findViewById(R.id.btn_back).setOnClickListener(v -> {

            v.setEnabled(false);
            // Disables the button for 3 seconds so repeated taps cannot call onBackPressed more
            // than once.
            new Handler().postDelayed(() -> v.setEnabled(true), 3000);

            onBackPressed();
        });


        // Adds 5000 to the amount. An empty field, "0" or the caption becomes 5,000; for example
        // 12,000 becomes 17,000.
        findViewById(R.id.img_plus).setOnClickListener(v -> {

            if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() == 0
                    || inputAmount.getText().toString().trim().equals("0")
                    || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount))) {
                inputAmount.setText(toPersianNumber(formatAmount(5000)));

            } else {
                inputAmount.setText(toPersianNumber(formatAmount(Long.parseLong(inputAmount.getText().toString().replace(",", "")) + 5000)));
            }

            inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.colorBlack));
        });


        // Subtracts 5000 while the field shows a number above 0. An amount of 5000 or less returns
        // to the grey caption instead of going to zero or below; for example 12,000 becomes 7,000,
        // and 5,000 becomes the caption.
        findViewById(R.id.img_minus).setOnClickListener(v -> {

            if (!(Objects.requireNonNull(inputAmount.getText()).toString().trim().equals(getResources().getString(R.string.other_amount)))) {

                if ( Long.parseLong( Objects.requireNonNull(inputAmount.getText()).toString().trim().replace(",","") ) > 0 )
                {
                    if (Long.parseLong(Objects.requireNonNull(inputAmount.getText()).toString().trim().replace(",", "")) <= 5000) {
                        inputAmount.setText(getResources().getString(R.string.other_amount));
                        inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this, R.color.material_grey_400));
                    } else {
                        inputAmount.setText(toPersianNumber(formatAmount(Long.parseLong(inputAmount.getText().toString().trim().replace(",", "")) - 5000)));
                    }
                }
            }

        });



        //region ************************** kardoon card **************************

        llKardoonCard = findViewById(R.id.ll_kardoon_card);
        //init kardoon card text-input layout
        ((TextInputLayout)findViewById(R.id.input_kardoon_card_layout)).setHint(toPersianNumber(getResources().getString(R.string.enter_kardoon_card)));

        // Text field for the Kardoon gift code, a CustomEditText that reports touches on its
        // compound drawables.
        inputKardoonCard = findViewById(R.id.input_kardoon_card);
        inputKardoonCard.setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.iransans));

        // A blue outline marks the focused field and a grey outline the idle one. Losing focus
        // also hides the keyboard.
        inputKardoonCard.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus)
                llKardoonCard.setBackground(ContextCompat.getDrawable(WalletActivity.this, R.drawable.blue_shape_line));
            else {
                llKardoonCard.setBackground(ContextCompat.getDrawable(WalletActivity.this, R.drawable.grey_line_shape));
                hideKeyboard(v);
            }

        });

        // Shares et_change with the amount watcher to stop its own setText from re-entering.
        inputKardoonCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et_change) {
                    et_change = false;
                    return;
                }

                et_change = true;
                // Converts any digits to Persian and then to English, so the field always holds
                // English digits whichever keyboard was used.
                String string = toPersianNumber(s.toString());
                inputKardoonCard.setText(toEnglishNumber(string));

                // A non-empty field shows the icon on the left, and the drawable listener below
                // treats a touch on that icon as a clear action.
                if (s.toString().length() > 0)
                    inputKardoonCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_error, 0, 0, 0);
                else
                    inputKardoonCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                inputKardoonCard.setSelection(Objects.requireNonNull(inputKardoonCard.getText()).toString().length());
            }
        });

        inputKardoonCard.setOnTouchListener((v, event) -> {

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Touching the left drawable empties the field. That fires the watcher again, which
        // removes the icon because the text is now empty.
        inputKardoonCard.setDrawableClickListener(target -> {

            switch (target) {

                case LEFT: //When touch on left Drawable

                    inputKardoonCard.setText("");
                    break;

                default:
                    break;
            }
        });

        //endregion

        //region ************************** request consumer transaction **************************

        findViewById(R.id.btn_order_factor_view).setOnClickListener(v -> {

            // Transaction history is requested only when a connection is present. Without one,
            // isInternetOn's result simply stops the request.
            if (isInternetOn(WalletActivity.this)) {
                getConsumerTransaction();
            }

        });
        //endregion

        if ( mIntent.getIntExtra("InCompletePayment",0) > 0 )
            findViewById(R.id.btn_in_complete_payment).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_in_complete_payment).setVisibility(View.INVISIBLE);

        // optype 4 with only the user id fetches the incomplete payments. PaymentResultList passes
        // them on to InCompletePaymentActivity.
        findViewById(R.id.btn_in_complete_payment).setOnClickListener(v -> {

            if (isInternetOn(WalletActivity.this)) {
                paymentOperation(mIntent.getExtras().getLong("UserId"),"",0,"",-1, 4);
            }

        });

        // Which mode runs depends on tv_save's caption, as set by the two tabs. A caption matching
        // neither string does nothing.
        findViewById(R.id.btn_save).setOnClickListener(v -> {

            if (isInternetOn(WalletActivity.this)) {

                //**************** BankCard ****************
                if ( ((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.increse_credit) )){

                    // Only an empty field or the caption is rejected here. Any other text goes to
                    // the confirmation dialog.
                    if (Objects.requireNonNull(inputAmount.getText()).toString().trim().length() == 0
                            || inputAmount.getText().toString().trim().equals(getResources().getString(R.string.other_amount)))
                    {
                        ChocoBar.builder().setActivity(WalletActivity.this)
                                .setActionText(" مبلغ را بدرستی وارد نمایید ") // text to display
                                .setDuration(3000) // in milliseconds
                                .red()
                                .show();
                    }
                    else
                    {

                        View dialogView = getLayoutInflater().inflate(R.layout.payment_dialog, null);
                        RippleView rv_close = dialogView.findViewById(R.id.btn_close);
                        rv_close.setOnClickListener(closeView -> {

                            if (materialDialog != null && materialDialog.isShowing())
                                materialDialog.dismiss();

                        });

                        JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                        // Shows the amount exactly as formatted in the field, wrapped in a red
                        // font tag, inside the confirmation question.
                        Spanned sp = Html.fromHtml("مبلغ <font color='red'>" + inputAmount.getText().toString().trim() + "</font> تومان را برای پرداخت تأیید می نمایید ؟");
                        tv_title.setText(sp, TextView.BufferType.SPANNABLE);
                        tv_title.setTypeface(ResourcesCompat.getFont(WalletActivity.this, R.font.yekan_bakh_regular));

                        RippleView rv_confirm = dialogView.findViewById(R.id.btn_confirm);

                        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("تأیید");
                        rv_confirm.setOnClickListener(confirmView -> {

                            // Disabling confirm for 3 seconds blocks a second payment request from
                            // a double tap.
                            rv_confirm.setEnabled(false);
                            new Handler().postDelayed(() -> rv_confirm.setEnabled(true), 3000);

                            if (materialDialog != null && materialDialog.isShowing())
                                materialDialog.dismiss();

                            if (isInternetOn(WalletActivity.this)) {
                                // Clears any earlier payment id before asking the server to create
                                // a new one with optype 1.
                                paymentId = 0;
                                // The amount sent is the field text with commas removed. Persian
                                // digits parse because Long.parseLong accepts Unicode digits.
                                paymentOperation(mIntent.getExtras().getLong("UserId") , mIntent.getStringExtra("MobileNumber") , Long.parseLong( inputAmount.getText().toString().trim().replace(",","")) , "" , -1, 1);
                            }
                            else
                            {

                                ChocoBar.builder().setActivity(WalletActivity.this)
                                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ") // text to display
                                        .setDuration(3000) // in milliseconds
                                        .red()
                                        .show();

                            }


                        });

                        RippleView rv_cancel = dialogView.findViewById(R.id.btn_cancel);
                        rv_cancel.setOnClickListener(cancelView -> {

                            if (materialDialog != null && materialDialog.isShowing())
                                materialDialog.dismiss();

                        });

                        materialDialog = new MaterialDialog.Builder(WalletActivity.this)
                                .customView(dialogView, false)
                                .build();
                        // A transparent window background lets the custom layout's own shape show
                        // instead of the dialog's default frame.
                        Objects.requireNonNull(materialDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        materialDialog.show();


                    }

                }
                //**************** Kardoon ****************
                else if ( ((TextView)findViewById(R.id.tv_save)).getText().equals(getResources().getString(R.string.register))){

                    // Sends the Kardoon code with any Persian digits turned into English ones.
                    usedGiftCode(toEnglishNumber(((TextView)findViewById(R.id.input_kardoon_card)).getText().toString().trim()));
                }



            }


        });

        if ( mIntent.hasExtra("MustPay") )
        {
            // A MustPay extra pre-fills the amount with the raw number. The amount watcher then
            // formats it and turns it black.
            inputAmount.setText(String.valueOf(mIntent.getLongExtra("MustPay",0)));
        }


    }

    //******************** Activity Body ********************

    //only for payment
    private void paymentOperation(long requestId, String mobileNumber, long price, String transactionId, int finalPrice, int optype) {

        //Dialog for wait
        Dialog mDialog = new Dialog(this);
        // Sends a payment step for the given optype while a non-cancelable progress dialog blocks
        // the screen. Both callbacks dismiss the dialog. optype 1 comes from the confirm dialog, 2
        // from verification and 4 from the incomplete-payments button.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.show();

        PaymentOperation inquiry = RetrofitClientInstance.getRetrofitInstance().create(PaymentOperation.class);
        // Every call carries the static paymentId, so its value at call time decides which payment
        // record the step refers to.
        Call<List<Payment>> call = inquiry.sendParameters(paymentId,  requestId , 0 , price , transactionId , finalPrice, mobileNumber , optype,
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(@NonNull Call<List<Payment>> call, @NonNull Response<List<Payment>> response) {

                mDialog.dismiss();

                // A null body, for example from an HTTP error, shows a connection error and never
                // reaches PaymentResultList.
                if (response.body() == null) {
                    ChocoBar.builder().setActivity(WalletActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ") // text to display
                            .setDuration(3000) // in milliseconds
                            .red()
                            .show();
                } else {
                    // The request's own optype, price, mobile and transactionId are handed on,
                    // because the response handling for each step needs them.
                    PaymentResultList(response.body() , optype , price , mobileNumber , transactionId);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Payment>> call, @NonNull Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //only for payment authority
    private void paymentAuthority(long authority, Intent intent )
    {
        // Reports the gateway authority to the server with optype 3 and opens the gateway intent
        // only after the server answers with ReturnValue 1. No progress dialog is shown for this
        // call.
        PaymentOperation inquiry = RetrofitClientInstance.getRetrofitInstance().create(PaymentOperation.class);
        Call<List<Payment>> call = inquiry.sendParameters(paymentId,  0, 0 , 0 , String.valueOf(authority) , -1 , "" , 3 ,
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(@NonNull Call<List<Payment>> call, @NonNull Response<List<Payment>> response) {

                // Any other outcome, including a null body, leaves the user on this screen with no
                // message. Only a network failure shows a toast.
                if (response.body() != null && response.body().get(0).getReturnValue() == 1 )
                {
                    startActivity(intent);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Payment>> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Handles a PaymentOperation reply by the optype that was sent and reads only the first
     * element. Optype 1 continues to the gateway, 2 updates the balance and may confirm an order,
     * and 4 opens the incomplete-payment list.
     */
    private void PaymentResultList(List<Payment> paymentList,int optype, long finalAmount, String mobileNumber, String transactionId) {

        // An empty list ends here silently for every optype.
        if (paymentList.size() > 0) {

            if (optype == 1){

                if ( paymentList.get(0).getReturnValue() == 1 )
                {
                    // The server's payment id is stored before the gateway starts, so the later
                    // optype 3 and optype 2 calls refer to this payment. The merchant id also
                    // comes from the server.
                    paymentId = paymentList.get(0).getPaymentId();
                    payZarinPal(paymentList.get(0).getMerchantId(), finalAmount, mobileNumber);
                }

            }
            else if ( optype == 2 )
            {
                if (paymentList.get(0).getReturnValue() == 1) {

                    paymentId = 0;
                    ((TextView)findViewById(R.id.input_kardoon_card)).setText("");

                    // For optype 2, the reply's PaymentId field is read as the new balance and
                    // replaces credit rather than adding to it.
                    credit = paymentList.get(0).getPaymentId();

                    // Writes the balance into both the return-link intent and mIntent, which for a
                    // return link is the static myIntent, so a later restart or return link sees
                    // the new balance.
                    getIntent().putExtra("CreditAmount", credit);
                    mIntent.putExtra("CreditAmount", credit);
                    ((TextView)findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ","اعتبار شما             ",toPersianNumber(formatAmount(credit))));

                    // When the wallet was opened to pay an order, the recorded payment is followed
                    // by a confirmation of that order's FinalPrice.
                    if (mIntent.hasExtra("RequestId") && mIntent.getLongExtra("RequestId",0) > 0 ) {

                        if (isInternetOn(WalletActivity.this)) {
                            // Calls the four-argument overload with arguments in the order
                            // requestId, finalPriceInt, optype 2 and the gateway reference id.
                            paymentOperation(mIntent.getLongExtra("RequestId",0), mIntent.getIntExtra("FinalPrice",0),2,transactionId);
                        }
                        else
                        {

                            ChocoBar.builder().setActivity(WalletActivity.this)
                                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ") // text to display
                                    .setDuration(3000) // in milliseconds
                                    .red()
                                    .show();

                        }

                    }



                } else {
                    // A ReturnValue other than 1 shows the receipt number with the server's code,
                    // and the message stays until dismissed.
                    ChocoBar.builder().setActivity(this)
                            .setActionText("پرداخت با موفقیت ثبت شد" + "\n" + "شماره رسید : " + transactionId + "\nخطا در ثبت اطلاعات : " + paymentList.get(0).getReturnValue()) // text to display
                            .setDuration(Snackbar.LENGTH_INDEFINITE)
                            .red()
                            .show();
                }

            }
            else if ( optype == 4)
            {
                // Copies the user extras plus the current credit. The whole reply list goes along
                // as a Serializable extra.
                Intent intent = new Intent(this, InCompletePaymentActivity.class);
                intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId" ));
                intent.putExtra("MobileNumber",mIntent.getStringExtra("MobileNumber"));
                intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
                intent.putExtra("LastName",mIntent.getStringExtra("LastName"));
                intent.putExtra("CityId",mIntent.getExtras().getInt("CityId"));
                intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));
                intent.putExtra("Credit",credit);

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("PaymentList", (Serializable) paymentList);
                intent.putExtras(mBundle);
                // Started for a result, so onActivityResult can refresh the balance and the
                // incomplete-payment button afterwards.
                startActivityForResult(intent,INQUIRY_REQUEST);

                overridePendingTransition(R.anim.enter, R.anim.exit);
            }


        }


    }

    /**
     * On a touch down outside the focused EditText, drops focus, hides the cursor and the
     * keyboard, and restores the amount placeholder if it holds 0 or nothing. The amount is
     * checked whichever EditText had focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY()))
                {
                    view.clearFocus();
                    ((EditText) view).setCursorVisible(false);

                    if ( Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("0")
                            || Objects.requireNonNull(inputAmount.getText()).toString().trim().equals("")) {
                        inputAmount.setText(getResources().getString(R.string.other_amount));
                        inputAmount.setTextColor(ContextCompat.getColor(WalletActivity.this,R.color.material_grey_400));
                    }

                    hideKeyboard(view);
                }
            }
        }
        // The event is always passed on, so the touched view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard using the given view's window token. It throws if the input method
     * service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reports whether an active network is connected. Any exception while checking shows a
     * connection error bar and counts as offline.
     */
    private boolean isInternetOn(Context context) {

        // get Connectivity Manager object to check connection
        boolean isConnected = false;

        ConnectivityManager connec = null;

        try {
            connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means no active network, so false is returned.
            NetworkInfo netInfo = connec.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isConnected = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error) // text to display
                    .setDuration(3000) // in milliseconds
                    .red()
                    .show();
        }

        return isConnected;
    }

    //region ************************* request all consumer transaction **************************
    private void getConsumerTransaction() {

        //Dialog for wait
        Dialog mDialog = new Dialog(this);
        // Fetches the user's transactions with a blocking progress dialog and passes a non-null
        // reply to generateDataList.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.show();

        GetDataConsumerTransaction getConsumerTransaction = RetrofitClientInstance.getRetrofitInstance().create(GetDataConsumerTransaction.class);
        // Only the UserId extra is sent; a missing extras bundle throws here before the request
        // starts.
        Call<List<ConsumerTransaction>> call = getConsumerTransaction.sendParameters(Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"),
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<ConsumerTransaction>>() {
            @Override
            public void onResponse(@NonNull Call<List<ConsumerTransaction>> call, @NonNull Response<List<ConsumerTransaction>> response) {

                mDialog.dismiss();

                if (response.body() == null) {
                    ChocoBar.builder().setActivity(WalletActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ") // text to display
                            .setDuration(3000) // in milliseconds
                            .red()
                            .show();
                } else {
                    generateDataList(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ConsumerTransaction>> call, @NonNull Throwable t) {

                mDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens ConsumerTransactionActivity with the user extras and the fetched list.
     */
    private void generateDataList(List<ConsumerTransaction> serviceList) {


        // An empty list opens nothing and shows no message.
        if (serviceList.size() > 0) {

            //go to consumer transaction activity
            Intent intent = new Intent(this, ConsumerTransactionActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId" ));
            intent.putExtra("MobileNumber",mIntent.getStringExtra("MobileNumber"));
            intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName",mIntent.getStringExtra("LastName"));
            intent.putExtra("CityId",mIntent.getExtras().getInt("CityId"));
            intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));

            Bundle mBundle = new Bundle();
            // The list travels in the bundle under the key consumerTransactionList.
            mBundle.putSerializable("consumerTransactionList", (Serializable) serviceList);
            intent.putExtras(mBundle);

            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }


    }

    //endregion


    //region ************************* used gift code **************************
    private void usedGiftCode(String giftCodeString) {

        //Dialog for wait
        Dialog mDialog = new Dialog(this);
        // Redeems a Kardoon code for the user and city behind a progress dialog. checkResultData
        // handles any non-null reply.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.show();

        UsedGiftCode getGiftCode = RetrofitClientInstance.getRetrofitInstance().create(UsedGiftCode.class);
        // CityId is read with getInt, so a missing value is sent as 0.
        Call<List<Result>> call = getGiftCode.sendParameters(Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"),
                giftCodeString,mIntent.getExtras().getInt("CityId"),
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {

                mDialog.dismiss();

                if (response.body() == null) {
                    ChocoBar.builder().setActivity(WalletActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ") // text to display
                            .setDuration(3000) // in milliseconds
                            .red()
                            .show();
                } else {
                    checkResultData(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {

                mDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the first result only. ReturnValue 1 adds the granted amount to the balance, 0 means
     * the code was rejected, and any other value shows a generic error. An empty list does
     * nothing.
     */
    private void checkResultData(List<Result> resultList) {


        if (resultList.size() > 0) {

            if ( resultList.get(0).getReturnValue() == 1)
            {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" اعتبار هدیه کاردون کارت به کیف پول شما افزوده شد ") // text to display
                        .setDuration(3000) // in milliseconds
                        .green()
                        .show();

                ((TextView)findViewById(R.id.input_kardoon_card)).setText("");
                // The amount added arrives as text in StringReturnValue; for example, a credit of
                // 30000 and "20000" give 50000.
                credit += Long.parseLong(resultList.get(0).getStringReturnValue());

                // Keeps both intents' CreditAmount in step with the new balance, as the optype 2
                // path does.
                getIntent().putExtra("CreditAmount", credit);
                mIntent.putExtra("CreditAmount", credit);
                ((TextView)findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ","اعتبار شما             ",toPersianNumber(formatAmount(credit))));
            }
            else if ( resultList.get(0).getReturnValue() == 0 )
            {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" کد کاردون کارت معتبر نمی باشد ") // text to display
                        .setDuration(3000) // in milliseconds
                        .red()
                        .show();
            }
            else
            {
                // Any ReturnValue other than 0 or 1 ends up here.
                ChocoBar.builder().setActivity(this)
                        .setActionText(" خطا در ثبت اطلاعات ") // text to display
                        .setDuration(3000) // in milliseconds
                        .red()
                        .show();
            }


        }
    }
    //endregion


    //region ********************** zarin pal **********************
    private void payZarinPal(String merchantId, long finalAmount, String mobileNumber) {

        // Builds a gateway payment request from the server's merchant id and the confirmed amount,
        // then starts it.
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(merchantId);
        payment.setAmount(finalAmount);
        payment.setDescription("From App Kardoon");
        // The callback URL is the return link that onCreate treats as a verification result when
        // it arrives as intent data.
        payment.setCallbackURL("zreturn://zarinpal_payment");

        payment.setMobile(mobileNumber);

        // open zarin gate app
        payment.isZarinGateEnable(true);

        ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());

        purchase.startPayment(payment, (statusCode, authority, paymentGatewayUri, intent) -> {


            // Only status 100 with a non-null intent goes on. Every other outcome shows an
            // invalid-gateway message.
            if (intent != null && statusCode == 100) {

                        // The authority text is parsed to a long before sending, and
                        // paymentAuthority turns it back into a string for the request.
                        paymentAuthority(Long.parseLong(authority) , intent);

            } else {

                //اطلاعات درگاه پرداخت،‌ معتبر نمی باشد
                ChocoBar.builder().setActivity(WalletActivity.this)
                        .setActionText(" اطلاعات درگاه پرداخت، معتبر نمی باشد ") // text to display
                        .setDuration(3000) // in milliseconds
                        .red()
                        .show();
            }

        });
    }
    //endregion


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the result from InCompletePaymentActivity: a new balance, an optional status
        // message and whether incomplete payments remain.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INQUIRY_REQUEST && resultCode == RESULT_OK) {

            if (data != null) {
                // A missing Credit extra sets the balance to -1, and that value is what the label
                // then shows.
                credit = data.getLongExtra("Credit" ,-1 );
                mIntent.putExtra("CreditAmount", credit);
                ((TextView)findViewById(R.id.tv_credit)).setText(String.format("%s%s تومان ","اعتبار شما             ",toPersianNumber(formatAmount(credit))));

                if ( data.getIntExtra("InquiryResult",0) == 1 ) {
                    ChocoBar.builder().setActivity(this)
                            .setActionText("پرداخت با موفقیت ثبت شد") // text to display
                            .setDuration(3000) // in milliseconds
                            .green()
                            .show();
                }
                else if ( data.getIntExtra("InquiryResult",0) == 2 )
                {
                    ChocoBar.builder().setActivity(this)
                            .setActionText("پرداخت استعلام شده، معتبر نمی باشد، مبلغی جهت تراکنش جاری از کارت شما کسر نگردیده") // text to display
                            .setDuration(3000) // in milliseconds
                            .green()
                            .show();
                }

               // Only an explicit size of 0 hides the button. A missing extra defaults to -1 and
               // keeps it visible.
               if ( data.getIntExtra("PaymentListSize",-1) == 0 )
                    findViewById(R.id.btn_in_complete_payment).setVisibility(View.INVISIBLE);
               else
                   findViewById(R.id.btn_in_complete_payment).setVisibility(View.VISIBLE);

            }
        }
    }

    //request confirm amount
    private void paymentOperation(long requestId, int finalPriceInt, int optype, String transactionId) {

        //Dialog for wait
        Dialog mDialog = new Dialog(this);
        // Confirms an order's final price after a wallet payment, behind a progress dialog. A
        // non-null reply goes to generateUserPaymentResultList together with the receipt id.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.show();

        RequestConfirmAmount requestConfirmAmount = RetrofitClientInstance.getRetrofitInstance().create(RequestConfirmAmount.class);
        // Unlike the other overload, this request carries neither paymentId nor the user id, only
        // the order id, the optype and the price.
        Call<List<UserPaymentResult>> call = requestConfirmAmount.sendParameters(  requestId , optype , finalPriceInt ,
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<UserPaymentResult>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserPaymentResult>> call, @NonNull Response<List<UserPaymentResult>> response) {

                mDialog.dismiss();

                if (response.body() == null) {
                    ChocoBar.builder().setActivity(WalletActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ") // text to display
                            .setDuration(3000) // in milliseconds
                            .red()
                            .show();
                } else {
                    generateUserPaymentResultList(response.body(), transactionId);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserPaymentResult>> call, @NonNull Throwable t) {

                mDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(WalletActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reports the order confirmation and stores its outcome locally through inserResult.
     */
    private void generateUserPaymentResultList(List<UserPaymentResult> paymentList, String transactionId) {

        // Reads the first element directly, so the reply must hold at least one item.
        UserPaymentResult userPaymentList = paymentList.get(0);

        if ( userPaymentList.getReturnValue() == 1) {
            ChocoBar.builder().setActivity(this)
                    .setActionText("سفارش شما با پرداخت موفق تکمیل گردید" + "\n" + "شماره رسید : " + transactionId) // text to display
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .green()
                    .show();

            // The success message is shown first. Two seconds later the result is stored as
            // 1/"true" and the screen closes.
            new Handler().postDelayed(() -> {
                inserResult(1, "true");
                onBackPressed();
            }, 2000);

        } else {

            // A failure is stored at once as 0/"false" and the screen stays open with a message
            // that stays until dismissed.
            inserResult(0, "false");
            ChocoBar.builder().setActivity(this)
                    .setActionText("پرداخت با موفقیت ثبت شد" + "\n" + "شماره رسید : " + transactionId + "\nخطا در ثبت اطلاعات : " + userPaymentList.getReturnValue()) // text to display
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .red()
                    .show();
        }

    }

    /**
     * Replaces the stored result by deleting with argument 1 and then inserting the new pair. Any
     * exception is only printed.
     */
    private void inserResult(int returnValue, String result) {

        SQLController db = new SQLController(WalletActivity.this);

        try {

            db.open();

            //delete previous results
            db.deleteAllResult(1);

            db.insertResult(returnValue, result);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database even when open, delete or insert throws.
            db.close();
        }


    }

}
