/*
 * Checks the five-digit SMS code sent to the user's mobile number before moving into the app. The
 * launching intent supplies the expected code and the user's data. A text watcher rewrites each
 * entry in Persian digits and, at five characters, compares its English-digit form with the stored
 * code. On a match it saves the user locally when a CityId extra is present, and after 1500 ms
 * opens MenuActivity with the city and menu extras, or else PersonalNameActivity, then finishes
 * this screen and StartActivity. A 60-second countdown gates the resend button; ResendCallback
 * handles the resend reply, and generateDataList takes the new code and starts a 30-second
 * countdown.
 */
package valrevan.android.greenservice.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.PinEntryEditText;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** @noinspection deprecation*/

public class SmsCodeActivity extends AppCompatActivity {

    /**
     * Read in onCreate; the resend request sends its package name and version code.
     */
    private PackageInfo info;

    // Sms Code
    private TextView tvError, tvTimer;
    /**
     * Package-visible so ResendCallback can re-enable it after a failed or empty reply.
     */
    RippleView btnResend;
    /**
     * The expected code, compared with the English-digit form of the entry. It starts as the
     * SMSCode extra and is replaced by generateDataList after a resend.
     */
    private String smscode;
    private PinEntryEditText peetSmsCode;
    /**
     * Guards the text watcher against its own setText. The rewrite fires onTextChanged again, and
     * that nested call only clears this flag.
     */
    private boolean et_change = false;
    /**
     * Created on each resend tap and dismissed by ResendCallback.
     */
    ProgressDialog progressDoalog;
    /**
     * Holds the countdown started last, which onDestroy cancels.
     */
    private CountDownTimer timer;

