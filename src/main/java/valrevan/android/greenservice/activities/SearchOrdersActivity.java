package valrevan.android.greenservice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;

import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.fragments.ArchiveOrdersFragment;

/**
 * The user's orders: hosts ArchiveOrdersFragment (whose SearchOrderAdapter opens the detail
 * screens with this activity as context) and the bottom bar back to the menu and the account.
 */
public class SearchOrdersActivity extends AppCompatActivity {

    // Request codes the SearchOrderAdapter starts its detail screens with.
    private static final int CANCEL_ORDER_REQUEST = 1;
    /**
     * These values must match the codes SearchOrderAdapter starts its screens with. Any other code
     * is not forwarded.
     */
    private static final int SUGGESS_TECHNICIAN_ORDER = 2;
    private static final int ORDER_DETAIL = 5;

    private ArchiveOrdersFragment archiveOrdersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_orders);

        // The fragment gets this activity and its intent. A missing UserId reads as 0, and missing
        // extras throw.
        archiveOrdersFragment = ArchiveOrdersFragment.newInstance(
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), this, getIntent());
        // Replace rather than add: after recreation the restored fragment is swapped for this new
        // instance, so the field always refers to the fragment on screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, archiveOrdersFragment)
                .commit();

        // This screen is already the orders screen: tapping it again reloads the list.
        RippleView orderView = findViewById(R.id.btn_myorder);
        orderView.setOnClickListener(v -> {
            orderView.setEnabled(false);
            new Handler().postDelayed(() -> orderView.setEnabled(true), 3000);
            // Reloads the list in place instead of starting a new orders screen.
            archiveOrdersFragment.update();
        });

        RippleView btnNewOrder = findViewById(R.id.btn_neworder);
        btnNewOrder.setOnClickListener(v -> {
            btnNewOrder.setEnabled(false);
            new Handler().postDelayed(() -> btnNewOrder.setEnabled(true), 3000);
            startWithExtras(new Intent(getApplicationContext(), MenuActivity.class));
        });

        RippleView btnProfile = findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(v -> {
            btnProfile.setEnabled(false);
            new Handler().postDelayed(() -> btnProfile.setEnabled(true), 3000);
            startWithExtras(new Intent(getApplicationContext(), SpecificationActivity.class));
        });
    }

    /**
     * Both callers finish when opening this screen and pass it the extras that the menu and account
     * screens read, so those screens are started anew with the same extras, and this one finishes as
     * SpecificationActivity does.
     */
    private void startWithExtras(Intent intent) {
        intent.putExtras(Objects.requireNonNull(getIntent().getExtras()));
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code stop at the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter starts the detail screens through this activity, so their results arrive
        // here and are handed on to the fragment, which passes them to its adapter.
        if (requestCode == CANCEL_ORDER_REQUEST || requestCode == SUGGESS_TECHNICIAN_ORDER
                || requestCode == ORDER_DETAIL)
            archiveOrdersFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by SearchOrderAdapter for touches on its rating sheet: a touch outside the comment
     * box hides the keyboard.
     */
    public boolean dispatchTouchEvent(View v, MotionEvent event) {
        // This is an overload taking a View, not the framework override, so it runs only when the
        // adapter calls it. The event is always passed on to the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // String.valueOf turns a missing tag into "null", so untagged views hide the keyboard
            // too.
            if (!"input_comment".equals(String.valueOf(v.getTag()))) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the touched view's window token. Hiding is a no-op when no keyboard is shown.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
