// Stand-in for the unserved library com.zarinpal.ewallets.purchase (its payment-request
// callback). status 100 means the request was accepted (not that anything was paid).
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
