package valrevan.android.greenservice.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("quesTypeId")
    private Integer quesTypeId;
    @Expose
    @SerializedName("answers")
    private String answers;
    @Expose
    @SerializedName("isRequired")
    private boolean isRequired;
    /**
     * Stored as a primitive int, yet the getter and setter use Integer. Passing a null Integer to
     * the setter throws a NullPointerException on unboxing.
     */
    @Expose
    @SerializedName("generalTypeId")
    private int generalTypeId;

    /**
     * Constructor
     *
     * @param id
     * @param title
     * @param quesTypeId
     * @param answers
     * @param isRequired
     * @param generalTypeId
     */
    public QuestionAnswer(Integer id, String title, int quesTypeId,
                          String answers, boolean isRequired, int generalTypeId) {
        // quesTypeId arrives as an int and is boxed to Integer here, so a question built this way
        // never has a null type.
        this.setId(id);
        this.setTitle(title);
        this.setQuesTypeId(quesTypeId);
        this.setAnswers(answers);
        this.setIsRequired(isRequired);
        this.setGeneralTypeId(generalTypeId);
    }

    /**
     * Sets only title and answers. id and quesTypeId stay null, isRequired stays false and
     * generalTypeId stays 0, so callers must not unbox getQuesTypeId() or getId() on such an
     * instance.
     */
    public QuestionAnswer(String title, String answers) {
        this.setTitle(title);
        this.setAnswers(answers);
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the quesTypeId
     */
    public Integer getQuesTypeId() {
        return quesTypeId;
    }

    /**
     * @param quesTypeId the quesTypeId to set
     */
    public void setQuesTypeId(Integer quesTypeId) {
        this.quesTypeId = quesTypeId;
    }

    /**
     * @return the answers
     */
    public String getAnswers() {
        return answers;
    }

    /**
     * @param answers the answers to set
     */
    public void setAnswers(String answers) {
        this.answers = answers;
    }

    /**
     * @return the isRequired
     */
    public boolean getIsRequired() {
        return isRequired;
    }

    /**
     * @param isRequired the isRequired to set
     */
    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * @return the generalTypeId
     */
    public Integer getGeneralTypeId() {
        return generalTypeId;
    }

    /**
     * @param generalTypeId the generalTypeId to set
     */
    public void setGeneralTypeId(Integer generalTypeId) {
        this.generalTypeId = generalTypeId;
    }


}
