/*
 * Shows an order whose StatusId extra is 4 or 9, filled from the Serializable "orderList" and
 * "TechnicianList" extras, and lets the user call the technician, send an emergency request, or
 * cancel the order. onCreate binds every view and button. The dialog buttons store their
 * MaterialDialog in the shared messageDialog field, and confirming starts a Retrofit call whose
 * callback passes a non-null body to a generate… method. Cancelling runs getCancelOrderResion,
 * then generateDataList (the reason picker), then cancelOrder, then generateResultList. On success
 * it writes StatusId 7 into the launching intent, so onBackPressed reports RESULT_OK to the
 * caller.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.CheckBoxAdapter;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.CancelItem;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.classes.Technician;
import valrevan.android.greenservice.intefaces.CancelOrder;
import valrevan.android.greenservice.intefaces.ConsumerCancelItem;
import valrevan.android.greenservice.intefaces.RequestEmergency;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * The caller learns the outcome only through setResult in onBackPressed: RESULT_OK with the
 * launching intent once a cancel succeeds, RESULT_CANCELED otherwise.
 */
public class OrderDetail4Activity extends AppCompatActivity {

    /**
     * Filled in onCreate with every order row except question type 13, and shown by
     * PreFactorViewAdapter in the detail list.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Taken from the last Order in orderList, since each loop pass overwrites it; cancelOrder
     * sends it to name the order.
     */
    private String requestNo;
    /**
     * Reason ids ticked in the cancel dialog; each confirm tap builds a new list, so old choices
     * never carry over.
     */
    private List<Integer> selectedCancelItemId;
    /**
     * Return code of the last Result from the cancel call; generateResultList treats 1 as success.
     */
    private long returnValue;
    /**
     * Holds whichever of the emergency or call dialogs was built last, because both write it;
     * their close, cancel and confirm handlers dismiss it only if it is showing.
     */
    private MaterialDialog messageDialog;
    private long requestId;


