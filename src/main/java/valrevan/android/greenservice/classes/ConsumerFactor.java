/*
 * Carries one service invoice as read from JSON: the customer's name, mobile and address, the
 * service title, the request number, the technician, dates, the payment type, the amounts charged
 * and the technician's note. Gson fills each field from the key in its SerializedName, and @Expose
 * marks each field for Gson setups that take only exposed fields. Because the class is
 * Serializable, a whole instance can be put into an Intent or Bundle. The constructor passes every
 * argument to its setter, so the object is complete as soon as it is built.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerFactor implements Serializable {
    /**
     * Each SerializedName value must match the JSON key exactly; the Java field can be renamed
     * freely, but changing the value stops that field from loading.
     */
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("addressTxt")
    @Expose
    private String addressTxt;
    @SerializedName("serviceGroupDetailTitle")
    @Expose
    private String serviceGroupDetailTitle;
    @SerializedName("requestNo")
    @Expose
    private String requestNo;
    @SerializedName("technicianName")
    @Expose
    private String technicianName;
    /**
     * Dates are kept as the strings received; no parsing or format check happens here.
     */
    @SerializedName("requestDate")
    @Expose
    private String requestDate;
    @SerializedName("paymentType")
    @Expose
    private String paymentType;
    @SerializedName("createDate")
    @Expose
    private String createDate;
    /**
     * Amounts are stored as int, so no value above 2,147,483,647 fits; the getters and setters
     * below box them as Integer.
     */
    @SerializedName("wage")
    @Expose
    private int wage;
    @SerializedName("consumablesPrice")
    @Expose
    private int consumablesPrice;
    @SerializedName("otherCost")
    @Expose
    private int otherCost;
    @SerializedName("technicianDescription")
    @Expose
    private String technicianDescription;
    @SerializedName("discountPrice")
    @Expose
    private int discountPrice;
    @SerializedName("finalPrice")
    @Expose
    private int finalPrice;

    /**
     * The fifteen arguments follow field order and are positional, so swapping two of the same
     * type still compiles but stores them in the wrong fields.
     */
    public ConsumerFactor(String consumerName, String mobile, String addressTxt, String serviceGroupDetailTitle, String requestNo, String technicianName, String requestDate, String paymentType, String createDate, int wage, int consumablesPrice, int otherCost, String technicianDescription,int discountPrice,int finalPrice) {
        this.setConsumerName(consumerName);
        this.setMobile(mobile);
        this.setAddressTxt(addressTxt);
        this.setServiceGroupDetailTitle(serviceGroupDetailTitle);
        this.setRequestNo(requestNo);
        this.setTechnicianName(technicianName);
        this.setRequestDate(requestDate);
        this.setPaymentType(paymentType);
        this.setCreateDate(createDate);
        this.setWage(wage);
        this.setConsumablesPrice(consumablesPrice);
        this.setOtherCost(otherCost);
        this.setTechnicianDescription(technicianDescription);
        this.setDiscountPrice(discountPrice);
        this.setFinalPrice(finalPrice);

    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddressTxt() {
        return addressTxt;
    }

    public void setAddressTxt(String addressTxt) {
        this.addressTxt = addressTxt;
    }

    public String getServiceGroupDetailTitle() {
        return serviceGroupDetailTitle;
    }

    public void setServiceGroupDetailTitle(String serviceGroupDetailTitle) {
        this.serviceGroupDetailTitle = serviceGroupDetailTitle;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Integer getWage() {
        return wage;
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws NullPointerException; the same
     * holds for each Integer setter in this class.
     */
    public void setWage(Integer wage) {
        this.wage = wage;
    }

    public Integer getConsumablesPrice() {
        return consumablesPrice;
    }

    public void setConsumablesPrice(Integer consumablesPrice) {
        this.consumablesPrice = consumablesPrice;
    }

    public Integer getOtherCost() {
        return otherCost;
    }

    public void setOtherCost(Integer otherCost) {
        this.otherCost = otherCost;
    }

    public String getTechnicianDescription() {
        return technicianDescription;
    }

    public void setTechnicianDescription(String technicianDescription) {
        this.technicianDescription = technicianDescription;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Returns the amount as stored; nothing here computes it from the wage, the costs and the
     * discount.
     */
    public Integer getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(Integer finalPrice) {
        this.finalPrice = finalPrice;
    }
}
