/*
 * One group of survey questions with its title, header and footer text, id, score percentages and
 * tags, as Gson reads them.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuestionSet {
    @SerializedName("fields")
    public ArrayList<QuestionField> fields;

    @SerializedName("question_set_title")
    public String title;

    @SerializedName("question_set_header_text")
    public String headerText;

    @SerializedName("question_set_footer_text")
    public String footerText;

    @SerializedName("question_set_id")
    public int questionSetId;

    @SerializedName("total_score_percentage")
    public ArrayList<String> totalScorePercentage;

    @SerializedName("associated_tags")
    public ArrayList<TagItem> tags;

    /**
     * The hint fields have no annotation, so Gson binds them, if at all, under their own field
     * names.
     */
    public String titleHint;
    public String headerHint;
    public String footerHint;
}
