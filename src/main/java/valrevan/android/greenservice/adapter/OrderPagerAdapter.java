/*
 * Builds the pages of an order questionnaire in a ViewPager, one page per question, and picks each
 * page's widgets from the question's type id. Listeners wired in instantiateItem write the user's
 * choice into per-page arrays (selectedid, nextQuestionId) or into shared fields (date, time,
 * defaultaddressid). getAnswerResult later reads that state back, checks it, and stores a
 * ResultMessage in the host OrderActivity's resultMessagesArray. The date picker and the address
 * screen report back without a page index, so pagerpos links each callback to the page that opened
 * it. The host activity must forward its onActivityResult calls here, because this adapter is not
 * itself an Activity.
 */
package valrevan.android.greenservice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.shawnlin.numberpicker.NumberPicker;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.OrderActivity;
import valrevan.android.greenservice.activities.ParishActivity;
import valrevan.android.greenservice.classes.Answer;
import valrevan.android.greenservice.classes.CustomEditText;
import valrevan.android.greenservice.classes.DateConvert;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MinMaxFilter;
import valrevan.android.greenservice.classes.PersonalAddress;
import valrevan.android.greenservice.classes.QAList;
import valrevan.android.greenservice.classes.QuestionAnswer;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.classes.ResultMessage;

/**
 * Implements the Persian date and time picker listeners so that the adapter itself can be passed
 * as the callback for the date dialog it opens.
 */
