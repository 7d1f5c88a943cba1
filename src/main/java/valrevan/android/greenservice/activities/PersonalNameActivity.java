/*
 * Collects a user's first name, family name and optional introducer code, prefilling the two names
 * from the launching intent's "FirstName" and "LastName" extras. Each of the three fields gives
 * its surrounding layout a blue outline while focused and a white one otherwise, and hides the
 * keyboard when it loses focus. dispatchTouchEvent clears that focus when a press lands outside
 * the focused field. The rules link opens TermsConditionActivity with the incoming extras. The
 * next button runs checkValidation and, on success, forwards the entered text plus the incoming
 * mobile number, avatar, credit amount and user id to CityActivity, then finishes.
 */
package valrevan.android.greenservice.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import cn.refactor.library.SmoothCheckBox;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.Objects;

import valrevan.android.greenservice.R;

public class PersonalNameActivity extends AppCompatActivity {
    /**
     * Kept as fields so checkValidation and the next-button handler can read the current text
     * after onCreate returns.
     */
    private TextInputEditText inputName, inputFamily, inputIntroducerCode;
    /**
     * Read only by checkValidation, which requires it to be checked before moving on.
     */
    private SmoothCheckBox chkAcceptRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_name);
        findViewById(R.id.main_layout)
                .setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_personal_name));

        final TextInputLayout nameLayout = findViewById(R.id.input_name_layout);
        inputName = findViewById(R.id.input_name);
        // prefill with the name passed in
        inputName.setText(getIntent().getStringExtra("FirstName"));
        // Turns focusability back on at each touch; returning false lets the normal touch handling
        // still run, so the field takes focus and places the cursor.
        inputName.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        // Losing focus also hides the keyboard, whether focus moved elsewhere or was cleared by
        // dispatchTouchEvent.
        inputName.setOnFocusChangeListener((v, hasFoucs) -> {
            if (hasFoucs) {
                nameLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                nameLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(v);
            }
        });

        final TextInputLayout familyLayout = findViewById(R.id.input_family_layout);
        inputFamily = findViewById(R.id.input_family);
        // prefill with the family name passed in
        inputFamily.setText(getIntent().getStringExtra("LastName"));
        inputFamily.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        inputFamily.setOnFocusChangeListener((v, hasFoucs) -> {
            if (hasFoucs) {
                familyLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                familyLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(v);
            }
        });

        final TextInputLayout introducerCodeLayout = findViewById(R.id.input_introducer_code_layout);
        inputIntroducerCode = findViewById(R.id.input_introducer_code);
        inputIntroducerCode.setOnTouchListener((v, event) -> {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });

        inputIntroducerCode.setOnFocusChangeListener((v, hasFoucs) -> {
            if (hasFoucs) {
                introducerCodeLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.blue_shape_line));
            } else {
                introducerCodeLayout.setBackground(ContextCompat.getDrawable(PersonalNameActivity.this, R.drawable.white_shape_line));
                hideKeyboard(v);
            }
        });

        chkAcceptRule = findViewById(R.id.chk_accept_rule);
        findViewById(R.id.tv_rule).setOnClickListener(v -> {
            Intent rulesIntent = new Intent(getApplicationContext(), TermsConditionActivity.class);
            // requireNonNull throws if the activity was started with no extras at all, while
            // getLong yields 0 when only "UserId" is absent. The names sent here are the original
            // extras, not what the user has typed.
            rulesIntent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            rulesIntent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            rulesIntent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            rulesIntent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            startActivity(rulesIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        RippleView btnNext = findViewById(R.id.btn_login);
        btnNext.setOnClickListener(v -> {
            // Blocks repeated taps for 3000 ms; the handler re-enables the button on the main
            // thread whether or not validation passes.
            btnNext.setEnabled(false);
            Handler handler = new Handler();
            final Runnable nextButtonRunnable = () -> btnNext.setEnabled(true);
            handler.postDelayed(nextButtonRunnable, 3000);

            if (checkValidation()) {
                Intent intent = new Intent(PersonalNameActivity.this, CityActivity.class);
                // Names and introducer code are trimmed to match what checkValidation measured.
                intent.putExtra("FirstName", Objects.requireNonNull(inputName.getText()).toString().trim());
                intent.putExtra("LastName", Objects.requireNonNull(inputFamily.getText()).toString().trim());
                intent.putExtra("IntroducerCode", Objects.requireNonNull(inputIntroducerCode.getText()).toString().trim());
                intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                // CreditAmount falls back to 0 when the launching intent did not carry it.
                intent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
                intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Removes this screen from the back stack, so pressing back in CityActivity does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Returns false and shows at most one red three-second ChocoBar: the name check runs first,
     * and the checkbox is tested only if the names passed.
     */
    private boolean checkValidation() {
        boolean returnVal = true;
        // Trimming means surrounding spaces don't count: " Al " trims to "Al", length 2, which
        // fails, while " Ali " passes with length 3.
        if (Objects.requireNonNull(inputName.getText()).toString().trim().length() < 3 || Objects.requireNonNull(inputFamily.getText()).toString().trim().length() < 3) {
            returnVal = false;
            ChocoBar.builder().setActivity(this)
                    .setActionText(" نام و نام خانوادگی را بدرستی وارد نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();
        }

        if ((returnVal && !chkAcceptRule.isChecked())) {
            returnVal = false;
            ChocoBar.builder().setActivity(this)
                    .setActionText(" قوانین و شرایط را تأیید نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return returnVal;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Only an EditText holding focus is handled; presses while another view, or none, has
            // focus pass straight through.
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // getGlobalVisibleRect gives screen coordinates, so it is compared with the raw
                // press position; a press inside the field keeps its focus.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    hideKeyboard(view);
                }
            }
        }

        // The event always continues to normal dispatch, so the view that was pressed still
        // receives it after focus is cleared.
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the given view's window token with no flags.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideSystemUI() {
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