    /**
     * All binding happens inside the StatusId check. Without that extra, only the back button is
     * wired and an invalid-input message is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StatusId 4 sets its own layout and any other (9, or none) the status-9 one, since every
        // findViewById below depends on one of these two layouts having been inflated.
        if (getIntent().getIntExtra("StatusId", 0) == 4)
            setContentView(R.layout.activity_order_detail_4);
        else
            setContentView(R.layout.activity_order_detail_9);

        View mainLayout = findViewById(R.id.main_layout);
        // The background is set in code for both layouts, so it does not depend on which layout
        // was inflated.
        mainLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        final RippleView btnBack = (RippleView) findViewById(R.id.btn_back);
        // Like the other buttons here, it disables itself for 3000 ms to absorb repeated taps. It
        // then goes through onBackPressed so a result is always set before finish.
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
        // Every view lookup and handler below assumes StatusId is present. The else branch at the
        // end covers an intent without it.
        if (getIntent().hasExtra("StatusId")) {
            final RippleView btnCancelRequest = (RippleView) findViewById(R.id.btn_cancel_request);
            btnCancelRequest.setOnClickListener(v -> {
                btnCancelRequest.setEnabled(false);
                new Handler().postDelayed(() -> btnCancelRequest.setEnabled(true), 3000);
                // Connectivity is checked before the reason list is fetched, so no loading dialog
                // opens while offline.
                if (isInternetOn(getApplicationContext())) {
                    getCancelOrderResion();
                } else {
                    ChocoBar.builder().setActivity(this)
                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000)
                            .red().show();
                }
            });

            ImageView imgStatus = (ImageView) findViewById(R.id.img_status);
            TextView tvDescription = (TextView) findViewById(R.id.tv_detail_desc);
            // Only statuses 4 and 9 change the icon, cancel button and description. Any other
            // value keeps the layout defaults while the rest of the screen is still bound.
            if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 4) {
                imgStatus.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_status_4));
                btnCancelRequest.setVisibility(View.VISIBLE);
                tvDescription.setText(getResources().getString(R.string.status_desc_4));
            } else if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 9) {
                imgStatus.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_status_9));
                btnCancelRequest.setVisibility(View.INVISIBLE);
                tvDescription.setText(getResources().getString(R.string.status_desc_9));
            }

            final RippleView btnEmergencyCall = findViewById(R.id.btn_emergency_call);
            btnEmergencyCall.setOnClickListener(v -> {
                btnEmergencyCall.setEnabled(false);
                new Handler().postDelayed(() -> btnEmergencyCall.setEnabled(true), 3000);

                // The dialog view is inflated anew on each tap, and the new dialog replaces
                // messageDialog. The three handlers below therefore act on this dialog.
                View dialogView = getLayoutInflater().inflate(R.layout.emergency_dialog, null);

                final RippleView btnDialogClose = (RippleView) dialogView.findViewById(R.id.btn_close);
                btnDialogClose.setOnClickListener(view -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                });

                JustifiedTextView tvTitle = dialogView.findViewById(R.id.tv_title);
                tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
                // The title is HTML: the FirstName extra, then two string resources around a
                // fragment in red font. Html.fromHtml turns these into spans, which is why the
                // text is set as SPANNABLE.
                tvTitle.setText(Html.fromHtml(getIntent().getStringExtra("FirstName") + " " + getResources().getString(R.string.emergency_title_1)
                        + "<font color='red'> موقعیت اضطراری </font>" + getResources().getString(R.string.emergency_title_2)), TextView.BufferType.SPANNABLE);
                final RippleView btnDialogConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
                btnDialogConfirm.setOnClickListener(view -> {
                    btnDialogConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnDialogConfirm.setEnabled(true), 3000);

                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                    // The dialog is dismissed before the request starts, so only the loading
                    // dialog from RegisterRequest is visible while it runs.
                    RegisterRequest();
                });
                final RippleView btnDialogCancel = (RippleView) dialogView.findViewById(R.id.btn_cancel);
                btnDialogCancel.setOnClickListener(view -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                });

                // The false argument tells MaterialDialog not to wrap the custom view in a scroll
                // view. The layout sizes itself.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(
                        dialogView, false);
                messageDialog = builder.build();
                // A transparent window background lets the custom layout's own shape show without
                // the default dialog frame.
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                messageDialog.show();

            });

            final TextView tvRootService = (TextView) findViewById(R.id.tv_root_service_type);

            TextView tvCost = (TextView) findViewById(R.id.tv_cost);
            // The Price extra is shown exactly as passed, with no number formatting.
            tvCost.setText(getIntent().getStringExtra("Price"));

            final TextView tvDateTime = (TextView) findViewById(R.id.tv_date_time);
            final TextView tvRequestNo = (TextView) findViewById(R.id.tv_request_no);

            ImageView imgAdd = (ImageView) findViewById(R.id.img_add);
            ImageView imgHide = (ImageView) findViewById(R.id.img_hide);
            final RippleView btnShowDetail = (RippleView) findViewById(R.id.btn_show_detail);

            final ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandable_layout);
            // The detail section starts collapsed. Each tap toggles it and then swaps the add/hide
            // icons according to the state read right after the toggle.
            expandableLayout.collapse();
            btnShowDetail.setOnClickListener(v -> {
                expandableLayout.toggle();
                if (expandableLayout.isExpanded()) {
                    imgAdd.setVisibility(View.VISIBLE);
                    imgHide.setVisibility(View.GONE);
                } else {
                    imgAdd.setVisibility(View.GONE);
                    imgHide.setVisibility(View.VISIBLE);
                }
            });

            Bundle bundle = getIntent().getExtras();
            // Each order row is one question and its answer for the same request, so the service
            // type and request number are rewritten on every pass and the last row's values
            // remain.
            for (Order order : (ArrayList<Order>) Objects.requireNonNull(Objects.requireNonNull(bundle).getSerializable("orderList"))) {
                // Keeps the text after the last hyphen, trimmed. For example, "A - B" becomes "B".
                // With no hyphen, lastIndexOf gives -1, so the substring starts at 0 and the whole
                // text is kept.
                tvRootService.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
                tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
                requestNo = order.getRequestNo();

                // Question type 13 holds the date/time of the visit
                if (order.getQuestionTypeId() == 13)
                    tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
                else
                    questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }

            // The adapter is created after the loop because it reads questionAnswerList, which the
            // loop has just filled.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            PreFactorViewAdapter preFactorViewAdapter = new PreFactorViewAdapter(questionAnswerList);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(preFactorViewAdapter);

            // Only the first technician in the list is shown and used for the call dialog.
            Technician technician = ((ArrayList<Technician>)
                    Objects.requireNonNull(bundle).getSerializable("TechnicianList")).get(0);
            TextView tvFirstName = (TextView) findViewById(R.id.tv_technician_name);
            // The name is stored as first and last joined by an underscore. For example, "A_B"
            // shows "A" here and "B" below. Index 1 requires at least one underscore.
            tvFirstName.setText(technician.getTechName().trim().split("_")[0]);
            TextView tvLastName = (TextView) findViewById(R.id.tv_technician_family);
            tvLastName.setText(technician.getTechName().trim().split("_")[1]);
            RatingBar rbScore = (RatingBar) findViewById(R.id.rb_score);
            // The score is a float, so halves survive the division: 100 gives 5 stars and 90
            // gives 4.5 instead of 4.
            rbScore.setRating(technician.getTechnicianScore() / 20);

            ImageView imgProfile = (ImageView) findViewById(R.id.img_tech_profile);
            // Removing the cached entry and loading with NO_CACHE for both memory and network
            // makes Picasso fetch the picture again on each open. The nopicture mipmap appears
            // while loading and on error.
            Picasso.get().invalidate(technician.getTechPic());
            Picasso.get()
                    .load(technician.getTechPic())
                    .placeholder(R.mipmap.nopicture)
                    .error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imgProfile);

            TextView tvPrice = (TextView) findViewById(R.id.tv_tech_price);
            // A suggested cost of zero hides the price, its label and the divider.
            if (technician.getSuggestedCost() == 0) {
                tvPrice.setVisibility(View.GONE);
                findViewById(R.id.tv_devider_1).setVisibility(View.GONE);
                findViewById(R.id.tv_suggess_price).setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                // Otherwise the divider stays INVISIBLE, not VISIBLE, so it keeps its space
                // without being drawn.
                findViewById(R.id.tv_devider_1).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_suggess_price).setVisibility(View.VISIBLE);
            }

            // The price text is formatted and set even when hidden: formatAmount first, then
            // toPersianNumber, with the currency word appended.
            tvPrice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technician.getSuggestedCost()))));

            RippleView btnCall = (RippleView) findViewById(R.id.btn_call);
            btnCall.setOnClickListener(v -> {
                btnCall.setEnabled(false);
                new Handler().postDelayed(() -> btnCall.setEnabled(true), 3000);

                // Same dialog pattern as the emergency button, but with the confirm-technician
                // layout. This dialog also becomes messageDialog.
                View dialogView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);

                TextView tvHeaderText = dialogView.findViewById(R.id.tv_header_text);
                // The shared layout's header is cleared, so only the question with the
                // technician's mobile number is shown.
                tvHeaderText.setText("");

                final RippleView btnDialogClose = dialogView.findViewById(R.id.btn_close);
                btnDialogClose.setOnClickListener(view -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                });

                TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                tvTitle.setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(technician.getMoblie())));
                final RippleView btnDialogConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
                btnDialogConfirm.setOnClickListener(view -> {
                    btnDialogConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnDialogConfirm.setEnabled(true), 3000);

                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user, so no call permission is involved.
                    Uri number = Uri.parse("tel:" + technician.getMoblie());
                    Intent intent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(intent);
                });
                final RippleView btnDialogCancel = (RippleView) dialogView.findViewById(R.id.btn_cancel);
                btnDialogCancel.setOnClickListener(view -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    }
                });

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(
                        dialogView, false);
                messageDialog = builder.build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                messageDialog.show();

            });

        } else {
            // Reached only when the intent has no StatusId extra. The screen stays on its unbound
            // layout apart from the back button.
            ChocoBar.builder().setActivity(this)
                    .setActionText(" اطلاعات ورودی معتبر نمی باشد ").setDuration(3000)
                    .red().show();
        }
    }

    /**
     * Shows a blocking loading dialog, then fetches the list of cancel reasons. A non-null body
     * goes to generateDataList. A null body or a failure shows a message, and both paths dismiss
     * the loader first.
     */
    private void getCancelOrderResion() {
        final Dialog loadingDialog = new Dialog(OrderDetail4Activity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_progress);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Non-cancelable, so the user cannot leave it open after the callback. Each callback
        // branch must dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        ConsumerCancelItem consumerCancelItem = retrofit.create(ConsumerCancelItem.class);
        // Only the service credentials and connection name are sent; the reason list does not
        // depend on this order.
        Call<List<CancelItem>> cancelItems = consumerCancelItem.sendParameters(
                "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        cancelItems.enqueue(new Callback<List<CancelItem>>() {
            @Override
            public void onResponse(Call<List<CancelItem>> call, Response<List<CancelItem>> response) {
                loadingDialog.dismiss();
                // A response with no body, for example an HTTP error that Retrofit cannot convert,
                // is treated as a connection error rather than an empty list.
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ").setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(Call<List<CancelItem>> call, Throwable t) {
                loadingDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the reason list into a checkbox dialog. Confirming with at least one reason ticked
     * calls cancelOrder, provided the device is still online.
     */
    private void generateDataList(List<CancelItem> cancelItemsJsonResponse) {

        // An empty list shows nothing at all, not even a message, so the cancel tap appears to do
        // nothing.
        if (cancelItemsJsonResponse.size() > 0) {
            List<String> cancelItemList = new ArrayList<>();
            List<Integer> cancelItemIdList = new ArrayList<>();

            // Titles and ids are kept in two parallel lists in the same order, so position i in
            // CheckBoxAdapter pairs the i-th title with the i-th id.
            for (CancelItem cancelItem : cancelItemsJsonResponse) {
                cancelItemList.add(cancelItem.getTitle());
                cancelItemIdList.add(cancelItem.getId());
            }

            View dialogView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(
                    dialogView, false).cancelable(false);
            final MaterialDialog cancelDialog = builder.build();

            TextView tvDialogHeaderText = (TextView) dialogView.findViewById(R.id.tv_header_text);
            tvDialogHeaderText.setText(getResources().getString(R.string.cancel_order));

            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.cancel_item_desc));

            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            final CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(cancelItemList, cancelItemIdList, this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(checkBoxAdapter);

            RippleView btnConfirm = (RippleView) dialogView.findViewById(R.id.btn_confirm);
            RippleView btnCancel = (RippleView) dialogView.findViewById(R.id.btn_cancel);
            RippleView btnClose = (RippleView) dialogView.findViewById(R.id.btn_close);

            // The ticked ids are copied from the adapter at tap time, and the dialog closes only
            // when at least one is chosen.
            btnConfirm.setOnClickListener(v -> {
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(checkBoxAdapter.getSelectedArray());

                if (selectedCancelItemId.size() > 0) {
                    if (cancelDialog != null) {
                        if (cancelDialog.isShowing()) {
                            cancelDialog.dismiss();
                        }
                    }
                    if (isInternetOn(getApplicationContext())) {
                        // The ids are joined with commas for the request. For example, ticked ids
                        // 2 and 5 are sent as "2,5".
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    } else {
                        ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                                .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                .setDuration(3000)
                                .red().show();
                    }
                } else {
                    ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                            .setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ")
                            .setDuration(3000)
                            .red().show();
                }
            });

            btnCancel.setOnClickListener(v -> {
                if (cancelDialog != null) {
                    if (cancelDialog.isShowing()) {
                        cancelDialog.dismiss();
                    }
                }
            });

            btnClose.setOnClickListener(v -> {
                if (cancelDialog != null) {
                    if (cancelDialog.isShowing()) {
                        cancelDialog.dismiss();
                    }
                }
            });

            Objects.requireNonNull(cancelDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cancelDialog.show();
        }
    }

    private void cancelOrder(String cancelItemId) {

        final Dialog loadingDialog = new Dialog(OrderDetail4Activity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_progress);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        CancelOrder service = retrofit.create(CancelOrder.class);
        // Sends requestNo, the joined reason ids and the UserId extra. Bundle.getLong returns 0
        // when UserId is absent. A non-null body goes on to generateResultList.
        Call<List<Result>> call = service.sendParameters(this.requestNo, cancelItemId,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                loadingDialog.dismiss();
                if (response.body() != null) {
                    generateResultList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                loadingDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reads the return code and reacts to it. An empty list shows nothing, and any code other than
     * 1 is shown appended to the error text.
     */
    private void generateResultList(List<Result> resultListJsonResponse) {
        if (resultListJsonResponse.size() > 0) {
            for (Result result : resultListJsonResponse) {
                // Each pass overwrites returnValue, so only the last Result decides the outcome.
                returnValue = result.getReturnValue();
            }

            // The long is cast to int before the comparison. The error message appends the full
            // long value.
            if ((int) returnValue == 1) {
                ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                        .setActionText(getResources().getString(R.string.action_cancel_order_success))
                        .setDuration(3000)
                        .green().show();
                // Writing StatusId 7 into the launching intent is what makes onBackPressed return
                // RESULT_OK, and the same intent goes back to the caller as data.
                getIntent().putExtra("StatusId", 7);
                onBackPressed();
            } else {
                ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red().show();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected. No active network
     * gives false without a message.
     */
    private boolean isInternetOn(Context context) {
        boolean conecction = false;
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connec.getActiveNetworkInfo();

            if ((netInfo != null) && (netInfo.isConnected())) {
                conecction = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red().show();
        }
        return conecction;
    }

    /**
     * Sends the emergency request with a loading dialog, using the same dismiss-then-dispatch
     * pattern as the other calls. A non-null body goes to generateRequestDataList.
     */
    private void RegisterRequest() {

        final Dialog loadingDialog = new Dialog(OrderDetail4Activity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_progress);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        RequestEmergency service = retrofit.create(RequestEmergency.class);
        // The request uses the MobileNumber and UserId extras plus fixed values: 1 in the first
        // and fourth parameters and a fixed Persian description text.
        Call<List<Result>> call = service.sendParameters(1,
                getIntent().getStringExtra("MobileNumber"),
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                1, "ثبت از طریق اندروید", "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                loadingDialog.dismiss();
                if (response.body() != null) {
                    generateRequestDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Result>> call, Throwable t) {
                loadingDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetail4Activity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the emergency request outcome from the last Result in the list. Code 1 is success,
     * code 2 gets its own red message, and any other positive code is shown as a number.
     */
    private void generateRequestDataList(List<Result> resultListJsonResponse) {
        long result = 0;

        for (Result requestEmergencyResult : resultListJsonResponse) {
            result = requestEmergencyResult.getReturnValue();
        }

        // A code of zero or below, including the 0 left by an empty list, shows nothing.
        if (result > 0) {
            if (result == 1) {
                ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                        .setActionText(getResources().getString(R.string.action_request_success))
                        .setDuration(3000)
                        .green().show();
            } else if (result == 2) {
                // Code 2 gets a specific message about the minimum time between two requests
                // instead of the generic error number.
                ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                        .setActionText("فاصله بین دو درخواست حداقل 10 دقیقه می باشد")
                        .setDuration(3000)
                        .red().show();
            } else {
                ChocoBar.builder().setActivity(OrderDetail4Activity.this)
                        .setActionText("Error Number : " + result)
                        .setDuration(3000)
                        .red().show();
            }
        }
    }

    /**
     * Every exit, through the back button, the system back action or a successful cancel, passes
     * through here. Only StatusId 7 returns RESULT_OK, and both results carry the launching intent
     * with its extras.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent.hasExtra("StatusId") && Objects.requireNonNull(intent.getExtras()).getInt("StatusId") == 7)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * Combines the hide-navigation and immersive flags on the decor view, so the navigation bar
     * stays hidden until the user swipes from the screen edge.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
