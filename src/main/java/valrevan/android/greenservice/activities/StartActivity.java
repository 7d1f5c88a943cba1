/*
 * Collects a mobile number on the start screen, shows it in Persian digits as it is typed, and
 * shows the login button only when the text is eleven characters long and starts with 09. Pressing
 * the button sends the number through a Retrofit user service while a progress dialog is shown.
 * The number is converted back to Latin digits first, and the package name, version code and the
 * TokenKey extra go with it. generateDataList then reads the first returned user and opens
 * SmsCodeActivity when its SMS code has five characters. When that user also has a nonzero city
 * id, a city download starts, and fillCity and InsertRecords store the cities through
 * SQLController. getInstance exposes the most recently created activity.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.City;
import valrevan.android.greenservice.classes.CustomEditText;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.DrawableClickListener;
import valrevan.android.greenservice.intefaces.GetDataCity;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class StartActivity extends AppCompatActivity {
    /**
     * Filled in onCreate from the package manager and read when the login request is built, for
     * its packageName and versionCode.
     */
    private PackageInfo info;
    private RippleView btnLoginRegister;
    private CustomEditText inputMobileNumber;
    private TextView tvError;
    /**
     * Guard for the text watcher. The setText inside onTextChanged fires the watcher again, and
     * this flag makes that nested call only reset itself to false. The conversion therefore runs
     * once per user edit instead of recursing.
     */
    private boolean et_change = false;

    /**
     * Set in onCreate and returned by getInstance; nothing here ever clears it, so it keeps the
     * last created instance.
     */
    private static StartActivity startActivity;

    public static StartActivity getInstance() {
        return startActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_start));

        startActivity = this;

        PackageManager pm = getPackageManager();
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        btnLoginRegister = findViewById(R.id.btn_login_register);
        LinearLayout llMobile = findViewById(R.id.ll_mobile);
        TextInputLayout inputLayoutMobile = findViewById(R.id.input_mobile_number_layout);
        // The sample number in the hint is shown with Persian digits, to match what the field
        // displays.
        inputLayoutMobile.setHint(FormatHelper.toPersianNumber(getResources().getString(R.string.mobile_sample)));
        inputMobileNumber = findViewById(R.id.input_mobile_number);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.iransans);
        inputMobileNumber.setTypeface(typeface);
        // The field's container turns blue while it has focus and white when focus is lost. On
        // losing focus the soft keyboard is also hidden.
        inputMobileNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                llMobile.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_shape_line));// change background to blue
            } else {
                llMobile.setBackground(ContextCompat.getDrawable(this, R.drawable.white_shape_line));// change background to white
                //hide keyboard when loosing focus
                hideKeyboard(v);
            }
        });

        inputMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_change) {
                    et_change = false;
                } else {
                    et_change = true;
                    // Replaces the text with its Persian-digit form. This re-enters onTextChanged,
                    // where et_change is true, so the nested call just flips the flag back.
                    inputMobileNumber.setText(FormatHelper.toPersianNumber(s.toString()));

                    // Any non-empty text shows the left drawable, and the drawable click listener
                    // below treats a tap on that drawable as clearing the field.
                    if (s.toString().length() > 0) {
                        inputMobileNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_input_error, 0, 0, 0);
                    } else {
                        inputMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Rewriting the text moves the cursor, so it is put back at the end and typing
                    // continues in order.
                    inputMobileNumber.setSelection(Objects.requireNonNull(inputMobileNumber.getText()).toString().length());

                    // Only a full eleven-character number is checked. For example, 09123456789 has
                    // eleven characters and starts with 09, so the button appears, while ten
                    // characters keep it invisible. Because of this length check, chckvalidation
                    // always has at least two characters to cut.
                    if (inputMobileNumber.getText().toString().length() == 11) {
                        if (chckvalidation()) {
                            tvError.setVisibility(View.GONE);
                            btnLoginRegister.setVisibility(View.VISIBLE);
                        } else {
                            btnLoginRegister.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        btnLoginRegister.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Makes the field focusable again on touch, since dispatchTouchEvent may have cleared its
        // focus. Returning false lets the EditText still handle the touch itself.
        inputMobileNumber.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });

        // A tap on the left drawable empties the field and removes the button from the layout.
        inputMobileNumber.setDrawableClickListener(target -> {
            if (target == DrawableClickListener.DrawablePosition.LEFT) {
                inputMobileNumber.setText("");
                btnLoginRegister.setVisibility(View.GONE);
            }
        });

        tvError = findViewById(R.id.tv_error);

        btnLoginRegister.setOnClickListener(view -> {

            // Blocks further taps for three seconds, so quick repeated presses cannot send
            // duplicate login requests.
            btnLoginRegister.setEnabled(false);
            new Handler().postDelayed(() -> btnLoginRegister.setEnabled(true), 3000);

            // A non-cancelable progress dialog with a transparent background. Both Retrofit
            // callbacks dismiss it, so it closes whether the call succeeds or fails.
            final Dialog dialog = new Dialog(StartActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();


            UserOperation service = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
            // The typed number is trimmed and converted back to Latin digits before sending. The
            // remaining arguments are fixed values plus the package info and the TokenKey extra
            // given to this activity's intent.
            Call<List<Users>> call = service.sendParameters(13, 0L,
                    FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim())
                    , "", ""
                    , 0, "", ""
                    , true, 0
                    , info.packageName
                    , info.versionCode
                    , getIntent().getStringExtra("TokenKey")
                    , "YOUR_PROXY_USERNAME"
                    , "YOUR_PROXY_PASSWORD"
                    , "MainConStr");
            // enqueue runs the request in the background, and Retrofit on Android delivers these
            // callbacks on the main thread, so they may touch views.
            call.enqueue(new Callback<List<Users>>() {
                @Override
                public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {
                    dialog.dismiss();
                    // A null body, such as on an HTTP error status, shows a red ChocoBar message
                    // instead of continuing.
                    if (response.body() != null) {
                        generateDataList(response.body());
                    } else {
                        ChocoBar.builder().setActivity(StartActivity.this)
                                .setActionText(" خطا در برقراری ارتباط ")
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<List<Users>> call, Throwable t) {
                    dialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(StartActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                }
            });

        });

    }


    /**
     * On each touch-down, if an EditText has focus and the touch lands outside its on-screen
     * rectangle, focus is cleared and the keyboard hidden. The event is still passed to super, so
     * the tapped view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard for the window that owns the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Converts the first two characters to Latin digits and compares them with 09. On a mismatch
     * it also shows the error text as a side effect, then returns false. Callers must ensure the
     * text has at least two characters.
     */
    private boolean chckvalidation() {
        if (!FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim().substring(0, 2)).equals("09")) {
            tvError.setText(getResources().getString(R.string.mobile_number_error));
            tvError.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty list does nothing. Only the first element supplies the SMS code and user details.
     * An SMS code of any length other than five shows a red message and keeps the user on this
     * screen.
     */
    final void generateDataList(List<Users> usersList) {
        if (usersList.size() > 0) {

            if (usersList.get(0).getSMSCode().length() == 5) {
                //اگر شهر را داشت   city id
                if (usersList.get(0).getCityId() != 0) {


                    // Starts the city download asynchronously and does not wait for it.
                    // SmsCodeActivity is therefore launched before the cities are stored.
                    fillCity();

                    Users currentuser = usersList.get(0);

                    ArrayList<String> menuTitleList = new ArrayList<>();
                    ArrayList<String> menuIdList = new ArrayList<>();
                    ArrayList<String> menuLogoList = new ArrayList<>();

                    // Every element with a nonzero id, the first one included, becomes one menu
                    // entry. The three lists stay index-aligned, so position i in each belongs to
                    // the same element.
                    for (Users users : usersList) {
                        if (users.getId() != 0) {
                            menuIdList.add(String.valueOf(users.getId()));
                            menuTitleList.add(users.getTitle());
                            menuLogoList.add(users.getLogo());
                        }
                    }

                    // Carries the trimmed Latin-digit mobile number and the first user's profile,
                    // city, credit, banner and logistics values. The three menu lists go along for
                    // the next screen.
                    Intent intent = new Intent(StartActivity.this, SmsCodeActivity.class);
                    intent.putExtra("SMSCode", currentuser.getSMSCode());
                    intent.putExtra("UserId", currentuser.getUserId());
                    intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim()));
                    intent.putExtra("FirstName", currentuser.getFirstName());
                    intent.putExtra("LastName", currentuser.getLastName());
                    intent.putExtra("CityId", currentuser.getCityId());
                    intent.putExtra("CityTitle", currentuser.getCityTitle());
                    intent.putExtra("AvatarLogo", currentuser.getAvatarLogo());
                    intent.putExtra("CreditAmount", currentuser.getCreditAmount());
                    intent.putStringArrayListExtra("MenuIdList", menuIdList);
                    intent.putStringArrayListExtra("MenuTitleList", menuTitleList);
                    intent.putStringArrayListExtra("MenuLogoList", menuLogoList);
                    intent.putExtra("Banners", currentuser.getBanners());
                    intent.putExtra("logesticTell", currentuser.getLogesticTell());
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    // With city id 0 only the basic user fields are passed. No city, menu, banner
                    // or logistics extras are added, and no city download is made.
                    Users currentuser = usersList.get(0);
                    Intent intent = new Intent(StartActivity.this, SmsCodeActivity.class);
                    intent.putExtra("SMSCode", currentuser.getSMSCode());
                    intent.putExtra("MobileNumber", FormatHelper.toEnglishNumber(Objects.requireNonNull(inputMobileNumber.getText()).toString().trim()));
                    intent.putExtra("FirstName", currentuser.getFirstName());
                    intent.putExtra("LastName", currentuser.getLastName());
                    intent.putExtra("UserId", currentuser.getUserId());
                    intent.putExtra("AvatarLogo", currentuser.getAvatarLogo());
                    intent.putExtra("CreditAmount", currentuser.getCreditAmount());

                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            } else {
                ChocoBar.builder().setActivity(StartActivity.this)
                        .setActionText(" لطفا برای دریافت کد اعتبار سنجی صحیح، مجددا اقدام نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }


    /**
     * Fetches the city list with the same service settings as the login call. A null body or a
     * failure only shows a message, so no cities are stored in those cases.
     */
    private void fillCity() {

        GetDataCity service = RetrofitClientInstance.getRetrofitInstance().create(GetDataCity.class);
        Call<List<City>> call = service.sendParameters("YOUR_PROXY_USERNAME", "YOUR_PROXY_PASSWORD"
                , "MainConStr");
        call.enqueue(new Callback<List<City>>() {
            @Override
            public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                if (response.body() != null) {
                    InsertRecords(response.body());
                } else {
                    ChocoBar.builder().setActivity(StartActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }

            }

            @Override
            public void onFailure(Call<List<City>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(StartActivity.this, "خطا در بارگذاری شهر", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty list skips opening the database. Otherwise cities are inserted in list order and
     * the controller is closed in finally. An exception stops the remaining inserts and is only
     * printed.
     */
    private void InsertRecords(List<City> cityList) {
        if (cityList.size() > 0) {
            SQLController sqlController = new SQLController(StartActivity.this);
            try {
                sqlController.open();
                for (City city : cityList) {
                    sqlController.insertCity(city.getId(), city.getTitle(), city.getProvinceId(), city.getModifiedDate());
                }
            } catch (Exception e) {
                e.printStackTrace();
                sqlController.close();
            } finally {
                sqlController.close();
            }

        }
    }

    /**
     * Sets the decor view flags to hide the navigation bar. With IMMERSIVE the bar stays hidden
     * until the user swipes in from the edge.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Hide the nav bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }
}