public class OrderPagerAdapter extends PagerAdapter implements DatePickerDialog.OnDateSetListener
        , TimePickerDialog.OnTimeSetListener {

    /**
     * Request code for the address screen. onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private static final int ADD_ADDRESS_REGUEST = 50;
    /**
     * Expected to be the OrderActivity hosting the pager. It is cast to Activity to start dialogs
     * and activities, and to OrderActivity to store results, so any other context fails on those
     * casts.
     */
    private Context mContext;
    /**
     * Intent that started the host screen. Its user extras are copied into the intent for the
     * address screen.
     */
    private Intent mIntent;
    /**
     * questionAnswerList, questionList, answerList and layouts are parallel and indexed by page
     * position, so entry i of each describes page i.
     */
    private ArrayList<QuestionAnswer> questionAnswerList;
    private ArrayList<String> questionList;
    private ArrayList<ArrayList<Answer>> answerList;

    /**
     * One layout per page. Its length fixes the page count and the size of every per-page array.
     */
    private int[] layouts;
    /**
     * Each page's inflated root, stored at the end of instantiateItem. getAnswerResult and the
     * picker and address callbacks look up widgets through it, so an entry stays null until that
     * page has been built once.
     */
    private View[] mView;

    /**
     * Chosen answer id per page, where -1 means nothing chosen yet. It is used by SINGLE_CHS,
     * LIST_CHS and BOOLEAN pages and also receives the returned default on address pages.
     */
    private int[] selectedid;
    /**
     * Id of the question to follow each page. It defaults to 0 and is copied into the stored
     * ResultMessage for choice pages.
     */
    private int[] nextQuestionId;
    /**
     * Items of the most recently built LIST_CHS page. searchList filters this list, so a later
     * list page replaces the source used for search.
     */
    private ArrayList<QAList> qaLists; //for list and search list
    /**
     * Shared by every MULTI_CHS page. Each MULTI_CHS page built replaces these lists, and a click
     * on a page copies that page's checked ids into them. getAnswerResult for type 2 reads the
     * page's own adapter instead, so each page reports only its own answers.
     */
    private ArrayList<String> myCheckedIds;
    /**
     * Integer form of myCheckedIds, refilled at the same moment from the same adapter.
     */
    private ArrayList<Integer> myIntegerCheckedIds;
    /**
     * Ten display strings for the DATE TIME picker. The entry at latinDate[i] holds the same day
     * in Gregorian form with ASCII digits, so a picker value indexes both arrays.
     */
    private String[] dateArray = new String[10];
    private String[] latinDate = new String[10];
    /**
     * Page that opened the date picker or the address screen. Callbacks without a position
     * (onDateSet, onActivityResult) write to this page, so it must be set before the dialog or
     * activity is started.
     */
    private int pagerpos;
    /**
     * Address id sent for an address page. It stays -1 until a default answer, a click or a
     * returned address list sets it, and while it is -1 getAnswerResult refuses the page.
     */
    private int defaultaddressid = -1;
    /**
     * Last date picked in the dialog, in year/MM/DD form. It is shared by all DATE pages, and
     * while it is still empty the DATE check of length 10 fails.
     */
    private String date = "";
    /**
     * Start of the chosen time slot, in "HH:MM" form. It is set only by the DATE TIME slot
     * listeners, and while it is empty any check that requires length 5 fails.
     */
    private String time = "";
    /**
     * Day picker of the most recently built DATE TIME page. getAnswerResult reads its value.
     */
    private NumberPicker npDate;
    /**
     * Set just before the SHORT_ANS watcher rewrites its own field, so that the nested
     * onTextChanged call this causes returns at once instead of rewriting the text again.
     */
    private boolean et_change = false;

    /**
     * The array sizes come from layouts.length. The question lists are expected to have at least
     * that many entries, because pages index into them directly.
     */
    public OrderPagerAdapter(Context mContext, Intent mIntent, ArrayList<QuestionAnswer> questionAnswerList,
                             ArrayList<String> questionList, ArrayList<ArrayList<Answer>> answerList, int[] layouts) {
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.questionAnswerList = questionAnswerList;
        this.questionList = questionList;
        this.answerList = answerList;
        this.layouts = layouts;
        this.mView = new View[layouts.length];
        this.selectedid = new int[layouts.length];
        this.nextQuestionId = new int[layouts.length];

        //fill selectedid array
        Arrays.fill(selectedid, -1);
        // The value 0 is also used as "no next question" and is the default for every page type
        // that never sets it.
        Arrays.fill(nextQuestionId, 0);
    }

    /**
     * Inflates page position, shows the widgets for its question type and hides the rest, then
     * wires the listeners that record the answer. The lint suppression covers the
     * setOnTouchListener calls below, which do not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added by hand on the next line, which is what
        // a PagerAdapter must do with the object it returns.
        final View view = layoutInflater.inflate(layouts[position], container, false);
        container.addView(view);

        ((TextView) view.findViewById(R.id.tv_question_title)).setText(questionList.get(position));

        // Type ids handled here are 1, 2, 3, 4, 5, 6, 7, 9, 13 and 14. For any other id the layout
        // is left exactly as inflated.
        switch (questionAnswerList.get(position).getQuesTypeId()) {
            // Type 1 hides every input and also the title, so the page shows only the layout's
            // remaining content. getAnswerResult has no case for type 1 and returns its default
            // success message for it.
            case 1:
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.tv_question_title).setVisibility(View.GONE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
                break;

            case 2://MULTI_CHS
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                // These two lists are replaced for each MULTI_CHS page built, so the click lambda
                // below captures the fields and fills whichever lists are current when it runs.
                myCheckedIds = new ArrayList<>();
                myIntegerCheckedIds = new ArrayList<>();
                // This page's adapter gets this page's answers. getAnswerResult later reads its
                // checked ids through the RecyclerView found in mView.
                final MultiCheckBoxAdapter multiCheckBoxAdapter = new MultiCheckBoxAdapter(answerList.get(position), mContext);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(multiCheckBoxAdapter);
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                        mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int pos) {

                        Handler handler = new Handler();
                        // The read is posted 200 ms later, so it runs after the current touch
                        // dispatch has finished, and the adapter's checked state is read after the
                        // tap has been handled rather than during it.
                        handler.postDelayed(() -> {
                            myCheckedIds.clear();
                            myCheckedIds.addAll(multiCheckBoxAdapter.getCheckedIds());
                            myIntegerCheckedIds.clear();
                            myIntegerCheckedIds.addAll(multiCheckBoxAdapter.getIntegerCheckedIds());

                            // With at least one box checked, the next question comes from the
                            // adapter. Clearing every box sets it back to 0.
                            if (myCheckedIds.size() > 0)
                                nextQuestionId[position] = multiCheckBoxAdapter.getNextQuestionId();
                            else
                                nextQuestionId[position] = 0;
                        }, 200);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                recyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

                break;

            case 3://SINGLE_CHS
                RecyclerView recyclerView2 = view.findViewById(R.id.recycler_view);

                // General type 1 marks an address question. Only this type gets the add-address
                // button and stores its answer in defaultaddressid rather than in selectedid.
                if (questionAnswerList.get(position).getGeneralTypeId() == 1/*address*/) {

                    view.findViewById(R.id.btn_add_address).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_add_address).setOnClickListener(v -> {

                        // The button is disabled for 3 seconds, so a quick second tap cannot start
                        // the address screen twice.
                        view.findViewById(R.id.btn_add_address).setEnabled(false);
                        Handler handler = new android.os.Handler();
                        handler.postDelayed(() -> view.findViewById(R.id.btn_add_address).setEnabled(true), 3000);
                        Intent intent = new Intent(mContext, ParishActivity.class);
                        // requireNonNull throws if the host intent carries no extras. UserId is
                        // read as a long and CityId as an int, and both are copied into the new
                        // intent.
                        intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
                        intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
                        intent.putExtra("CityId", mIntent.getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", mIntent.getStringExtra("CityTitle"));
                        // This page index must be recorded before the address screen starts,
                        // because onActivityResult has no position of its own and rebuilds the
                        // list of page pagerpos.
                        pagerpos = position;
                        ((Activity) mContext).startActivityForResult(intent, ADD_ADDRESS_REGUEST);
                    });

                    // Each answer flagged as default overwrites defaultaddressid, so when several
                    // are flagged the last one wins. Preselecting a default sets the next question
                    // to 0.
                    for (Answer answer : answerList.get(position))
                        if (answer.getIsDefault() == 1) {
                            defaultaddressid = answer.getAnswerId();
                            nextQuestionId[position] = 0;
                        }
                }

                // An answer id of 0 in the first slot marks a list with no real entries. The
                // answer list must hold at least one element, or get(0) throws.
                if (answerList.get(position).get(0).getAnswerId() == 0)
                    view.findViewById(R.id.recycler_view).setVisibility(View.GONE);

                // The general type is passed along with the answers, so the adapter receives the
                // address flag as well.
                final SingleCheckBoxAdapter singleCheckBoxAdapter = new SingleCheckBoxAdapter
                        (answerList.get(position), questionAnswerList.get(position).getGeneralTypeId());

                recyclerView2.setHasFixedSize(true);
                recyclerView2.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView2.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView2.setItemAnimator(new DefaultItemAnimator());
                recyclerView2.setAdapter(singleCheckBoxAdapter);
                // A returned address list later adds a second touch listener to this same
                // RecyclerView. This one stays attached and keeps working through
                // recyclerView2.getAdapter().
                recyclerView2.addOnItemTouchListener(
                        new RecyclerTouchListener(mContext, recyclerView2, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int pos) {

                                final Handler handler = new Handler();
                                // Non-address pages record both the selected id and the follow-up
                                // question. Address pages record only the address id and leave
                                // nextQuestionId unchanged.
                                if (questionAnswerList.get(position).getGeneralTypeId() != 1) {
                                    handler.postDelayed(() -> {
                                        //single select answer
                                        selectedid[position] = singleCheckBoxAdapter.getSelectedId();
                                        nextQuestionId[position] = singleCheckBoxAdapter.getNextQuestionId();

                                    }, 200);
                                } else
                                    // The list's current adapter is read: a returned address list
                                    // replaces this page's adapter (onActivityResult).
                                    handler.postDelayed(() -> defaultaddressid = ((SingleCheckBoxAdapter)
                                            Objects.requireNonNull(recyclerView2.getAdapter())).getSelectedId(), 200);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));
                recyclerView2.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

                break;

            case 4://SHORT_ANS
                CustomEditText input_normal = view.findViewById(R.id.input_normal);
                input_normal.setHintTextColor(ContextCompat.getColor(mContext, R.color.material_blue_grey_500));
                // The first answer's title is used as the field hint, so a SHORT_ANS page needs at
                // least one answer.
                input_normal.setHint(answerList.get(position).get(0).getAnswerTitle());

                // The field becomes focusable on the first touch. Returning false lets the normal
                // touch handling still place the cursor and open the keyboard.
                input_normal.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);

                    return false;
                });

                // Every edit is rewritten with Persian digits. getAnswerResult converts the text
                // back with toEnglishNumber, so the stored answer carries ASCII digits.
                input_normal.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The nested call made by setText below finds the flag set, clears it and
                        // stops. Without this, every setText would start another rewrite.
                        if (et_change) {
                            et_change = false;
                            return;
                        }

                        // Example: typing "12" gives a non-empty string, so et_change is set and
                        // the field becomes "۱۲". The nested call returns early, and the caret is
                        // then moved to position 2. An emptied field skips the rewrite and only
                        // sets the caret to 0.
                        String string = s.toString();
                        if (string.length() > 0) {
                            et_change = true;
                            input_normal.setText(FormatHelper.toPersianNumber(string));
                        }
                        // setText resets the selection, so the caret is moved back to the end of
                        // the rewritten text.
                        input_normal.setSelection(Objects.requireNonNull(input_normal.getText()).toString().length());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                input_normal.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

                break;

            case 5://COUNTER

                // The first two answer titles hold the minimum and the maximum as decimal text. A
                // COUNTER page needs at least two answers whose titles parse as integers, because
                // the buttons call parseInt on both.
                TextInputEditText input_counter = view.findViewById(R.id.input_counter);

                // The filter is built from the same minimum and maximum text, so values typed into
                // the field are bounded like the ones set by the buttons.
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new MinMaxFilter(answerList.get(position).get(0).getAnswerTitle(),
                        answerList.get(position).get(1).getAnswerTitle());
                input_counter.setFilters(fArray);

                // The counter starts at the minimum and is shown in Persian digits.
                input_counter.setText(FormatHelper.toPersianNumber(answerList.get(position).get(0).getAnswerTitle()));
                RippleView btn_minus = view.findViewById(R.id.btn_minus);

                ImageView img_minus = view.findViewById(R.id.img_minus);
                img_minus.setImageResource(R.drawable.ic_minus_circle);

                btn_minus.setOnClickListener(v -> {

                    // The field holds Persian digits, but Integer.parseInt accepts any Unicode
                    // decimal digits, so the comparison works on the displayed text. An emptied
                    // field is set to the minimum.
                    if (Objects.requireNonNull(input_counter.getText()).toString().trim().length() > 0 &&
                            Integer.parseInt(input_counter.getText().toString().trim()) >
                            Integer.parseInt(answerList.get(position).get(0).getAnswerTitle()))

                        input_counter.setText(FormatHelper.toPersianNumber(
                                String.valueOf(Integer.parseInt(input_counter.getText().toString().trim()) - 1)));

                    else
                        input_counter.setText(FormatHelper.toPersianNumber(
                                String.valueOf(answerList.get(position).get(0).getAnswerTitle())));
                });

                // Example with a maximum of 5: a field showing "۴" parses as 4, which is below 5,
                // so it becomes "۵". Pressing again finds 5, which is not below 5, so the field is
                // set to the maximum and stays "۵".
                RippleView btn_plus = view.findViewById(R.id.btn_plus);
                ImageView img_plus = view.findViewById(R.id.img_plus);
                img_plus.setImageResource(R.drawable.ic_plus_circle);

                btn_plus.setOnClickListener(v -> {

                    // This is capped at the maximum. Reaching or passing it sets the field to
                    // exactly the maximum; an emptied field starts again at the minimum.
                    if (Objects.requireNonNull(input_counter.getText()).toString().trim().length() == 0)
                        input_counter.setText(FormatHelper.toPersianNumber(answerList.get(position).get(0).getAnswerTitle()));
                    else if (Integer.parseInt(input_counter.getText().toString().trim()) <
                            Integer.parseInt(answerList.get(position).get(1).getAnswerTitle()))

                        input_counter.setText(FormatHelper.toPersianNumber(
                                String.valueOf(Integer.parseInt(input_counter.getText().toString().trim()) + 1)));

                    else
                        input_counter.setText(FormatHelper.toPersianNumber(
                                String.valueOf(answerList.get(position).get(1).getAnswerTitle())));
                });

                // Only ll_counter is shown for this type, so input_counter is expected to sit
                // inside that container.
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

                break;

            case 6://NUMBER
                // NUMBER reuses the SHORT_ANS field. It has no digit-rewriting watcher, so the
                // typed digits are kept, and getAnswerResult reads this field through the same
                // case.
                CustomEditText input_number = view.findViewById(R.id.input_normal);
                input_number.setHintTextColor(ContextCompat.getColor(mContext, R.color.material_blue_grey_500));
                // TYPE_CLASS_NUMBER gives a numeric keyboard. The hint again comes from the first
                // answer's title.
                input_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                input_number.setHint(answerList.get(position).get(0).getAnswerTitle());
                input_number.setOnTouchListener((v, event) -> {

                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);

                    return false;
                });

                input_number.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
                break;

            case 7://DATE
                // The date uses its own input_date field. It is not inside any container hidden
                // below, so it stays visible while the other inputs are hidden.
                CustomEditText input_date = view.findViewById(R.id.input_date);
                input_date.setVisibility(View.VISIBLE);
                input_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.input_calendar, 0);

                // Both a click and gaining focus open the picker. In each handler the field is
                // disabled for 3 seconds first, so the two events from one tap do not open two
                // dialogs.
                input_date.setOnClickListener(v -> {

                    input_date.setEnabled(false);
                    Handler handler = new android.os.Handler();
                    handler.postDelayed(() -> input_date.setEnabled(true), 3000);

                    // The dialog opens on today's Persian date. OrderPagerAdapter.this receives
                    // onDateSet.
                    PersianCalendar now = new PersianCalendar();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            OrderPagerAdapter.this,
                            now.getPersianYear(),
                            now.getPersianMonth(),
                            now.getPersianDay());

                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.show(((Activity) mContext).getFragmentManager(), "تقویم");
                    // pagerpos is set in the same handler that shows the dialog, before any date
                    // can be picked, so onDateSet writes into this page's field.
                    pagerpos = position;
                });

                // This handler repeats the click path for focus gained by other means. The disable
                // and re-enable cycle is the same.
                input_date.setOnFocusChangeListener((v, hasFocus) -> {

                    if (hasFocus) {
                        input_date.setEnabled(false);
                        Handler handler = new android.os.Handler();
                        handler.postDelayed(() -> input_date.setEnabled(true), 3000);

                        PersianCalendar now = new PersianCalendar();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                OrderPagerAdapter.this,
                                now.getPersianYear(),
                                now.getPersianMonth(),
                                now.getPersianDay());

                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.show(((Activity) mContext).getFragmentManager(), "تقویم");
                        pagerpos = position;
                    }
                });

                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
                break;

            case 9://LIST_CHS

                // The search source is rebuilt from this page's answers, keeping each answer's id
                // and title.
                qaLists = new ArrayList<>();
                for (Answer answer : answerList.get(position))
                    qaLists.add(new QAList(answer.getAnswerId(), answer.getAnswerTitle()));

                // The adapter gets a copy rather than qaLists itself. The search watcher can then
                // clear and refill this copy while qaLists keeps every item.
                ArrayList<QAList> filterList = new ArrayList<>(qaLists);

                CustomEditText input_search = view.findViewById(R.id.input_search);
                input_search.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppCompatResources.getDrawable(mContext, R.drawable.ic_search), null);

                // The adapter holds filterList, so refilling that same list object and notifying
                // is enough to show the filtered items.
                QAListAdapter qaListAdapter = new QAListAdapter(mContext, filterList);
                input_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty or blank query matches every title in searchList, so clearing
                        // the search field restores the full list.
                        filterList.clear();
                        filterList.addAll(searchList(s.toString().trim()));
                        // The selection is cleared because positions shift after filtering, and a
                        // kept index could point at a different item.
                        qaListAdapter.clearSelectedId();
                        qaListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // As with the other text fields, focus is enabled on touch, and returning false
                // lets the normal touch handling run.
                input_search.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);

                    return false;
                });

                RecyclerView list_recycler_view = view.findViewById(R.id.list_recycler_view);
                list_recycler_view.setHasFixedSize(true);
                list_recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
                list_recycler_view.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                list_recycler_view.setItemAnimator(new DefaultItemAnimator());
                list_recycler_view.setAdapter(qaListAdapter);
                list_recycler_view.addOnItemTouchListener(
                        new RecyclerTouchListener(mContext, list_recycler_view, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int pos) {

                                Handler handler = new Handler();
                                // After 200 ms the adapter's selected id becomes this page's
                                // answer. LIST_CHS never sets nextQuestionId here, so it stays 0
                                // unless setNextQuestionId changes it.
                                handler.postDelayed(() -> selectedid[position] = qaListAdapter.getSelectedId(), 200);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                // ll_list holds both the search field and list_recycler_view, so showing it shows
                // both.
                view.findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
                view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
                break;

            case 13://DATE TIME
            case 14://BOOLEAN

                StickySwitch ss;
                // Types 13 and 14 share one case label, and this check then splits them: BOOLEAN
                // builds the switch, and the else branch builds the date and time picker.
                if (questionAnswerList.get(position).getQuesTypeId() == 14/*BOOLEAN*/) {

                    TextView tv_left_text = view.findViewById(R.id.tv_left_text);
                    TextView tv_right_text = view.findViewById(R.id.tv_right_text);
                    ss = view.findViewById(R.id.swt_check);
                    ss.setLeftIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                    ss.setRightIcon(AppCompatResources.getDrawable(mContext, R.drawable.ic_transparent));

                    // The switch is wired only when exactly two answers exist. The left side maps
                    // to answer 0 and the right side to answer 1. With any other count the area is
                    // hidden, selectedid stays -1 and the page cannot pass validation.
                    if (answerList.get(position).size() == 2) {
                        tv_left_text.setText(answerList.get(position).get(0).getAnswerTitle());
                        tv_right_text.setText(answerList.get(position).get(1).getAnswerTitle());
                        ss.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));

                        // selectedid changes only in this listener, so a switch never moved stays
                        // at -1 and getAnswerResult asks for an answer. The grey background turns
                        // blue on the first change.
                        ss.setOnSelectedChangeListener((direction, text) -> {

                            ss.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));

                            // The tick is moved to the chosen side and the other side gets the
                            // transparent icon. Example: moving right stores answer 1's id and
                            // ticks the right icon.
                            if (direction == StickySwitch.Direction.RIGHT) {
                                selectedid[position] = answerList.get(position).get(1).getAnswerId();
                                ss.setRightIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                                ss.setLeftIcon(getDrawable(mContext, R.drawable.ic_transparent));
                            } else {
                                selectedid[position] = answerList.get(position).get(0).getAnswerId();
                                ss.setRightIcon(getDrawable(mContext, R.drawable.ic_transparent));
                                ss.setLeftIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                            }
                        });

                        view.findViewById(R.id.ll_choose_boolean).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);

                    view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                    view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                    view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                    view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

                } else {

                    // The four slot labels are fixed ranges from 08:00 to 24:00, in four-hour
                    // steps, shown in Persian digits.
                    TextView tv_time_morning = view.findViewById(R.id.tv_time_morning);
                    TextView tv_time_moon = view.findViewById(R.id.tv_time_moon);
                    TextView tv_time_evening = view.findViewById(R.id.tv_time_evening);
                    TextView tv_time_night = view.findViewById(R.id.tv_time_night);
                    tv_time_morning.setText(FormatHelper.toPersianNumber("08:00-12:00"));
                    tv_time_moon.setText(FormatHelper.toPersianNumber("12:00-16:00"));
                    tv_time_evening.setText(FormatHelper.toPersianNumber("16:00-20:00"));
                    tv_time_night.setText(FormatHelper.toPersianNumber("20:00-24:00"));

                    ImageView img_time_morning = view.findViewById(R.id.img_time_morning);
                    ImageView img_time_moon = view.findViewById(R.id.img_time_moon);
                    ImageView img_time_evening = view.findViewById(R.id.img_time_evening);
                    ImageView img_time_night = view.findViewById(R.id.img_time_night);

                    LinearLayout ll_time_morning = view.findViewById(R.id.ll_time_morning);
                    LinearLayout ll_time_moon = view.findViewById(R.id.ll_time_moon);
                    LinearLayout ll_time_evening = view.findViewById(R.id.ll_time_evening);
                    LinearLayout ll_time_night = view.findViewById(R.id.ll_time_night);

                    img_time_morning.setImageResource(R.drawable.ic_time_morning);
                    img_time_moon.setImageResource(R.drawable.ic_time_moon);
                    img_time_evening.setImageResource(R.drawable.ic_time_evening);
                    img_time_night.setImageResource(R.drawable.ic_time_night);

                    PersianCalendar now = new PersianCalendar();
                    now.setTimeZone(TimeZone.getDefault());

                    now = new PersianCalendar();

                    // before 03:30 the list starts from tomorrow
                    if (now.get(Calendar.HOUR_OF_DAY) < 3 ||
                            (now.get(Calendar.HOUR_OF_DAY) == 3 && now.get(Calendar.MINUTE) < 30))
                        now.addPersianDate(Calendar.DATE, 1);

                    // The loop below moves now forward one day per pass, so afterwards it no
                    // longer points at the first listed day.
                    String strWeekDay;
                    DateConvert dc = new DateConvert();

                    // Ten consecutive days are listed, starting from now. The loop count must
                    // match the length of dateArray and latinDate, because the picker's maximum is
                    // derived from it.
                    for (int i = 0; i < 10; i++) {
                        strWeekDay = now.getPersianWeekDayName();
                        // Each entry is the weekday name, a two-digit day, the month name and the
                        // year. Days below 10 get a leading "0", so day 7 shows as "07" in Persian
                        // digits.
                        dateArray[i] = strWeekDay + "      " +
                                FormatHelper.toPersianNumber(now.getPersianDay() > 9 ? String.valueOf(now.getPersianDay()) : "0" + now.getPersianDay()) + "   " +
                                now.getPersianMonthName() + "    " +
                                FormatHelper.toPersianNumber(String.valueOf(now.getPersianYear()));

                        // The month is passed plus one, as onDateSet also does with monthOfYear,
                        // so DateConvert receives a 1-based month. Its output is stored with ASCII
                        // digits.
                        dc.PersianToGregorian(now.getPersianYear(), now.getPersianMonth() + 1, now.getPersianDay());
                        latinDate[i] = FormatHelper.toEnglishNumber(dc.toString());
                        now.addPersianDate(Calendar.DATE, 1);
                    }

                    // today is the real current day, even when the list above starts tomorrow.
                    PersianCalendar today = new PersianCalendar();
                    today.setTimeZone(TimeZone.getDefault());
                    // The hour is read once, when the page is built. Both the picker listener and
                    // the preselection below use this captured value.
                    final int hour = today.get(Calendar.HOUR_OF_DAY);

                    // dc is reused, and after the loop it held the tenth day. This call resets it
                    // to today, so the listener below compares picked entries with today. Moving
                    // it before the loop would break that comparison.
                    dc.PersianToGregorian(today.getPersianYear(), today.getPersianMonth() + 1, today.getPersianDay());

                    // npDate is a field, so getAnswerResult reads the picker of the last DATE TIME
                    // page built.
                    npDate = view.findViewById(R.id.np_date);
                    npDate.setMinValue(0);
                    // The range 0..9 matches the ten array entries, so the picker value can index
                    // latinDate directly.
                    npDate.setMaxValue(dateArray.length - 1);
                    npDate.setDisplayedValues(dateArray);
                    npDate.setWrapSelectorWheel(true);

                    npDate.setTypeface(ResourcesCompat.getFont(mContext, R.font.yekan_bakh_regular));

                    // Choosing any day other than today enables all four slots. Choosing today
                    // reapplies the hour rules, disabling the slots already started and clicking
                    // the first open one.
                    npDate.setOnValueChangedListener((picker, oldVal, newVal) -> {

                        // Before 03:30 the list starts tomorrow, so no entry matches dc and every
                        // day keeps all four slots open.
                        if (!latinDate[newVal].equals(dc.toString())) {
                            ll_time_morning.setEnabled(true);
                            ll_time_moon.setEnabled(true);
                            ll_time_evening.setEnabled(true);
                            ll_time_night.setEnabled(true);
                        } else {
                            // Example at 15:00: morning and noon are disabled and the evening slot
                            // is clicked, which sets time to "16:00". Hours 0 to 9 only click the
                            // morning slot.
                            switch (hour) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    ll_time_morning.performClick();

                                    break;
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    ll_time_morning.setEnabled(false);
                                    ll_time_moon.performClick();

                                    break;
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                    ll_time_morning.setEnabled(false);
                                    ll_time_moon.setEnabled(false);
                                    ll_time_evening.performClick();

                                    break;
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                    ll_time_morning.setEnabled(false);
                                    ll_time_moon.setEnabled(false);
                                    ll_time_evening.setEnabled(false);
                                    ll_time_night.performClick();

                                    break;
                                case 22:
                                case 23:
                                    // From 22:00 no slot is left today, so the picker jumps to
                                    // index 2, two entries after the first, and morning is
                                    // selected.
                                    npDate.setValue(2);
                                    ll_time_morning.performClick();
                                    break;
                            }
                        }
                    });

                    // All four slot listeners must be attached before the preselecting switch
                    // below, because performClick only runs a listener that is already set. Each
                    // listener sets time to its slot's start and highlights only its own icon and
                    // label.
                    ll_time_morning.setOnClickListener(v -> {

                        img_time_morning.setImageResource(R.drawable.ic_time_morning_selected);
                        img_time_moon.setImageResource(R.drawable.ic_time_moon);
                        img_time_evening.setImageResource(R.drawable.ic_time_evening);
                        img_time_night.setImageResource(R.drawable.ic_time_night);
                        // The slot start is exactly five characters, which is what getAnswerResult
                        // requires of time for DATE TIME and TIME.
                        time = "08:00";

                        ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.colorText));
                        ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                    });

                    ll_time_moon.setOnClickListener(v -> {
                        img_time_morning.setImageResource(R.drawable.ic_time_morning);
                        img_time_moon.setImageResource(R.drawable.ic_time_moon_selected);
                        img_time_evening.setImageResource(R.drawable.ic_time_evening);
                        img_time_night.setImageResource(R.drawable.ic_time_night);
                        time = "12:00";

                        ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.colorText));
                        ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                    });

                    ll_time_evening.setOnClickListener(v -> {
                        img_time_morning.setImageResource(R.drawable.ic_time_morning);
                        img_time_moon.setImageResource(R.drawable.ic_time_moon);
                        img_time_evening.setImageResource(R.drawable.ic_time_evening_selected);
                        img_time_night.setImageResource(R.drawable.ic_time_night);
                        time = "16:00";

                        ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.colorText));

                        ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                    });

                    ll_time_night.setOnClickListener(v -> {
                        img_time_morning.setImageResource(R.drawable.ic_time_morning);
                        img_time_moon.setImageResource(R.drawable.ic_time_moon);
                        img_time_evening.setImageResource(R.drawable.ic_time_evening);
                        img_time_night.setImageResource(R.drawable.ic_time_night_selected);
                        time = "20:00";

                        ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.material_grey_400));
                        ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor
                                (ContextCompat.getColor(mContext, R.color.colorText));
                    });

                    // The first open slot is preselected on entry, and the slots that have already
                    // started today are disabled, using the same hour rules as the date listener.
                    switch (hour) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            ll_time_morning.performClick();
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            ll_time_morning.setEnabled(false);
                            ll_time_moon.performClick();
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            ll_time_morning.setEnabled(false);
                            ll_time_moon.setEnabled(false);
                            ll_time_evening.performClick();
                            break;
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            ll_time_morning.setEnabled(false);
                            ll_time_moon.setEnabled(false);
                            ll_time_evening.setEnabled(false);
                            ll_time_night.performClick();
                            break;
                        case 22:
                        case 23:
                            npDate.setValue(2);
                            ll_time_morning.performClick();
                            break;
                    }

                    view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                    view.findViewById(R.id.input_normal).setVisibility(View.GONE);
                    view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                    view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_date_time).setVisibility(View.VISIBLE);
                }

                break;
        }

        // The view is stored after all wiring, so callbacks and getAnswerResult can find this
        // page's widgets by position.
        mView[position] = view;
        return view;
    }

    /**
     * One page per layout entry.
     */
    @Override
    public int getCount() {
        return layouts.length;
    }

    /**
     * instantiateItem returns the page's root view itself, so the key and the view are the same
     * object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only the view is detached. mView[position] keeps the last built view for that page until
     * instantiateItem builds it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Called when a day is confirmed in the dialog opened by a DATE page. It writes into page
     * pagerpos and into the shared date field.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear is 0-based, so one is added. Month and day are padded to two digits:
        // monthOfYear 2 and dayOfMonth 5 give the tail "/03/05". With a four-digit year the whole
        // string is 10 characters, which the DATE check requires.
        String pickedDate = year + "/" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))
                + "/" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);

        // The field shows the same string that is stored in date, with ASCII digits.
        date = pickedDate;
        ((CustomEditText) mView[pagerpos].findViewById(R.id.input_date)).setText(pickedDate);
    }

    /**
     * Required by TimePickerDialog.OnTimeSetListener. Times are taken from the slot listeners
     * instead.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
    }

    /**
     * Validates the answer on page position for the given type. On failure it returns a message
     * with id 0 and false, and stores nothing. On success it also stores the result in
     * OrderActivity.resultMessagesArray[position] together with the page's next question id.
     */
    public ResultMessage getAnswerResult(int quesTypeId, int quesId, int position, int genTypeId) {

        // Default result for type ids without a case below, for example 1. Those pages pass
        // validation and store nothing in the activity.
        ResultMessage rs = new ResultMessage(1, "", true, true);
        switch (quesTypeId) {
            case 2://MULTI_CHS
                MultiCheckBoxAdapter multiCheckBoxAdapter = (MultiCheckBoxAdapter)
                        ((RecyclerView) mView[position].findViewById(R.id.recycler_view)).getAdapter();
                // The page's own adapter is read through its RecyclerView, so answers checked on
                // other MULTI_CHS pages do not count here. mView[position] must already exist.
                if (Objects.requireNonNull(multiCheckBoxAdapter).getCheckedIds().size() == 0) {
                    rs = new ResultMessage(0, "لطفا  یک یا چند مورد را انتخاب نمایید", false, true);
                    return rs;
                }

                // The integer ids are sent, and the next question is the one recorded on the last
                // click with boxes checked.
                rs = new ResultMessage(quesId, quesTypeId, 0, multiCheckBoxAdapter.getIntegerCheckedIds(),
                        null, null, null, null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                break;

            case 3://SINGLE_CHS
                // A non-address page needs a selection made through its list. An address page is
                // checked through defaultaddressid instead.
                if (selectedid[position] == -1 && genTypeId != 1) {
                    rs = new ResultMessage(0, "لطفا یک مورد را انتخاب نمایید", false, true);
                    return rs;
                }
                // An address page passes once a default exists, whether it came from the answer
                // flags, a click or a returned list.
                if (defaultaddressid == -1 && genTypeId == 1) {
                    rs = new ResultMessage(0, "لطفا یکی از آدرس ها را انتخاب نمایید", false, true);
                    return rs;
                }
                // Both branches store the chosen id in the same position of ResultMessage. Only
                // the source differs.
                if (genTypeId != 1)
                    rs = new ResultMessage(quesId, quesTypeId, selectedid[position], null, null,
                            null, null, null, null, true, true);
                else
                    rs = new ResultMessage(quesId, quesTypeId, defaultaddressid, null, null,
                            null, null, null, null, true, true);

                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                break;

            case 4://SHORT_ANS
            case 6://NUMBER
                CustomEditText et = mView[position].findViewById(R.id.input_normal);

                // A blank field fails for both types. Persian digits are converted back to ASCII
                // before storing, and the next question is always 0.
                if (Objects.requireNonNull(et.getText()).toString().trim().length() == 0) {
                    rs = new ResultMessage(0, "لطفا پاسخ را بدرستی تکمیل نمایید", false, true);
                    return rs;
                }
                rs = new ResultMessage(quesId, quesTypeId, 0, null,
                        FormatHelper.toEnglishNumber(et.getText().toString().trim()),
                        null, null, null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;

            case 5://COUNTER

                // The page's own field is read, so a value typed into it (within MinMaxFilter's
                // bounds) counts as well as one set with the +/- buttons; an emptied one is refused.
                TextInputEditText input_counter = mView[position].findViewById(R.id.input_counter);
                if (Objects.requireNonNull(input_counter.getText()).toString().trim().length() == 0) {
                    rs = new ResultMessage(0, "لطفا پاسخ را بدرستی تکمیل نمایید", false, true);
                    return rs;
                }
                rs = new ResultMessage(quesId, quesTypeId, 0, null,
                        FormatHelper.toEnglishNumber(Objects.requireNonNull(input_counter.getText()).toString().trim()), null, null,
                        null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;

            case 7://DATE

                // date is shared, so any date picked on any DATE page satisfies this check. An
                // unpicked empty date fails it.
                if (date.length() != 10) {
                    rs = new ResultMessage(0, "لطفا تاریخ را بدرستی تکمیل نمایید", false, true);
                    return rs;
                }
                rs = new ResultMessage(quesId, quesTypeId, 0, null, null, null,
                        null, date,
                        null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;

            case 9://LIST_CHS
                // selectedid[position] changes only through a list click or setSelectedId. The
                // list adapter's selection is cleared on search, but that does not reset
                // selectedid.
                if (selectedid[position] == -1) {
                    rs = new ResultMessage(0, "لطفا یک مورد را انتخاب نمایید", false, true);
                    return rs;
                }

                rs = new ResultMessage(quesId, quesTypeId, selectedid[position], null, null,
                        null, null, null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                break;
            case 8://TIME

                // time is set only by the DATE TIME slot listeners, so a TIME page passes once any
                // slot has been chosen there.
                if (time.length() != 5) {
                    rs = new ResultMessage(0, "لطفا ساعت را بدرستی تکمیل نمایید", false, true);
                    return rs;
                }

                rs = new ResultMessage(quesId, quesTypeId, 0, null, null, null,
                        null, null,
                        time, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;

            case 13://DATE TIME

                // The picker index is turned into the Gregorian date. npDate is the most recently
                // built DATE TIME page's picker and is null if none was built. The day stays this
                // page's own, so a date page's chosen date is not overwritten.
                String visitDate = latinDate[npDate.getValue()];
                // visitDate is expected to be 10 characters, and time must be a five-character
                // slot start. Otherwise the page is refused.
                if (visitDate.length() != 10 || time.length() != 5) {
                    rs = new ResultMessage(0, "لطفا تاریخ یا ساعت را بدرستی تکمیل نمایید", false, true);
                    return rs;
                }

                rs = new ResultMessage(quesId, quesTypeId, 0, null, null, null,
                        null, visitDate,
                        time, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;

            case 14://BOOLEAN

                // A switch that was never moved, or hidden because the answer count was not two,
                // leaves -1 here and fails.
                if (selectedid[position] == -1) {
                    rs = new ResultMessage(0, "لطفا پاسخ را انتخاب نمایید", false, true);
                    return rs;
                }

                rs = new ResultMessage(quesId, quesTypeId, selectedid[position], null,
                        null, null, null, null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = rs;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                break;
        }

        return rs;
    }

    /**
     * Must be called by the host activity with its own onActivityResult arguments. Only an address
     * result rebuilds anything, and it works on page pagerpos.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes, and cancelled results, are ignored.
        if (requestCode == ADD_ADDRESS_REGUEST && resultCode == Activity.RESULT_OK) {

            if (data != null && data.hasExtra("personalAddressList")) {

                Answer answer;
                ArrayList<PersonalAddress> addressList = new ArrayList<>();
                // The extra is expected to hold a serialized list of PersonalAddress. The cast is
                // unchecked, and requireNonNull throws if the extras or the value are missing.
                addressList.addAll((List<PersonalAddress>) Objects.requireNonNull(data.getExtras().
                        getSerializable("personalAddressList")));
                // The page's old answers are dropped, and the returned list replaces them
                // completely.
                answerList.get(pagerpos).clear();

                for (PersonalAddress address : addressList) {

                    Log.v(this.getClass().getName(), "personal Address id : " + address.getPersonalAddressId());

                    // The address whose coordinates equal the returned latitude and longitude
                    // strings becomes the default. If none matches, defaultaddressid keeps its
                    // earlier value.
                    if (address.getLatitude().equals(data.getStringExtra("latitude")) &&
                            address.getLongitude().equals(data.getStringExtra("longitude"))) {

                        // The answer text joins the address and the home phone with a space. The
                        // ids are narrowed from long to int.
                        answer = new Answer((int) address.getPersonalAddressId(),
                                (address.getAddress() + " " + address.getHomeTel()), 0, 1);
                        defaultaddressid = (int) address.getPersonalAddressId();
                    } else {

                        answer = new Answer((int) address.getPersonalAddressId(),
                                (address.getAddress() + " " + address.getHomeTel()), 0, 0);
                    }

                    answerList.get(pagerpos).add(answer);
                    // Set on every pass, so after the loop it holds the last defaultaddressid
                    // value.
                    selectedid[pagerpos] = defaultaddressid;
                }

                // The list is looked up through mView, so page pagerpos must have been built,
                // which is true for any page that started the address screen.
                RecyclerView recyclerView2 = mView[pagerpos].findViewById(R.id.recycler_view);
                recyclerView2.setVisibility(View.VISIBLE);
                // A fresh adapter is built with general type 1, so it treats the list as
                // addresses. Installing it makes the earlier touch listener read this adapter too.
                final SingleCheckBoxAdapter singleCheckBoxAdapter =
                        new SingleCheckBoxAdapter(answerList.get(pagerpos), 1);
                recyclerView2.setHasFixedSize(true);
                recyclerView2.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView2.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView2.setItemAnimator(new DefaultItemAnimator());
                recyclerView2.setAdapter(singleCheckBoxAdapter);
                // This listener sets selectedid at once without the delay, and the earlier
                // listener on the same view keeps updating defaultaddressid.
                recyclerView2.addOnItemTouchListener(
                        new RecyclerTouchListener(mContext, recyclerView2, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                selectedid[pagerpos] = singleCheckBoxAdapter.getSelectedId();
                                nextQuestionId[pagerpos] = 0;
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                // The pager is notified as well as the list, so page content tied to the changed
                // answers refreshes.
                notifyDataSetChanged();
                singleCheckBoxAdapter.notifyDataSetChanged();

                // The visibility rule matches the one used when the page was built: a first answer
                // id of 0 marks a list with no real entries. The returned list must be non-empty,
                // or get(0) throws.
                if (answerList.get(pagerpos).get(0).getAnswerId() != 0)
                    mView[pagerpos].findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads a drawable resource. It is used for the switch's transparent icon, and vector
     * resources are handled on both old and new platform versions.
     */
    private Drawable getDrawable(Context context, int id) {
        // From API 23, Context.getDrawable is available directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getDrawable(id);
        } else {
            // Below API 23, VectorDrawableCompat inflates vector XML. If that throws,
            // ContextCompat loads the resource the generic way.
            try {
                return VectorDrawableCompat.create(context.getResources(), id, null);
            } catch (Exception e) {
                return ContextCompat.getDrawable(context, id);
            }
        }
    }

    /**
     * Returns a new list of the qaLists items whose titles contain query, in their original order.
     * The match is case-sensitive and exact, so an empty query returns every item.
     */
    private ArrayList<QAList> searchList(String query) {

        ArrayList<QAList> filterList = new ArrayList<>();
        for (QAList qaList : qaLists) {
            if ((qaList.getTitle()).contains(query)) {
                filterList.add(qaList);
            }
        }

        return filterList;
    }

    /**
     * Sets page position's answer id from outside, in the same form the list and switch listeners
     * write. The position must be below the number of layouts.
     */
    public void setSelectedId(int position, int _selectedId) {
        selectedid[position] = _selectedId;
    }

    /**
     * Sets page position's follow-up question from outside. It is copied into the stored result by
     * the cases that use nextQuestionId.
     */
    public void setNextQuestionId(int position, int _nextQuestionId) {
        nextQuestionId[position] = _nextQuestionId;
    }
}
