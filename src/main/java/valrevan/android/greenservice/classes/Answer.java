/*
 * One answer choice to a question: its id, title, the number of the question that follows it, a
 * checked flag and a default marker held as an int.
 */
package valrevan.android.greenservice.classes;

public class Answer {

    private Integer answerId;
    private String answerTitle;
    private Integer nextQues;
    private boolean isCheck;
    private Integer isDefault;

    public Answer(Integer answerId, String answerTitle, int nextQues,int isDefault) {
        this.setAnswerId(answerId);
        this.setAnswerTitle(answerTitle);
        this.setNextQues(nextQues);
        // Every answer starts unchecked; only setIsCheck changes that.
        this.setIsCheck(false);
        this.setIsDefault(isDefault);
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public Integer getNextQues() {
        return nextQues;
    }

    public void setNextQues(Integer nextQues) {
        this.nextQues = nextQues;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Unboxes the stored Integer; setIsDefault takes an int, so through the setters it is never
     * null.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
