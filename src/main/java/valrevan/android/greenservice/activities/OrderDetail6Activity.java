/*
 * Shows the details of a finished order from the order rows serialized into the launching intent,
 * and lets the user open that order's invoice. onCreate reads every row of the "orderList" extra.
 * It fills the header, the technician card and the rating from those rows, and collects the
 * non-date question answers into the list behind the RecyclerView. The invoice button first checks
 * connectivity with isInternetOn; getFactorDetail then fetches the invoice lines through Retrofit
 * behind a blocking progress dialog. When lines arrive, generateConsumerFactorList forwards them
 * with the user id, request id and displayed date to FactorViewActivity.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.ConsumerFactor;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.intefaces.ConsumerFactorView;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class OrderDetail6Activity extends AppCompatActivity {

    //****************************************Variable********************************************************
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();

    //***************************************Method**********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_6);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        findViewById(R.id.rl_technician_description).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_bg_comment));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // Disabling the button for 3000 ms keeps repeated taps from queueing several back
            // navigations while the first one runs.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // StatusId is only checked for presence, never read. Without it no view is filled and only
        // an invalid-input bar appears; with it, the orderList and RequestId extras are assumed to
        // be present too.
        if (getIntent().hasExtra("StatusId")) {
            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
            TextView tvCost = findViewById(R.id.tv_cost);
            TextView tvDateTime = findViewById(R.id.tv_date_time);
            TextView tvRequestNo = findViewById(R.id.tv_request_no);
            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);
            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);

            // Starts collapsed so the answer list stays hidden until asked for. After each toggle
            // the listener swaps the two icons to match the state the layout then reports.
            expandableLayout.collapse();
            btnShowDetail.setOnClickListener(view -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()){
                    imgAdd.setVisibility(View.VISIBLE);
                    imgHide.setVisibility(View.GONE);
                }
                else {
                    imgAdd.setVisibility(View.GONE);
                    imgHide.setVisibility(View.VISIBLE);
                }
            });


            TextView tvTechnicianName = findViewById(R.id.tv_technician_name);
            TextView tvTechnicianFamily = findViewById(R.id.tv_technician_family);
            ImageView imgTechProfile = findViewById(R.id.img_tech_profile);
            JustifiedTextView tvTechnicianDescription = findViewById(R.id.tv_technician_description);
            tvTechnicianDescription.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            // Each row repeats the same order header, so every pass overwrites the header views
            // and the last row's values remain. requireNonNull makes a missing extras bundle or
            // orderList fail at once with an exception.
            for (Order order : (ArrayList<Order>) Objects.requireNonNull(Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList"))) {
                // Keeps the text after the last hyphen, so "Building - Plumbing" shows "Plumbing".
                // With no hyphen, lastIndexOf gives -1, the substring starts at 0 and the whole
                // trimmed value is shown.
                tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                // The cost is cast to int before grouping, so any fractional part is dropped.
                tvCost.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount((int) order.getSuggestedCost()))));
                tvDateTime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
                tvDetailDesc.setText(String.format("سفارش شما در %s %s انجام شده است.\nدر صورت نیاز می توانید نسبت به ثبت سفارش مشابه اقدام نمایید.", FormatHelper.toPersianNumber(order.getModifiedTime()), FormatHelper.toPersianNumber(order.getModifiedDate())));
                // A row of question type 13 holds the chosen visit time. Its answer replaces the
                // date field, with the hour word turned into a comma, and stays out of the list;
                // every other row becomes a list entry.
                if (order.getQuestionTypeId() == 13)
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));

                // The name is stored as first and last name joined by an underscore. With fewer
                // than two tokens, nextToken throws NoSuchElementException.
                StringTokenizer stringTokenizer = new StringTokenizer(order.getTechName().trim(), "_");
                tvTechnicianName.setText(stringTokenizer.nextToken());
                tvTechnicianFamily.setText(stringTokenizer.nextToken());

                RatingBar ratingBar = findViewById(R.id.rb_score);
                // The score is divided by 20 for the five-star bar, so 100 shows 5 stars and 60
                // shows 3.
                ratingBar.setRating(order.getTechnicianScore() / 20);
                // Invalidating the cached image and skipping both memory and network caches makes
                // Picasso fetch the logo again on each visit, so a changed picture shows up.
                // nopicture covers both loading and failure.
                Picasso.get().invalidate(order.getTechLogo());
                Picasso.get().load(order.getTechLogo()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgTechProfile);

                // The box appears only for text longer than one character after trimming, so a
                // blank or single-character description hides it.
                if (order.getDescription() != null && order.getDescription().trim().length() > 1) {
                    findViewById(R.id.rl_technician_description).setVisibility(View.VISIBLE);
                    tvTechnicianDescription.setText(FormatHelper.toPersianNumber(order.getDescription().trim()));
                } else
                    findViewById(R.id.rl_technician_description).setVisibility(View.GONE);
            }

            // Set up after the loop so the adapter gets the fully collected answer list. Fixed
            // size tells the RecyclerView that item changes don't resize it.
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter historyListAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(historyListAdapter);


            RippleView btnOrderFactorView = findViewById(R.id.btn_order_factor_view);
            btnOrderFactorView.setOnClickListener(view -> {
                // The 3000 ms lock keeps repeated taps from starting overlapping invoice requests.
                btnOrderFactorView.setEnabled(false);
                new Handler().postDelayed(() -> btnOrderFactorView.setEnabled(true), 3000);
                // RequestId reads as 0 when absent. The date passed on is whatever tvDateTime
                // shows, which is the type-13 answer whenever such a row exists.
                if (isInternetOn(OrderDetail6Activity.this))
                    getFactorDetail(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), tvDateTime.getText().toString().trim());
                else
                    ChocoBar.builder().setActivity(OrderDetail6Activity.this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
            });
        } else
            ChocoBar.builder().setActivity(OrderDetail6Activity.this).setActionText(" اطلاعات ورودی معتبر نمی باشد ").setDuration(3000).red().show();
    }


    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * while querying shows a connection-error bar and yields false.
     */
    private boolean isInternetOn(Context context) {
        boolean isInternetOn = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isInternetOn = true;

        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(OrderDetail6Activity.this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return isInternetOn;
    }


    /**
     * Shows a non-cancelable progress dialog and enqueues the invoice request. The dialog is
     * dismissed only in onResponse or onFailure, so the screen stays blocked until the call ends.
     */
    private void getFactorDetail(long RequestId, String requestDate) {
        final Dialog progressDialog = new Dialog(OrderDetail6Activity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ConsumerFactorView consumerFactorView = RetrofitClientInstance.getRetrofitInstance().create(ConsumerFactorView.class);
        Call<List<ConsumerFactor>> sendData = consumerFactorView.sendParameters(RequestId, "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr");
        sendData.enqueue(new Callback<List<ConsumerFactor>>() {
            @Override
            public void onResponse(Call<List<ConsumerFactor>> call, Response<List<ConsumerFactor>> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for non-2xx responses, so server errors show the
                // error bar here. A parsed list, even an empty one, goes on to
                // generateConsumerFactorList.
                if (response.body() != null) {
                    generateConsumerFactorList(response.body(), requestDate);

                } else {
                    ChocoBar.builder().setActivity(OrderDetail6Activity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(Call<List<ConsumerFactor>> call, Throwable t) {
                // Reached on network or conversion failure; the user only gets a retry toast.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail6Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();

            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Combines immersive mode with a hidden navigation bar, so the bar stays hidden until the user
     * swipes from the screen edge.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * An empty invoice list ends here, with no navigation and no message.
     */
    private void generateConsumerFactorList(List<ConsumerFactor> consumerFactorList, String requestDate) {
        if (consumerFactorList.size() > 0) {
            Intent intent = new Intent(OrderDetail6Activity.this, FactorViewActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("RequestId", getIntent().getExtras().getLong("RequestId"));
            intent.putExtra("RequestDate", requestDate);
            Bundle bundle = new Bundle();
            // The cast assumes the list Retrofit produced is Serializable; otherwise it throws
            // ClassCastException.
            bundle.putSerializable("ConsumerFactorList", (Serializable) consumerFactorList);
            intent.putExtras(bundle);
            startActivity(intent);
            // Replaces the default activity transition with the enter and exit animations.
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }
    }
}
