/*
 * Holds one payment result: a float score, four strings and an int return value, all set by the
 * constructor through the setters and then read or replaced one by one; being Serializable, the
 * whole object can be written out or passed as one unit.
 */
package valrevan.android.greenservice.classes;

import java.io.Serializable;

public class UserPaymentResult implements Serializable {
    private float technicianScore;
    private String rootServiceType;
    private String techPic;
    private String requestNo;
    private String dateAndTime;
    private int returnValue;

    /**
     * The int score is widened to the float field, so passing 4 stores 4.0f; a fractional score
     * such as 4.5f can only be set afterwards through setTechnicianScore.
     */
    public UserPaymentResult(int technicianScore, final String rootServiceType, final String techPic, final String requestNo, final String dateAndTime, final int returnValue) {
        this.setTechnicianScore(technicianScore);
        this.setRootServiceType(rootServiceType);
        this.setTechPic(techPic);
        this.setRequestNo(requestNo);
        this.setDateAndTime(dateAndTime);
        this.setReturnValue(returnValue);
    }

    public float getTechnicianScore() {
        return technicianScore;
    }

    public void setTechnicianScore(float technicianScore) {
        this.technicianScore = technicianScore;
    }

    public String getRootServiceType() {
        return rootServiceType;
    }

    public void setRootServiceType(String rootServiceType) {
        this.rootServiceType = rootServiceType;
    }

    public String getTechPic() {
        return techPic;
    }

    public void setTechPic(String techPic) {
        this.techPic = techPic;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    /**
     * No value is given special meaning here.
     */
    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
