// Stand-in for the unserved library com.zarinpal.ewallets.purchase (its PaymentRequest): the
// data of one payment request.
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;
    private boolean zarinGateEnable;

    PaymentRequest() {
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void isZarinGateEnable(boolean enable) {
        this.zarinGateEnable = enable;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public long getAmount() {
        return amount;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getMobile() {
        return mobile;
    }
}
