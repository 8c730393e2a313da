/*
 * One selectable option of a question, as Gson reads it.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

public class Option {
    @SerializedName("id")
    public int id;
    @SerializedName("label")
    public String label;
    @SerializedName("value")
    public String value;
    /**
     * The JSON key is capitalised "Score", so a lowercase "score" key does not fill this field.
     */
    @SerializedName("Score")
    public String score;

    @SerializedName("isEscalated")
    public String isEscalated;

    /**
     * Returns value, not label.
     */
    @Override
    public String toString() {
        return this.value;
    }
}
