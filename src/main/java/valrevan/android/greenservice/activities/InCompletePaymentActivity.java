/*
 * Lists incomplete payments from a serialized list in the intent extras and, when the user leaves,
 * returns a result to the caller. The result carries the credit, an inquiry result and how many
 * items the adapter still holds. The adapter receives this activity and its intent, and the public
 * fields inquiryResult and credit can be changed from outside before onBackPressed packs them into
 * the result.
 */
package valrevan.android.greenservice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.InCompletePaymentAdapter;

public class InCompletePaymentActivity extends AppCompatActivity {

    /**
     * Kept as a field so onBackPressed can read how many items are left.
     */
    private InCompletePaymentAdapter mAdapter;

    /**
     * Public and 0 until changed from outside; it is returned to the caller under "InquiryResult".
     */
    public int inquiryResult = 0;

    /**
     * Starts from the "Credit" extra, or 0 when that extra is missing, and is returned unchanged
     * unless it is changed from outside.
     */
    public long credit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_payment);

        findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        credit = getIntent().getLongExtra("Credit", 0);

        // requireNonNull throws if the intent has no extras, and the element type is not checked
        // before the list reaches the adapter.
        @SuppressWarnings({"unchecked", "rawtypes"}) ArrayList duePaymentList = (ArrayList)
                Objects.requireNonNull(getIntent().getExtras()).getSerializable("PaymentList");

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new InCompletePaymentAdapter(duePaymentList, InCompletePaymentActivity.this, getIntent());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        RippleView rippleBack = findViewById(R.id.btn_back);
        // Calls the overridden onBackPressed, so the result is set whichever way the user leaves.
        rippleBack.setOnClickListener(view -> {
            rippleBack.setEnabled(false);
            Handler handlerButton = new Handler();
            handlerButton.postDelayed(() -> rippleBack.setEnabled(true), 3000);

            onBackPressed();
        });

    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent as the result, so its original extras go back to the caller
        // with the new values. putExtras overwrites "Credit" with the current value.
        Intent intent = getIntent();

        Bundle bundle = new Bundle();
        bundle.putLong("Credit", credit);
        bundle.putInt("InquiryResult", inquiryResult);
        bundle.putInt("PaymentListSize", mAdapter.getItemCount());
        intent.putExtras(bundle);

        // Always RESULT_OK; the caller reads PaymentListSize to see how many payments are left.
        setResult(RESULT_OK, intent);
        finish();
    }

}
