package valrevan.android.greenservice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;

import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;

/**
 * Receipt of a registered order: shows its RequestNo and leads back to MenuActivity with the user,
 * city and menu extras this screen received.
 */
public class RequestReceiptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_receipt);

        TextView tvRequestNo = findViewById(R.id.tv_request_no);
        // Shown as the order list shows it (SearchOrderAdapter); toPersianNumber throws on null.
        tvRequestNo.setText(String.format("شماره سفارش : %s",
                FormatHelper.toPersianNumber(Objects.toString(getIntent().getStringExtra("RequestNo"), ""))));

        RippleView btnMenu = findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(v -> {
            btnMenu.setEnabled(false);
            // Disabled for 3000 ms so a double tap cannot open MenuActivity twice.
            new Handler().postDelayed(() -> btnMenu.setEnabled(true), 3000);
            // MenuActivity reads the user, city, avatar and menu extras this screen got.
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            // requireNonNull throws without extras. Every extra, RequestNo included, goes on to
            // MenuActivity.
            intent.putExtras(Objects.requireNonNull(getIntent().getExtras()));
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Finished so that back from the menu does not return to this receipt.
            finish();
        });
    }
}
