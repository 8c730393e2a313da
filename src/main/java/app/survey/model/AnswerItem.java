/*
 * Holds one answer as Gson reads it from JSON: a numeric id, the answer value and score as
 * strings, a type, and a count of answered questions.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

public class AnswerItem {
    @SerializedName("id")
    public int id;
    @SerializedName("value")
    public String value;
    @SerializedName("score")
    public String score;
    @SerializedName("type")
    public String type;
    @SerializedName("totalAnsweredQuestions")
    public int totalAnsweredQuestions;

    /**
     * Leaves type null; use the five-argument constructor when the type is known.
     */
    public AnswerItem(int id, String value, String score, int totalAnsweredQuestions) {
        this.id = id;
        this.value = value;
        this.score = score;
        this.totalAnsweredQuestions = totalAnsweredQuestions;
    }


    public AnswerItem(int id, String value, String score, String type, int totalAnsweredQuestions) {
        this.id = id;
        this.value = value;
        this.score = score;
        this.type = type;
        this.totalAnsweredQuestions = totalAnsweredQuestions;
    }
}
