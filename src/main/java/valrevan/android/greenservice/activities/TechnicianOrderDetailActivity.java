/*
 * Shows one service request to its customer, lists the technicians who offered to take it, and
 * lets the customer accept or reject each offer or cancel the whole request. onCreate reads the
 * order rows and technician offers from the starting intent's extras. Tapping an offer fetches
 * that technician's profile and opens it in a bottom sheet; its price and comment tabs fetch more
 * data on demand. Accepting, rejecting and cancelling each post to the server, write a StatusId
 * (4, 2 or 7) into this activity's own intent, and finish through onBackPressed. onBackPressed
 * hands that intent back to the caller with setResult.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.CheckBoxAdapter;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.adapter.ProficiencyAdapter;
import valrevan.android.greenservice.adapter.ServicePriceAdapter;
import valrevan.android.greenservice.adapter.TechnicianOrderAdapter;
import valrevan.android.greenservice.adapter.UserCommentAdapter;
import valrevan.android.greenservice.classes.CancelItem;
import valrevan.android.greenservice.classes.ExpandableHeightGridView;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.Result;
import valrevan.android.greenservice.classes.ServicePrice;
import valrevan.android.greenservice.classes.Technician;
import valrevan.android.greenservice.classes.TechnicianOrder;
import valrevan.android.greenservice.classes.UserComment;
import valrevan.android.greenservice.intefaces.CancelOrder;
import valrevan.android.greenservice.intefaces.ConsumerCancelItem;
import valrevan.android.greenservice.intefaces.CustomerRatingsAndComments;
import valrevan.android.greenservice.intefaces.RequestOperation;
import valrevan.android.greenservice.intefaces.TechnicianProfile;
import valrevan.android.greenservice.intefaces.TechnicianServicePrice;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class TechnicianOrderDetailActivity extends AppCompatActivity {

    /**
     * requestId comes from the order rows read in onCreate and is sent with the profile and price
     * lookups. returnValue is the field that generateResultList writes; resultDataList declares a
     * local of the same name and leaves this field untouched.
     */
    private long requestId, returnValue;
    /**
     * techId is set only when the customer confirms an accept, just before confirmRequest, so
     * resultDataList can put it into the result intent. selectPosition is the list position last
     * opened by showTechnicianInfo, and a successful reject removes the row at that position.
     */
    private int techId, selectPosition;
    /**
     * Holds whichever accept or reject confirmation dialog opened last. Each new one replaces it,
     * so the dismiss checks always act on the newest one.
     */
    private MaterialDialog messageDialog;
    /**
     * The technician bottom sheet built by technicianDataList. The sheet's back button and a
     * successful reject dismiss it.
     */
    private MyRoundedBottomSheetDialog dialog;
    /**
     * The order's request number as text. cancelOrder sends it, while the profile, price and
     * confirm calls use numeric ids.
     */
    private String requestNo;
    /**
     * Filled once in onCreate from the "TechnicianOrderList" extra and shared with
     * technicianOrderAdapter. resultDataList removes entries from it, so list positions shift
     * after each reject.
     */
    private List<TechnicianOrder> technicianOrderList = new ArrayList<>();
    /**
     * Question and answer pairs shown in the upper recycler view. The question type with id 13 is
     * left out because its answer fills the date and time view.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    private TechnicianOrderAdapter technicianOrderAdapter;
    private ServicePriceAdapter servicePriceAdapter;
    private UserCommentAdapter userCommentAdapter;
    /**
     * servicePriceList and userCommentList are recreated, with new adapters, each time
     * technicianDataList opens a sheet. They stay null until then, so the tab fetches only work
     * once a sheet exists.
     */
    private List<ServicePrice> servicePriceList;
    private List<UserComment> userCommentList;
    /**
     * Rebuilt from the checkbox adapter each time the cancel dialog's confirm button is pressed.
     */
    private List<Integer> selectedCancelItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_order_detail);
        // Sets the menu artwork as the page background in code, before any views are read.
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_menu));
        // ADJUST_PAN keeps the layout from resizing when a keyboard opens, and STATE_HIDDEN stops
        // one from opening when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
        TextView tvRequestNo = findViewById(R.id.tv_request_no);
        TextView tvDetailDesc = findViewById(R.id.tv_detail_desc);
        TextView tvCost = findViewById(R.id.tv_cost);
        // The price text arrives ready-made in the "Price" extra and is shown unchanged.
        tvCost.setText(getIntent().getStringExtra("Price"));
        TextView tvDateTime = findViewById(R.id.tv_date_time);
        RippleView btnBack = findViewById(R.id.btn_back);
        // Each button below is turned off on tap and turned back on 3000 ms later through a
        // Handler, so a fast double tap cannot start the action twice.
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
        RippleView btnCanelRequest = findViewById(R.id.btn_cancel_request);
        // Starts the cancel flow: getCancelOrderResion fetches the reasons,
        // generateCancelOrderDataList shows them as checkboxes, and cancelOrder sends the ones
        // picked.
        btnCanelRequest.setOnClickListener(v -> {
            btnCanelRequest.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(() -> btnCanelRequest.setEnabled(true), 3000);
            if (isInternetOn(getApplicationContext())) {
                getCancelOrderResion();
            } else {
                ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
            }
        });
        ImageView imgAdd = findViewById(R.id.img_add);
        ImageView imgHide = findViewById(R.id.img_hide);
        RippleView btnShowDetail = findViewById(R.id.btn_show_detail);
        ExpandableRelativeLayout expandableRelativeLayout = findViewById(R.id.expandable_layout);
        // The details panel starts open. The icons below are swapped after each toggle: imgAdd
        // shows while the panel is expanded and imgHide shows while it is collapsed.
        expandableRelativeLayout.expand();
        btnShowDetail.setOnClickListener(v -> {
            expandableRelativeLayout.toggle();
            if (expandableRelativeLayout.isExpanded()) {
                imgAdd.setVisibility(View.VISIBLE);
                imgHide.setVisibility(View.GONE);
            } else {
                imgAdd.setVisibility(View.GONE);
                imgHide.setVisibility(View.VISIBLE);
            }
        });
        Bundle bundle = getIntent().getExtras();
        List<Order> newOrders = new ArrayList<>();
        // requireNonNull stops here with a NullPointerException if the activity was started
        // without extras. The "newOrderList" extra must be a serialized ArrayList of Order.
        newOrders.addAll((ArrayList<Order>) Objects.requireNonNull(bundle).getSerializable("newOrderList"));
        // Each row is one question and answer of the same request. requestNo and requestId are
        // overwritten on every pass, so the values from the last row are kept.
        for (Order order : newOrders) {
            // Keeps only the text after the last hyphen, trimmed. For example, "Home - Repair -
            // Heater" becomes "Heater". With no hyphen, lastIndexOf returns -1, so the whole
            // string is kept.
            tvRootServiceType.setText(order.getRootServiceType().substring(order.getRootServiceType().lastIndexOf("-") + 1).trim());
            tvRequestNo.setText(String.format("شماره سرویس : %s", FormatHelper.toPersianNumber(order.getRequestNo())));
            requestNo = order.getRequestNo();
            requestId = order.getRequestId();
            // Answers to question type 13 go to the date and time view, with one fixed word
            // replaced by a comma and the digits turned into Persian numerals. Every other answer
            // goes into the question list.
            if (order.getQuestionTypeId() == 13) {
                tvDateTime.setText(FormatHelper.toPersianNumber(order.getAnswer().replace("ساعت", ",")));
            } else {
                questionAnswerList.add(new QuestionAnswer(order.getQuestionTitle(), order.getAnswer()));
            }
        }
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.Adapter mAdapter = new PreFactorViewAdapter(questionAnswerList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // The second required extra. Its size is shown in the description below as a
        // Persian-numeral count of volunteer technicians.
        technicianOrderList.addAll((ArrayList<TechnicianOrder>) Objects.requireNonNull(bundle).getSerializable("TechnicianOrderList"));
        tvDetailDesc.setText(String.format("از میان   %s   متخصص داوطلب، مناسب ترین فرد را انتخاب نمایید\n در صورتیکه پیشنهاد متخصص مورد تایید شما نیست، با رد کردن پیشنهاد، نفرات دیگری به شما معرفی خواهد شد.",FormatHelper.toPersianNumber(String.valueOf(technicianOrderList.size()))));
        tvDetailDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));

        mRecyclerView = findViewById(R.id.technician_recycler_view);
        // The adapter receives this activity and its intent. showTechnicianInfo is public and
        // takes a list position, so it can be driven from that adapter.
        technicianOrderAdapter = new TechnicianOrderAdapter(technicianOrderList, this, getIntent());
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(technicianOrderAdapter);
    }

    /**
     * Reports true only when the active network exists and is connected. If the lookup throws, it
     * shows the connection error bar and returns false.
     */
    private boolean isInternetOn(Context context) {
        boolean myIsOn = false;
        try {
            android.net.ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                myIsOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
        }
        return myIsOn;
    }

    /**
     * Stores the position first, so a later reject in the sheet removes the right row. It then
     * passes the offer's id, comment count, description and price type on to the profile lookup.
     */
    public void showTechnicianInfo(int position) {
        if (isInternetOn(this)) {
            this.selectPosition = position;
            getTechnicianProfile(technicianOrderList.get(position).getId(),
                    technicianOrderList.get(position).getCommentsQty(),
                    technicianOrderList.get(position).getTechnicianDesc(),
                    technicianOrderList.get(position).getPriceType());
        } else {
            ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
        }
    }

    /**
     * Shows a progress dialog that the user cannot dismiss, then queues the profile call. Both
     * callbacks dismiss the dialog. A response with a null body shows the connection error; a
     * failure is only logged.
     */
    private void getTechnicianProfile(int techId, int commentsQty, String technicianDesc, int priceType) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final TechnicianProfile technicianProfile = RetrofitClientInstance.getRetrofitInstance().create(TechnicianProfile.class);
        // The call sends the chosen technician id with this request's requestId field, followed by
        // the fixed user, password and connection-name strings that every call here sends.
        Call<List<Technician>> call = technicianProfile.sendParameters(techId, requestId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Technician>>() {
            @Override
            public void onResponse(@NonNull Call<List<Technician>> call, @NonNull Response<List<Technician>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    technicianDataList(response.body(), commentsQty, technicianDesc, priceType);
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Technician>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds and opens the technician bottom sheet from the first profile row only. If the list is
     * empty, nothing is shown. The comment count, description and price type come from the tapped
     * offer, not from the profile.
     */
    private void technicianDataList(List<Technician> technicianList, int commentsQty, String technicianDesc, int priceType) {
        if (technicianList.size() > 0) {
            View dialogView = getLayoutInflater().inflate(R.layout.personal_address_bottom_dialog, null);
            NestedScrollView svTechnicianProfile = dialogView.findViewById(R.id.sv_technician_profile);
            NestedScrollView svServicePrice = dialogView.findViewById(R.id.sv_service_price);
            NestedScrollView svUserComment = dialogView.findViewById(R.id.sv_user_comment);
            TextView tvTechnicianAbout = dialogView.findViewById(R.id.tv_technician_about);
            TextView tvServicePrice = dialogView.findViewById(R.id.tv_service_price);
            TextView tvUserComment = dialogView.findViewById(R.id.tv_user_comment);
            TextView tvTechnicianName = dialogView.findViewById(R.id.tv_technician_name);
            // Expects the name as first and family name joined by an underscore, such as
            // "Ali_Rezaei". Part [0] goes to the name view and part [1] to the family view.
            tvTechnicianName.setText(technicianList.get(0).getTechName().trim().split("_")[0]);
            TextView tvTechnicianFamily = dialogView.findViewById(R.id.tv_technician_family);
            tvTechnicianFamily.setText(technicianList.get(0).getTechName().trim().split("_")[1]);
            // The image is removed from Picasso's cache and loaded with NO_CACHE for both memory
            // and network, so an updated profile photo is always fetched fresh. The nopicture
            // image stands in while loading and on error.
            Picasso.get().invalidate(technicianList.get(0).getTechPic());
            Picasso.get().load(technicianList.get(0).getTechPic()).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into((CircleImageView) dialogView.findViewById(R.id.img_tech_profile));
            RatingBar ratingBar = dialogView.findViewById(R.id.rb_score);
            // The score is divided by 20 for the star bar, so a score of 80 shows 4 stars.
            ratingBar.setRating(technicianList.get(0).getTechnicianScore() / 20);
            TextView tvCommentsQty = dialogView.findViewById(R.id.tv_comment_qty);
            tvCommentsQty.setText(String.format("%s نظر", FormatHelper.toPersianNumber(FormatHelper.formatAmount(commentsQty))));
            TextView tvSuccessQty = dialogView.findViewById(R.id.tv_success_task_qty);
            tvSuccessQty.setText(String.format(" %s  کار موفق", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technicianList.get(0).getSuccessTaskQty()))));
            // The suggested price and its label are shown only for price type 3 and hidden for
            // every other type. The price text is filled in either way.
            if (priceType != 3) {
                dialogView.findViewById(R.id.tv_price).setVisibility(View.GONE);
                dialogView.findViewById(R.id.tv_suggess_price).setVisibility(View.GONE);
            } else {
                dialogView.findViewById(R.id.tv_price).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.tv_suggess_price).setVisibility(View.VISIBLE);
            }
            TextView tvSuggesstedPrice = dialogView.findViewById(R.id.tv_price);
            tvSuggesstedPrice.setText(String.format("%s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(technicianList.get(0).getSuggestedCost()))));
            // "---" marks an empty value from the server: the description block is hidden for it,
            // and below the biography block and its divider are hidden the same way.
            if (technicianDesc.equals("---")) {
                dialogView.findViewById(R.id.rl_technician_description).setVisibility(View.GONE);
            }
            TextView tvTechnicianDesc = dialogView.findViewById(R.id.tv_technician_description);
            tvTechnicianDesc.setText(FormatHelper.toPersianNumber(technicianDesc));
            tvTechnicianDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            if (technicianList.get(0).getBiography().equals("---")) {
                dialogView.findViewById(R.id.tv_devider_2).setVisibility(View.GONE);
                dialogView.findViewById(R.id.rl_technician_about).setVisibility(View.GONE);
            }
            TextView tvBiography = dialogView.findViewById(R.id.tv_biography);
            tvBiography.setText(FormatHelper.toPersianNumber(technicianList.get(0).getBiography()));
            tvBiography.setTypeface(ResourcesCompat.getFont(this, R.font.yekan_bakh_regular));
            View footer = dialogView.findViewById(R.id.rl_footer);
            footer.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_ft_parish));
            ExpandableHeightGridView expandableHeightGridView = dialogView.findViewById(R.id.ehgv_proficiency);
            expandableHeightGridView.setExpanded(true);
            // The comma-separated proficiency string becomes one grid cell per item.
            // setExpanded(true) lets the grid grow to show them all inside the scroll view.
            if (technicianList.get(0).getProficiency().split(",").length > 0) {
                expandableHeightGridView.setAdapter(new ProficiencyAdapter(this, Arrays.asList(technicianList.get(0).getProficiency().split(","))));
            }
            // The price and comment lists start empty. The tab handlers fill them later through
            // generateDataList and generateCommentDataList, which use these adapters.
            servicePriceList = new ArrayList<>();
            RecyclerView mRecyclerView = dialogView.findViewById(R.id.service_price_recycler_view);
            servicePriceAdapter = new ServicePriceAdapter(servicePriceList, this, getIntent());
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(servicePriceAdapter);
            userCommentList = new ArrayList<>();
            RecyclerView userRecyclerView = dialogView.findViewById(R.id.user_comment_recycler_view);
            userCommentAdapter = new UserCommentAdapter(userCommentList, this, getIntent());
            userRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            userRecyclerView.setLayoutManager(mLayoutManager);
            userRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            userRecyclerView.setItemAnimator(new DefaultItemAnimator());
            userRecyclerView.setAdapter(userCommentAdapter);
            // The about tab starts selected with the blue background and white text, and the other
            // two start grey, which matches the scroll views left visible below.
            tvTechnicianAbout.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_shape_line_up));
            tvTechnicianAbout.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            tvTechnicianAbout.setOnClickListener(new TechnicianAboutTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment));
            tvServicePrice.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
            tvServicePrice.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            tvServicePrice.setOnClickListener(new TechnicianPriceTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment, technicianList));
            tvUserComment.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
            tvUserComment.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            tvUserComment.setOnClickListener(new TechnicianCommentsTabClickListener(this, tvTechnicianAbout, tvServicePrice, tvUserComment, svTechnicianProfile, svServicePrice, svUserComment, technicianList));
            svServicePrice.setVisibility(View.GONE);
            svUserComment.setVisibility(View.GONE);
            // Accept button: opens a confirmation dialog that addresses the customer by the
            // "FirstName" extra. The technician's name is shown in bold through Html.fromHtml,
            // with the underscore replaced by a space.
            dialogView.findViewById(R.id.tv_choose_technician).setOnClickListener(v -> {
                v.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(() -> v.setEnabled(true), 2000);
                View infoView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                TextView tvInfoHeader = infoView.findViewById(R.id.tv_header_text);
                tvInfoHeader.setText("");
                TextView tvInfo = infoView.findViewById(R.id.tv_title);
                StringBuilder s = new StringBuilder();
                String firstName = getIntent().getStringExtra("FirstName");
                s.append(firstName)
                        .append(" عزیز، شما درخواست متخصص <b> ")
                        .append(technicianList.get(0).getTechName().replace("_", " "))
                        .append(" </b> را برای انجام کار قبول کرده اید. آیا مطمئن هستید؟");
                tvInfo.setText(Html.fromHtml(s.toString()), TextView.BufferType.SPANNABLE);
                // The confirm button closes the dialog and stores techId before the request,
                // because resultDataList reads that field once the server answers. The request id
                // here comes from the "RequestId" extra, not from the requestId field.
                infoView.findViewById(R.id.btn_confirm).setOnClickListener(confirmView -> {
                    confirmView.setEnabled(false);
                    new Handler().postDelayed(() -> confirmView.setEnabled(true), 3000);
                    if (isInternetOn(this)) {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                        techId = technicianList.get(0).getId();
                        // The last argument is the operation code sent to the server: 1 accepts
                        // this technician, and the reject button below passes 2.
                        confirmRequest(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), technicianList.get(0).getId(), technicianList.get(0).getTechPic(), 1);
                    } else {
                        ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                    }
                });
                // Cancel and close both only dismiss the confirmation. The bottom sheet stays
                // open.
                infoView.findViewById(R.id.btn_cancel).setOnClickListener(cancelView -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });
                infoView.findViewById(R.id.btn_close).setOnClickListener(closeView -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });
                // customView(infoView, false) adds the layout without a scroll wrapper. The window
                // background is made transparent so the layout's own shape shows.
                messageDialog = new MaterialDialog.Builder(this).customView(infoView, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            // Reject button: same confirmation dialog with a fixed question. Confirming sends
            // operation code 2, and the success branch of resultDataList removes the row at
            // selectPosition.
            dialogView.findViewById(R.id.tv_reject_suggestion).setOnClickListener(v -> {
                v.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(() -> v.setEnabled(true), 2000);
                View infoView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                TextView tvInfoHeader = infoView.findViewById(R.id.tv_header_text);
                tvInfoHeader.setText("");
                TextView tvInfo = infoView.findViewById(R.id.tv_title);
                tvInfo.setText("برای رد کردن پیشنهاد متخصص اطمینان دارید؟");
                infoView.findViewById(R.id.btn_confirm).setOnClickListener(confirmView -> {
                    confirmView.setEnabled(false);
                    new Handler().postDelayed(() -> confirmView.setEnabled(true), 3000);
                    if (isInternetOn(this)) {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                        confirmRequest(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), technicianList.get(0).getId(), technicianList.get(0).getTechPic(), 2);
                    } else {
                        ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                    }
                });
                infoView.findViewById(R.id.btn_cancel).setOnClickListener(cancelView -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });
                infoView.findViewById(R.id.btn_close).setOnClickListener(closeView -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog = new MaterialDialog.Builder(this).customView(infoView, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.show();
            });
            dialogView.findViewById(R.id.btn_back).setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            // The sheet's height and its peek height are both 80% of the screen height, so it
            // opens fully at once. For example, a 2000 px tall screen gives 1600 px.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            dialog = new MyRoundedBottomSheetDialog(this);
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
            dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((height) * 80 / 100)));
            // The behavior is taken from the view's parent, which exists only after setContentView
            // has attached dialogView to the dialog.
            BottomSheetBehavior<?> mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
            mBehavior.setPeekHeight(((height) * 80 / 100));
            dialog.show();
            // 100 ms after showing, the profile scroll view is made visible and moved to the top,
            // so the sheet opens at the start of the profile.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                svTechnicianProfile.setVisibility(View.VISIBLE);
                svTechnicianProfile.fullScroll(View.FOCUS_UP);
                svTechnicianProfile.smoothScrollTo(0, -20);
            }, 100);
        }
    }

    // The about, price and comment tabs of the technician sheet (technicianDataList), through
    // TechnicianAboutTabClickListener, TechnicianPriceTabClickListener and TechnicianCommentsTabClickListener.
    void onTechnicianAboutTabClick(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, View v) {
        // Marks the about tab selected and shows only the profile scroll view. Unlike the other
        // two tabs, it loads nothing from the network.
        tvTechnicianAbout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.blue_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvUserComment.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        svTechnicianProfile.setVisibility(View.VISIBLE);
        svTechnicianProfile.fullScroll(View.FOCUS_UP);
        svTechnicianProfile.smoothScrollTo(0, -10);
        svServicePrice.setVisibility(View.GONE);
        svUserComment.setVisibility(View.GONE);
    }

    /**
     * Marks the price tab selected and shows only the price scroll view, then fetches prices again
     * on every click. The fetched rows fill the list created by the current sheet.
     */
    void onTechnicianPriceTabClick(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList, View v) {
        tvTechnicianAbout.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(this, R.drawable.blue_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        tvUserComment.setBackground(AppCompatResources.getDrawable(this, R.drawable.grey_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        svTechnicianProfile.setVisibility(View.GONE);
        svServicePrice.setVisibility(View.VISIBLE);
        svUserComment.setVisibility(View.GONE);
        if (isInternetOn(this)) {
            getTechnicianServicePrice(technicianList.get(0).getId());
        } else {
            ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
        }
    }

    /**
     * Marks the comments tab selected and shows only the comments scroll view, then fetches that
     * technician's comments again on every click.
     */
    void onTechnicianCommentsTabClick(TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList, View v) {
        tvTechnicianAbout.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvTechnicianAbout.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvServicePrice.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.grey_shape_line_up));
        tvServicePrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
        tvUserComment.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blue_shape_line_up));
        tvUserComment.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        svTechnicianProfile.setVisibility(View.GONE);
        svServicePrice.setVisibility(View.GONE);
        svUserComment.setVisibility(View.VISIBLE);
        if (isInternetOn(this)) {
            searchUserComment(technicianList.get(0).getId());
        } else {
            ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
        }
    }

    /**
     * Same progress-dialog pattern as the other calls. It sends the requestId field and the
     * technician id, and passes a non-null body to generateDataList.
     */
    private void getTechnicianServicePrice(int techId) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final TechnicianServicePrice technicianServicePrice = RetrofitClientInstance.getRetrofitInstance().create(TechnicianServicePrice.class);
        Call<List<ServicePrice>> call = technicianServicePrice.sendParameters(requestId, techId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<ServicePrice>>() {
            @Override
            public void onResponse(@NonNull Call<List<ServicePrice>> call, @NonNull Response<List<ServicePrice>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ServicePrice>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * An empty response leaves the previous rows in place and shows a not-found message. Otherwise
     * the list is cleared and refilled in server order.
     */
    private void generateDataList(List<ServicePrice> receivedServicePriceList) {
        if (receivedServicePriceList.size() > 0) {
            servicePriceList.clear();
            servicePriceList.addAll(receivedServicePriceList);
            servicePriceAdapter.notifyDataSetChanged();
        } else {
            ChocoBar.builder().setActivity(this).setActionText(" جزئیات سفارش یافت نشد ").setDuration(3000).red().show();
        }
    }

    /**
     * The comment lookup sends only the technician id, so the comments are not limited to this
     * request.
     */
    private void searchUserComment(int technicanId) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final CustomerRatingsAndComments customerRatingsAndComments = RetrofitClientInstance.getRetrofitInstance().create(CustomerRatingsAndComments.class);
        Call<List<UserComment>> call = customerRatingsAndComments.sendParameters(technicanId, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<UserComment>>() {
            @Override
            public void onResponse(@NonNull Call<List<UserComment>> call, @NonNull Response<List<UserComment>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateCommentDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserComment>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Unlike generateDataList, an empty response here clears the list and shows nothing else.
     */
    private void generateCommentDataList(List<UserComment> userComments) {
        userCommentList.clear();
        userCommentList.addAll(userComments);
        userCommentAdapter.notifyDataSetChanged();
    }

    /**
     * result is the operation code, 1 for accept and 2 for reject. It is sent to the server and
     * handed to resultDataList as status, together with techPic for the result intent.
     */
    private void confirmRequest(long requestId, int techId, String techPic, int result) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final RequestOperation requestOperation = RetrofitClientInstance.getRetrofitInstance().create(RequestOperation.class);
        Call<List<Result>> call = requestOperation.sendParameters(requestId, techId,
                result, "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    resultDataList(response.body(), result, techPic);
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Only the last row's return value counts. Zero or a negative value, including an empty list,
     * shows nothing.
     */
    private void resultDataList(List<Result> resultList, int status, String techPic) {
        Iterator<Result> iterator = resultList.iterator();
        long returnValue = 0;
        while (iterator.hasNext()) {
            Result result = iterator.next();
            returnValue = result.getReturnValue();
        }
        if (returnValue > 0) {
            // Return value 1 means the server applied the operation. Return value 2 shows that the
            // request's state has changed and it cannot be assigned. Any other positive value is
            // shown as an error number.
            if (returnValue == 1) {
                if (status == 1) {
                    ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_allocate_technician_success)).setDuration(3000)
                            .green().show();
                    // Accept success: StatusId 4, the techId field and the picture go into this
                    // activity's own intent, and onBackPressed returns that intent to the caller
                    // as RESULT_OK.
                    getIntent().putExtra("StatusId", 4);
                    getIntent().putExtra("TechId", techId);
                    getIntent().putExtra("TechPic", techPic);
                    onBackPressed();
                } else if (status == 2) {
                    ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_abort_technician_success)).setDuration(3000)
                            .green().show();
                    // Reject success: the row at selectPosition is removed and the sheet is
                    // closed. Once no offers remain, StatusId 2 is set and the activity finishes,
                    // so the caller learns that every offer was refused.
                    technicianOrderList.remove(selectPosition);
                    technicianOrderAdapter.notifyDataSetChanged();
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    if(technicianOrderList.size() == 0){
                        getIntent().putExtra("StatusId", 2);
                        onBackPressed();
                    }
                }
            } else if (returnValue == 2) {
                ChocoBar.builder().setActivity(this).setActionText("وضعیت درخواست شما تغییر کرده و قابل تخصیص نمی باشد").setDuration(3000).red().show();
            } else {
                ChocoBar.builder().setActivity(this).setActionText("Error Number : " + returnValue).setDuration(3000).red().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned only for StatusId 4 (accepted), 2 (all rejected) or 7 (cancelled).
        // Without a StatusId the result is RESULT_CANCELED. For any other StatusId no result is
        // set here. The intent carries the extras put in earlier.
        Intent prevIntent = getIntent();
        if (prevIntent.hasExtra("StatusId")) {
            if (Objects.requireNonNull(prevIntent.getExtras()).getInt("StatusId") == 4 ||
                    Objects.requireNonNull(prevIntent.getExtras()).getInt("StatusId") == 2 ||
                    Objects.requireNonNull(prevIntent.getExtras()).getInt("StatusId") == 7) {
                setResult(RESULT_OK, prevIntent);
            }
        } else {
            setResult(RESULT_CANCELED, prevIntent);
        }
        finish();
    }

    /**
     * Applies immersive mode with the navigation bar hidden to this activity's window. The
     * overload below does the same for any given window.
     */
    private void hideSystemUI() {
        // Immersive mode with hidden navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void hideSystemUI(Window window) {
        // Immersive mode with hidden navigation bar
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Fetches the list of cancel reasons. Unlike the profile and price calls, a failure here also
     * shows a retry toast.
     */
    private void getCancelOrderResion() {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ConsumerCancelItem cancelItem = RetrofitClientInstance.getRetrofitInstance().create(ConsumerCancelItem.class);
        Call<List<CancelItem>> call = cancelItem.sendParameters("YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<CancelItem>>() {
            @Override
            public void onResponse(@NonNull Call<List<CancelItem>> call, @NonNull Response<List<CancelItem>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateCancelOrderDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<CancelItem>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(TechnicianOrderDetailActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The titles and ids are collected into two parallel lists in the same order, so the checkbox
     * adapter can map each checked title back to its id. If the server returns no reasons, no
     * dialog opens.
     */
    private void generateCancelOrderDataList(List<CancelItem> cancelOrderList) {
        if (cancelOrderList.size() > 0) {
            List<String> titeList = new ArrayList<>();
            List<Integer> idList = new ArrayList<>();
            for (CancelItem cancelItem : cancelOrderList) {
                titeList.add(cancelItem.getTitle());
                idList.add(cancelItem.getId());
            }
            View view = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            // This local dialog hides the bottom-sheet field of the same name. cancelable(false)
            // means only the dialog's own buttons can close it.
            MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).cancelable(false).build();
            TextView tvHeader = view.findViewById(R.id.tv_header_text);
            tvHeader.setText(getResources().getString(R.string.cancel_order));
            TextView tvDesc = view.findViewById(R.id.tv_title);
            tvDesc.setText(getResources().getString(R.string.cancel_item_desc));
            RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            CheckBoxAdapter adapter = new CheckBoxAdapter(titeList, idList, this);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(adapter);
            RippleView btnConfirm = view.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(v -> {
                // At least one reason must be checked. The ids are joined with commas, so checking
                // ids 3 and 5 sends "3,5". The dialog closes before the internet check, so going
                // offline at this point means picking again.
                selectedCancelItemId = new ArrayList<>();
                selectedCancelItemId.addAll(adapter.getSelectedArray());
                if (selectedCancelItemId.size() > 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (isInternetOn(getApplicationContext())) {
                        cancelOrder(TextUtils.join(",", selectedCancelItemId));
                    } else {
                        ChocoBar.builder().setActivity(this).setActionText(" دستگاه به اینترنت متصل نمی باشد ").setDuration(3000).red().show();
                    }
                } else {
                    ChocoBar.builder().setActivity(this).setActionText(" لطفا دلیل لغو سفارش را انتخاب نمایید ").setDuration(3000).red().show();
                }
            });
            RippleView btnCancel = view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            RippleView btnClose = view.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Sends the request number, the joined reason ids and the "UserId" extra. The extras must
     * contain UserId; a missing Bundle stops here with a NullPointerException.
     */
    private void cancelOrder(String cancelItemId) {
        final Dialog progressDialog = new Dialog(TechnicianOrderDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        final CancelOrder cancelOrder = RetrofitClientInstance.getRetrofitInstance().create(CancelOrder.class);
        Call<List<Result>> call = cancelOrder.sendParameters(requestNo, cancelItemId, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateResultList(response.body());
                } else {
                    ChocoBar.builder().setActivity(TechnicianOrderDetailActivity.this).setActionText(" خطا در برقراری ارتباط ").setDuration(3000).red().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(TechnicianOrderDetailActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the last row's return value in the field. Only 1 means cancelled: StatusId 7 is set
     * and the activity finishes. Any other value shows the error-number text with the value
     * appended, and an empty list does nothing.
     */
    private void generateResultList(List<Result> resultList) {
        if (resultList.size() > 0) {
            for (Result result : resultList) {
                returnValue = result.getReturnValue();
            }
            if ((int) returnValue == 1) {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.action_cancel_order_success)).setDuration(3000)
                        .green().show();
                getIntent().putExtra("StatusId", 7);
                onBackPressed();
            } else {
                ChocoBar.builder().setActivity(this).setActionText(getResources().getString(R.string.error_number) + returnValue).setDuration(3000)
                        .red().show();
            }
        }
    }
}