    // Focus first EditText
    private Boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_sms_code);

        // Set Layout Background
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_sms_code));
        // If the extra is absent this is null, and no entry can ever match, because equals with a
        // null argument is false.
        smscode = getIntent().getStringExtra("SMSCode");

        TextView tvMobileNumber = findViewById(R.id.tv_mobile_number);
        // The MobileNumber extra is required here, since requireNonNull throws without it. It is
        // shown in Persian digits between two string resources.
        tvMobileNumber.setText(String.format("%s  %s  %s", getResources().getString(R.string.enter_sms_code_1),
                FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("MobileNumber"))),
                getResources().getString(R.string.enter_sms_code_2)));

        ImageView imgtruefalse = findViewById(R.id.img_true_error);
        tvError = findViewById(R.id.tv_error);
        tvError.setVisibility(View.INVISIBLE);
        peetSmsCode = findViewById(R.id.peet_sms_code);
        // A touch makes the field focusable again; returning false lets the touch go on as usual.
        peetSmsCode.setOnTouchListener((View v, MotionEvent event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Check if EditText Has Focus
        peetSmsCode.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            // Only the first focus gain turns the frame blue and flips isLoad. Later focus gains,
            // and every focus loss, fall to the else branch and hide the keyboard.
            if (hasFocus && isLoad) {
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                isLoad = !isLoad;
            } else {
                hideKeyboard(v);
            }
        });

        peetSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                // This is the nested call caused by the setText below, so the flag is reset and
                // validation is skipped.
                if (et_change) {
                    et_change = false;
                } else {
                    et_change = true;
                    // Typing 12, for example, sets the text again in Persian digits, which
                    // re-enters this method with et_change true. The caret is then moved back to
                    // the end.
                    peetSmsCode.setText(FormatHelper.toPersianNumber(s.toString()));
                    peetSmsCode.setSelection(Objects.requireNonNull(peetSmsCode.getText()).toString().length());
                    // Validation runs only at exactly five characters. Any other length resets the
                    // frame to blue and removes the error text.
                    if (peetSmsCode.getText().toString().length() == 5) {
                        if (FormatHelper.toEnglishNumber(peetSmsCode.getText().toString()).equals(smscode)) {
                            hideKeyboard(peetSmsCode);
                            imgtruefalse.setImageResource(R.drawable.ic_code_true);
                            // btn_operation is clicked once, and the next screen opens 1500 ms
                            // later.
                            findViewById(R.id.btn_operation).performClick();
                            new Handler().postDelayed(() -> {

                                Intent intent;
                                // With a CityId extra, the user is stored locally and MenuActivity
                                // receives the city, menu, banner and logesticTell extras. Without
                                // it, the flow goes on to PersonalNameActivity.
                                if (getIntent().hasExtra("CityId")) {
                                    inserUser(getIntent().getStringExtra("MobileNumber"), getIntent().getStringExtra("AvatarLogo"),
                                            getIntent().getStringExtra("FirstName"), getIntent().getStringExtra("LastName"),
                                            getIntent().getLongExtra("UserId", 0), getIntent().getIntExtra("CityId", 0),
                                            getIntent().getStringExtra("CityTitle"));
                                    intent = new Intent(getApplicationContext(), MenuActivity.class);
                                    intent.putExtra("CityId", getIntent().getIntExtra("CityId", 0));
                                    intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                                    intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
                                    intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
                                    intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
                                    intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
                                    intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
                                } else {
                                    intent = new Intent(getApplicationContext(), PersonalNameActivity.class);
                                }
                                // Both targets get the user's name, number, avatar, id and credit.
                                // The long extras default to 0 when they are absent.
                                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                                intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                                intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                                intent.putExtra("UserId", getIntent().getLongExtra("UserId", 0));
                                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                // StartActivity is finished too when getInstance returns one, so
                                // it is removed from the back stack along with this screen.
                                if (StartActivity.getInstance() != null) {
                                    StartActivity.getInstance().finish();
                                }
                                finish();
                            }, 1500);
                        } else {
                            // On a wrong code, the error is shown and the frame turns red.
                            // btn_operation is clicked now and again after 3000 ms.
                            tvError.setVisibility(View.VISIBLE);
                            hideKeyboard(peetSmsCode);
                            imgtruefalse.setImageResource(R.drawable.ic_error);
                            findViewById(R.id.btn_operation).performClick();
                            new Handler().postDelayed(() -> findViewById(R.id.btn_operation).performClick(), 3000);
                            findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.red_shape_line));
                            peetSmsCode.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_500));
                        }
                    } else {
                        findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line));
                        tvError.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Resend Code
        tvTimer = findViewById(R.id.tv_timer);
        tvTimer.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_fat));
        tvTimer.setTextSize(24);

        btnResend = findViewById(R.id.btn_resend);
        btnResend.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_sms_code_2));
        // The button stays disabled until ResendCallback reports a failure or the next countdown
        // ends, so one tap sends a single request.
        btnResend.setOnClickListener((View v) -> {
            btnResend.setEnabled(false);
            progressDoalog = new ProgressDialog(this);
            progressDoalog.setMessage("در حال بارگذاری، لطفا شکیبا باشید");
            progressDoalog.show();

            UserOperation userOperation = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
            // The user id and mobile number are sent with the app's package name and version code;
            // the other arguments are passed as fixed values.
            Call<List<Users>> call = userOperation.sendParameters(1, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                    getIntent().getStringExtra("MobileNumber"), "", "", 0,
                    "", "", true, 0, info.packageName, info.versionCode, "",
                    "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
            call.enqueue(new ResendCallback(this));
        });
        // Disable Button until timer finished
        btnResend.setEnabled(false);

        // The frame starts grey; the first focus turns it blue.
        findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_));

        // Countdown Timer
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Seconds below 10 get a leading zero, so 7000 ms left prints 00:07 and 42000 ms
                // prints 00:42.
                tvTimer.setText(String.format("00:%S", (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) >= 10) ?
                        String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) : "0" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
            }

            // When the 60 seconds are up, the timer text becomes the resend label in a smaller
            // bold font, and the resend button is enabled.
            public void onFinish() {
                tvTimer.setTypeface(ResourcesCompat.getFont(SmsCodeActivity.this, R.font.yekan_bakh_bold));
                tvTimer.setText(getResources().getString(R.string.resend_code));
                tvTimer.setTextSize(16);
                btnResend.setFocusable(true);
                btnResend.setEnabled(true);
            }
        }.start();

        // Back Button
        RippleView btnBack = findViewById(R.id.btn_back);
        // Back and edit-number both just go back, each disabled for 3000 ms so repeated taps
        // cannot go back twice.
        btnBack.setOnClickListener((View v) -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // Edit Mobile Number
        TextView tvEditMobileNumber = findViewById(R.id.tv_edit_mobile_number);
        tvEditMobileNumber.setOnClickListener((View v) -> {
            tvEditMobileNumber.setEnabled(false);
            new Handler().postDelayed(() -> tvEditMobileNumber.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * Opens the local database, calls deleteAllUser and then insertUser with an empty third
     * argument. Any exception is printed, and close runs in finally either way.
     */
    private void inserUser(String mobileNumber, String avatarLogo, String firstName, String lastName,
                           long UserId, int cityId, String cityTitle) {
        SQLController sqlController = new SQLController(this);

        try {
            sqlController.open();
            sqlController.deleteAllUser();
            sqlController.insertUser(mobileNumber, avatarLogo, "", firstName, lastName, UserId, cityId, cityTitle);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlController.close();
        }
    }

    /**
     * Called by ResendCallback with a non-empty list. Each user whose SMS code has five characters
     * replaces smscode, locks the resend button, hides the error, restores the large timer font
     * and starts a new countdown. Entries with codes of any other length are skipped.
     */
    final void generateDataList(List<Users> usersArrayList) {


        for (Users users : usersArrayList) {

            // Accept a five-digit SMS code from the server
            if (users.getSMSCode().length() == 5) {

                //Get SMS Code
                smscode = users.getSMSCode();

                // Disable Button
                btnResend.setFocusable(false);
                btnResend.setEnabled(false);

                // Hide Error TextView
                tvError.setVisibility(View.GONE);

                // Set TextView to its original state
                tvTimer.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_fat));
                tvTimer.setTextSize(24);

                // Countdown Timer
                timer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        tvTimer.setText(String.format("00:%S", (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) >= 10) ?
                                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) : "0" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    }

                    public void onFinish() {
                        tvTimer.setTypeface(ResourcesCompat.getFont(SmsCodeActivity.this, R.font.yekan_bakh_bold));
                        tvTimer.setText(getResources().getString(R.string.resend_code));
                        tvTimer.setTextSize(16);
                        btnResend.setFocusable(true);
                        btnResend.setEnabled(true);
                    }
                }.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the running countdown so its callbacks do not update views after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each press: if an EditText has focus and the touch falls outside its visible bounds,
        // it loses focus and the keyboard hides. If anything else has focus, the code field is
        // cleared of focus and its frame turns grey.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    hideKeyboard(view);
                }
            } else {
                peetSmsCode.clearFocus();
                findViewById(R.id.rl_sms_code).setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_));
            }
        }

        // The superclass result is returned so the touch still reaches its target view.
        return super.dispatchTouchEvent(ev);
    }

    public void hideKeyboard(View v) {
        // Hides the soft keyboard for v's window; flag 0 applies no extra conditions.
        InputMethodManager imm = Objects.requireNonNull((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
