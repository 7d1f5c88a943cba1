/*
 * Holds one service request as a plain data object that Gson maps to and from JSON through the
 * @SerializedName keys, and that Java serialization can write because it implements Serializable.
 * Each of the four constructors fills a different subset of the fields through their setters.
 * Every field a constructor skips keeps its Java default: 0, 0f, false or null. Accessors only
 * read or write the matching field, so nothing here checks ranges or links one field to another.
 */
package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable
{
    @SerializedName("questionId")
    @Expose
    private int questionId;
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("requestId")
    @Expose
    private long requestId;
    @SerializedName("requestNo")
    @Expose
    private String requestNo;
    @SerializedName("questionTitle")
    @Expose
    private String questionTitle;
    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("rootServiceType")
    @Expose
    private String rootServiceType;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("statusId")
    @Expose
    private int statusId;
    @SerializedName("statusTitle")
    @Expose
    private String statusTitle;
    @SerializedName("suggestionQty")
    @Expose
    private int suggestionQty;
    @SerializedName("dateAndTime")
    @Expose
    private String dateAndTime;
    @SerializedName("techLogo")
    @Expose
    private String techLogo;
    @SerializedName("returnValue")
    @Expose
    private int returnValue;
    @SerializedName("techId")
    @Expose
    private int techId;
    @SerializedName("questionTypeId")
    @Expose
    private int questionTypeId;
    @SerializedName("generalTypeId")
    @Expose
    private int generalTypeId;
    @SerializedName("techs")
    @Expose
    private String techs;
    @SerializedName("techName")
    @Expose
    private String techName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Unlike the int price field, technicianScore and suggestedCost are float, so they can carry
     * fractional values.
     */
    @SerializedName("technicianScore")
    @Expose
    private float technicianScore;
    @SerializedName("suggestedCost")
    @Expose
    private float suggestedCost;
    /**
     * This field is a primitive boolean, so it stays false when the JSON lacks isHc or the
     * constructor used does not set it.
     */
    @SerializedName("isHc")
    @Expose
    private boolean isHc;
    @SerializedName("modifiedDate")
    @Expose
    private String modifiedDate;
    @SerializedName("modifiedTime")
    @Expose
    private String modifiedTime;

    /**
     * Fills questionId, price, requestId, requestNo, questionTitle, answer, rootServiceType,
     * returnValue, techs and both type ids. Everything else, including title, statusId, techId,
     * dateAndTime and isHc, stays at its default. It takes eleven arguments like the next
     * constructor, and Java tells the two apart by parameter types position by position, such as
     * int here against boolean there in last place.
     */
    public Order(int questionId,
                 int price,
                 long requestId,
                 String requestNo,
                 String questionTitle,
                 String answer,
                 String rootServiceType,
                 int returnValue,
                 String techs,
                 int questionTypeId,
                 int generalTypeId)
    {
        setQuestionId(questionId);
        setPrice(price);
        setRequestId(requestId);
        setRequestNo(requestNo);
        setQuestionTitle(questionTitle);
        setAnswer(answer);
        setRootServiceType(rootServiceType);
        setReturnValue(returnValue);
        setTechs(techs);
        setQuestionTypeId(questionTypeId);
        setGeneralTypeId(generalTypeId);
    }

    /**
     * Sets requestId, requestNo, title, statusId, statusTitle, suggestionQty, price, dateAndTime,
     * techLogo, techId and isHc, and every other field keeps its default. For such an object
     * getQuestionId, getQuestionTypeId and getGeneralTypeId return 0, and getAnswer returns null.
     */
    public Order(long requestId,
                 String requestNo,
                 String title,
                 int statusId,
                 String statusTitle,
                 int suggestionQty,
                 int price,
                 String dateAndTime,
                 String techLogo,
                 int techId,
                 boolean isHc)
    {
        setRequestId(requestId);
        setRequestNo(requestNo);
        setTitle(title);
        setStatusId(statusId);
        setStatusTitle(statusTitle);
        setSuggestionQty(suggestionQty);
        setPrice(price);
        setDateAndTime(dateAndTime);
        setTechLogo(techLogo);
        setTechId(techId);
        setIsHc(isHc);
    }

    /**
     * Sets the technician fields, suggestedCost, technicianScore, description, isHc, the date
     * fields and the question fields. It does not set questionId, price, rootServiceType,
     * statusId, statusTitle, suggestionQty, returnValue, techs or generalTypeId. The setter calls
     * run in a different order from the parameters, which does not matter because each setter
     * writes only its own field.
     */
    public Order(long requestId,
                 String requestNo,
                 String title,
                 float suggestedCost,
                 String techName,
                 int techId,
                 String techLogo,
                 String description,
                 float technicianScore,
                 boolean isHc,
                 String dateAndTime,
                 String modifiedDate,
                 String modifiedTime,
                 String questionTitle,
                 int questionTypeId,
                 String answer) {
        setTitle(title);
        setRequestId(requestId);
        setRequestNo(requestNo);
        setTechLogo(techLogo);
        setTechName(techName);
        setTechId(techId);
        setDescription(description);
        setTechnicianScore(technicianScore);
        setSuggestedCost(suggestedCost);
        setIsHc(isHc);
        setDateAndTime(dateAndTime);
        setModifiedDate(modifiedDate);
        setModifiedTime(modifiedTime);
        setQuestionTitle(questionTitle);
        setQuestionTypeId(questionTypeId);
        setAnswer(answer);
    }

    /**
     * Takes the same arguments as the constructor above minus suggestedCost, description,
     * technicianScore and isHc, which therefore stay 0f, null, 0f and false. With twelve arguments
     * against sixteen, the two overloads cannot be confused.
     */
    public Order(long requestId,
                 String requestNo,
                 String title,
                 String techName,
                 int techId,
                 String techLogo,
                 String dateAndTime,
                 String modifiedDate,
                 String modifiedTime,
                 String questionTitle,
                 int questionTypeId,
                 String answer) {
        setRequestId(requestId);
        setRequestNo(requestNo);
        setTitle(title);
        setTechName(techName);
        setTechId(techId);
        setTechLogo(techLogo);
        setDateAndTime(dateAndTime);
        setModifiedDate(modifiedDate);
        setModifiedTime(modifiedTime);
        setQuestionTitle(questionTitle);
        setQuestionTypeId(questionTypeId);
        setAnswer(answer);
    }

    public int getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(int questionId)
    {
        this.questionId = questionId;
    }

    public int getPrice()
    {
        return price;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    /**
     * requestId is the only long identifier here while the other ids are int, so assigning it to
     * an int needs an explicit narrowing cast.
     */
    public long getRequestId()
    {
        return requestId;
    }

    public void setRequestId(long requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestNo()
    {
        return requestNo;
    }

    public void setRequestNo(String requestNo)
    {
        this.requestNo = requestNo;
    }

    public String getQuestionTitle()
    {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle)
    {
        this.questionTitle = questionTitle;
    }

    public String getAnswer()
    {
        return answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public String getRootServiceType()
    {
        return rootServiceType;
    }

    public void setRootServiceType(String rootServiceType)
    {
        this.rootServiceType = rootServiceType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getStatusId()
    {
        return statusId;
    }

    public void setStatusId(int statusId)
    {
        this.statusId = statusId;
    }

    public String getStatusTitle()
    {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle)
    {
        this.statusTitle = statusTitle;
    }

    public int getSuggestionQty()
    {
        return suggestionQty;
    }

    public void setSuggestionQty(int suggestionQty)
    {
        this.suggestionQty = suggestionQty;
    }

    public String getDateAndTime()
    {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime)
    {
        this.dateAndTime = dateAndTime;
    }

    public String getTechLogo() {
        return techLogo;
    }

    public void setTechLogo(String techLogo)
    {
        this.techLogo = techLogo;
    }

    /**
     * returnValue is set only by the first constructor, setReturnValue or deserialization; the
     * other three constructors leave it 0.
     */
    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public int getTechId() {
        return techId;
    }

    public void setTechId(int techId)
    {
        this.techId = techId;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId)
    {
        this.questionTypeId = questionTypeId;
    }

    public int getGeneralTypeId() {
        return generalTypeId;
    }

    public void setGeneralTypeId(int generalTypeId)
    {
        this.generalTypeId = generalTypeId;
    }

    /**
     * techs is kept as one String as received, and nothing here splits or parses it.
     */
    public String getTechs() {
        return techs;
    }

    public void setTechs(String techs)
    {
        this.techs = techs;
    }

    public boolean getIsHc() {
        return isHc;
    }

    public void setIsHc(boolean isHc)
    {
        this.isHc = isHc;
    }

    public String getTechName() {
        return techName;
    }

    public void setTechName(String techName)
    {
        this.techName = techName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public float getTechnicianScore() {
        return technicianScore;
    }

    public void setTechnicianScore(float technicianScore)
    {
        this.technicianScore = technicianScore;
    }

    public float getSuggestedCost() {
        return suggestedCost;
    }

    public void setSuggestedCost(float suggestedCost)
    {
        this.suggestedCost = suggestedCost;
    }

    /**
     * Only the last two constructors, the setters or deserialization set modifiedDate and
     * modifiedTime, so they stay null otherwise. Both are plain strings, with no date parsing
     * here.
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
}
