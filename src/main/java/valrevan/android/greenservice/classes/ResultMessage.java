package valrevan.android.greenservice.classes;

import java.util.ArrayList;

/**
 * Plain holder with no Gson annotations, used for an error report, a previous/next question pair,
 * or a recorded answer. Which fields are set depends on the constructor used.
 */
public class ResultMessage {

    private int errorNumber;
    private String errorMessage;
    private boolean errorResult;
    private boolean isAsked;
    private int prevQuestionId;
    private int nextQuestionId;
    /**
     * The ints from questionId down to answerId are exposed through Integer getters and setters.
     * Each setter unboxes its argument, so passing null throws a NullPointerException. A getter
     * never returns null.
     */
    private int questionId;
    private int questionTypeId;
    private int answerId;
    private String answerString;
    private ArrayList<Integer> answerMultiPos;
    private String latitude;
    private String longitude;
    private String date;
    private String time;

    /**
     * Only isAsked is set, and false is already its default. Every other field keeps its default:
     * 0 for ints and null for the strings and the list.
     */
    public ResultMessage() {
        this.setIsAsked(false);
    }

    /**
     * Sets only the navigation pair. errorResult and isAsked stay false, answerId is -1 (no
     * answer chosen yet, as in the pager adapter), and the other answer fields stay 0 or null.
     */
    public ResultMessage(int prevQuestionId, int nextQuestionId) {
        this.setPrevQuestionId(prevQuestionId);
        this.setNextQuestionId(nextQuestionId);
        this.setAnswerId(-1);
    }

    /**
     * Error form. The question and answer ids stay 0, so a reader must check errorResult before
     * treating them as real ids.
     */
    public ResultMessage(int errorNumber, String errorMessage, boolean errorResult, boolean isAsked) {
        this.setErrorNumber(errorNumber);
        this.setErrorMessage(errorMessage);
        this.setErrorResult(errorResult);
        this.setIsAsked(isAsked);
    }

    /**
     * Answer form. errorNumber and errorMessage stay at 0 and null, and prevQuestionId and
     * nextQuestionId stay 0.
     */
    public ResultMessage(int questionId,
                         int questionTypeId,
                         int answerId,
                         ArrayList<Integer> answerMultiPos,
                         String answerString,
                         String latitude,
                         String longitude,
                         String date,
                         String time,
                         boolean errorResult,
                         boolean isAsked) {

        this.setQuestionId(questionId);
        this.setQuestionTypeId(questionTypeId);
        this.setAnswerId(answerId);
        // The list reference is stored as given, with no copy. Later changes the caller makes to
        // that list show through getAnswerMultiPos().
        this.setAnswerMultiPos(answerMultiPos);
        this.setAnswerString(answerString);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setDate(date);
        this.setTime(time);
        this.setErrorResult(errorResult);
        this.setIsAsked(isAsked);
    }

    /**
     * @return the errorNumber
     */
    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * @param errorNumber the errorNumber to set
     */
    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return the errorResult
     */
    public boolean getErrorResult() {
        return errorResult;
    }

    /**
     * @param errorResult the errorResult to set
     */
    public void setErrorResult(boolean errorResult) {
        this.errorResult = errorResult;
    }


    /**
     * @return the questionId
     */
    public Integer getQuestionId() {
        return questionId;
    }

    /**
     * @param questionId the questionId to set
     */
    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    /**
     * @return the questionTypeId
     */
    public Integer getQuestionTypeId() {
        return questionTypeId;
    }

    /**
     * @param questionTypeId the questionTypeId to set
     */
    public void setQuestionTypeId(Integer questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    /**
     * @return the answerId
     */
    public Integer getAnswerId() {
        return answerId;
    }

    /**
     * @param answerId the answerId to set
     */
    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    /**
     * @return the nextQuestionId
     */
    public Integer getNextQuestionId() {
        return nextQuestionId;
    }

    /**
     * @param nextQuestionId the nextQuestionId to set
     */
    public void setNextQuestionId(Integer nextQuestionId) {
        this.nextQuestionId = nextQuestionId;
    }

    /**
     * @return the prevQuestionId
     */
    public Integer getPrevQuestionId() {
        return prevQuestionId;
    }

    /**
     * @param prevQuestionId the prevQuestionId to set
     */
    public void setPrevQuestionId(Integer prevQuestionId) {
        this.prevQuestionId = prevQuestionId;
    }

    /**
     * @return the answerMultiPos
     */
    public ArrayList<Integer> getAnswerMultiPos() {
        return answerMultiPos;
    }

    /**
     * @param answerMultiPos the answerMultiPos to set
     */
    public void setAnswerMultiPos(ArrayList<Integer> answerMultiPos) {
        this.answerMultiPos = answerMultiPos;
    }

    /**
     * @return the answerString
     */
    public String getAnswerString() {
        return answerString;
    }

    /**
     * @param answerString the answerString to set
     */
    public void setAnswerString(String answerString) {
        this.answerString = answerString;
    }

    /**
     * @return the latitude
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    public boolean getIsAsked() {
        return isAsked;
    }

    public void setIsAsked(boolean isAsked) {
        this.isAsked = isAsked;
    }
}
