// Stand-in for the unserved library com.zarinpal.ewallets.purchase (its verification callback).
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
