/*
 * Runs a paged questionnaire from a list of QuestionAnswer records passed in the launching intent,
 * one ViewPager page per question, and submits the collected answers as a pre-order.
 * OrderPagerAdapter renders each page and returns its answer on Next. The activity keeps one
 * ResultMessage per page in resultMessagesArray, and it uses those records to jump forward to a
 * branch target and to walk back to the page that led to the current one. On the last page, Next
 * turns every record marked as asked into a JSON array and posts it through PreRegisterService. A
 * reply whose return value is 1 opens PreFactorViewActivity with the returned orders and closes
 * this screen.
 */
package valrevan.android.greenservice.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.chocobar.ChocoBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.OrderPagerAdapter;
import valrevan.android.greenservice.classes.Answer;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.ResultMessage;
import valrevan.android.greenservice.intefaces.PreRegisterService;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/**
 * The pager, the dots and both buttons read fields filled in onCreate, so onCreate must finish
 * before any page change or click is handled.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Question titles in page order, filled in onCreate and passed to the adapter.
     */
    private ArrayList<String> questionList = new ArrayList<>();
    /**
     * For each page, its answers parsed from the question's JSON answers string, in the same order
     * as questionList.
     */
    private ArrayList<ArrayList<Answer>> answerList = new ArrayList<>();
    private OrderPagerAdapter orderPagerAdapter;
    /**
     * Position of the last page shown, updated at the end of onPageSelected.
     */
    private int preposition = 0;
    /**
     * Next-question id of the page that Previous returned to, set only when Back jumps over more
     * than one page.
     */
    private int nqid;
    /**
     * One navigation and answer record per page, indexed by pager position; Next reads the branch
     * target and the asked flags from it, and Back reads the previous-question id.
     */
    public ResultMessage[] resultMessagesArray;
    /**
     * Request code that onActivityResult matches before passing an address result on to the
     * adapter.
     */
    private static final int ADD_ADDRESS_REGUEST = 50;
    /**
     * Most recent instance, set in onCreate and read through getInstance; it is null until the
     * first onCreate runs.
     */
    private static OrderActivity orderActivity;
    /**
     * One layout id per question, all R.layout.order_page; its length is the page count used for
     * bounds checks, the dots and the result array.
     */
    private int[] layouts;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private RippleView btnPrevious;
    private TextView tvPrevious;
    private TextView tvNext;

    public OrderActivity() {
    }

    /**
     * Returns the instance stored by the last onCreate, which is not cleared when the activity
     * finishes.
     */
    public static OrderActivity getInstance() {
        return orderActivity;
    }

    /**
     * Builds the pages from the intent's "questionAnswerList" extra and wires the pager, Previous,
     * Next, Back and Close. It throws if the intent has no extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.mipmap.ic_bg_qa));
        // Pans the window rather than resizing it when the keyboard opens, and keeps the keyboard
        // hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Published before the adapter is built, so code that calls getInstance during setup
        // already sees this activity.
        orderActivity = this;

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnPrevious = findViewById(R.id.btn_previous);
        tvPrevious = findViewById(R.id.tv_previous);
        RippleView btnNext = findViewById(R.id.btn_next);
        tvNext = findViewById(R.id.tv_next);

        ArrayList<QuestionAnswer> questionAnswerList = (ArrayList<QuestionAnswer>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("questionAnswerList");
        final ArrayList<Integer> layoutList = new ArrayList<>();

        // Keeps every page alive off screen, so a page keeps its views and entered values when the
        // user moves away and comes back.
        viewPager.setOffscreenPageLimit(questionAnswerList.size());

        for (QuestionAnswer questionAnswer : questionAnswerList) {
            layoutList.add(R.layout.order_page);

            questionList.add(questionAnswer.getTitle());

            ArrayList<Answer> answers;
            // Each question's answers arrive as a JSON string and are parsed here into an
            // ArrayList<Answer> through a TypeToken, because the generic list type cannot be
            // passed as a plain class.
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Answer>>() {
            }.getType();
            answers = gson.fromJson(questionAnswer.getAnswers(), type);
            answerList.add(answers);
        }

        // Unboxes the layout list into the int array the adapter expects; with three questions it
        // gives three copies of R.layout.order_page.
        layouts = ArrayUtils.toPrimitive(layoutList.toArray(new Integer[0]));
        // Sized to the page count, so position p of the pager always maps to
        // resultMessagesArray[p].
        resultMessagesArray = new ResultMessage[layouts.length];
        Arrays.fill(resultMessagesArray, new ResultMessage(0, 0));

        // adding bottom dots
        addBottomDots(0);

        // The adapter gets the launching intent together with the question and answer lists in the
        // same page order as layouts.
        orderPagerAdapter = new OrderPagerAdapter(this, getIntent(), questionAnswerList, questionList, answerList, layouts);
        viewPager.setAdapter(orderPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Redraws the dots so the selected page shows the active colour.
                addBottomDots(position);

                // The last page relabels the next button as the end action and, reached from
                // any earlier page (an answer may branch there from the first), offers going
                // back. A single page is never selected, so its previous button stays invisible.
                final int last = layouts.length - 1;
                if (position == last) {
                    tvNext.setText(getString(R.string.end));
                    btnPrevious.setVisibility(View.VISIBLE);
                }
                else if (position == 0) {
                    tvNext.setText(getString(R.string.next));
                    btnPrevious.setVisibility(View.INVISIBLE);
                } else {
                    tvNext.setText(getString(R.string.next));
                    btnPrevious.setVisibility(View.VISIBLE);
                }

                // Types 3 and 9 restore the stored selection and branch target when a page is
                // shown again by Back; a page reached by Next has none stored yet (-1) and keeps
                // the selection it shows. A yes/no page (type 14) keeps the side its switch was
                // moved to.
                if ((questionAnswerList.get(position).getQuesTypeId() == 3 || questionAnswerList.get(position).getQuesTypeId() == 9)
                        && resultMessagesArray[position].getAnswerId() != -1) {
                    orderPagerAdapter.setSelectedId(position, resultMessagesArray[position].getAnswerId());
                    orderPagerAdapter.setNextQuestionId(position, resultMessagesArray[position].getNextQuestionId());
                }

                // Recorded after the buttons and the stored selection have been updated for the
                // new page.
                preposition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // Goes back to the page that led to the current one, which is not always the page just
        // before it. It clears the asked flag of each page it passes, so the final submission
        // leaves those answers out.
        btnPrevious.setOnClickListener(view -> {
            if (viewPager.getCurrentItem() >= 0) {
                int targetPosition = viewPager.getCurrentItem() - 1;

                // When the current record's previous-question id equals the id of the page just
                // before, a single step back is enough. Otherwise the earlier pages are searched.
                if (!resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId().equals(questionAnswerList.get(viewPager.getCurrentItem() - 1).getId())) {

                    // Example with page ids 10, 20, 30: on page 2 with previous id 10, the loop
                    // unmarks page 1 (id 20, no match) and then page 0 (id 10, match), so the
                    // target is page 0. If no id matches, every earlier page is unmarked and the
                    // target stays current - 1.
                    for (int i = viewPager.getCurrentItem() - 1; i >= 0; i--) {
                        resultMessagesArray[i].setIsAsked(false);
                        if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId())) {
                            targetPosition = i;
                            // nqid keeps the next-question id of the page being returned to; a
                            // page reached by a later forward step starts with none of its own.
                            nqid = resultMessagesArray[i].getNextQuestionId();
                            break;
                        }
                    }
                } else {
                    // A single step back unmarks only the page before.
                    resultMessagesArray[targetPosition].setIsAsked(false);
                }

                // Changing the page fires onPageSelected, which updates the buttons and restores
                // the stored selection for types 3 and 9.
                viewPager.setCurrentItem(targetPosition);
            }
        });
        // Hidden at start because the first page has no page before it, and a single page never
        // fires onPageSelected.
        btnPrevious.setVisibility(View.INVISIBLE);

        // Asks the adapter for the current page's answer. It then either moves to the next or
        // branch-target page, or, on the last page, builds and sends the whole order.
        btnNext.setOnClickListener(view -> {
            ResultMessage resultMessage = new ResultMessage();
            JSONArray ja = new JSONArray();
            int prevQuestionId;

            // The previous-question id is read from the stored record before the adapter builds a
            // new result, so the returned result keeps it.
            prevQuestionId = resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId();

            // The adapter validates and collects the page's answer by question type, question id,
            // position and general type. Its getErrorResult() must be true for a required page to
            // move on.
            resultMessage = orderPagerAdapter.getAnswerResult(
                    questionAnswerList.get(viewPager.getCurrentItem()).getQuesTypeId(),
                    questionAnswerList.get(viewPager.getCurrentItem()).getId(),
                    viewPager.getCurrentItem(),
                    questionAnswerList.get(viewPager.getCurrentItem()).getGeneralTypeId());
            resultMessage.setPrevQuestionId(prevQuestionId);

            int currentPosition;
            currentPosition = viewPager.getCurrentItem();

            // An optional page moves on without checking the adapter's result; the branch below is
            // the same as the required-page branch.
            if (!questionAnswerList.get(viewPager.getCurrentItem()).getIsRequired()) {

                // The branch target comes from the current page's stored record, not from the
                // resultMessage just returned.
                if (resultMessagesArray[viewPager.getCurrentItem()] != null) {

                    int targetPosition = viewPager.getCurrentItem() + 1;
                    // A following page exists, so the code navigates; otherwise the current page
                    // is the last one and the order is submitted.
                    if (targetPosition < layouts.length) {

                        if (resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId() != 0) {

                            // If no later page has the target id, every later page is reset and
                            // targetPosition stays at current + 1.
                            for (int i = viewPager.getCurrentItem() + 1; i < layouts.length; i++) {

                                // Example with page ids 10, 20, 30, 40: on page 0 with next id 30,
                                // page 1 is reset to a fresh record and page 2 becomes the target,
                                // so page 1's answer is no longer marked as asked.
                                if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId())) {
                                    targetPosition = i;
                                    break;
                                } else {
                                    resultMessagesArray[i] = new ResultMessage();
                                }
                            }
                        }

                        // The target's record is replaced by one seeded with the current
                        // question's id and 0; Previous later compares that page's
                        // previous-question id against earlier page ids.
                        resultMessagesArray[targetPosition] = new ResultMessage(questionAnswerList.get(currentPosition).getId(), 0);
                        viewPager.setCurrentItem(targetPosition, true);

                    } else {
                        // Last page: only records whose asked flag is set become entries. Each
                        // entry holds questionId, answerId and answerText, with the other field
                        // left as 0 or an empty string.
                        JSONObject jo;
                        for (ResultMessage pageResult : resultMessagesArray) {
                            if (pageResult.getIsAsked()) {
                                // Types 1, 3 and 9 send the chosen answer id. Types not listed
                                // here add no entry.
                                switch (pageResult.getQuestionTypeId()) {
                                    case 1:
                                    case 3:
                                    case 9:
                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", pageResult.getAnswerId());
                                            jo.put("answerText", "");

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A multi-select record adds one entry per chosen answer id,
                                    // so choosing ids 5 and 7 adds two objects with the same
                                    // questionId.
                                    case 2:
                                        for (Integer answerId : pageResult.getAnswerMultiPos()) {
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", answerId);
                                                jo.put("answerText", "");

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    // Types 4, 5 and 6 send free text with answerId 0.
                                    case 4:
                                    case 5:
                                    case 6:

                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", 0);
                                            jo.put("answerText", pageResult.getAnswerString());

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 7:
                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", 0);
                                            jo.put("answerText", pageResult.getDate());

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 8:
                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", 0);
                                            jo.put("answerText", pageResult.getTime());

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Type 13 joins the date and time with one space, so date "D"
                                    // and time "T" send "D T".
                                    case 13:
                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", 0);
                                            jo.put("answerText", pageResult.getDate() + " " + pageResult.getTime());

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A yes/no page sends the answer id that its switch set.
                                    case 14:
                                        try {
                                            jo = new JSONObject();
                                            jo.put("questionId", pageResult.getQuestionId());
                                            jo.put("answerId", pageResult.getAnswerId());
                                            jo.put("answerText", "");

                                            ja.put(jo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }

                        // An empty array sends nothing and shows no message; with no network a red
                        // bar is shown and the answers stay on screen so Next can be tapped again.
                        if (ja.length() > 0) {
                            if (isInternetOn(this))
                                insertPreOrder(ja.toString());
                            else {
                                ChocoBar.builder()
                                        .setActivity(this)
                                        .setActionText(" \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f ")
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        }
                    }
                }
            } else {
                // A required page moves on only when the adapter reports true here; otherwise its
                // error message is shown and the page stays.
                if (resultMessage.getErrorResult()) {

                    if (resultMessagesArray[viewPager.getCurrentItem()] != null) {

                        int targetPosition = viewPager.getCurrentItem() + 1;
                        if (targetPosition < layouts.length) {

                            if (resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId() != 0) {

                                for (int i = viewPager.getCurrentItem() + 1; i < layouts.length; i++) {
                                    if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId())) {
                                        targetPosition = i;
                                        break;
                                    } else {
                                        resultMessagesArray[i] = new ResultMessage();
                                    }
                                }
                            }

                            // Same seeding of the target record as for optional pages.
                            resultMessagesArray[targetPosition] = new ResultMessage(questionAnswerList.get(currentPosition).getId(), 0);
                            viewPager.setCurrentItem(targetPosition, true);

                        } else {
                            JSONObject jo;
                            for (ResultMessage pageResult : resultMessagesArray) {
                                if (pageResult.getIsAsked()) {
                                    switch (pageResult.getQuestionTypeId()) {
                                        case 1:
                                        case 3:
                                        case 9:
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", pageResult.getAnswerId());
                                                jo.put("answerText", "");

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 2:
                                            for (Integer answerId : pageResult.getAnswerMultiPos()) {
                                                try {
                                                    jo = new JSONObject();
                                                    jo.put("questionId", pageResult.getQuestionId());
                                                    jo.put("answerId", answerId);
                                                    jo.put("answerText", "");

                                                    ja.put(jo);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 4:
                                        case 5:
                                        case 6:

                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", 0);
                                                jo.put("answerText", pageResult.getAnswerString());

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 7:
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", 0);
                                                jo.put("answerText", pageResult.getDate());

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 8:
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", 0);
                                                jo.put("answerText", pageResult.getTime());

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 13:
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", 0);
                                                jo.put("answerText", pageResult.getDate() + " " + pageResult.getTime());

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 14:
                                            try {
                                                jo = new JSONObject();
                                                jo.put("questionId", pageResult.getQuestionId());
                                                jo.put("answerId", pageResult.getAnswerId());
                                                jo.put("answerText", "");

                                                ja.put(jo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            }

                            if (ja.length() > 0) {
                                if (isInternetOn(this))
                                    insertPreOrder(ja.toString());
                                else {
                                    ChocoBar.builder()
                                            .setActivity(this)
                                            .setActionText(" \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }
                        }
                    }
                } else {
                    // Shows the validation message that the adapter put in the result.
                    ChocoBar.builder()
                            .setActivity(this)
                            .setActionText(resultMessage.getErrorMessage())
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }
        });

        // Back and Close are disabled for three seconds after a tap, so a quick second tap does
        // not call onBackPressed again.
        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);

            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        RippleView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> {
            btnClose.setEnabled(false);

            new Handler().postDelayed(() -> btnClose.setEnabled(true), 3000);

            // Close also finishes the SubMenuActivity instance, if one exists, so leaving this
            // screen does not return to that menu.
            if (SubMenuActivity.getInstance() != null)
                SubMenuActivity.getInstance().finish();
            onBackPressed();
        });
    }

    /**
     * Rebuilds one bullet TextView per page, all drawn in the first inactive colour, and then
     * gives the current page the first active colour. currentPage must be below the page count.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(dots[i]);
        }

        // With no pages there is no dot to mark, and indexing dots[0] would throw.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[0]);
    }

    /**
     * Passes the result on only for the address request with RESULT_OK and an intent carrying
     * "personalAddressList"; all other results are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ADD_ADDRESS_REGUEST) {

            if (resultCode == RESULT_OK) {
                if (intent != null && intent.hasExtra("personalAddressList"))
                    orderPagerAdapter.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * True only when an active network exists and is connected. Any exception shows a
     * connection-error bar and gives false, so the caller treats the device as offline.
     */
    private boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Check for network connections
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return false;
    }

    /**
     * Shows a modal progress dialog, then posts the answers JSON together with the user, mobile,
     * city and service-type extras from the launching intent. The reply is handled asynchronously
     * in the callback.
     */
    private void insertPreOrder(String orderHeader) {

        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot leave the dialog while the request is running; both
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        PreRegisterService service = RetrofitClientInstance.getRetrofitInstance().create(PreRegisterService.class);
        // UserId, CityId and ServiceTypeId are read as long, int and int from the extras; a
        // missing key gives 0.
        Call<List<Order>> call = service.sendParameters(orderHeader,
                Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"),
                getIntent().getStringExtra("MobileNumber"),
                getIntent().getExtras().getInt("CityId"),
                getIntent().getExtras().getInt("ServiceTypeId"),
                "YOUR_SERVICE_USERNAME",
                "YOUR_SERVICE_PASSWORD",
                "MainConStr");

        // Retrofit delivers these callbacks on the main thread, so they can touch dialogs and
        // views directly.
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                progressDialog.dismiss();
                // An empty body, for example from an HTTP error status, shows a red connection bar
                // instead of parsing orders.
                if (response.body() != null) {
                    generateDataList(response.body());
                }
                else
                    ChocoBar.builder()
                            .setActivity(OrderActivity.this)
                            .setActionText(" \u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 ")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                // Network failure or response could not be converted
                progressDialog.dismiss();
                // Covers both a network failure and a reply that could not be converted; the user
                // is asked to try again.
                t.printStackTrace();
                Toast.makeText(OrderActivity.this, "\u0644\u0637\u0641\u0627\u064b \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the return value of the last order in the list. An empty list leaves 0, which is shown
     * as "Error Number : 0".
     */
    private void generateDataList(List<Order> dataList) {

        int rvalue = 0;
        for (Order preOrder : dataList) {
            rvalue = preOrder.getReturnValue();
        }

        // Only 1 counts as success. Any other value is shown as an error number and keeps this
        // screen open.
        if (rvalue == 1) {
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(getResources().getString(R.string.action_update_success))
                    .setDuration(3000)
                    .green()
                    .show();
            // The next screen gets the user, city, menu and display extras copied from the
            // launching intent, along with the returned orders.
            Intent intent = new Intent(OrderActivity.this, PreFactorViewActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(OrderActivity.this.getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", OrderActivity.this.getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", OrderActivity.this.getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", OrderActivity.this.getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", OrderActivity.this.getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", OrderActivity.this.getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", OrderActivity.this.getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", OrderActivity.this.getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", OrderActivity.this.getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", OrderActivity.this.getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", OrderActivity.this.getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", OrderActivity.this.getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", OrderActivity.this.getIntent().getStringExtra("ImagePath"));
            intent.putExtra("Title", OrderActivity.this.getIntent().getStringExtra("Title"));
            intent.putExtra("MasterTitle", OrderActivity.this.getIntent().getStringExtra("MasterTitle"));
            intent.putExtra("Pic", OrderActivity.this.getIntent().getStringExtra("Pic"));

            Bundle bundle = new Bundle();
            // The order list is cast to Serializable to go through the bundle; the list object
            // returned by the call must therefore be serializable.
            bundle.putSerializable("orderList", (Serializable) dataList);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Finishing here removes the questionnaire from the back stack once the order has been
            // accepted.
            finish();
        } else {
            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText("Error Number : " + rvalue)
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Hides the navigation bar in immersive mode, where a swipe from the edge brings the bars
     * back.
     */
    private void hideSystemUI() {
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * On a touch down outside the focused EditText, clears its focus and hides the keyboard. The
     * event is always passed on, so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with the field's global visible rectangle,
                // because both are in screen space.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    hideKeyboard(view);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard through the window token of the given view; it throws if the input
     * method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
