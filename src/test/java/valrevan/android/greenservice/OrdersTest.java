/*
 * Drives the customer's order screens under Robolectric against the shared fake backend in
 * TestSupport.BACKEND. That backend is reset before each test, and the tests assert both what the
 * screens show and what the backend then stores. Most tests start from openOrders, which opens
 * SearchOrdersActivity for customer 1001 and waits until its rows are loaded and no dialog is
 * showing. Helpers then find a row by its request number (row, rows), tap its link (open), and
 * wait for the bottom sheet or MaterialDialog the screen raises (sheet, dialogView, confirm).
 * returnTo passes a finished screen's result back to the list, as the system would, so the list
 * can reload. Because several helpers consume Robolectric's queue of started activities, each test
 * reads the screens it opened in the order they were started.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrevan.android.greenservice.OrderTest.bindRow;
import static valrevan.android.greenservice.OrderTest.themedList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.greenservice.activities.FactorViewActivity;
import valrevan.android.greenservice.activities.LogesticActivity;
import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.OrderDetail2Activity;
import valrevan.android.greenservice.activities.OrderDetail4Activity;
import valrevan.android.greenservice.activities.OrderDetail5Activity;
import valrevan.android.greenservice.activities.OrderDetail6Activity;
import valrevan.android.greenservice.activities.OrderDetail7Activity;
import valrevan.android.greenservice.classes.Config;
import valrevan.android.greenservice.activities.SearchOrdersActivity;
import valrevan.android.greenservice.activities.TechnicianOrderDetailActivity;
import valrevan.android.greenservice.adapter.CheckBoxAdapter;
import valrevan.android.greenservice.adapter.SearchOrderAdapter;
import valrevan.android.greenservice.adapter.ServicePriceAdapter;
import valrevan.android.greenservice.adapter.TechnicianOrderAdapter;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.classes.ServicePrice;
import valrevan.android.greenservice.classes.TechnicianOrder;
import valrevan.android.greenservice.intefaces.PreRegisterService;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** The sample customer's orders: the list, the screen of each status and what they offer. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The customer's mobile number, sent both in the login extras and in the pre-registration
     * request, so the pre-registered order belongs to the same customer whose list is shown.
     */
    private static final String MOBILE = "09120000000";

    /**
     * Resets the backend before each test, so statuses, offers, ratings and cancel reasons changed
     * by one test never reach the next; every test starts from customer 1001's nine orders.
     */
    @Before
    public void startFresh() throws Exception {
        TestSupport.BACKEND.reset();
    }

    /**
     * Runs after each test, including one that failed, so TestSupport.settle is reached whatever
     * the outcome.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.settle();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void ordersScreenListsEveryOrderWithItsStatusAndPullToRefreshReloads() throws Exception {
        // Enters through the menu's my-orders button, so the list is opened with the intent
        // MenuActivity builds rather than one made by hand.
        MenuActivity menu = TestSupport.show(MenuActivity.class, loggedIn(MenuActivity.class, 1001));
        menu.findViewById(R.id.btn_myorder).performClick();
        SearchOrdersActivity orders = TestSupport.follow(SearchOrdersActivity.class);
        // Customer 1001 owns nine orders in the reset backend; the wait ends once both loads have
        // filled the list.
        TestSupport.waitFor(() -> rowCount(orders) == 9);

        assertEquals("ثبت شده", text(row(orders, "1403101"), R.id.tv_status_title));
        assertEquals("انجام شد", text(row(orders, "1403106"), R.id.tv_status_title));
        assertEquals("لغو توسط مشتری", text(row(orders, "1403107"), R.id.tv_status_title));

        // The backend adds an offer from technician 2 at 280000 to order 1403101 and reports
        // whether it took it; the list only shows the change after the pull below reloads it.
        assertTrue(TestSupport.BACKEND.offer("1403101", 2, 280000));
        pullToRefresh(orders.findViewById(R.id.swipeContainer));
        TestSupport.waitFor(() -> "دارای پیشنهاد".equals(text(row(orders, "1403101"), R.id.tv_status_title)));
        // With an offer, the row shows its suggestion link; open() relies on this to pick that
        // link over the detail link.
        assertEquals(View.VISIBLE, row(orders, "1403101").findViewById(R.id.tv_show_suggesstion).getVisibility());

        // Customer 1002 has no orders, so the empty-state view must appear and the adapter must
        // hold zero rows.
        SearchOrdersActivity newCustomer = TestSupport.show(SearchOrdersActivity.class, loggedIn(SearchOrdersActivity.class, 1002));
        TestSupport.waitFor(() -> newCustomer.findViewById(R.id.ll_anything).isShown());
        assertEquals(0, rowCount(newCustomer));
    }

    @Test
    public void aPullDuringALoadBehindItsDialogEndsWithNeitherDialogNorSpinner() throws Exception {
        SearchOrdersActivity orders = openOrders();
        SwipeRefreshLayout swipe = orders.findViewById(R.id.swipeContainer);
        // The screen's my-orders button starts a load behind its progress dialog; the pull lands
        // while that load is still running.
        orders.findViewById(R.id.btn_myorder).performClick();
        pullToRefresh(swipe);
        // Both loads must finish cleanly: the spinner has stopped and no shown dialog is still
        // showing.
        TestSupport.waitFor(() -> !swipe.isRefreshing() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void ordersScreenRecreatedByTheSystemListsAndOpensTheOrders() {
        openOrders();
        ActivityController<SearchOrdersActivity> controller =
                Robolectric.buildActivity(SearchOrdersActivity.class, loggedIn(SearchOrdersActivity.class, 1001)).setup();
        // recreate destroys the activity and builds a new one, as the system does after a
        // configuration change; controller.get() returns the new instance, which must load the
        // list again on its own.
        controller.recreate();
        SearchOrdersActivity orders = controller.get();
        TestSupport.waitFor(() -> rowCount(orders) == 9 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Order 1403109 is in progress, so its detail link must start OrderDetail4Activity from
        // the recreated list.
        open(orders, "1403109");
        assertEquals(OrderDetail4Activity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void orderInProgressOpensItsScreenWithItsTechnician() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403109");
        OrderDetail4Activity detail = TestSupport.follow(OrderDetail4Activity.class);

        assertEquals("برق کاری", text(detail, R.id.tv_root_service_type));
        assertEquals("رضا", text(detail, R.id.tv_technician_name));
        assertEquals("قاسمی", text(detail, R.id.tv_technician_family));
        // The technician's price, 250000, is shown in Persian digits with thousands separators and
        // the currency word.
        assertEquals("۲۵۰,۰۰۰ تومان", text(detail, R.id.tv_tech_price));
        // The cancel button is INVISIBLE, not GONE, so it still takes its space, but it is not
        // offered for an order already in progress.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_cancel_request).getVisibility());
    }

    @Test
    public void detailOpenedWithoutAStatusSaysItsInputIsInvalid() {
        // The intent carries only the login extras and no order status, so the screen has to
        // report invalid input instead of showing an order.
        OrderDetail4Activity detail = TestSupport.show(OrderDetail4Activity.class, loggedIn(OrderDetail4Activity.class, 1001));
        TestSupport.waitFor(() -> shows(detail, "اطلاعات ورودی معتبر نمی باشد"));
    }

    @Test
    public void everyStatusOpensItsOwnScreen() throws Exception {
        // Created through the service before the list opens, so the list's first load already
        // contains it.
        String preRegistered = preRegisteredOrder();
        SearchOrdersActivity orders = openOrders();
        // Each request number is paired with the screen its status must start. 1403106 is left out
        // because a finished, unrated order raises a rating sheet instead of a screen.
        Object[][] routes = {{preRegistered, OrderDetail2Activity.class}, {"1403101", OrderDetail2Activity.class},
                {"1403102", TechnicianOrderDetailActivity.class}, {"1403103", OrderDetail4Activity.class},
                {"1403104", OrderDetail5Activity.class}, {"1403105", OrderDetail6Activity.class},
                {"1403107", OrderDetail7Activity.class}, {"1403108", OrderDetail7Activity.class},
                {"1403109", OrderDetail4Activity.class}};
        for (Object[] route : routes) {
            open(orders, (String) route[0]);
            // The request number is the failure message, so a wrong route names the order that
            // took it.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), TestSupport.nextStarted().getComponent().getClassName());
        }
        // nextIntentFor drains every intent the list started for a result and keeps the last
        // OrderDetail6Activity one, which was started for 1403105 and carries RequestId 105.
        assertEquals(105, nextIntentFor(orders, OrderDetail6Activity.class).getLongExtra("RequestId", 0));

        open(orders, "1403106");
        Dialog sheet = sheet();
        assertEquals("شماره سفارش : " + FormatHelper.toPersianNumber("1403106"), text(sheet, R.id.tv_request_no));
        // Opening the finished order showed only the sheet; no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aReusedOrderRowShowsOnlyItsOwnOrder() {
        // The list activity is used only as the context and intent the adapter needs.
        SearchOrdersActivity orders = openOrders();
        String logo = TestSupport.BACKEND.baseUrl() + "img/status/";
        // Four orders are bound in turn into one holder. Position 0 has offers and position 1 is
        // closed, so binding 1 after 0 shows whether the closed order hides every action the first
        // bind made visible.
        RecyclerView.Adapter list = new SearchOrderAdapter(Arrays.asList(
                new Order(102, "1403102", "لوله کشی", 3, "دارای پیشنهاد", 2, 0, "1403/02/01", logo + "3.svg", 0, false),
                new Order(110, "1403110", "لوله کشی", 10, "بسته شده", 0, 0, "1403/02/02", logo + "10.svg", 0, false),
                new Order(101, "1403101", "برق کاری", 2, "ثبت شده", 0, 250000, "1403/02/03", logo + "2.svg", 0, false),
                new Order(111, "1403111", "برق کاری", 1, "پیش ثبت", 0, 180000, "1403/02/04", logo + "1.svg", 0, false)),
                orders, orders.getIntent(), 2);
        // One holder is reused for every position, as RecyclerView reuses a scrolled-off row.
        RecyclerView.ViewHolder row = list.createViewHolder(new FrameLayout(orders), 0);
        list.bindViewHolder(row, 0);
        list.bindViewHolder(row, 1);
        // The check is not VISIBLE rather than a fixed state, so either INVISIBLE or GONE counts
        // as hidden.
        for (int action : new int[]{R.id.tv_show_detail, R.id.tv_show_suggesstion, R.id.btn_cancel_request})
            assertFalse(row.itemView.findViewById(action).getVisibility() == View.VISIBLE);

        list.bindViewHolder(row, 2);
        list.bindViewHolder(row, 3);
        // Binding position 2 (250000) and then position 3 (180000) must leave only the last
        // order's price in the reused row.
        assertEquals("هزینه : ۱۸۰,۰۰۰ تومان", text(row.itemView, R.id.tv_price));
    }

    @Test
    public void ratingAFinishedOrderIsStoredAndItsScreenShowsTheStarsAndInvoice() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403106");
        Dialog sheet = sheet();
        // The sheet's content view is the first child of the material design_bottom_sheet
        // container; it gets a touch-down before the rating is set, as a finger would give it.
        View sheetView = ((ViewGroup) sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        sheetView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ((RatingBar) sheet.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) sheet.findViewById(R.id.input_comment)).setText("تمیز و سریع");
        // Registering sends the rating and comment; the app then opens the finished order's
        // screen.
        sheet.findViewById(R.id.tv_register_hc).performClick();

        OrderDetail6Activity done = TestSupport.follow(OrderDetail6Activity.class);
        // Four stars are stored as 80, twenty per star.
        assertEquals(80, TestSupport.BACKEND.rating("1403106"));
        assertEquals(4f, ((RatingBar) done.findViewById(R.id.rb_score)).getRating(), 0.01);
        assertEquals("تمیز و سریع", text(done, R.id.tv_technician_description));

        // The invoice opened from the finished screen must carry the same request number, in
        // Persian digits.
        done.findViewById(R.id.btn_order_factor_view).performClick();
        FactorViewActivity invoice = TestSupport.follow(FactorViewActivity.class);
        assertEquals(FormatHelper.toPersianNumber("1403106"), text(invoice, R.id.tv_request_no));
    }

    @Test
    public void ratingWithoutStarsOrASecondTimeIsRefused() {
        // The first list is kept open and used again after the rating, to try a second rating from
        // a list that was loaded before the first one.
        SearchOrdersActivity earlier = openOrders();
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403106");
        Dialog sheet = sheet();
        // Registering with no stars set must be refused inside the sheet's own window, and the
        // backend stores nothing: rating returns -1 while none is stored.
        sheet.findViewById(R.id.tv_register_hc).performClick();
        TestSupport.waitFor(() -> shows(sheet.getWindow().getDecorView(), "برای ثبت نظر خود، به تکنسین امتیاز دهید"));
        assertEquals(-1, TestSupport.BACKEND.rating("1403106"));
        ((RatingBar) sheet.findViewById(R.id.rb_score)).setRating(5);
        sheet.findViewById(R.id.tv_register_hc).performClick();
        TestSupport.follow(OrderDetail6Activity.class);
        // Five stars are stored as 100, matching 80 for four.
        assertEquals(100, TestSupport.BACKEND.rating("1403106"));

        // The list opened before the rating still offers the sheet; the backend refuses a second one.
        open(earlier, "1403106");
        Dialog again = sheet();
        ((RatingBar) again.findViewById(R.id.rb_score)).setRating(1);
        again.findViewById(R.id.tv_register_hc).performClick();
        // The refusal appears on the older list's window, and the stored 100 is left unchanged.
        TestSupport.waitFor(() -> shows(earlier, "برای درخواست جاری قبلا نظر سنجی ثبت گردیده"));
        assertEquals(100, TestSupport.BACKEND.rating("1403106"));
    }

    @Test
    public void acceptingAnOfferAfterReadingTheProfileAssignsTheTechnician() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403102");
        TechnicianOrderDetailActivity offers = TestSupport.follow(TechnicianOrderDetailActivity.class);
        // Order 1403102 has two offers, so the technician list shows two rows.
        assertEquals(2, rows(offers.findViewById(R.id.technician_recycler_view)).size());
        // Tapping the second offer's row opens that technician's profile in a bottom sheet.
        rows(offers.findViewById(R.id.technician_recycler_view)).get(1).findViewById(R.id.ll_main_layout).performClick();

        Dialog profile = sheet();
        assertEquals("علی", text(profile, R.id.tv_technician_name));
        GridView proficiency = profile.findViewById(R.id.ehgv_proficiency);
        assertEquals("تعمیر لباسشویی", proficiency.getAdapter().getItem(1));
        // The price tab loads its list from the backend; the wait ends once its single row has
        // arrived.
        profile.findViewById(R.id.tv_service_price).performClick();
        RecyclerView prices = profile.findViewById(R.id.service_price_recycler_view);
        TestSupport.waitFor(() -> prices.getAdapter().getItemCount() == 1);
        assertEquals("توافقی", text(rows(prices).get(0), R.id.tv_price));
        // The comments tab loads separately; two comments are expected, with the first reviewer's
        // name in the first row.
        profile.findViewById(R.id.tv_user_comment).performClick();
        RecyclerView comments = profile.findViewById(R.id.user_comment_recycler_view);
        TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("رضا کریمی", text(rows(comments).get(0), R.id.tv_name));

        // Choosing the technician asks for confirmation; once it is confirmed, the offers screen
        // finishes and the backend moves the order to status 4.
        profile.findViewById(R.id.tv_choose_technician).performClick();
        confirm();
        TestSupport.waitFor(offers::isFinishing);
        assertEquals(4, TestSupport.BACKEND.status("1403102"));
        // The list only shows the new status after the finished screen's result has been handed
        // back to it.
        returnTo(orders, offers);
        assertEquals("تخصیص یافته", text(row(orders, "1403102"), R.id.tv_status_title));
    }

    @Test
    public void rejectingEveryOfferReturnsTheOrderToRegisteredAndAChangedOrderRefusesAChoice() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403102");
        TechnicianOrderDetailActivity offers = TestSupport.follow(TechnicianOrderDetailActivity.class);
        // The loop runs twice (left = 1, then 0). Each pass rejects the first remaining offer and
        // waits until the list has shrunk to that count.
        for (int left = 1; left >= 0; left--) {
            rows(offers.findViewById(R.id.technician_recycler_view)).get(0).findViewById(R.id.ll_main_layout).performClick();
            sheet().findViewById(R.id.tv_reject_suggestion).performClick();
            confirm();
            // A local copy of the loop counter, because the lambda below can only read a variable
            // that is effectively final.
            int remaining = left;
            TestSupport.waitFor(() -> rows(offers.findViewById(R.id.technician_recycler_view)).size() == remaining);
        }
        // After the last offer is rejected the offers screen finishes by itself, and the backend
        // puts the order back to status 2.
        assertTrue(offers.isFinishing());
        assertEquals(2, TestSupport.BACKEND.status("1403102"));
        returnTo(orders, offers);
        assertEquals("ثبت شده", text(row(orders, "1403102"), R.id.tv_status_title));

        // An offer on an order that was cancelled meanwhile cannot be accepted.
        assertTrue(TestSupport.BACKEND.offer("1403101", 1, 300000));
        SearchOrdersActivity list = openOrders();
        open(list, "1403101");
        TechnicianOrderDetailActivity late = TestSupport.follow(TechnicianOrderDetailActivity.class);
        // The row's cancel button opens the reasons dialog; reason position 1 is chosen, and the
        // wait ends once the backend shows status 7.
        row(list, "1403101").findViewById(R.id.btn_cancel_request).performClick();
        chooseReasonsAndConfirm(1);
        TestSupport.waitFor(() -> TestSupport.BACKEND.status("1403101") == 7);
        // Accepting the offer on the now-cancelled order must be refused with a message, and the
        // order stays at status 7.
        rows(late.findViewById(R.id.technician_recycler_view)).get(0).findViewById(R.id.ll_main_layout).performClick();
        sheet().findViewById(R.id.tv_choose_technician).performClick();
        confirm();
        TestSupport.waitFor(() -> shows(late, "وضعیت درخواست شما تغییر کرده و قابل تخصیص نمی باشد"));
        assertEquals(7, TestSupport.BACKEND.status("1403101"));
    }

    @Test
    public void aRecycledOfferRowShowsTheContactButtonOfAMobileNumber() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403102");
        TechnicianOrderDetailActivity offers = TestSupport.follow(TechnicianOrderDetailActivity.class);
        String pic = TestSupport.BACKEND.baseUrl() + "img/tech/1.png";
        // The first technician's number is not a mobile number and the second's is. Binding the
        // second into the holder the first used must make the contact button VISIBLE, whatever the
        // first bind left.
        RecyclerView.Adapter<?> adapter = new TechnicianOrderAdapter(Arrays.asList(
                new TechnicianOrder(1, "علی_رضایی", 80, 0, 1, pic, "", 0, "88000000"),
                new TechnicianOrder(2, "حسن_موسوی", 80, 0, 1, pic, "", 0, "09122222222")), offers, offers.getIntent());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(offers.findViewById(R.id.technician_recycler_view), 0);
        bindRow(adapter, holder, 0);
        assertEquals(View.VISIBLE, bindRow(adapter, holder, 1).findViewById(R.id.btn_contact_technician).getVisibility());
    }

    @Test
    public void aRecycledPriceRowShowsBothItsFieldsAndAnEmptyPriceAsItIs() {
        // themedList comes from OrderTest and gives a RecyclerView with a context the adapter's
        // layout can use.
        RecyclerView parent = themedList();
        Gson gson = new Gson();
        // The second price is an empty string; binding it after a filled row must show it as
        // empty, not keep the previous 80000.
        RecyclerView.Adapter<?> adapter = new ServicePriceAdapter(Arrays.asList(
                gson.fromJson("{\"repairTitle\":\"عیب یابی\",\"price\":\"80000\",\"unitPrice\":\"---\",\"description\":\"رایگان\"}", ServicePrice.class),
                gson.fromJson("{\"repairTitle\":\"نظافت\",\"price\":\"\",\"unitPrice\":\"هر ساعت\",\"description\":\"بسته به متراژ\"}", ServicePrice.class)),
                parent.getContext(), new Intent());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        bindRow(adapter, holder, 0);
        View row = bindRow(adapter, holder, 1);
        // The unit type shown by the second row must be visible even after the first row's unit of
        // "---" was bound into the same holder.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unit_type).getVisibility());
        assertEquals("", text(row, R.id.tv_price));
    }

    @Test
    public void cancellingFromTheListWithChosenReasonsRemovesTheOrder() {
        SearchOrdersActivity orders = openOrders();
        // Reason positions 1 and 2 are chosen; the backend stores them as ids "2,3", one above
        // each position.
        row(orders, "1403101").findViewById(R.id.btn_cancel_request).performClick();
        chooseReasonsAndConfirm(1, 2);

        // On success the cancelled order leaves the list, so nine rows become eight.
        TestSupport.waitFor(() -> rowCount(orders) == 8);
        assertNull(row(orders, "1403101"));
        assertEquals(7, TestSupport.BACKEND.status("1403101"));
        assertEquals("2,3", TestSupport.BACKEND.cancelReasons("1403101"));
        assertTrue(shows(orders, "درخواست شما با موفقیت لغو شد"));
    }

    @Test
    public void aReusedCancelReasonRowShowsItsOwnChoice() {
        SearchOrdersActivity orders = openOrders();
        // Two reasons with ids 1 and 2; the selection is kept by id, not by position.
        CheckBoxAdapter reasons = new CheckBoxAdapter(Arrays.asList("دیر آمد", "منصرف شدم"), Arrays.asList(1, 2), orders);
        CheckBoxAdapter.MyViewHolder row = reasons.createViewHolder(new FrameLayout(orders), 0);
        StickySwitch choice = row.itemView.findViewById(R.id.swt_check);
        reasons.bindViewHolder(row, 0);
        // The switch of reason 0 is turned on; binding reason 1 into the same holder must show it
        // off (LEFT).
        choice.performClick();
        reasons.bindViewHolder(row, 1);
        assertEquals(StickySwitch.Direction.LEFT, choice.getDirection());
        // Binding reason 0 again must restore it as on (RIGHT) with the blue background, and only
        // id 1 is selected.
        reasons.bindViewHolder(row, 0);
        assertEquals(StickySwitch.Direction.RIGHT, choice.getDirection());
        assertEquals(R.drawable.switch_shape_blue, shadowOf(choice.getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList(1), reasons.getSelectedArray());
    }

    @Test
    public void everyDetailScreenRefusesCancellingWithoutAReason() throws Exception {
        SearchOrdersActivity orders = openOrders();
        // Three orders at different statuses, each opening a different detail screen, take the
        // same cancel path.
        for (String requestNo : new String[]{"1403101", "1403102", "1403103"}) {
            open(orders, requestNo);
            // showNext shows whichever screen the route started, so the loop does not name the
            // class.
            Activity detail = showNext();
            detail.findViewById(R.id.btn_cancel_request).performClick();
            // The status before cancelling is kept, to show that a refused attempt changes
            // nothing.
            int status = TestSupport.BACKEND.status(requestNo);
            // Confirming with no reason switched on must be refused; the dialog stays shown.
            View dialog = chooseReasonsAndConfirm();
            TestSupport.waitFor(() -> shows(detail, "لطفا دلیل لغو سفارش را انتخاب نمایید"));
            assertTrue(dialog.isShown());
            assertEquals(status, TestSupport.BACKEND.status(requestNo));

            // Reason position 3 is switched on; the backend stores it as id "4".
            rows(dialog.findViewById(R.id.recycler_view)).get(3).findViewById(R.id.swt_check).performClick();
            dialog.findViewById(R.id.btn_confirm).performClick();
            TestSupport.waitFor(detail::isFinishing);
            assertEquals(7, TestSupport.BACKEND.status(requestNo));
            assertEquals("4", TestSupport.BACKEND.cancelReasons(requestNo));
            // The result is handed back so the list reloads, and the cancelled order is gone from
            // it.
            returnTo(orders, detail);
            assertNull(row(orders, requestNo));
        }
    }

    @Test
    public void emergencyRequestFromAnAssignedOrderIsTakenOnceWithinTheGap() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403103");
        OrderDetail4Activity detail = TestSupport.follow(OrderDetail4Activity.class);
        // The first emergency request from the assigned order is accepted.
        detail.findViewById(R.id.btn_emergency_call).performClick();
        confirm();
        TestSupport.waitFor(() -> shows(detail, "درخواست شما با موفقیت ثبت شد"));

        // A second request straight after is refused, because the message says two requests must
        // be at least 10 minutes apart.
        detail.findViewById(R.id.btn_emergency_call).performClick();
        confirm();
        TestSupport.waitFor(() -> shows(detail, "فاصله بین دو درخواست حداقل 10 دقیقه می باشد"));
    }

    @Test
    public void paymentAndLogisticsScreensSendTheEmergencyRequestToo() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403104");
        OrderDetail5Activity payment = TestSupport.follow(OrderDetail5Activity.class);
        // The payment screen sends the emergency request and it is accepted.
        payment.findViewById(R.id.btn_emergency_call).performClick();
        confirm();
        TestSupport.waitFor(() -> shows(payment, "درخواست شما با موفقیت ثبت شد"));

        // The logistics screen is opened for the same customer. Its request is refused, so the gap
        // is counted across screens, not per screen.
        LogesticActivity logistics = TestSupport.show(LogesticActivity.class, loggedIn(LogesticActivity.class, 1001));
        logistics.findViewById(R.id.btn_request_emergency_call).performClick();
        confirm();
        TestSupport.waitFor(() -> shows(logistics, "فاصله بین دو درخواست حداقل 10 دقیقه می باشد"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, in which the page's canvas really draws
    public void invoiceIsSavedAsPdfUnderDownloadsAndOpened() throws IOException {
        FactorViewActivity invoice = invoiceOfTheUnpaidOrder();
        // trim, because the shown amount may carry surrounding spaces.
        assertEquals("۵۰۰,۰۰۰ تومان", text(invoice, R.id.tv_final_price).trim());
        String[] asked = downloadAsksForPermissions(invoice);
        // The permissions are granted to the app, and the activity is then given the result that
        // the permission dialog would deliver, with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        invoice.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The viewer opens only once the file is written; each page is one visible height of the invoice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // One second of main-looper time lets the file be written and the viewer started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File pdf = savedInvoice("1403104");
        String written = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        View visible = invoice.findViewById(R.id.scr_factor);
        // At the default screen size the invoice spans two pages, and each page's MediaBox is the
        // width and height of the visible scroll view.
        assertTrue(written.startsWith("%PDF") && written.contains("/Count 2"));
        assertTrue(written.contains("/MediaBox [0 0 " + visible.getWidth() + " " + visible.getHeight() + "]"));
        Intent viewer = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The file is shared through the app's FileProvider under the downloads path, with the
        // factor directory and file name used by savedInvoice.
        assertEquals(Uri.parse("content://valrevan.android.greenservice.fileprovider/downloads/"
                + Config.FACTOR_DIRECTORY_NAME + "/1403104_factor.pdf"), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        // The viewer needs read permission on the content URI, so that flag must be set on the
        // intent.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h320dp")
    public void anInvoiceOfThreeScreensIsSavedAsThreePages() throws IOException {
        FactorViewActivity invoice = invoiceOfTheUnpaidOrder();
        String[] asked = downloadAsksForPermissions(invoice);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        View visible = invoice.findViewById(R.id.scr_factor);
        // Integer division plus one: for example, 2500 px of content over a 1000 px view gives 2 +
        // 1 = 3 pages.
        int pages = invoice.findViewById(R.id.ll_data).getHeight() / visible.getHeight() + 1;
        assertTrue(pages >= 3);
        invoice.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String written = new String(Files.readAllBytes(savedInvoice("1403104").toPath()), StandardCharsets.US_ASCII);
        assertTrue(written.contains("/Count " + pages));
    }

    @Test
    public void invoiceIsNotSavedWithoutTheStoragePermission() {
        FactorViewActivity invoice = invoiceOfTheUnpaidOrder();
        String[] asked = downloadAsksForPermissions(invoice);
        // Both permissions are denied, so the app must report that they were not given.
        invoice.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        TestSupport.waitFor(() -> shows(invoice, "مجوزهای لازم جهت ذخیره، داده نشده است"));
        // Nothing is written under Downloads, and no viewer is started.
        assertFalse(savedInvoice("1403104").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** The extras MenuActivity (and SearchOrdersActivity's bar) pass on: the user, his city, his credit and the menus. */
    private static Intent loggedIn(Class<? extends Activity> screen, long userId) {
        // The intent targets the given screen and carries the extras it reads for the logged-in
        // customer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("UserId", userId);
        intent.putExtra("FirstName", "مریم");
        intent.putExtra("LastName", "احمدی");
        intent.putExtra("MobileNumber", MOBILE);
        intent.putExtra("CityId", 1);
        intent.putExtra("CityTitle", "تهران");
        intent.putExtra("AvatarLogo", TestSupport.BACKEND.baseUrl() + "img/avatar/2.svg");
        // The credit is put as a long, so a screen reading it as a long finds it.
        intent.putExtra("CreditAmount", 120000L);
        // The menu id, title and logo lists run in parallel: index i of each list describes the
        // same menu.
        intent.putStringArrayListExtra("MenuIdList", new ArrayList<>(Arrays.asList("1", "2")));
        intent.putStringArrayListExtra("MenuTitleList", new ArrayList<>(Arrays.asList("تعمیرات لوازم خانگی", "نظافت و شستشو")));
        intent.putStringArrayListExtra("MenuLogoList", new ArrayList<>(Arrays.asList("---", "---")));
        intent.putExtra("Banners", "");
        intent.putExtra("logesticTell", "02191000000");
        return intent;
    }

    private static SearchOrdersActivity openOrders() {
        // Opens the list for customer 1001 with the same extras the menu would pass.
        SearchOrdersActivity orders = TestSupport.show(SearchOrdersActivity.class, loggedIn(SearchOrdersActivity.class, 1001));
        // The list loads twice (creation and resume), each behind a progress dialog.
        TestSupport.waitFor(() -> rowCount(orders) > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return orders;
    }

    private static int rowCount(Activity orders) {
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Returns 0 until the list view exists and has an adapter, so waits can poll before the
        // first load.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row of an order in the list, or null. */
    private static View row(Activity orders, String requestNo) {
        // Rows show the request number in Persian digits after a fixed label, so the match is on
        // that exact text.
        String label = "شماره سفارش : " + FormatHelper.toPersianNumber(requestNo);
        // Returns null when no row matches, which is how tests check that a cancelled order is
        // gone.
        return rows(orders.findViewById(R.id.recycler_view)).stream()
                .filter(row -> label.equals(text(row, R.id.tv_request_no))).findFirst().orElse(null);
    }

    /** An order the customer left at the pre-invoice (status 1), registered as OrderActivity does. */
    private static String preRegisteredOrder() throws Exception {
        // Calls the service synchronously with execute() on the test thread and takes the request
        // number of the first order it returns.
        List<Order> rows = RetrofitClientInstance.getRetrofitInstance().create(PreRegisterService.class)
                .sendParameters("[{\"questionId\":301,\"answerId\":1,\"answerText\":\"\"}]", 1001, MOBILE, 1, 31,
                        "YOUR_SERVICE_USERNAME", "YOUR_SERVICE_PASSWORD", "MainConStr").execute().body();
        return rows.get(0).getRequestNo();
    }

    /** The invoice of the order waiting for payment, opened from its screen. */
    private static FactorViewActivity invoiceOfTheUnpaidOrder() {
        SearchOrdersActivity orders = openOrders();
        open(orders, "1403104");
        TestSupport.follow(OrderDetail5Activity.class).findViewById(R.id.btn_order_factor_view).performClick();
        return TestSupport.follow(FactorViewActivity.class);
    }

    /** Where FactorViewActivity saves the invoice of this order. */
    private static File savedInvoice(String requestNo) {
        // Resolves the public Downloads folder, then the factor directory and the request number's
        // file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Config.FACTOR_DIRECTORY_NAME + "/" + requestNo + "_factor.pdf");
    }

    /** Taps the invoice's download button; the app then asks for the storage permissions. */
    private static String[] downloadAsksForPermissions(FactorViewActivity invoice) {
        invoice.findViewById(R.id.btn_download_file).performClick();
        // 100 ms of looper time lets the click handler run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Robolectric records the permission request as a started intent with this action, which
        // is consumed here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted().getAction());
        // The permissions the activity asked for are returned, so tests can grant or deny exactly
        // those.
        return shadowOf(invoice).getLastRequestedPermission().requestedPermissions;
    }

    /** Taps the link that the order's row shows: its offers or its details. */
    private static void open(Activity orders, String requestNo) {
        View row = row(orders, requestNo);
        // If the row shows its suggestion link, that link is tapped; otherwise the detail link is
        // tapped.
        boolean offers = row.findViewById(R.id.tv_show_suggesstion).getVisibility() == View.VISIBLE;
        row.findViewById(offers ? R.id.tv_show_suggesstion : R.id.tv_show_detail).performClick();
    }

    /** Shows the next screen the app starts, whatever it is. */
    private static Activity showNext() throws ClassNotFoundException {
        // Consumes the next started intent and shows the screen its component names.
        Intent next = TestSupport.nextStarted();
        return TestSupport.show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The rows of a list, all laid out. */
    private static List<View> rows(RecyclerView list) {
        // Measured at 480 by 20000 px, tall enough for every row to be laid out. That is what lets
        // findViewHolderForAdapterPosition return a holder for each position instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The showing dialog with a custom view (MaterialDialog), once the backend has answered. */
    private static View dialogView() {
        // Only a showing MaterialDialog ends the wait, so an earlier progress dialog is skipped
        // until the custom dialog appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    private static void confirm() {
        // Taps the confirm button inside the latest custom dialog.
        dialogView().findViewById(R.id.btn_confirm).performClick();
    }

    /** Switches on the cancel reasons at these positions of the reasons dialog, then confirms. */
    private static View chooseReasonsAndConfirm(int... positions) {
        View dialog = dialogView();
        // The reasons list is laid out first, so every switch can be found by position.
        List<View> reasons = rows(dialog.findViewById(R.id.recycler_view));
        for (int position : positions) {
            reasons.get(position).findViewById(R.id.swt_check).performClick();
        }
        // The dialog is returned so callers can check whether a refused confirm left it shown.
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returnTo(Activity caller, Activity finished) {
        Intent started = nextIntentFor(caller, finished.getClass());
        // Delivers the finished screen's result code and data to the caller, as the system would
        // after finish.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The intent of the last screen of this type that the activity started for a result. */
    private static Intent nextIntentFor(Activity caller, Class<? extends Activity> type) {
        Intent found = null;
        // Drains the caller's whole queue of intents started for a result, keeping the last one
        // that starts the given class. Any other intents in the queue are consumed too, and the
        // method returns null when none match.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(type.getName())) {
                found = next.intent;
            }
        }
        return found;
    }

    /** The bottom sheet the screen shows once the backend has answered. */
    private static Dialog sheet() {
        // Waits until the latest dialog is the app's rounded bottom sheet and is showing, since
        // the sheet appears only after the backend answers.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyRoundedBottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of a TextView found in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Dialog.findViewById searches the dialog's own window, which the activity's views do not
     * include.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of a TextView found under a given view, such as a list row or a dialog's
     * content.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A finger drawn down the list. Robolectric ends the spinner's animation without calling
     * View.onAnimationEnd, where the spinner starts the refresh, so that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // All events share one down time: a touch at y = 10, moves every 30 px up to 1200, then a
        // lift at 1200, far enough to trigger the refresh.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, 1200, 0));
        // The release must have started refreshing before the animation end is forced.
        assertTrue(swipe.isRefreshing());
        // mCircleView is the spinner view inside SwipeRefreshLayout; View's onAnimationEnd is
        // invoked on it by reflection.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner.get(swipe));
    }

    /** Whether the window shows this text, for instance in a snackbar. */
    private static boolean shows(Activity activity, String text) {
        // Searches the activity's whole decor view, so text in a snackbar is found as well as text
        // in the layout.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View window, String text) {
        // Compares trimmed texts for equality, so padded messages still match.
        return texts(window).stream().anyMatch(shown -> shown.trim().equals(text));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count, so text in a hidden view or under a hidden parent is
        // ignored.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses into every child, whether or not the group itself is shown; the isShown check
        // on each TextView still excludes hidden text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
