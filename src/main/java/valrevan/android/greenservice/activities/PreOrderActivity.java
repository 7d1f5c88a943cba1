package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.intefaces.GetDataQuestion;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * Shows the chosen service (Pic, Title, Description), loads its questions and, on "ثبت سفارش",
 * opens OrderActivity with them as "questionAnswerList" plus every extra this screen received.
 */
public class PreOrderActivity extends AppCompatActivity {

    /**
     * Null until the questions arrive. The order button is only shown for a non-empty list, so a
     * click always passes a filled list.
     */
    private ArrayList<QuestionAnswer> questionAnswerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order);

        ImageView imgPic = findViewById(R.id.img_pic);
        // Loaded as SubMenuActivity and PreFactorViewActivity load the same "Pic" extra.
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                .load(getIntent().getStringExtra("Pic"), imgPic);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("Title"));
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("Description"));

        RippleView btnOrder = findViewById(R.id.btn_order);
        // Shown only once the questions have arrived.
        btnOrder.setVisibility(View.GONE);
        btnOrder.setOnClickListener(v -> {
            btnOrder.setEnabled(false);
            // Disabled for 3000 ms so a double tap cannot start OrderActivity twice.
            new Handler().postDelayed(() -> btnOrder.setEnabled(true), 3000);
            // OrderActivity and PreFactorViewActivity read the user, city, menu and service
            // extras (UserId, MobileNumber, CityId, ServiceTypeId, Title, MasterTitle, Pic, ...),
            // so all of this screen's extras are passed on.
            Intent intent = new Intent(PreOrderActivity.this, OrderActivity.class);
            intent.putExtras(Objects.requireNonNull(getIntent().getExtras()));
            // Sent as a Serializable ArrayList, so each QuestionAnswer item must serialize as
            // well.
            intent.putExtra("questionAnswerList", questionAnswerList);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // PreFactorViewActivity closes the order screens after registration, so this one does
            // not stay behind either.
            finish();
        });

        getQuestions();
    }

    private void getQuestions() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancellable: only a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // ServiceTypeId is put as an int (ServiceGroup) or an Integer (Menu); getInt reads both.
        int serviceTypeId = Objects.requireNonNull(getIntent().getExtras()).getInt("ServiceTypeId");
        RetrofitClientInstance.getRetrofitInstance().create(GetDataQuestion.class)
                .sendParameters(serviceTypeId, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<QuestionAnswer>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<QuestionAnswer>> call, @NonNull Response<List<QuestionAnswer>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Copied so the list can go into the Intent as an ArrayList.
                            questionAnswerList = new ArrayList<>(response.body());
                            // A service without questions has nothing to order.
                            if (questionAnswerList.size() > 0)
                                findViewById(R.id.btn_order).setVisibility(View.VISIBLE);
                        } else
                            ChocoBar.builder().setActivity(PreOrderActivity.this)
                                    .setActionText(R.string.action_connection_error)
                                    .setDuration(3000)
                                    .red()
                                    .show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<QuestionAnswer>> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        // The order button stays hidden, and getQuestions runs only from onCreate,
                        // so the screen must be reopened to retry.
                        Toast.makeText(PreOrderActivity.this, "لطفاً مجدداً تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
