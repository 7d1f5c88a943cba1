/*
 * Tests under Robolectric the order flow and its pre-invoice. OrderActivity shows one question per
 * ViewPager page. Next checks the shown answer and moves on, following an answer's nextQues when
 * it is set. Previous returns along the path taken. Orders start either through preOrder and
 * order(), which press the order button on PreOrderActivity, or through orderOf, which opens
 * OrderActivity with hand-made QuestionAnswer pages. The answers then appear on
 * PreFactorViewActivity. TestSupport.BACKEND records each request with status 1 on reaching the
 * pre-invoice and 2 once confirmed. page() finds a question's view among the pager's attached
 * children, so only the shown page and its neighbours can be reached.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrevan.android.greenservice.AddressTest.MOBILE;
import static valrevan.android.greenservice.AddressTest.addAddress;
import static valrevan.android.greenservice.AddressTest.idle;
import static valrevan.android.greenservice.AddressTest.tap;
import static valrevan.android.greenservice.AddressTest.tapRow;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.shawnlin.numberpicker.NumberPicker;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.OrderActivity;
import valrevan.android.greenservice.activities.PreFactorViewActivity;
import valrevan.android.greenservice.activities.PreOrderActivity;
import valrevan.android.greenservice.activities.RequestReceiptActivity;
import valrevan.android.greenservice.adapter.PreFactorViewAdapter;
import valrevan.android.greenservice.classes.DateConvert;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MinMaxFilter;
import valrevan.android.greenservice.classes.QuestionAnswer;

/** Placing an order through its question pages, and the pre-invoice: discount, confirm, cancel. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.BACKEND.reset();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.settle();
        // Some tests swap in a client with canned replies; clearing the field makes the next test
        // build its own client again.
        LoginMenuRulesTest.useRetrofit(null);
    }

    @Test
    public void anOrderFromTheMenuGoesThroughItsQuestionsToThePreInvoice() {
        // The same logged-in user as AddressTest, whose mobile number is MOBILE.
        MenuActivity menu = AddressTest.loggedInMenu();
        // The second banner is the service "تعمیر کولر گازی"; it opens once the services are loaded.
        TestSupport.waitFor(() -> ((AutoCompleteTextView) menu.findViewById(R.id.input_search)).getAdapter() != null);
        tapRow(menu.findViewById(R.id.slider_recycler_view), 1);
        PreOrderActivity pre = TestSupport.follow(PreOrderActivity.class);
        assertTrue(TestSupport.visibleTexts(pre).contains("سرویس و تعمیر کولر گازی"));
        // Presses the order button once the questions have loaded, then takes the OrderActivity
        // that follows.
        OrderActivity order = order(pre);

        choose(order, "برند دستگاه را انتخاب کنید", 1);
        next(order);
        switchOn(order, "مشکل دستگاه چیست؟", 3);
        next(order);
        page(order, "آیا دستگاه گارانتی دارد؟").findViewById(R.id.swt_check).performClick();
        next(order);
        ((TextView) page(order, "توضیحات بیشتر").findViewById(R.id.input_normal)).setText("صدا می دهد");
        next(order);
        // The second Next passes the visit-time page with its default choice and lands on the
        // address page.
        next(order);
        page(order, "آدرس").findViewById(R.id.btn_add_address).performClick();
        // Adds a new address from the address page; it is the one that reaches the pre-invoice.
        addAddress(order, "تجریش", new LatLng(35.81, 51.42), "تجریش، کوچه یاس، پلاک ۳");

        // Back to the first question and on again: every answer stays as given.
        for (int i = 0; i < 5; i++) {
            order.findViewById(R.id.btn_previous).performClick();
            idle(300);
        }
        assertEquals("برند دستگاه را انتخاب کنید", shownQuestion(order));
        for (int i = 0; i < 6; i++)
            next(order);

        PreFactorViewActivity invoice = TestSupport.follow(PreFactorViewActivity.class);
        List<String> shown = details(invoice);
        // The price and every answer, including the new address, survive the round trip.
        assertTrue(shown.containsAll(Arrays.asList("۳۰۰,۰۰۰ تومان", "تجریش، کوچه یاس، پلاک ۳ ", "ال جی", "سرد نمی کند", "خیر", "صدا می دهد")));
        List<String> requests = TestSupport.BACKEND.requestNos(MOBILE);
        // Reaching the pre-invoice registers the request with status 1; confirming it would make
        // it 2.
        assertEquals(1, TestSupport.BACKEND.status(requests.get(requests.size() - 1)));
    }

    @Test
    public void requiredQuestionsStayUntilAnsweredAndOptionalOnesMayBeLeft() {
        OrderActivity order = order(preOrder(13, "تعمیر کولر گازی"));
        next(order);
        // Next with no brand chosen keeps the page and shows the single-choice message.
        assertRefused(order, "برند دستگاه را انتخاب کنید", "لطفا یک مورد را انتخاب نمایید");
        choose(order, "برند دستگاه را انتخاب کنید", 0);
        next(order);
        // The first Next moves to the problem page; the second tries to leave it with no switch
        // on.
        next(order);
        assertRefused(order, "مشکل دستگاه چیست؟", "لطفا  یک یا چند مورد را انتخاب نمایید");
        switchOn(order, "مشکل دستگاه چیست؟", 0);
        next(order);
        next(order);
        assertRefused(order, "آیا دستگاه گارانتی دارد؟", "لطفا پاسخ را انتخاب نمایید");
        page(order, "آیا دستگاه گارانتی دارد؟").findViewById(R.id.swt_check).performClick();
        next(order);
        next(order);
        // The optional details page is left empty and still lets the user on to the visit-time
        // page.
        assertEquals("زمان مراجعه", shownQuestion(order));
        next(order);
        next(order);
        // The time page passes on its default, but the address page refuses without a chosen
        // address.
        assertRefused(order, "آدرس", "لطفا یکی از آدرس ها را انتخاب نمایید");
    }

    @Test
    public void anAnswerBranchesToItsNextQuestionAndBackReturnsAlongTheBranch() {
        OrderActivity order = order(preOrder(32, "برق کاری"));
        // Answer 1 branches straight to the details page, skipping the severity question.
        choose(order, "نوع درخواست", 1);
        next(order);
        assertEquals("توضیحات", shownQuestion(order));
        order.findViewById(R.id.btn_previous).performClick();
        idle(300);
        // Back returns to the question that branched, not to the skipped one.
        assertEquals("نوع درخواست", shownQuestion(order));

        choose(order, "نوع درخواست", 0);
        next(order);
        assertEquals("شدت مشکل", shownQuestion(order));
        choose(order, "شدت مشکل", 0);
        // Left with Back and entered again with Next, the answered page goes on with the answer it shows.
        order.findViewById(R.id.btn_previous).performClick();
        idle(300);
        next(order);
        next(order);
        // Back from severity, then Next twice: the first Next re-enters severity, and the second
        // goes on with its shown answer to the details page.
        assertEquals("توضیحات", shownQuestion(order));
        next(order);
        // Details, then the visit time, reach the address page.
        next(order);
        page(order, "آدرس").findViewById(R.id.btn_add_address).performClick();
        addAddress(order, "نارمک", new LatLng(35.74, 51.5), "نارمک، خیابان گلبرگ");
        next(order);
        List<String> shown = details(TestSupport.follow(PreFactorViewActivity.class));
        // The pre-invoice lists each question label with " : " and its chosen answer.
        assertTrue(shown.containsAll(Arrays.asList("نوع درخواست : ", "تعمیر", "شدت مشکل : ", "فوری")));
    }

    @Test
    public void aRecycledAnswerRowShowsItsOwnSwitch() {
        OrderActivity order = order(preOrder(13, "تعمیر کولر گازی"));
        RecyclerView list = page(order, "مشکل دستگاه چیست؟").findViewById(R.id.recycler_view);
        // One holder, rebound as a list would recycle it.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        StickySwitch answer = bindRow(list.getAdapter(), holder, 0).findViewById(R.id.swt_check);
        answer.performClick();
        bindRow(list.getAdapter(), holder, 1);
        // Row 0's switch was moved RIGHT. Row 1, bound into the same views, must show its own LEFT
        // and not the leftover state, and row 0 shows RIGHT again when rebound.
        assertEquals(StickySwitch.Direction.LEFT, answer.getDirection());
        bindRow(list.getAdapter(), holder, 0);
        assertEquals(StickySwitch.Direction.RIGHT, answer.getDirection());
    }

    @Test
    public void twoMultipleChoicePagesEachSendOnlyTheirOwnAnswers() {
        // Both multiple-choice pages use the same answer list, so only the page each switch
        // belongs to can tell their answers apart.
        String answers = "[{\"answerId\":1,\"answerTitle\":\"روشن نمی شود\",\"nextQues\":0,\"isCheck\":false,\"isDefault\":0},"
                + "{\"answerId\":2,\"answerTitle\":\"نشتی آب\",\"nextQues\":0,\"isCheck\":false,\"isDefault\":0}]";
        OrderActivity order = orderOf(new QuestionAnswer(102, "مشکل دستگاه چیست؟", 2, answers, true, 0),
                new QuestionAnswer(107, "مشکل دیگری هم هست؟", 2, answers, true, 0),
                new QuestionAnswer(104, "توضیحات بیشتر", 4, "[{\"answerId\":0,\"answerTitle\":\"---\",\"nextQues\":0,"
                        + "\"isCheck\":false,\"isDefault\":0}]", false, 0));
        switchOn(order, "مشکل دستگاه چیست؟", 0);
        next(order);
        next(order);
        // The switch moved on the first page must not count for the second, so the second page is
        // refused.
        assertRefused(order, "مشکل دیگری هم هست؟", "لطفا  یک یا چند مورد را انتخاب نمایید");
    }

    @Test
    public void anAddressWithoutAHeadingShowsTheAddress() {
        // The title has nothing before its '|', and the page must still show the text after it.
        OrderActivity order = orderOf(new QuestionAnswer(106, "آدرس", 3, "[{\"answerId\":501,\"answerTitle\":\"|تهران، ونک\","
                + "\"nextQues\":0,\"isCheck\":false,\"isDefault\":1}]", true, 1));
        assertTrue(TestSupport.visibleTexts(order).contains("تهران، ونک"));
    }

    @Test
    public void anotherAddressTappedInTheReturnedListIsTheOneSent() {
        OrderActivity order = orderWithNewAddress();
        // The customer's first address on file, not the new one.
        choose(order, "آدرس", 0);
        next(order);
        List<String> shown = details(TestSupport.follow(PreFactorViewActivity.class));
        assertTrue(shown.stream().anyMatch(text -> text.startsWith("تهران، ونک، خیابان ملاصدرا")));
    }

    @Test
    public void aBranchToTheLastPageGoesBackAndAnotherAnswerGoesOnPageByPage() {
        // Answers as the service sends them: "نصب" goes on to the last question.
        String text = "[{\"answerId\":0,\"answerTitle\":\"---\",\"nextQues\":0,\"isDefault\":0}]";
        OrderActivity order = orderOf(
                new QuestionAnswer(901, "نوع کار", 3, "[{\"answerId\":1,\"answerTitle\":\"نصب\",\"nextQues\":904,\"isDefault\":0},"
                        + "{\"answerId\":2,\"answerTitle\":\"تعمیر\",\"nextQues\":0,\"isDefault\":0}]", true, 0),
                new QuestionAnswer(902, "مدل", 4, text, false, 0),
                new QuestionAnswer(903, "رنگ", 4, text, false, 0),
                new QuestionAnswer(904, "توضیحات", 4, text, false, 0));
        choose(order, "نوع کار", 0);
        next(order);
        assertEquals("توضیحات", shownQuestion(order));
        // Even after a jump, Previous shows on the last page and leads back to the branching
        // question.
        assertEquals(View.VISIBLE, order.findViewById(R.id.btn_previous).getVisibility());
        order.findViewById(R.id.btn_previous).performClick();
        idle(300);

        choose(order, "نوع کار", 1);
        next(order);
        // With the other answer the pages follow in order: 902, then 903.
        assertEquals("مدل", shownQuestion(order));
        next(order);
        assertEquals("رنگ", shownQuestion(order));
    }

    @Test
    public void counterNumberListAndDateAnswersReachThePreInvoiceInThePersianCalendar() {
        OrderActivity order = order(preOrder(22, "شستشوی فرش"));
        // The first page passes unanswered and leads to the counter page.
        next(order);
        // The counter goes from 1 to at most 5; typing beyond the bounds is refused.
        View counterPage = page(order, "تعداد نیروی مورد نیاز");
        EditText counter = counterPage.findViewById(R.id.input_counter);
        // The counter starts at its minimum, 1, shown in Persian digits.
        assertEquals("۱", counter.getText().toString());
        for (int i = 0; i < 6; i++)
            counterPage.findViewById(R.id.btn_plus).performClick();
        // Six presses of plus stop at the maximum, 5.
        assertEquals("۵", counter.getText().toString());
        counter.getText().append("0");
        // Appending 0 would make 50, above 5, so the edit is refused and "۵" stays.
        assertEquals("۵", counter.getText().toString());
        counter.setText("9");
        // Replacing the text with 9, above 5, is refused as a whole, which leaves the field empty.
        assertEquals("", counter.getText().toString());
        counter.setText("3");
        next(order);
        ((TextView) page(order, "متراژ منزل (متر مربع)").findViewById(R.id.input_normal)).setText("120");
        next(order);

        View listPage = page(order, "نوع ساختمان");
        next(order);
        // The list question refuses Next until a row is picked.
        assertRefused(order, "نوع ساختمان", "لطفا یک مورد را انتخاب نمایید");
        ((TextView) listPage.findViewById(R.id.input_search)).setText("ویلا");
        RecyclerView list = listPage.findViewById(R.id.list_recycler_view);
        // The search box filters the list to the one matching row.
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        next(order);

        // The date question opens the Persian date picker on today.
        TextView date = page(order, "تاریخ پیشنهادی").findViewById(R.id.input_date);
        assertTrue(date.isShown());
        date.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        String today = date.getText().toString();
        next(order);

        // The tenth day of the visit list, at night.
        View when = page(order, "زمان مراجعه");
        NumberPicker days = when.findViewById(R.id.np_date);
        // Value 9 is the tenth entry. Its displayed text is split on whitespace, and parts 1 to 3
        // give the pieces of the expected pre-invoice date.
        days.setValue(9);
        String[] day = days.getDisplayedValues()[9].trim().split("\\s+");
        // The night slot appears on the pre-invoice as ۲۰:۰۰.
        when.findViewById(R.id.ll_time_night).performClick();
        next(order);
        // Back to the date page and on again: it sends its own date, not the visit day.
        for (int i = 0; i < 2; i++) {
            order.findViewById(R.id.btn_previous).performClick();
            idle(300);
        }
        next(order);
        next(order);
        page(order, "آدرس").findViewById(R.id.btn_add_address).performClick();
        addAddress(order, "ونک", new LatLng(35.76, 51.41), "ونک، خیابان ونک");
        next(order);

        List<String> shown = details(TestSupport.follow(PreFactorViewActivity.class));
        // The month name's index plus one is padded to two digits. For example "مهر" is index 6,
        // giving "07", which is then shown as "۰۷".
        String month = String.format("%02d", Arrays.asList("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
                "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند").indexOf(day[2]) + 1);
        assertTrue(shown.contains(day[3] + "/" + FormatHelper.toPersianNumber(month) + "/" + day[1] + " ساعت ۲۰:۰۰"));
        // The counter value 3 and the area 120 reach the pre-invoice in Persian digits.
        assertTrue(shown.containsAll(Arrays.asList("۳", "۱۲۰", "ویلایی", FormatHelper.toPersianNumber(today))));
    }

    @Test
    public void aCounterTakesANumberTypedOverItsTextAndATwoDigitMinimumCanBeTyped() {
        OrderActivity order = order(preOrder(22, "شستشوی فرش"));
        // page() finds the counter page while the first page is shown because the pager keeps its
        // neighbour attached.
        EditText counter = page(order, "تعداد نیروی مورد نیاز").findViewById(R.id.input_counter);
        // Replacing the whole text with "4", within 1..5, is accepted and kept in Latin digits.
        counter.getText().replace(0, counter.length(), "4");
        assertEquals("4", counter.getText().toString());

        EditText between10And20 = new EditText(order);
        between10And20.setFilters(new InputFilter[]{new MinMaxFilter(10, 20)});
        // MinMaxFilter(10, 20) lets "1" through although it is below 10, since more digits can
        // follow. "15" is accepted, and "150", above 20, is refused.
        between10And20.getText().append("1");
        between10And20.getText().append("5");
        between10And20.getText().append("0");
        assertEquals("15", between10And20.getText().toString());
    }

    @Test
    public void anEmptiedCounterIsRefusedAndItsPlusStartsAgainFromTheMinimum() {
        OrderActivity order = order(preOrder(22, "شستشوی فرش"));
        next(order);
        View counterPage = page(order, "تعداد نیروی مورد نیاز");
        EditText counter = counterPage.findViewById(R.id.input_counter);
        // An emptied counter is refused on Next, and plus then starts again from the minimum, 1,
        // rather than from empty.
        counter.getText().clear();
        next(order);
        assertRefused(order, "تعداد نیروی مورد نیاز", "لطفا پاسخ را بدرستی تکمیل نمایید");
        counterPage.findViewById(R.id.btn_plus).performClick();
        assertEquals("۱", counter.getText().toString());
    }

    @Test
    public void theVisitTimePageClosesTodaysSlotsThatHaveStarted() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now between 15:00 and 16:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24));
        try {
            View when = page(order(preOrder(32, "برق کاری")), "زمان مراجعه");
            // At 15:xx the morning and noon slots have started and are disabled, while evening
            // stays open.
            assertFalse(when.findViewById(R.id.ll_time_morning).isEnabled());
            assertFalse(when.findViewById(R.id.ll_time_moon).isEnabled());
            assertTrue(when.findViewById(R.id.ll_time_evening).isEnabled());
        } finally {
            // Restored in finally, so later tests see the real zone even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void persianDatesConvertToGregorianAcrossLeapYearsAndMonthLengths() {
        // Persian–Gregorian pairs that cross the leap days 1399/12/30 and 1403/12/30 and the
        // change from 31-day to 30-day months at 1400/6/31 and 1400/7/1.
        String[][] dates = {{"1398/1/1", "2019/03/21"}, {"1399/12/30", "2021/03/20"}, {"1400/1/1", "2021/03/21"},
                {"1400/6/31", "2021/09/22"}, {"1400/7/1", "2021/09/23"}, {"1402/10/11", "2024/01/01"},
                {"1403/12/30", "2025/03/20"}, {"1404/1/1", "2025/03/21"}};
        for (String[] d : dates) {
            String[] p = d[0].split("/");
            DateConvert convert = new DateConvert();
            convert.PersianToGregorian(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            // The Persian date is the failure message, so a mismatch names the input that broke.
            assertEquals(d[0], d[1], convert.toString());
        }
    }

    @Test
    public void aWrongDiscountCodeIsRefusedTheStandInsCodeAcceptedAndConfirmingRegisters() {
        PreFactorViewActivity invoice = preInvoice();
        TextView code = invoice.findViewById(R.id.input_discount_code);
        // A blank code gives the please-enter message without a valid check.
        assertEquals(" لطفا کد تخفیف را وارد نمایید ", checkDiscount(invoice, " "));
        assertEquals("کد تخفیف معتبر نیست", checkDiscount(invoice, "WRONG10"));
        // A refused code is cleared from the field.
        assertEquals("", code.getText().toString());
        assertEquals("کد تخفیف پذیرفته شد: ۲۰ درصد تا سقف ۵۰۰۰۰ تومان", checkDiscount(invoice, "GREEN20"));
        // An accepted code locks the field, so it can't be changed after the check.
        assertFalse(code.isEnabled());

        invoice.findViewById(R.id.btn_save).performClick();
        RequestReceiptActivity receipt = TestSupport.follow(RequestReceiptActivity.class);
        List<String> requests = TestSupport.BACKEND.requestNos(MOBILE);
        String requestNo = requests.get(requests.size() - 1);
        // Confirming opens the receipt with the latest request number in Persian digits and moves
        // that request to status 2.
        assertTrue(TestSupport.visibleTexts(receipt).contains("شماره سفارش : " + FormatHelper.toPersianNumber(requestNo)));
        assertEquals(2, TestSupport.BACKEND.status(requestNo));

        // The stand-in keeps the code as used by this customer.
        assertEquals("این کد تخفیف قبلا استفاده شده است", checkDiscount(preInvoice(), "GREEN20"));
    }

    @Test
    public void emptyRepliesToTheDiscountCheckAndTheRegistrationShowAnError() throws ReflectiveOperationException {
        PreFactorViewActivity invoice = preInvoice();
        // Only the discount call answers an empty array, which shows the generic error string.
        LoginMenuRulesTest.useRetrofit(LoginMenuRulesTest.answering("/CalculateDiscounts", 200, "[]"));
        assertEquals(invoice.getString(R.string.error), checkDiscount(invoice, "GREEN20"));

        // A refused code, then an empty reply: the refusal is not read again.
        TextView message = invoice.findViewById(R.id.tv_discount_message);
        LoginMenuRulesTest.useRetrofit(LoginMenuRulesTest.answering("/FinalRegistration", 200,
                "[{\"returnValue\":-1,\"stringReturnValue\":\"کد تخفیف معتبر نیست\"}]"));
        invoice.findViewById(R.id.btn_save).performClick();
        // A registration reply of -1 shows its text in the discount message line.
        TestSupport.waitFor(() -> message.getText().toString().equals("کد تخفیف معتبر نیست"));
        LoginMenuRulesTest.useRetrofit(LoginMenuRulesTest.answering("/FinalRegistration", 200, "[]"));
        invoice.findViewById(R.id.btn_save).performClick();
        // An empty registration reply then shows the error with " : 0", not the earlier refusal.
        TestSupport.waitFor(() -> TestSupport.visibleTexts(invoice).contains(invoice.getString(R.string.error) + " : 0"));
    }

    @Test
    public void cancellingThePreInvoiceLeavesWithoutRegistering() {
        PreFactorViewActivity invoice = preInvoice();
        invoice.findViewById(R.id.btn_close).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_confirm).performClick();
        idle(100);

        // Confirming the close dialog finishes the pre-invoice, starts nothing, and leaves the
        // request at status 1.
        assertTrue(invoice.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> requests = TestSupport.BACKEND.requestNos(MOBILE);
        assertEquals(1, TestSupport.BACKEND.status(requests.get(requests.size() - 1)));
    }

    @Test
    public void aRecycledPreInvoiceRowShowsNoAnswerForAQuestionWithout() {
        RecyclerView parent = themedList();
        RecyclerView.Adapter<?> adapter = new PreFactorViewAdapter(Arrays.asList(
                new QuestionAnswer("نوع درخواست", "تعمیر"), new QuestionAnswer("توضیحات", null)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        bindRow(adapter, holder, 0);
        // Row 1 has a null answer; bound into the holder that showed row 0, it must show "" and
        // not "تعمیر".
        assertEquals("", ((TextView) bindRow(adapter, holder, 1).findViewById(R.id.tv_answer)).getText().toString());
    }

    /** PreOrderActivity as the menu's search opens it for a service of the user's city. */
    private static PreOrderActivity preOrder(int serviceTypeId, String title) {
        // These extras are the ones the menu's search passes; the user is MOBILE's, in city 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreOrderActivity.class)
                .putExtra("ServiceTypeId", serviceTypeId).putExtra("Title", title).putExtra("Description", "")
                .putExtra("UserId", TestSupport.BACKEND.userId(MOBILE)).putExtra("MobileNumber", MOBILE)
                .putExtra("FirstName", "مریم").putExtra("LastName", "احمدی").putExtra("CityId", 1).putExtra("CityTitle", "تهران");
        return TestSupport.show(PreOrderActivity.class, intent);
    }

    /** OrderActivity with these questions, as PreOrderActivity opens it. */
    private static OrderActivity orderOf(QuestionAnswer... questions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("questionAnswerList", new ArrayList<>(Arrays.asList(questions)))
                .putExtra("UserId", TestSupport.BACKEND.userId(MOBILE)).putExtra("MobileNumber", MOBILE).putExtra("CityId", 1);
        OrderActivity order = TestSupport.show(OrderActivity.class, intent);
        // Gives the pager 300 ms of looper time to attach its pages before page() looks for them.
        idle(300);
        return order;
    }

    /** A list in the app's theme, for rows made outside a screen. */
    static RecyclerView themedList() {
        // The application context has no theme; wrapping it in AppTheme lets row layouts that use
        // theme attributes inflate.
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        return list;
    }

    /** Binds a row to a holder that the adapter made, as a list does when it recycles the holder for that row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View bindRow(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // bindViewHolder sets the holder's position and calls onBindViewHolder, as a list does on
        // recycling.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** "ثبت سفارش" once the questions are there. */
    private static OrderActivity order(PreOrderActivity pre) {
        // The order button shows only once the service's questions have loaded.
        TestSupport.waitFor(() -> pre.findViewById(R.id.btn_order).getVisibility() == View.VISIBLE);
        pre.findViewById(R.id.btn_order).performClick();
        OrderActivity order = TestSupport.follow(OrderActivity.class);
        idle(300);
        return order;
    }

    /** An order of "برق کاری" with the first answers, a new address, up to its pre-invoice. */
    private static PreFactorViewActivity preInvoice() {
        OrderActivity order = orderWithNewAddress();
        next(order);
        return TestSupport.follow(PreFactorViewActivity.class);
    }

    /** An order of "برق کاری" with the first answers, on its address page after a new address is added. */
    private static OrderActivity orderWithNewAddress() {
        OrderActivity order = order(preOrder(32, "برق کاری"));
        choose(order, "نوع درخواست", 0);
        next(order);
        choose(order, "شدت مشکل", 0);
        // From severity, three Nexts pass the details and visit-time pages and reach the address
        // page.
        for (int i = 0; i < 3; i++)
            next(order);
        page(order, "آدرس").findViewById(R.id.btn_add_address).performClick();
        addAddress(order, "ونک", new LatLng(35.76, 51.41), "ونک، خیابان ونک");
        return order;
    }

    private static void next(OrderActivity order) {
        order.findViewById(R.id.btn_next).performClick();
        // Lets the page change and any posted steps run before the next check.
        idle(300);
    }

    private static void choose(OrderActivity order, String question, int answer) {
        tapRow(page(order, question).findViewById(R.id.recycler_view), answer);
    }

    /** Moves the switch of one answer of a multiple-choice question. */
    private static void switchOn(OrderActivity order, String question, int answer) {
        RecyclerView list = page(order, question).findViewById(R.id.recycler_view);
        // Scrolling first makes sure the answer's holder exists before its switch is tapped.
        list.scrollToPosition(answer);
        idle(100);
        tap(list, list.findViewHolderForAdapterPosition(answer).itemView.findViewById(R.id.swt_check));
    }

    /** The question stays with its message, which is then left to run its 3 s (a next one shows at once). */
    private static void assertRefused(OrderActivity order, String question, String message) {
        assertTrue(AddressTest.showsSoon(order, message));
        assertEquals(question, shownQuestion(order));
        // 3.5 s is past the message's 3 s, so the next refusal's message is shown fresh.
        idle(3500);
    }

    private static String shownQuestion(OrderActivity order) {
        @SuppressWarnings("unchecked")
        List<QuestionAnswer> questions = (List<QuestionAnswer>) order.getIntent().getSerializableExtra("questionAnswerList");
        // Relies on the pager position matching the index in the intent's question list.
        return questions.get(((ViewPager) order.findViewById(R.id.view_pager)).getCurrentItem()).getTitle();
    }

    /** The pager's page that asks this question. */
    private static View page(OrderActivity order, String question) {
        ViewPager pager = order.findViewById(R.id.view_pager);
        // Only attached children are searched; a page further from the shown one is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // contentEquals compares the String with the view's CharSequence text, whatever its
            // type.
            if (question.contentEquals(((TextView) page.findViewById(R.id.tv_question_title)).getText()))
                return page;
        }
        throw new AssertionError("no page asks " + question);
    }

    /** The pre-invoice's texts with its details opened. */
    private static List<String> details(PreFactorViewActivity invoice) {
        // The answers are listed only after the details are opened.
        invoice.findViewById(R.id.btn_show_detail).performClick();
        idle(100);
        return TestSupport.visibleTexts(invoice);
    }

    /** Types a discount code, presses "بررسی" and returns the message that the reply shows. */
    private static String checkDiscount(PreFactorViewActivity invoice, String code) {
        TextView message = invoice.findViewById(R.id.tv_discount_message);
        // The old text is kept so the wait ends only when the reply changes the message.
        String before = message.getText().toString();
        ((TextView) invoice.findViewById(R.id.input_discount_code)).setText(code);
        idle(3000);
        invoice.findViewById(R.id.btn_check_discount).performClick();
        TestSupport.waitFor(() -> message.isShown() && !message.getText().toString().equals(before));
        return message.getText().toString();
    }
}
