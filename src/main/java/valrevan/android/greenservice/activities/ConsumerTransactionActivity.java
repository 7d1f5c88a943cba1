/*
 * Shows a list of consumer transactions that the launching screen passes in through its intent.
 * onCreate reads the serialized list from the extras, hands it to a ConsumerTransactionAdapter and
 * puts that adapter in a vertical RecyclerView with divider lines. It also sets up a back button
 * that leaves the screen.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import valrevan.android.greenservice.adapter.ConsumerTransactionAdapter;

public class ConsumerTransactionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_transaction);

        findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_ft_menu));
        // The window pans rather than resizes when the keyboard opens, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requireNonNull throws if the intent has no extras at all, and the element type of the
        // list is not checked before it reaches the adapter.
        @SuppressWarnings({"unchecked", "rawtypes"}) ArrayList consumerTransactionList = (ArrayList)
                Objects.requireNonNull(getIntent().getExtras()).getSerializable("consumerTransactionList");

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        ConsumerTransactionAdapter mAdapter = new ConsumerTransactionAdapter(consumerTransactionList,this);
        // This tells RecyclerView that changes to the adapter's contents never change the
        // RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        RippleView rippleBack = findViewById(R.id.btn_back);
        // The button is disabled for 3000 ms so that repeated taps cannot call onBackPressed more
        // than once. The re-enable runs on a Handler tied to the main thread's looper.
        rippleBack.setOnClickListener(view -> {
            rippleBack.setEnabled(false);
            Handler handlerButton = new Handler();
            handlerButton.postDelayed(() -> rippleBack.setEnabled(true), 3000);

            onBackPressed();
        });

    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
    }
}
