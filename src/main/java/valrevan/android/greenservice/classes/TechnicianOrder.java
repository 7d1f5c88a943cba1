package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TechnicianOrder implements Serializable {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("technicianName")
    private String technicianName;
    @Expose
    @SerializedName("technicianScore")
    private float technicianScore;
    @Expose
    @SerializedName("proposedPrice")
    private int proposedPrice;
    /**
     * Stored as a raw int with no range check here. Its meaning is set wherever priceType is read.
     */
    @Expose
    @SerializedName("priceType")
    private int priceType;
    @Expose
    @SerializedName("techPic")
    private String techPic;
    @Expose
    @SerializedName("technicianDesc")
    private String technicianDesc;
    @Expose
    @SerializedName("commentsQty")
    private int commentsQty;
    @Expose
    @SerializedName("mobile")
    private String mobile;

    /**
     * Constructor
     *
     * @param id
     * @param technicianName
     * @param technicianScore
     * @param proposedPrice
     * @param techPic
     * @param technicianDesc
     * @param commentsQty
     */
    public TechnicianOrder(int id, String technicianName, float technicianScore,
                           int proposedPrice, int priceType, String techPic, String technicianDesc,
                           int commentsQty, String mobile) {
        this.setId(id);
        this.setTechnicianName(technicianName);
        this.setTechnicianScore(technicianScore);
        this.setProposedPrice(proposedPrice);
        this.setPriceType(priceType);
        this.setTechPic(techPic);
        this.setTechnicianDesc(technicianDesc);
        this.setCommentsQty(commentsQty);
        this.setMobile(mobile);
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
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the technicianName
     */
    public String getTechnicianName() {
        return technicianName;
    }

    /**
     * @param technicianName the technicianName to set
     */
    public void setTechnicianName(final String technicianName) {
        this.technicianName = technicianName;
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
    public void setTechnicianScore(final float technicianScore) {
        this.technicianScore = technicianScore;
    }

    /**
     * @return the proposedPrice
     */
    public int getProposedPrice() {
        return proposedPrice;
    }

    /**
     * @param proposedPrice the proposedPrice to set
     */
    public void setProposedPrice(final int proposedPrice) {
        this.proposedPrice = proposedPrice;
    }

    /**
     * @return the priceType
     */
    public int getPriceType() {
        return priceType;
    }

    /**
     * @param priceType the priceType to set
     */
    public void setPriceType(final int priceType) {
        this.priceType = priceType;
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
    public void setTechPic(final String techPic) {
        this.techPic = techPic;
    }

    /**
     * @return the technicianDesc
     */
    public String getTechnicianDesc() {
        return technicianDesc;
    }

    /**
     * @param technicianDesc the technicianDesc to set
     */
    public void setTechnicianDesc(final String technicianDesc) {
        this.technicianDesc = technicianDesc;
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
    public void setCommentsQty(final int commentsQty) {
        this.commentsQty = commentsQty;
    }

    /**
     * @return the mobile
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

}
