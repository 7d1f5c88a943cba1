/*
 * Shows the details of a cancelled order from the order rows serialized into the launching intent,
 * with a collapsible list of the order's question answers. onCreate fills the header from the
 * "orderList" rows, sends the type-13 answer to the date field and collects every other answer
 * into questionAnswerList, which then backs the RecyclerView's adapter. Unlike the finished-order
 * screen, it shows no cost, technician or invoice action.
 */
package valrevan.android.greenservice.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;

public class OrderDetail7Activity extends AppCompatActivity {

    //****************************************Variable********************************************************
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();

    //***************************************Method**********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_7);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // The 3000 ms lock keeps repeated taps from queueing several back navigations.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        // StatusId is only checked for presence. Without it nothing is filled and an invalid-input
        // bar is shown.
        if (getIntent().hasExtra("StatusId")) {
            TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
            TextView tvDateTime = findViewById(R.id.tv_date_time);
            TextView tvRequestNo = findViewById(R.id.tv_request_no);
            ImageView imgAdd = findViewById(R.id.img_add);
            ImageView imgHide = findViewById(R.id.img_hide);
            RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
            ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);

            // Starts collapsed. After each toggle, the icons are swapped to match the state the
            // layout reports.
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

            // Every row repeats the order header, so each pass overwrites it and the last row's
            // values remain. A missing extras bundle or orderList throws at once.
            for (Order order : (ArrayList<Order>) Objects.requireNonNull(Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderList"))) {
                // Keeps the text after the last hyphen, so "Building - Plumbing" shows "Plumbing".
                // Without a hyphen the index becomes 0 and the whole trimmed value is kept.
                tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                tvDateTime.setText(FormatHelper.toPersianNumber(order.getDateAndTime()));
                tvDetailDesc.setText(String.format("سفارش شما در %s %s لغو شده است.\nدر صورت نیاز می توانید نسبت به ثبت سفارش مشابه اقدام نمایید.", FormatHelper.toPersianNumber(order.getModifiedTime()), FormatHelper.toPersianNumber(order.getModifiedDate())));
                // The type-13 answer holds the visit time and replaces the date field, with the
                // hour word turned into a comma. All other answers go to the list.
                if (order.getQuestionTypeId() == 13)
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }

            // Built after the loop so the adapter receives the complete answer list.
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter historyListAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(historyListAdapter);
        } else
            ChocoBar.builder().setActivity(OrderDetail7Activity.this).setActionText(" اطلاعات ورودی معتبر نمی باشد ").setDuration(3000).red().show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Immersive mode with hidden navigation keeps the navigation bar hidden until the user swipes
     * from the screen edge.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
