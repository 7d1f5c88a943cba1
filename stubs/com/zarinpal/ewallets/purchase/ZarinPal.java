// Stand-in for the unserved library com.zarinpal.ewallets.purchase (ZarinPal payment gateway).
// It contacts no gateway and never reports a payment as paid on its own:
// - startPayment answers status 100 with a made-up numeric authority and a gateway intent
//   (ACTION_VIEW of the sandbox StartPay page for that authority) that never completes, or
//   status -1 (no authority, no intent) when the merchant id, callback URL or amount is missing;
// - verificationPayment answers not paid (false, no ref id) unless a test has called
//   ZarinPal.setTestPaid(true); then it answers paid with a made-up ref id.
// Callbacks are posted to the main looper. Requests are remembered for the process by authority
// so the verification (in the activity opened by the callback deep link) can hand them back.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ZarinPal {

    private static final Map<String, PaymentRequest> REQUESTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_AUTHORITY = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);
    private static volatile boolean testPaid;
    private static volatile PaymentRequest lastRequest;

    private final Handler main = new Handler(Looper.getMainLooper());

    private ZarinPal(Context context) {
    }

    /** Test hook: true makes verificationPayment answer paid; false (the default) not paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal(context);
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        boolean valid = request != null && request.getMerchantID() != null && !request.getMerchantID().isEmpty()
                && request.getCallbackURL() != null && request.getAmount() > 0;
        if (!valid) {
            main.post(() -> listener.onCallbackResultPaymentRequest(-1, null, null, null));
            return;
        }
        String authority = String.valueOf(NEXT_AUTHORITY.incrementAndGet());
        REQUESTS.put(authority, request);
        lastRequest = request;
        Uri gateway = Uri.parse("https://sandbox.zarinpal.com/pg/StartPay/" + authority);
        Intent intent = new Intent(Intent.ACTION_VIEW, gateway);
        main.post(() -> listener.onCallbackResultPaymentRequest(100, authority, gateway, intent));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        String authority = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("Authority");
        PaymentRequest request = authority != null ? REQUESTS.get(authority) : null;
        if (request == null) {
            request = lastRequest != null ? lastRequest : new PaymentRequest();
        }
        final PaymentRequest answer = request;
        final boolean paid = testPaid;
        final String refId = paid ? String.valueOf(NEXT_AUTHORITY.incrementAndGet()) : null;
        main.post(() -> listener.onCallbackResultVerificationPayment(paid, refId, answer));
    }
}
