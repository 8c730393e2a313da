/*
 * Carries one answer with a string id, value, score, type, field type and answered-question count,
 * each bound to the JSON key of the same name.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

public class AnswerRecord {
    @SerializedName("id")
    public String id;
    @SerializedName("value")
    public String value;
    @SerializedName("score")
    public String score;
    @SerializedName("type")
    public String type;
    @SerializedName("totalAnsweredQuestions")
    public int totalAnsweredQuestions;
    @SerializedName("fieldType")
    public String fieldType;

    /**
     * Argument order differs from field order: fieldType comes after type and before the count.
     */
    public AnswerRecord(String id, String value, String score, String type, String fieldType, int totalAnsweredQuestions) {
        this.id = id;
        this.value = value;
        this.score = score;
        this.fieldType = fieldType;
        this.type = type;
        this.totalAnsweredQuestions = totalAnsweredQuestions;
    }
}
