/*
 * Gson model of a payment reply: return value, payment id, merchant id, payment time, authority
 * and amount. It implements Serializable so it can be put in an Intent or Bundle. Every field is a
 * primitive or a String, so all of them serialize.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable
{
    @SerializedName("returnValue")
    @Expose
    private int returnValue;
    @SerializedName("paymentId")
    @Expose
    private long paymentId;
    @SerializedName("merchantId")
    @Expose
    private String merchantId;
    @SerializedName("paymentTime")
    @Expose
    private String paymentTime;
    @SerializedName("authority")
    @Expose
    private String authority;
    @SerializedName("amount")
    @Expose
    private long amount;

    public int getReturnValue()
    {
        return returnValue;
    }

    public long getPaymentId()
    {
        return paymentId;
    }

    public String getMerchantId()
    {
        return merchantId;
    }

    public String getPaymentTime()
    {
        return paymentTime;
    }

    public String getAuthority()
    {
        return authority;
    }

    public long getAmount()
    {
        return amount;
    }
}
