/*
 * Shows the details of one order passed in through the launching Intent and lets the user cancel
 * it through two web calls made one after the other. onCreate fills the header fields and a
 * question/answer list from the serialized "orderList" extra, and remembers the request number.
 * The cancel button first fetches the cancellation reasons, which generateDataList shows as a
 * checkbox dialog. Confirming that dialog sends the joined reason ids to cancelOrder, and
 * generateResultList reads the reply: a return value of 1 hands back RESULT_OK with the
 * "TabPosition" extra and closes the activity. Each network step is preceded by an isInternetOn
 * check and shows a non-cancelable progress dialog while it waits.
 */
package valrevan.android.greenservice.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.CheckBoxAdapter;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.CancelItem;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.intefaces.CancelOrder;
import valrevan.android.greenservice.intefaces.ConsumerCancelItem;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class OrderDetail2Activity extends AppCompatActivity {

    /**
     * Return value of the last Result in the cancel reply; only generateResultList assigns it, so
     * it keeps its old value when a reply list is empty.
     */
    private long returnValue;
    /**
     * Rows for the detail list, filled once in onCreate from every order entry whose question type
     * is not 13.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Reason ids ticked in the cancel dialog, rebuilt from scratch on each confirm click.
     */
    private List<Integer> selectedCancelItemId;
    /**
     * Request number of the last entry in "orderList", later sent by cancelOrder; it stays null
     * when that list is empty.
     */
    private String requestNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_2);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Pans the window instead of resizing it when a keyboard opens, and keeps the keyboard
        // hidden when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final RippleView btnBack = (RippleView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            // Disabling the button for 3000 ms keeps a burst of taps from firing several back
            // presses; the posted runnable turns it back on.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);

            onBackPressed();
        });

        // Only the presence of "StatusId" is checked, never its value; without it nothing is
        // filled or wired and only a red error bar appears.
        if (getIntent().hasExtra("StatusId")) {
            final RippleView btnCancelRequest = (RippleView) findViewById(R.id.btn_cancel_request);
            TextView rootServiceType = (TextView) findViewById(R.id.tv_root_service_type);
            TextView requestNoText = (TextView) findViewById(R.id.tv_request_no);
            TextView detailDesc = (TextView) findViewById(R.id.tv_detail_desc);
            detailDesc.setText(getResources().getString(R.string.status_desc_2));
            detailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            TextView cost = (TextView) findViewById(R.id.tv_cost);
            cost.setText(getIntent().getStringExtra("Price"));
            TextView dateTime = (TextView) findViewById(R.id.tv_date_time);
            final ImageView addIconImgVw = (ImageView) findViewById(R.id.img_add);
            final ImageView hideIconImgVw = (ImageView) findViewById(R.id.img_hide);

            final RippleView btnDetails = (RippleView) findViewById(R.id.btn_show_detail);
            final ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandable_layout);
            // Starts collapsed, so the question/answer list stays hidden until the details button
            // is tapped.
            expandableLayout.collapse();
            btnDetails.setOnClickListener(v -> {
                expandableLayout.toggle();

                // The icons are swapped from the state read right after toggle(), so the add icon
                // shows while expanded and the hide icon while collapsed.
                if (expandableLayout.isExpanded()) {
                    addIconImgVw.setVisibility(View.VISIBLE);
                    hideIconImgVw.setVisibility(View.GONE);
                } else {
                    addIconImgVw.setVisibility(View.GONE);
                    hideIconImgVw.setVisibility(View.VISIBLE);
                }
            });

            // Each requireNonNull throws NullPointerException when the extras or the "orderList"
            // entry is missing; every pass overwrites the header fields, so the last entry's
            // values are the ones shown.
            for (Order order : Objects.requireNonNull((ArrayList<Order>) Objects.requireNonNull(getIntent().getExtras()).
                    getSerializable("orderList"))) {
                // Keeps only the trimmed text after the last hyphen, so "A - B - C" shows "C";
                // with no hyphen lastIndexOf gives -1, substring starts at 0 and the whole value
                // is shown.
                rootServiceType.setText(order.getRootServiceType().
                        substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                requestNoText.setText(String.format("شماره سفارش : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                requestNo = order.getRequestNo();
                // The type 13 entry becomes the date and time field instead of a list row; a fixed
                // word in its answer is replaced by a comma and its digits are converted by
                // FormatHelper.
                if (order.getQuestionTypeId() == 13)
                    dateTime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }
            RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // Fixed size is fine here because questionAnswerList is complete before the adapter is
            // attached and is not changed afterwards.
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            RecyclerView.Adapter mAdapter = new PreFactorViewAdapter(questionAnswerList);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);

            btnCancelRequest.setOnClickListener(v -> {
                btnCancelRequest.setEnabled(false);
                // Same 3000 ms lock as the back button, so one burst of taps starts only one
                // reason fetch.
                new Handler().postDelayed(() -> btnCancelRequest.setEnabled(true), 3000);

                // Connectivity is checked on every tap, so a device that comes back online can
                // retry without reopening the screen.
                if (isInternetOn(getApplicationContext()))
                    getCancelOrderResion();
                else
                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                            .setDuration(3000)
                            .red()
                            .show();
            });
        } else
            ChocoBar.builder().setActivity(this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ")
                    .setDuration(3000)
                    .red()
                    .show();
    }

    /**
     * Loads the cancellation reasons and passes a non-null list to generateDataList; the progress
     * dialog is dismissed in both callbacks, since it cannot be closed by the user.
     */
    private void getCancelOrderResion() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Non-cancelable so the user cannot act on the screen while the request is outstanding.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class)
                .sendParameters("YOUR_API_USERNAME",
                        "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<CancelItem>>() {
                    @Override
                    public void onResponse(Call<List<CancelItem>> call, Response<List<CancelItem>> response) {
                        progressDialog.dismiss();
                        // Retrofit leaves the body null for unsuccessful HTTP responses, so any
                        // such response ends in the red connection bar.
                        if (response.body() != null) {
                            generateDataList(response.body());
                        } else {
                            ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CancelItem>> call, Throwable t) {
                        progressDialog.dismiss();
                        // A transport failure or a conversion error lands here, and only a short
                        // retry toast is shown.
                        t.printStackTrace();
                        Toast.makeText(OrderDetail2Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Titles and ids are copied into two parallel lists so that position i in CheckBoxAdapter
     * refers to the same reason in both; an empty result opens no dialog and shows no message.
     */
    private void generateDataList(List<CancelItem> resultList) {
        if (resultList.size() > 0) {
            List<String> titleArray = new ArrayList<>();
            final List<Integer> idArray = new ArrayList<>();
            for (CancelItem item : resultList) {
                titleArray.add(item.getTitle());
                idArray.add(item.getId());
            }
            final View dialogView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            // Non-cancelable, so the dialog closes only through the confirm, cancel or close
            // buttons.
            final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .customView(dialogView, false)
                    .cancelable(false)
                    .build();

            TextView headerText = dialogView.findViewById(R.id.tv_header_text);
            headerText.setText(getResources().getString(R.string.cancel_order));
            TextView dialogTxtDesc = dialogView.findViewById(R.id.tv_title);
            dialogTxtDesc.setText(getResources().getString(R.string.cancel_item_desc));
            final RecyclerView dialogRecyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            final CheckBoxAdapter checkboxAdapter = new CheckBoxAdapter(titleArray, idArray, this);
            dialogRecyclerView.setHasFixedSize(true);
            dialogRecyclerView.setLayoutManager(layoutManager);
            dialogRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            dialogRecyclerView.setItemAnimator(new DefaultItemAnimator());
            dialogRecyclerView.setAdapter(checkboxAdapter);

            RippleView dialogConfirm = dialogView.findViewById(R.id.btn_confirm);
            dialogConfirm.setOnClickListener(v -> {
                // A fresh list per click keeps ids from an earlier confirm from piling up; if ids
                // 2 and 5 are ticked, TabPosition aside, cancelOrder receives "2,5" from
                // TextUtils.join.
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(checkboxAdapter.getSelectedArray());

                // With nothing ticked the dialog stays open and a red bar asks for a reason.
                if (selectedCancelItemId.size() > 0) {

                    // The dialog is dismissed before the connectivity check, so an offline confirm
                    // closes it and the user must tap the cancel button again, which fetches the
                    // reasons anew.
                    if (materialDialog != null && materialDialog.isShowing())
                        materialDialog.dismiss();

                    if (isInternetOn(getApplicationContext())) {
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    } else
                        ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red()
                                .show();

                } else {
                    ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            });

            RippleView dialogCancel = dialogView.findViewById(R.id.btn_cancel);
            // Cancel and close both only dismiss the dialog and send nothing.
            dialogCancel.setOnClickListener(view -> {
                if (materialDialog != null && materialDialog.isShowing())
                    materialDialog.dismiss();
            });

            RippleView btnClose = dialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view -> {
                if (materialDialog != null && materialDialog.isShowing())
                    materialDialog.dismiss();
            });

            // requireNonNull throws if the built dialog has no window; the transparent window
            // background leaves only the custom layout visible.
            Objects.requireNonNull(materialDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            materialDialog.show();
        }
    }

    /**
     * Sends the request number, the comma-joined reason ids and the "UserId" extra, which
     * Bundle.getLong reads as 0 when absent; requireNonNull throws if the Intent has no extras.
     */
    private void cancelOrder(String selectedIds) {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Every Result in the reply goes to generateResultList; a null body shows the red
        // connection bar instead.
        RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class)
                .sendParameters(requestNo, selectedIds, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId")
                        , "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            generateResultList(response.body());
                        } else {
                            ChocoBar.builder().setActivity(OrderDetail2Activity.this)
                                    .setActionText(" خطا در برقراری ارتباط ")
                                    .setDuration(3000)
                                    .red()
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetail2Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only the last Result counts because the loop overwrites returnValue on each pass; an empty
     * list leaves returnValue as it was and shows nothing.
     */
    private void generateResultList(List<Result> resultList) {
        if (resultList.size() > 0) {
            for (Result result : resultList)
                returnValue = result.getReturnValue();

            // The long is cast to int before the comparison; any value other than 1, for example
            // 3, is appended to the error text and shown in a red bar, and the screen stays open.
            if ((int) returnValue == 1) {
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green()
                        .show();
                // Reuses the launching Intent and puts back its "TabPosition" (0 if absent) before
                // returning RESULT_OK, so the caller receives the position it sent.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
        }
    }

    /**
     * Returns true when any active network is connected, whatever the transport type. If the
     * lookup throws, an error bar is shown and false is returned.
     */
    private boolean isInternetOn(Context context) {
        // Starts false, so a null network, a disconnected network or an exception all return
        // false.
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }

    /**
     * Replaces the decor view's visibility flags with only the immersive and hide-navigation
     * flags, which clears any other flags set earlier.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiFlags);
    }
}
