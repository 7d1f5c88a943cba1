/*
 * Drives the payment screens end to end against the shared backend. Each test builds a screen with
 * TestSupport.show or follows one the app starts, clicks its controls and confirms the latest
 * MaterialDialog. It then checks both the backend's order status and credit and the texts the
 * screen shows. A gateway trip is replayed by reading the authority from the started VIEW intent,
 * setting ZarinPal's test-paid flag and reopening WalletActivity through its return deep link.
 * Results between screens are handed back by hand with receiveResult, and the figures below start
 * from the customer's 120,000 credit after setUp resets the backend.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Retrofit;
import valrevan.android.greenservice.activities.ConsumerTransactionActivity;
import valrevan.android.greenservice.activities.InCompletePaymentActivity;
import valrevan.android.greenservice.activities.OrderDetail5Activity;
import valrevan.android.greenservice.activities.SpecificationActivity;
import valrevan.android.greenservice.activities.SplashActivity;
import valrevan.android.greenservice.activities.WalletActivity;
import valrevan.android.greenservice.classes.Payment;
import valrevan.android.greenservice.intefaces.OrderDetail;
import valrevan.android.greenservice.intefaces.RequestWaitingPayment;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** Paying a finished order, the wallet, incomplete payments and transactions. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    static final String MOBILE = "09120000000";

    @Before
    public void setUp() throws IOException {
        // Restores the backend's orders and credits before each test, so status and credit
        // assertions do not depend on earlier tests.
        TestSupport.BACKEND.reset();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.settle();
        // The paid flag is static, so clearing it keeps a paid gateway set in one test from
        // carrying into the next.
        ZarinPal.setTestPaid(false);
    }

    // ------------------------------------------------------------------ paying an order

    @Test
    public void payingAFinishedOrderInCashClosesItAndOpensTheRating() {
        // Order 1403104 starts at status 5, awaiting payment.
        OrderDetail5Activity detail = orderAwaitingPayment("1403104", 104);

        detail.findViewById(R.id.btn_cash_payment).performClick();
        // Clicks the confirm button in the custom view of the MaterialDialog that the payment
        // button opened.
        confirm();

        // The bottom sheet appearing is what the test waits on; the order is then at status 6 and
        // the credit is still the starting 120,000.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals(6, TestSupport.BACKEND.status("1403104"));
        assertEquals(120000, TestSupport.BACKEND.credit(MOBILE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A touch on the sheet outside its controls (the footer's corner) reaches the root's handler and does not throw.
        View root = (View) ShadowDialog.getLatestDialog().findViewById(R.id.rl_footer).getParent();
        // A down event at (2, height − 2), the sheet's bottom-left corner, lands on the root
        // rather than on one of its controls.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, root.getHeight() - 2, 0));
    }

    @Test
    public void payingFromCreditLowersTheCredit() {
        // The assertion below expects the credit to fall by 90,000, the sum of the first two
        // figures passed here.
        TestSupport.BACKEND.finishWork("1403103", 80000, 10000, 0, "");
        OrderDetail5Activity detail = orderAwaitingPayment("1403103", 103);

        detail.findViewById(R.id.btn_credit_payment).performClick();
        confirm();

        // The payment is answered on the backend's threads, so the test polls for status 6 before
        // reading the credit.
        TestSupport.waitFor(() -> TestSupport.BACKEND.status("1403103") == 6);
        assertEquals(120000 - 90000, TestSupport.BACKEND.credit(MOBILE));
    }

    @Test
    public void aShortfallIsPaidThroughTheWalletAndComesBackThroughTheResultFlag() {
        OrderDetail5Activity detail = orderAwaitingPayment("1403104", 104);
        detail.findViewById(R.id.btn_credit_payment).performClick();
        // The dialog shows the shortfall in Persian digits: 500,000 − 120,000 = 380,000.
        assertTrue(dialogText().contains("۳۸۰,۰۰۰"));   // 500,000 due, 120,000 credit
        confirm();
        WalletActivity wallet = TestSupport.follow(WalletActivity.class);
        // Taken so that the detail screen's request can later be matched with the wallet's result.
        IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // The wallet opens with the shortfall already filled in as the amount.
        assertEquals("۳۸۰,۰۰۰", ((EditText) wallet.findViewById(R.id.input_amount)).getText().toString());

        // Topping up 380,000 brings the credit to 500,000, which the order then takes in full,
        // hence the credit of 0 below.
        WalletActivity back = payAtGateway(wallet, true);
        TestSupport.waitFor(() -> TestSupport.BACKEND.status("1403104") == 6);
        waitForText(back, "سفارش شما با پرداخت موفق تکمیل گردید");
        // Moving the clock on by two seconds lets the returned wallet close itself after the
        // success message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(back.isFinishing());
        assertEquals(0, TestSupport.BACKEND.credit(MOBILE));

        wallet.onBackPressed();
        // Results are handed back by hand: the first wallet's result, set when it goes back,
        // reaches the detail screen, which then closes with OK and status 6.
        shadowOf(detail).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(6, shadowOf(detail).getResultIntent().getIntExtra("StatusId", 0));
    }

    @Test
    public void aShortfallTopUpTooSmallForTheOrderLeavesTheOrderUnpaid() {
        OrderDetail5Activity detail = orderAwaitingPayment("1403104", 104);
        detail.findViewById(R.id.btn_credit_payment).performClick();
        confirm();
        WalletActivity wallet = TestSupport.follow(WalletActivity.class);
        IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // tv_100 picks 100,000, less than the 380,000 shortfall.
        wallet.findViewById(R.id.tv_100).performClick();

        WalletActivity back = payAtGateway(wallet, true);
        // The credit rises to 120,000 + 100,000 = 220,000, still below the 500,000 due, so the
        // order stays at status 5 and the screen reports an error.
        waitForText(back, "خطا در ثبت اطلاعات : 2");
        assertEquals(220000, TestSupport.BACKEND.credit(MOBILE));
        assertEquals(5, TestSupport.BACKEND.status("1403104"));

        back.onBackPressed();
        wallet.onBackPressed();
        shadowOf(detail).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        // Without a paid result, the detail screen stays open.
        assertFalse(detail.isFinishing());
    }

    // ------------------------------------------------------------------ wallet

    @Test
    public void topUpThroughThePaidGatewayRaisesTheCredit() {
        WalletActivity wallet = openWallet();
        // Amounts appear in Persian digits with grouping, followed by the currency word.
        assertTrue(texts(wallet).contains("۱۲۰,۰۰۰ تومان"));
        wallet.findViewById(R.id.tv_100).performClick();

        WalletActivity back = payAtGateway(wallet, true);

        // 120,000 starting credit + 100,000 from tv_100.
        waitForText(back, "۲۲۰,۰۰۰ تومان");
        assertEquals(220000, TestSupport.BACKEND.credit(MOBILE));
        // Unlike the shortfall case, a plain top-up leaves the returned wallet open.
        assertFalse(back.isFinishing());
    }

    @Test
    public void theUnpaidGatewayKeepsTheCreditAndListsThePaymentAsIncomplete() {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.tv_20).performClick();
        // tv_20 and then the plus button give 20,000 + 5,000 = 25,000.
        wallet.findViewById(R.id.img_plus).performClick();

        WalletActivity back = payAtGateway(wallet, false);

        waitForText(back, "تراکنش ناموفق");
        assertTrue(texts(back).contains("۱۲۰,۰۰۰ تومان"));
        assertEquals(120000, TestSupport.BACKEND.credit(MOBILE));
        back.findViewById(R.id.btn_in_complete_payment).performClick();
        InCompletePaymentActivity list = TestSupport.follow(InCompletePaymentActivity.class);
        List<?> payments = (List<?>) list.getIntent().getSerializableExtra("PaymentList");
        // Two payments already held by the backend, plus this 25,000 one, listed last.
        assertEquals(3, payments.size());
        assertEquals(25000, ((Payment) payments.get(2)).getAmount());
    }

    @Test
    public void theGatewaysReturnAfterTheAppWasKilledStartsTheAppAnew() throws ReflectiveOperationException {
        // myIntent is a static field of WalletActivity; clearing it means the deep link arrives
        // with no wallet launch remembered.
        Field launch = WalletActivity.class.getDeclaredField("myIntent");
        launch.setAccessible(true);
        launch.set(null, null); // as after the process was killed
        WalletActivity wallet = TestSupport.show(WalletActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("zreturn://zarinpal_payment?Authority=000000000000000000000000000000012345&Status=NOK")));

        // With nothing remembered, the wallet finishes at once and starts SplashActivity, and the
        // unpaid status credits nothing.
        assertTrue(wallet.isFinishing());
        assertEquals(SplashActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals(120000, TestSupport.BACKEND.credit(MOBILE));
    }

    @Test
    public void aGiftCardRaisesTheCreditOnceAndWrongOrUsedCodesAreRefused() {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btn_kardoon_card).performClick();

        // GIFT50 adds 50,000: 120,000 → 170,000.
        useGiftCode(wallet, "GIFT50");
        waitForText(wallet, "اعتبار هدیه کاردون کارت به کیف پول شما افزوده شد");
        assertTrue(texts(wallet).contains("۱۷۰,۰۰۰ تومان"));

        // Reusing the same code and trying an unknown one are both refused, and the credit stays
        // at 170,000.
        for (String code : new String[]{"GIFT50", "NOGIFT"}) {
            useGiftCode(wallet, code);
            // Waiting for the dialog of this request to close ties the error text below to this
            // code's answer.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            waitForText(wallet, "کد کاردون کارت معتبر نمی باشد");
        }
        assertEquals(170000, TestSupport.BACKEND.credit(MOBILE));
        assertTrue(texts(wallet).contains("۱۷۰,۰۰۰ تومان"));
    }

    @Test
    public void theAmountIsRequiredAndItsButtonsStepBy5000() {
        WalletActivity wallet = openWallet();
        EditText amount = wallet.findViewById(R.id.input_amount);

        // Saving with an empty amount shows an error and opens no confirm dialog.
        wallet.findViewById(R.id.btn_save).performClick();
        waitForText(wallet, "مبلغ را بدرستی وارد نمایید");
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // From an empty field, plus gives 5,000; tv_50 followed by minus gives 45,000.
        wallet.findViewById(R.id.img_plus).performClick();
        assertEquals("۵,۰۰۰", amount.getText().toString());
        wallet.findViewById(R.id.tv_50).performClick();
        wallet.findViewById(R.id.img_minus).performClick();
        assertEquals("۴۵,۰۰۰", amount.getText().toString());
        amount.setText("5000");
        wallet.findViewById(R.id.img_minus).performClick();
        // At 5,000, one step down would reach zero, so the field shows the other-amount label
        // instead.
        assertEquals(wallet.getString(R.string.other_amount), amount.getText().toString());
    }

    // ------------------------------------------------------------------ incomplete payments

    @Test
    public void inquiriesAnswerEachIncompletePaymentAndTheWalletKeepsTheNewCredit() {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.btn_in_complete_payment).performClick();
        InCompletePaymentActivity list = TestSupport.follow(InCompletePaymentActivity.class);
        // Kept so that the list's result can later be handed to the wallet.
        IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        row(rows, 1).findViewById(R.id.btn_inquiry).performClick();      // 70,000: never paid at the gateway
        // An inquiry answered as unpaid removes that row, leaving one.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        waitForText(list, "پرداخت استعلام شده، معتبر نمی باشد");
        assertEquals(120000, TestSupport.BACKEND.credit(MOBILE));

        row(rows, 0).findViewById(R.id.btn_inquiry).performClick();      // 100,000: paid at the gateway
        // A paid inquiry closes the list once its answer arrives.
        TestSupport.waitFor(list::isFinishing);
        assertEquals(220000, TestSupport.BACKEND.credit(MOBILE));
        // The wallet gets the list's result by hand, then shows the success message and the new
        // credit of 120,000 + 100,000.
        shadowOf(wallet).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitForText(wallet, "پرداخت با موفقیت ثبت شد");
        assertTrue(texts(wallet).contains("۲۲۰,۰۰۰ تومان"));
        // With no incomplete payment left, the button is hidden.
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.btn_in_complete_payment).getVisibility());

        // the wallet goes on from the new credit
        wallet.findViewById(R.id.btn_kardoon_card).performClick();
        // GIFT50 on top of 220,000 gives 270,000, showing the wallet builds on the credit from the
        // inquiry rather than its launch value of 120,000.
        useGiftCode(wallet, "GIFT50");
        waitForText(wallet, "۲۷۰,۰۰۰ تومان");
    }

    // ------------------------------------------------------------------ transactions

    @Test
    public void transactionsListTheWalletsMovements() {
        WalletActivity wallet = openWallet();

        wallet.findViewById(R.id.btn_order_factor_view).performClick();
        ConsumerTransactionActivity transactions = TestSupport.follow(ConsumerTransactionActivity.class);

        // Texts are joined with "|", so contains matches one screen text at a time.
        String shown = texts(transactions);
        assertTrue(shown.contains("پرداخت سفارش ۱۴۰۳۱۰۵"));
        assertTrue(shown.contains("۸۰,۰۰۰ تومان"));
        assertTrue(shown.contains("افزایش اعتبار - ۱۲۳۴۵۶۷۸"));
        assertTrue(shown.contains("۲۰۰,۰۰۰ تومان"));
    }

    // ------------------------------------------------------------------ helpers

    /** The account screen as MenuActivity opens it for the sample customer. */
    static SpecificationActivity account() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecificationActivity.class);
        intent.putExtra("UserId", TestSupport.BACKEND.userId(MOBILE));
        intent.putExtra("MobileNumber", MOBILE);
        intent.putExtra("FirstName", "مریم");
        intent.putExtra("LastName", "احمدی");
        intent.putExtra("CityId", 1);
        intent.putExtra("CityTitle", "تهران");
        intent.putExtra("AvatarLogo", TestSupport.BACKEND.baseUrl() + "img/avatar/2.svg");
        intent.putExtra("logesticTell", "02191000000");
        // The starting credit shown on the account screen, matching the backend's reset value.
        intent.putExtra("CreditAmount", 120000L);
        return TestSupport.show(SpecificationActivity.class, intent);
    }

    private static WalletActivity openWallet() {
        // Row 1 of the account menu is the wallet entry.
        tap(account().findViewById(R.id.recycler_view), 1);
        return TestSupport.follow(WalletActivity.class);
    }

    /** Order detail of a status-5 order with the extras SearchOrderAdapter sends after its two calls. */
    private static OrderDetail5Activity orderAwaitingPayment(String requestNo, long requestId) {
        // Both lists are fetched synchronously on the test thread with the app's own Retrofit
        // client, so the screen gets the backend's real rows.
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail5Activity.class);
        intent.putExtra("UserId", TestSupport.BACKEND.userId(MOBILE));
        intent.putExtra("FirstName", "مریم");
        intent.putExtra("LastName", "احمدی");
        intent.putExtra("MobileNumber", MOBILE);
        intent.putExtra("TabPosition", 0);
        intent.putExtra("RequestId", requestId);
        intent.putExtra("RequestNo", requestNo);
        intent.putExtra("StatusId", 5);
        intent.putExtra("StatusTitle", "در انتظار پرداخت");
        Bundle bundle = new Bundle();
        bundle.putSerializable("TechnicianList", new ArrayList<>(body(retrofit.create(RequestWaitingPayment.class)
                .sendParameters(requestId, "u", "p", "MainConStr"))));
        bundle.putSerializable("orderList", new ArrayList<>(body(retrofit.create(OrderDetail.class)
                .sendParameters(requestNo, "u", "p", "MainConStr"))));
        intent.putExtras(bundle);
        return TestSupport.show(OrderDetail5Activity.class, intent);
    }

    /** Confirms the amount shown, goes to the gateway and comes back through its deep link. */
    private static WalletActivity payAtGateway(WalletActivity wallet, boolean paid) {
        wallet.findViewById(R.id.btn_save).performClick();
        confirm();
        Intent gateway = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The last path segment of the gateway URL is the payment's authority, which the return
        // link must carry back.
        String authority = gateway.getData().getLastPathSegment();
        // Set before the return, so the payment check made on return sees the chosen outcome.
        ZarinPal.setTestPaid(paid);
        // A new WalletActivity is built from the return link, as the system would launch it when
        // coming back from the gateway.
        return TestSupport.show(WalletActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("zreturn://zarinpal_payment?Authority=" + authority + "&Status=" + (paid ? "OK" : "NOK"))));
    }

    private static void useGiftCode(WalletActivity wallet, String code) {
        ((EditText) wallet.findViewById(R.id.input_kardoon_card)).setText(code);
        wallet.findViewById(R.id.btn_save).performClick();
    }

    private static String dialogText() {
        // The tv_title of the dialog's custom view holds the amount message.
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_confirm).performClick();
    }

    /** Waits for the text; the clock moves on, so a message bar left from before can slide away first. */
    static void waitForText(Activity activity, String text) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return texts(activity).contains(text);
        });
    }

    static String texts(Activity activity) {
        // The "|" separator keeps neighbouring texts from running together in contains checks.
        return String.join("|", TestSupport.visibleTexts(activity));
    }

    private static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            // A failed call becomes an assertion failure, so the test stops at the request that
            // broke.
            throw new AssertionError(e);
        }
    }

    /** The row at position, laid out on the screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at the list's own size makes the layout manager bind the
        // scrolled-to row; otherwise findViewByPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on a row (the account menu listens to touches, not clicks). */
    static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // no double tap with the last one
        View child = row(list, position);
        // The centre of the row, in the list's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down, at the same point, reads as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
