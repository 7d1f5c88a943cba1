/*
 * Shows and edits the signed-in user's profile through a web service. On opening it requests the
 * user's data with operation 4 and fills the form, and the save button validates the form and
 * sends it back with operation 5. Tapping the avatar fetches the server's avatar choices with
 * operation 10 into a grid dialog, and picking one sends operation 11 and shows the new image.
 * Each request shows a blocking progress dialog, and its Retrofit callback dismisses that dialog
 * and passes the reply list to a matching generate method. Successful saves are copied into the
 * local user row, and the avatar address goes from the launching intent through avatarLogo to the
 * result that onBackPressed returns.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.alirezaafkar.sundatepicker.DatePicker;
import com.alirezaafkar.sundatepicker.components.JDF;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;
import com.andexert.library.RippleView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Avatar;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.intefaces.UserAvatar;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * Implements DateSetListener so the Persian date picker opened from the birth date field reports
 * the chosen date back through onDateSet.
 */
public class ProfileActivity
        extends AppCompatActivity
        implements DateSetListener {

    /**
     * Package name and version code of this app, filled in onCreate and sent with both avatar
     * requests; it stays null if the package lookup fails.
     */
    private PackageInfo info;
    private TextView inputUserName;
    private TextInputEditText inputFirstName, inputLastName, inputEmail;
    /**
     * Result code taken from the last Users entry of a profile reply. It starts at 0, and a reply
     * with no entries leaves its previous value in place.
     */
    private int returnValue;
    /**
     * Avatar grid dialog built by generateAvatarList. It is kept in a field so that its close
     * button and generateUpdateAvatarList can dismiss it.
     */
    private MaterialDialog avatarDialog;
    /**
     * A plain TextView, so its text changes only through the date picker, the server reply or the
     * initial date set in onCreate; it holds yyyy/MM/dd shown through toPersianNumber.
     */
    private TextView inputBirthDate;
    private LabeledSwitch lswGender;
    private CircleImageView imgProfile;
    /**
     * Address of the current avatar image. It is first read from the launching intent, replaced
     * after a successful avatar change, and handed back to the caller in onBackPressed; the
     * extension after its last dot picks the image loader.
     */
    private String avatarLogo = "";

    /**
     * Builds the form, wires the listeners, loads the avatar named by the caller and then requests
     * the profile. The launching intent must carry extras with an AvatarLogo string; UserId is
     * read with getLong, which gives 0 when that extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        /*******************************************************************
         ******************************* Background ************************
         *******************************************************************/

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        findViewById(R.id.rl_header).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_specification_header));

        /*******************************************************************
         ******************************* Keyboard **************************
         *******************************************************************/

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /*******************************************************************
         ******************************* Text Box binding *******************
         *******************************************************************/

        // Username
        inputUserName = (TextView) findViewById(R.id.input_username);

        // First name
        TextInputLayout inputNameLayout = (TextInputLayout) findViewById(R.id.input_name_layout);

        inputFirstName = (TextInputEditText)findViewById(R.id.input_name);

        // Each touch makes the field focusable again before the normal handling runs. Returning
        // false leaves the event unconsumed, so the cursor and keyboard still respond to the same
        // tap.
        inputFirstName.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // The underline background marks the active field, blue while focused and grey otherwise.
        // Losing focus also closes the keyboard, which is what happens when dispatchTouchEvent
        // clears focus after a tap outside the field.
        inputFirstName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                inputNameLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.blue_line_shape));
            } else {
                inputNameLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.grey_line_shape));
                hideKeyboard(v);
            }
        });

        // Last name
        TextInputLayout inputLastNameLayout = (TextInputLayout) findViewById(R.id.input_lastname_layout);

        inputLastName = findViewById(R.id.input_lastname);

        // Same focus re-enabling as the first name field, so a tap always lets the field take
        // input.
        inputLastName.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Same blue and grey underline and keyboard handling as the first name field, applied to
        // the last name layout.
        inputLastName.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                inputLastNameLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.blue_line_shape));
            } else {
                inputLastNameLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.grey_line_shape));
                hideKeyboard(v);
            }
        });

        // Email
        TextInputLayout inputEmailLayout = (TextInputLayout) findViewById(R.id.input_email_layout);

        inputEmail = findViewById(R.id.input_email);

        inputEmail.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // The email field follows the same underline and keyboard rules; its text is checked only
        // on save, in checkValidation.
        inputEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                inputEmailLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.blue_line_shape));
            } else {
                inputEmailLayout.setBackground(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.grey_line_shape));
                hideKeyboard(v);
            }
        });

        // Birth date
        inputBirthDate = findViewById(R.id.input_birthdate);

        // Opens the Persian date picker on the field's current date, or on today's Persian date
        // when the field is blank. The picker answers through onDateSet, which rewrites the field.
        inputBirthDate.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 60);

            int year, month, day;

            // Blank or all-space text counts as empty and takes the today branch below.
            if (!inputBirthDate.getText().toString().trim().equals("")) {

                // The text must hold year, month and day at fixed positions. For 1370/05/21,
                // characters 0–3 give 1370, characters 5–6 give 5 and characters 8–9 give 21; text
                // that is shorter or laid out differently makes substring or parseInt throw.
                year = Integer.parseInt(inputBirthDate.getText().toString().substring(0, 4));
                month = Integer.parseInt(inputBirthDate.getText().toString().substring(5, 7));
                day = Integer.parseInt(inputBirthDate.getText().toString().substring(8, 10));

            } else {

                // PersianCalendar counts months from zero, so one is added to match the one-based
                // months parsed above and written by onDateSet.
                PersianCalendar persianCalendar = new PersianCalendar();
                year = persianCalendar.getPersianYear();
                month = persianCalendar.getPersianMonth() + 1;
                day = persianCalendar.getPersianDay();

            }

            // The id ties the picker to the birth date field. onDateSet receives it but does not
            // check it.
            new DatePicker.Builder()
                    .id(R.id.input_birthdate)
                    .date(new JDF().setIranianDate(year, month, day))
                    .build(ProfileActivity.this)
                    .show(getSupportFragmentManager(), "");
        });

        // Starts the field at today's Iranian date in Persian digits. The profile reply overwrites
        // it in generateDataList.
        inputBirthDate.setText(FormatHelper.toPersianNumber((new JDF().getIranianDate())));

        // Gender
        lswGender = (LabeledSwitch) findViewById(R.id.lsw_gender);

        // Avatar
        imgProfile = (CircleImageView) findViewById(R.id.img_profile);
        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);

        // The circular profile image forwards taps to the small avatar icon, so both open the
        // avatar chooser.
        imgProfile.setOnClickListener(v -> imgAvatar.performClick());

        // requireNonNull throws when the caller supplied no AvatarLogo, which ends onCreate at
        // this point.
        this.avatarLogo = Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo"));

        // The extension after the last dot picks the loader: an address ending in .png goes
        // through Picasso and one ending in .svg through SvgLoader. Any other ending, including
        // upper-case PNG or an address with no dot, loads nothing and leaves the view with its
        // layout image.
        if (this.avatarLogo.substring(this.avatarLogo.lastIndexOf(".") + 1).equals("png")) {

            // Invalidating the cached entry and turning off memory and network caching forces a
            // fresh download. That way a new image stored at the same address replaces the old
            // one.
            Picasso.get().invalidate(this.avatarLogo);

            Picasso.get().load(this.avatarLogo)
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imgProfile);

        } else if (this.avatarLogo.substring(this.avatarLogo.lastIndexOf(".") + 1).equals("svg")) {
            // SvgLoader fetches and renders the SVG into the view, showing ic_profile while
            // loading and on error.
            SvgLoader.pluck()
                    .with(this)
                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                    .load(this.avatarLogo, imgProfile);
        }

        /*******************************************************************
         ******************************* Buttons ***************************
         *******************************************************************/

        // Save user
        RippleView btnSave = findViewById(R.id.btn_save);

        btnSave.setOnClickListener(v -> {
            // Disables the button for three seconds against repeated taps. The delayed re-enable
            // runs whatever the request's outcome.
            btnSave.setEnabled(false);
            (new Handler()).postDelayed(() -> btnSave.setEnabled(true), 3000);

            // Connectivity is checked first and the form second; only when both pass is the
            // profile sent with operation 5. A failed check shows its own red bar and sends
            // nothing.
            if (this.isInternetOn(ProfileActivity.this)) {

                if (this.checkValidation()) {
                    userOperation(5);

                }

            } else {
                // Red bar, shown for three seconds, telling the user that the device has no
                // internet connection.
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

        // Back
        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {

            // Same three-second guard as the save button. It then leaves through onBackPressed so
            // the current avatar address goes back to the caller.
            btnBack.setEnabled(false);
            (new Handler()).postDelayed(() -> btnBack.setEnabled(true), 3000);

            onBackPressed();

        });

        // Get avatars
        imgAvatar.setOnClickListener(v -> {

            // Avatar choices are fetched for the UserId from the launching intent, with the same
            // offline bar when there is no connection.
            if (this.isInternetOn(ProfileActivity.this)) {

                this.getAvatars(Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));

            } else {
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red().
                        show();
            }

        });

        /*******************************************************************
         ******************************* Get version info ******************
         *******************************************************************/

        PackageManager pm = getPackageManager();

        try {
            // Flags 0 ask for no extra package details. Only the package name and version code are
            // read later, by getAvatars and updateAvatar.
            this.info = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup info stays null and onCreate carries on to the profile
            // request.
            e.printStackTrace();
        }

        // The profile is requested as soon as the screen is built, and its reply fills the form
        // through generateDataList.
        if (this.isInternetOn(ProfileActivity.this)) {
            userOperation(4);

        } else {
            ChocoBar.builder()
                    .setActivity(ProfileActivity.this)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().
                    show();
        }

    }

    // Checks form validation
    private boolean checkValidation() {

        // Checks run in order and stop at the first failure, so only one red bar shows at a time.
        // First and last names need at least three characters after trimming: "Ali" passes, while
        // "Al" and " Al " fail.
        if (Objects.requireNonNull(inputFirstName.getText()).toString().trim().length() < 3) {
            ChocoBar.builder()
                    .setActivity(ProfileActivity.this)
                    .setActionText(" لطفا نام را بدرستی وارد نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();

            return false;
        }

        if (Objects.requireNonNull(inputLastName.getText()).toString().trim().length() < 3) {
            ChocoBar.builder()
                    .setActivity(ProfileActivity.this)
                    .setActionText(" لطفا نام خانوادگی را بدرستی وارد نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();

            return false;
        }

        // Email is optional, so a blank field skips the check. Other text is matched untrimmed, so
        // a leading or trailing space fails the pattern.
        if (Objects.requireNonNull(inputEmail.getText()).toString().trim().length() > 0) {
            if (!this.isEmailValid(Objects.requireNonNull(inputEmail.getText()).toString())) {
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(" لطفا ایمیل را بدرستی وارد نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();

                return false;
            }
        }

        // Birth date is optional too, but when present it must be exactly ten characters after
        // trimming, the length of yyyy/MM/dd: "1370/05/21" passes and "1370/5/21" fails.
        if (Objects.requireNonNull(inputBirthDate.getText()).toString().trim().length() > 0) {
            if (Objects.requireNonNull(inputBirthDate.getText()).toString().trim().length() != 10) {
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(" لطفا تاریخ تولد را بدرستی وارد نمایید ")
                        .setDuration(3000)
                        .red()
                        .show();

                return false;
            }

        }

        // Reached only when every check above passed.
        return true;
    }

    // Checks internet access
    private boolean isInternetOn(Context mContext) {
        // Reports whether the active network is connected. This is a local check only and says
        // nothing about whether the server answers.
        boolean connected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, which counts as
            // disconnected.
            connected = nInfo != null && nInfo.isConnected();
        } catch (Exception ex) {
            // Any exception gives false, after a red connection-error bar from the string
            // resource.
            ex.printStackTrace();

            ChocoBar.builder()
                    .setActivity(ProfileActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red().
                    show();
        }

        return connected;
    }

    // Send user data request to server with the given operation code
    private void userOperation(int operation) {

        // Data loader
        final Dialog progressDialog = new Dialog(this);
        // Untitled, transparent, non-cancelable progress dialog. It blocks the screen until one of
        // the two callbacks dismisses it.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Retrofit
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        // Retrofit builds the client from the UserOperation interface. The arguments below match
        // its parameters by position, so their order must stay as it is.
        UserOperation client = retrofit.create(UserOperation.class);
        // Form values pass through toEnglishNumber to undo the Persian digits the fields display.
        // The zeros and empty strings fill parameters this screen does not set, and the operation
        // code picks loading (4) or saving (5).
        Call<List<Users>> call = client.sendParameters(
                operation,
                // User id sent by the calling activity
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                FormatHelper.toEnglishNumber(Objects.requireNonNull(inputUserName.getText()).toString()).trim(),
                FormatHelper.toEnglishNumber(Objects.requireNonNull(inputFirstName.getText()).toString()).trim(),
                FormatHelper.toEnglishNumber(Objects.requireNonNull(inputLastName.getText()).toString()).trim(),
                0,
                FormatHelper.toEnglishNumber(Objects.requireNonNull(inputEmail.getText()).toString().trim()),
                FormatHelper.toEnglishNumber(Objects.requireNonNull(inputBirthDate.getText()).toString().trim()),
                lswGender.isOn(),
                0,
                "",
                0,
                "",
                "USERNAME_PLACEHOLDER",
                "PASSWORD_PLACEHOLDER",
                "MainConStr"
        );
        // enqueue runs the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so they may update views directly.
        call.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(Call<List<Users>> call, Response<List<Users>> response) {

                // Dismissed first so the screen is released on every reply, whatever its body
                // holds.
                progressDialog.dismiss();

                // A null body covers both error status codes and empty replies, and each shows the
                // same connection error. onFailure below logs the error and asks to try again.
                if (response.body() != null) {

                    // Replies to both operation 4 and operation 5 go through generateDataList.
                    generateDataList(response.body());

                } else {

                    ChocoBar.builder()
                            .setActivity(ProfileActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().
                            show();
                }
            }

            @Override
            public void onFailure(Call<List<Users>> call, Throwable t) {

                // onFailure covers transport errors such as timeouts or an unreachable host. It
                // logs the throwable and shows a short toast asking the user to try again.
                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // Get data from server and filling form with model data
    private void generateDataList(List<Users> usersList) {

        // Every entry overwrites the same fields, so with several entries the last one wins. An
        // empty list leaves the form and returnValue as they were.
        for (Users users : usersList) {

            inputUserName.setText(FormatHelper.toPersianNumber(users.getUserName()));

            inputFirstName.setText(FormatHelper.toPersianNumber(users.getFirstName()));

            inputLastName.setText(FormatHelper.toPersianNumber(users.getLastName()));

            inputEmail.setText(FormatHelper.toPersianNumber(users.getEmail()));

            inputBirthDate.setText(FormatHelper.toPersianNumber(users.getBirthDate()));

            // The switch follows the reply's gender flag, which is the same boolean sent back on
            // save.
            lswGender.setOn(users.getGender());

            // Return parameter
            this.returnValue = users.getReturnValue();
        }

        // Only a positive code triggers a reaction. A code of 1 is success, any other positive
        // number n is shown as "Error Number : n", and 0 or below shows nothing.
        if (this.returnValue > 0) {

            // After success, the names go to the local row and the screen closes one second later,
            // which leaves time for the green bar to be seen.
            if (this.returnValue == 1) {

                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(getResources().getString(R.string.action_update_success))
                        .setDuration(3000)
                        .green().
                        show();

                // The local user row takes the new names in English digits, and the null image
                // path keeps its stored value.
                updateStoredUser(FormatHelper.toEnglishNumber(Objects.requireNonNull(inputFirstName.getText()).toString()).trim(),
                        FormatHelper.toEnglishNumber(Objects.requireNonNull(inputLastName.getText()).toString()).trim(), null);

                (new Handler()).postDelayed(this::onBackPressed, 1000);

            } else {

                // The raw code is shown in a red bar and the screen stays open, so the user can
                // correct the form and save again.
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText("Error Number : " + this.returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }


    }

    // Checks email pattern
    private boolean isEmailValid(String target) {

        Pattern emailPattern = Pattern.compile(
                "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = emailPattern.matcher(target);

        return matcher.matches();
    }

    // Set application locale
    public void setLocale(String lang) {
        // Sets the JVM default locale and pushes a new configuration carrying that locale into the
        // application resources, so later string lookups resolve to that language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    // Hide soft keyboard for the given view
    public void hideKeyboard(View view) {
        // The view's window token tells the input method which window's keyboard to close. Flag 0
        // hides it whether it was opened implicitly or explicitly.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDateSet(int id, Calendar calendar, int day, int month, int year) {

        // Pads month and day to two digits, so year 1370, month 5 and day 21 give "1370/05/21".
        // Only a ten-character result is written; a year without four digits is dropped and the
        // field keeps its old text.
        String result = year + "/" + (month < 10 ? "0" + month : month) + "/" + (day < 10 ? "0" + day : day);

        if (result.length() == 10) {
            inputBirthDate.setText(FormatHelper.toPersianNumber(result));
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change delivered to this activity resets the locale to "fa", so
        // resources keep resolving to the Persian set even if the change carried another locale.
        super.onConfigurationChanged(newConfig);

        setLocale("fa");
    }

    // Hide navigation bar in immersive mode
    private void hideSystemUI() {

        // IMMERSIVE combined with HIDE_NAVIGATION hides the navigation bar and keeps it hidden
        // until the user swipes in from the screen edge.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    // Retrieve avatars from server
    private void getAvatars(long userid) {

        // Data loader
        final Dialog progressDialog = new Dialog(this);
        // The same blocking progress dialog as in userOperation, dismissed by either callback.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Retrofit
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        // Operation 10 with the user id asks for the avatar list. The profile fields are left
        // empty, and the app's package name and version code from info are sent along.
        UserAvatar client = retrofit.create(UserAvatar.class);
        Call<List<Avatar>> call = client.sendParameters(
                10,
                userid,
                "",
                "",
                "",
                0,
                "",
                "",
                true,
                0,
                "",
                info.packageName,
                info.versionCode,
                "USERNAME_PLACEHOLDER",
                "PASSWORD_PLACEHOLDER",
                "MainConStr");

        call.enqueue(new Callback<List<Avatar>>() {

            @Override
            public void onResponse(Call<List<Avatar>> call, Response<List<Avatar>> response) {

                progressDialog.dismiss();

                // A null body, from an error status or an empty reply, shows the connection error.
                // Otherwise the list and the user id go to generateAvatarList so that each choice
                // can be sent for this user.
                if (response.body() != null) {

                    generateAvatarList(response.body(), userid);

                } else {

                    ChocoBar.builder()
                            .setActivity(ProfileActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().
                            show();
                }

            }

            @Override
            public void onFailure(Call<List<Avatar>> call, Throwable t) {

                // Same failure handling as the profile request: log the throwable and show the
                // retry toast.
                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // Get avatars from server and fill Avatar dialog
    private void generateAvatarList(List<Avatar> avatarList, long userId) {

        // An empty list opens no dialog at all.
        if (avatarList.size() > 0) {

            // Dialog
            View view = getLayoutInflater().inflate(R.layout.avatar_dialog, null);

            // Avatars
            CircleImageView imgAvatar1 = (CircleImageView) view.findViewById(R.id.img_avatar_1);
            // There are twelve fixed slots. The first three start INVISIBLE, so the grid keeps
            // their space, and the rest start GONE, so they take none; a slot becomes visible only
            // when the list has an entry at its index.
            imgAvatar1.setVisibility(View.INVISIBLE);
            // Each listener reads its entry by index at tap time and sends that avatar's id with
            // the user id to updateAvatar.
            imgAvatar1.setOnClickListener(v -> updateAvatar(avatarList.get(0).getId(), userId));

            CircleImageView imgAvatar2 = (CircleImageView) view.findViewById(R.id.img_avatar_2);
            imgAvatar2.setVisibility(View.INVISIBLE);
            imgAvatar2.setOnClickListener(v -> updateAvatar(avatarList.get(1).getId(), userId));

            CircleImageView imgAvatar3 = (CircleImageView) view.findViewById(R.id.img_avatar_3);
            imgAvatar3.setVisibility(View.INVISIBLE);
            imgAvatar3.setOnClickListener(v -> updateAvatar(avatarList.get(2).getId(), userId));

            CircleImageView imgAvatar4 = (CircleImageView) view.findViewById(R.id.img_avatar_4);
            imgAvatar4.setVisibility(View.GONE);
            imgAvatar4.setOnClickListener(v -> updateAvatar(avatarList.get(3).getId(), userId));

            CircleImageView imgAvatar5 = (CircleImageView) view.findViewById(R.id.img_avatar_5);
            imgAvatar5.setVisibility(View.GONE);
            imgAvatar5.setOnClickListener(v -> updateAvatar(avatarList.get(4).getId(), userId));

            CircleImageView imgAvatar6 = (CircleImageView) view.findViewById(R.id.img_avatar_6);
            imgAvatar6.setVisibility(View.GONE);
            imgAvatar6.setOnClickListener(v -> updateAvatar(avatarList.get(5).getId(), userId));

            CircleImageView imgAvatar7 = (CircleImageView) view.findViewById(R.id.img_avatar_7);
            imgAvatar7.setVisibility(View.GONE);
            imgAvatar7.setOnClickListener(v -> updateAvatar(avatarList.get(6).getId(), userId));

            CircleImageView imgAvatar8 = (CircleImageView) view.findViewById(R.id.img_avatar_8);
            imgAvatar8.setVisibility(View.GONE);
            imgAvatar8.setOnClickListener(v -> updateAvatar(avatarList.get(7).getId(), userId));

            CircleImageView imgAvatar9 = (CircleImageView) view.findViewById(R.id.img_avatar_9);
            imgAvatar9.setVisibility(View.GONE);
            imgAvatar9.setOnClickListener(v -> updateAvatar(avatarList.get(8).getId(), userId));

            CircleImageView imgAvatar10 = (CircleImageView) view.findViewById(R.id.img_avatar_10);
            imgAvatar10.setVisibility(View.GONE);
            imgAvatar10.setOnClickListener(v -> updateAvatar(avatarList.get(9).getId(), userId));

            CircleImageView imgAvatar11 = (CircleImageView) view.findViewById(R.id.img_avatar_11);
            imgAvatar11.setVisibility(View.GONE);
            imgAvatar11.setOnClickListener(v -> updateAvatar(avatarList.get(10).getId(), userId));

            CircleImageView imgAvatar12 = (CircleImageView) view.findViewById(R.id.img_avatar_12);
            imgAvatar12.setVisibility(View.GONE);
            imgAvatar12.setOnClickListener(v -> updateAvatar(avatarList.get(11).getId(), userId));

            for (Avatar avatar : avatarList) {

                // indexOf returns the position of the first equal element, so two equal entries
                // would both land in the earlier slot. Entries past index 11 match no case and are
                // not shown.
                switch (avatarList.indexOf(avatar)) {
                    case 0:

                        // The profile image's extension rule applies here: svg goes to SvgLoader
                        // and png goes through Picasso with caching off. Any other ending leaves
                        // the slot's layout image, but the slot is still made visible.
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar1);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar1);
                        }

                        // The slot is made visible once loading has started, which also lets it
                        // receive taps.
                        imgAvatar1.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar2);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar2);
                        }

                        imgAvatar2.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar3);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar3);
                        }

                        imgAvatar3.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar4);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar4);
                        }

                        imgAvatar4.setVisibility(View.VISIBLE);

                        break;
                    case 4:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar5);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar5);
                        }

                        imgAvatar5.setVisibility(View.VISIBLE);

                        break;
                    case 5:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar6);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar6);
                        }

                        imgAvatar6.setVisibility(View.VISIBLE);

                        break;
                    case 6:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar7);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar7);
                        }

                        imgAvatar7.setVisibility(View.VISIBLE);

                        break;
                    case 7:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar8);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar8);
                        }

                        imgAvatar8.setVisibility(View.VISIBLE);

                        break;
                    case 8:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar9);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar9);
                        }

                        imgAvatar9.setVisibility(View.VISIBLE);

                        break;
                    case 9:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar10);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar10);
                        }

                        imgAvatar10.setVisibility(View.VISIBLE);

                        break;
                    case 10:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar11);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar11);
                        }

                        imgAvatar11.setVisibility(View.VISIBLE);

                        break;
                    case 11:
                        if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                            SvgLoader.pluck()
                                    .with(this)
                                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                                    .load(avatar.getAvatarLogo(), imgAvatar12);
                        } else if (avatar.getAvatarLogo().substring(avatar.getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                            Picasso.get().invalidate(avatar.getAvatarLogo());

                            Picasso.get().load(avatar.getAvatarLogo())
                                    .placeholder(R.mipmap.ic_profile)
                                    .error(R.mipmap.ic_profile)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(imgAvatar12);
                        }

                        imgAvatar12.setVisibility(View.VISIBLE);

                        break;

                }

            }


            // Close dialog button
            RippleView btnClose = view.findViewById(R.id.btn_close);
            // The close button only hides the dialog. Nothing is sent and the current avatar
            // stays.
            btnClose.setOnClickListener(v -> {

                if (avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }

            });

            // The dialog is built non-cancelable, so back presses and outside taps leave it open;
            // it closes through the close button or after an avatar reply. Passing false keeps the
            // custom view out of a scroll wrapper.
            this.avatarDialog = new MaterialDialog.Builder(this)
                    .customView(view, false)
                    .cancelable(false)
                    .build();


            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            Objects.requireNonNull(avatarDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            avatarDialog.show();
        }

    }

    // The stored user (SQLController's User table, read by the launcher) takes the saved name or avatar
    // address (ImagePath); null keeps a column, and the row's other columns stay.
    private void updateStoredUser(String firstName, String lastName, String imagePath) {
        SQLController sqlcon = new SQLController(this);
        try {
            sqlcon.open();
            // With no stored row nothing is written. The cursor is closed in either case, and the
            // database is closed in finally even when reading throws.
            Cursor cursor = sqlcon.readUserEntry();
            if (cursor != null && cursor.getCount() > 0) {
                sqlcon.updateUser(cursor.getString(cursor.getColumnIndex("UserName")),
                        imagePath != null ? imagePath : cursor.getString(cursor.getColumnIndex("ImagePath")),
                        cursor.getString(cursor.getColumnIndex("HardwareCode")),
                        firstName != null ? firstName : cursor.getString(cursor.getColumnIndex("FirstName")),
                        lastName != null ? lastName : cursor.getString(cursor.getColumnIndex("LastName")),
                        cursor.getLong(cursor.getColumnIndex("UserId")), cursor.getInt(cursor.getColumnIndex("CityId")),
                        cursor.getString(cursor.getColumnIndex("CityTitle")));
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // Failures are only logged, and the caller goes on as if the row had been updated.
            e.printStackTrace();
        } finally {
            sqlcon.close();
        }
    }

    // Update user's avatar on server
    private void updateAvatar(int avatarId, long userId) {

        // Data loader
        final Dialog progressDialog = new Dialog(this);
        // The same blocking progress dialog as in the other two requests.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Retrofit
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        // Operation 11 carries the chosen avatar id in the slot that operation 10 leaves at 0; the
        // remaining arguments match getAvatars.
        UserAvatar client = retrofit.create(UserAvatar.class);
        Call<List<Avatar>> call = client.sendParameters(
                11,
                userId,
                "",
                "",
                "",
                0,
                "",
                "",
                true,
                avatarId,
                "",
                info.packageName,
                info.versionCode,
                "USERNAME_PLACEHOLDER",
                "PASSWORD_PLACEHOLDER",
                "MainConStr");

        call.enqueue(new Callback<List<Avatar>>() {

            @Override
            public void onResponse(Call<List<Avatar>> call, Response<List<Avatar>> response) {

                progressDialog.dismiss();

                // A non-empty body goes to generateUpdateAvatarList, and a null one shows the
                // connection error while the avatar dialog stays open.
                if (response.body() != null) {

                    generateUpdateAvatarList(response.body());

                } else {

                    ChocoBar.builder()
                            .setActivity(ProfileActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().
                            show();
                }

            }

            @Override
            public void onFailure(Call<List<Avatar>> call, Throwable t) {

                // Same failure handling as the other requests, and the avatar dialog stays open so
                // the user can pick again.
                progressDialog.dismiss();

                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // Display updated avatar in profile image view
    private void generateUpdateAvatarList(List<Avatar> avatarList) {

        // An empty reply changes nothing and leaves the avatar dialog open.
        if (avatarList.size() > 0) {

            // Close dialog
            if (avatarDialog != null && avatarDialog.isShowing()) {
                // The dialog closes on any non-empty reply, whether the change succeeded or not.
                avatarDialog.dismiss();
            }

            // The first entry's id also serves as the result code. A value of 1 means the change
            // was stored, and that entry's avatar address is the new image.
            if (avatarList.get(0).getId() == 1) {
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(getResources().getString(R.string.action_insert_success))
                        .setDuration(3000)
                        .green()
                        .show();

                // Kept in the field so that onBackPressed hands it to the caller, and written to
                // the local row with the stored names left unchanged.
                this.avatarLogo = avatarList.get(0).getAvatarLogo();
                updateStoredUser(null, null, this.avatarLogo);

                // The new image replaces the profile picture through the same extension rule and
                // cache bypass used in onCreate.
                if (avatarList.get(0).getAvatarLogo().substring(avatarList.get(0).getAvatarLogo().lastIndexOf(".") + 1).equals("svg")) {
                    SvgLoader.pluck()
                            .with(this)
                            .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                            .load(avatarList.get(0).getAvatarLogo(), imgProfile);
                } else if (avatarList.get(0).getAvatarLogo().substring(avatarList.get(0).getAvatarLogo().lastIndexOf(".") + 1).equals("png")) {

                    Picasso.get().invalidate(avatarList.get(0).getAvatarLogo());

                    Picasso.get().load(avatarList.get(0).getAvatarLogo())
                            .placeholder(R.mipmap.ic_profile)
                            .error(R.mipmap.ic_profile)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE).into(imgProfile);
                }

            } else {

                // The number shown is the result code of this reply.
                ChocoBar.builder()
                        .setActivity(ProfileActivity.this)
                        .setActionText(getResources().getString(R.string.error_number) + avatarList.get(0).getId())
                        .setDuration(3000)
                        .red()
                        .show();
            }

        }

    }

    // Set result code, go back to calling activity
    @Override
    public void onBackPressed() {

        // The launching intent is reused as the result, so its other extras return together with
        // the updated AvatarLogo. RESULT_OK is set whenever this runs, including for the back
        // button and the delayed close after a save.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("AvatarLogo", avatarLogo);
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    // Hide keyboard out of EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On a finger-down outside the focused text field, focus is cleared and the keyboard
        // closed. The field's rectangle and the raw touch point are both in screen coordinates, so
        // they compare directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // Clearing focus also fires the field's focus listener, which greys its
                    // underline.
                    view.clearFocus();

                    this.hideKeyboard(view);

                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view lies under it.
        return super.dispatchTouchEvent(event);
    }

}
