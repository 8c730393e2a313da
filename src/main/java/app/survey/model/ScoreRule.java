/*
 * One scoring rule: an operator, a score, and a list of values read from the "value" key.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScoreRule {
    @SerializedName("operator")
    public String operator;
    @SerializedName("score")
    public String score;
    @SerializedName("value")
    public ArrayList<String> values = new ArrayList<>();
}
