package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Technician implements Serializable {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("techName")
    private String techName;
    @Expose
    @SerializedName("techPic")
    private String techPic;
    @Expose
    @SerializedName("callIcon")
    private String callIcon;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("proficiency")
    private String proficiency;
    @Expose
    @SerializedName("biography")
    private String biography;
    @Expose
    @SerializedName("suggestedCost")
    private int suggestedCost;
    @Expose
    @SerializedName("technicianScore")
    private float technicianScore;
    @Expose
    @SerializedName("successTaskQty")
    private int successTaskQty;
    @Expose
    @SerializedName("commentsQty")
    private int commentsQty;
    /**
     * A long, unlike the other counters, so an amount above Integer.MAX_VALUE (2147483647) still
     * fits.
     */
    @Expose
    @SerializedName("userCreditAmount")
    private long userCreditAmount;
    @Expose
    @SerializedName("inCompletePayment")
    private int inCompletePayment;

    /**
     * Constructor
     *
     * @param id
     * @param techName
     * @param techPic
     * @param technicianScore
     * @param proficiency
     * @param successTaskQty
     * @param suggestedCost
     * @param callIcon
     * @param commentsQty
     */
    public Technician(int id, String techName, String techPic,
                      float technicianScore, String proficiency, int successTaskQty,
                      int suggestedCost, String callIcon, int commentsQty, String mobile, String biography) {
        // Short form, which sets the biography. userCreditAmount and inCompletePayment stay 0.
        this.setId(id);
        this.setTechName(techName);
        this.setTechPic(techPic);
        this.setTechnicianScore(technicianScore);
        this.setProficiency(proficiency);
        this.setSuccessTaskQty(successTaskQty);
        this.setSuggestedCost(suggestedCost);
        this.setCallIcon(callIcon);
        this.setCommentsQty(commentsQty);
        this.setMobile(mobile);
        this.setBiography(biography);
    }

    /**
     * Constructor
     *
     * @param id
     * @param techName
     * @param techPic
     * @param technicianScore
     * @param proficiency
     * @param successTaskQty
     * @param suggestedCost
     * @param callIcon
     * @param commentsQty
     * @param userCreditAmount
     */
    public Technician(int id, String techName, String techPic,
                      float technicianScore, String proficiency, int successTaskQty,
                      int suggestedCost, String callIcon, int commentsQty, String mobile,
                      long userCreditAmount, int inCompletePayment) {
        // Credit form. It sets userCreditAmount and inCompletePayment but not biography, which
        // stays null, so a screen that shows a biography needs an instance from the other
        // constructor or from Gson.
        this.setId(id);
        this.setTechName(techName);
        this.setTechPic(techPic);
        this.setTechnicianScore(technicianScore);
        this.setProficiency(proficiency);
        this.setSuccessTaskQty(successTaskQty);
        this.setSuggestedCost(suggestedCost);
        this.setCallIcon(callIcon);
        this.setCommentsQty(commentsQty);
        this.setMobile(mobile);
        this.setUserCreditAmount(userCreditAmount);
        this.setInCompletePayment(inCompletePayment);
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the techName
     */
    public String getTechName() {
        return techName;
    }

    /**
     * @param techName the techName to set
     */
    public void setTechName(String techName) {
        this.techName = techName;
    }

    /**
     * @return the techPic
     */
    public String getTechPic() {
        return techPic;
    }

    /**
     * @param techPic the techPic to set
     */
    public void setTechPic(String techPic) {
        this.techPic = techPic;
    }

    /**
     * @return the technicianScore
     */
    public float getTechnicianScore() {
        return technicianScore;
    }

    /**
     * @param technicianScore the technicianScore to set
     */
    public void setTechnicianScore(float technicianScore) {
        this.technicianScore = technicianScore;
    }

    /**
     * @return the proficiency
     */
    public String getProficiency() {
        return proficiency;
    }

    /**
     * @param proficiency the proficiency to set
     */
    public void setProficiency(String proficiency) {
        this.proficiency = proficiency;
    }

    /**
     * @return the successTaskQty
     */
    public int getSuccessTaskQty() {
        return successTaskQty;
    }

    /**
     * @param successTaskQty the successTaskQty to set
     */
    public void setSuccessTaskQty(int successTaskQty) {
        this.successTaskQty = successTaskQty;
    }

    /**
     * @return the suggestedCost
     */
    public int getSuggestedCost() {
        return suggestedCost;
    }

    /**
     * @param suggestedCost the suggestedCost to set
     */
    public void setSuggestedCost(int suggestedCost) {
        this.suggestedCost = suggestedCost;
    }

    /**
     * @return the callIcon
     */
    public String getCallIcon() {
        return callIcon;
    }

    /**
     * @param callIcon the callIcon to set
     */
    public void setCallIcon(String callIcon) {
        this.callIcon = callIcon;
    }

    /**
     * @return the commentsQty
     */
    public int getCommentsQty() {
        return commentsQty;
    }

    /**
     * @param commentsQty the commentsQty to set
     */
    public void setCommentsQty(int commentsQty) {
        this.commentsQty = commentsQty;
    }

    /**
     * @return the mobile
     */
    public String getMoblie() {
        return mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * @return the userCreditAmount
     */
    public long getUserCreditAmount() {
        return userCreditAmount;
    }

    /**
     * @param userCreditAmount the userCreditAmount to set
     */
    public void setUserCreditAmount(long userCreditAmount) {
        this.userCreditAmount = userCreditAmount;
    }

    /**
     * @return the inCompletePayment
     */
    public int getInCompletePayment() {
        return inCompletePayment;
    }

    /**
     * @param inCompletePayment the inCompletePayment to set
     */
    public void setInCompletePayment(int inCompletePayment) {
        this.inCompletePayment = inCompletePayment;
    }

    /**
     * @return the biography
     */
    public String getBiography() {
        return biography;
    }

    /**
     * @param biography the biography to set
     */
    public void setBiography(String biography) {
        this.biography = biography;
    }
}
