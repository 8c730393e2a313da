/*
 * Top-level reply read by Gson: a status, a success string, and the question sets under "survey".
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SurveyResponse {
    @SerializedName("status")
    public int status;
    @SerializedName("success")
    public String success;
    @SerializedName("survey")
    public ArrayList<QuestionSet> survey = new ArrayList<>();
}
