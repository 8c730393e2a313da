package io.mytag.mytagio.surveyModels;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Question set is the outermost layer of the survey JSON
 * and holds the list of Survey objects.
 *
 * use :
 * Gson gson = new Gson();
 * QuestionSets qs = gson.fromJson(json, QuestionSets.class);
 *
 * to convert the JSON to java Object.
 */

public class QuestionSets {

    @SerializedName("status")
    public int status;

    @SerializedName("success")
    public String success;

    /**
     * Starts empty so a response without "survey" yields an empty list. An explicit JSON null
     * still sets it to null.
     */
    @SerializedName("survey")
    public ArrayList<Survey> surveyArrayList = new ArrayList<>();

    public QuestionSets() {
    }


    /**
     * success is left null here.
     */
    public QuestionSets(int status, ArrayList<Survey> surveyArrayList) {
        this.status = status;
        this.surveyArrayList = surveyArrayList;
    }

    public QuestionSets(int status, String success, ArrayList<Survey> surveyArrayList) {
        this.status = status;
        this.success = success;
        this.surveyArrayList = surveyArrayList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Survey> getSurveyArrayList() {
        return surveyArrayList;
    }

    public void setSurveyArrayList(ArrayList<Survey> surveyArrayList) {
        this.surveyArrayList = surveyArrayList;
    }

}
