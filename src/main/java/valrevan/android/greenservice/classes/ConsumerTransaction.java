/*
 * Holds one account transaction as read from JSON: the amount, type, date, a reference number and
 * the balance left after it. Gson maps each field from its SerializedName key, and Serializable
 * lets an instance travel in an Intent or Bundle.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerTransaction implements Serializable {
    /**
     * The amounts use long, so values beyond the int range still fit.
     */
    @SerializedName("transactionAmount")
    @Expose
    private long transactionAmount;
    @SerializedName("transactionType")
    @Expose
    private String transactionType;
    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;
    /**
     * The key keeps the spelling refrenceNo; it must match the JSON exactly, so correcting the
     * spelling here alone would stop the field from loading.
     */
    @SerializedName("refrenceNo")
    @Expose
    private String refrenceNo;//شماره پیگیری
    /**
     * Stored as given; it is not computed from transactionAmount.
     */
    @SerializedName("remainAmount")
    @Expose
    private long remainAmount;

    public ConsumerTransaction(long transactionAmount, String transactionType, String transactionDate, String refrenceNo, long remainAmount) {
        this.setTransactionAmount(transactionAmount);
        this.setTransactionType(transactionType);
        this.setTransactionDate(transactionDate);
        this.setRefrenceNo(refrenceNo);
        this.setRemainAmount(remainAmount);

    }

    public long getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getRefrenceNo() {
        return refrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        this.refrenceNo = refrenceNo;
    }

    public long getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(long remainAmount) {
        this.remainAmount = remainAmount;
    }
}
