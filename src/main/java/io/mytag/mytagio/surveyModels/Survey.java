/*
 * Represents one question set from the "survey" list: its id, header, title and footer text, its
 * associated tags and its question fields. tagId, secureTagId and tagNote have no @SerializedName,
 * so Gson matches them by field name. Both lists start empty and are filled by Gson or replaced
 * through the constructor or setters.
 */
package io.mytag.mytagio.surveyModels;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Survey {

    @SerializedName("question_set_id")
    public int questionSetId;

    @SerializedName("question_set_header_text")
    public String questionSetHeaderText;

    @SerializedName("question_set_title")
    public String questionSetTitle;

    /**
     * The JSON key ends in "footer_text", while the field is named questionSetFootText.
     */
    @SerializedName("question_set_footer_text")
    public String questionSetFootText;

    public String tagId;
    public String secureTagId;

    public String getTagNote() {
        return tagNote;
    }

    public void setTagNote(String tagNote) {
        this.tagNote = tagNote;
    }

    public String tagNote;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getSecureTagId() {
        return secureTagId;
    }

    public void setSecureTagId(String secureTagId) {
        this.secureTagId = secureTagId;
    }

    /**
     * Has no getter or setter, so it is used through the public field; the seven-argument
     * constructor does not touch it, leaving the initial empty list.
     */
    @SerializedName("associated_tags")
    public ArrayList<AssociatedTags> associatedTags = new ArrayList<>();


    @SerializedName("fields")
    public ArrayList<Fields> fieldList = new ArrayList<>();

    /**
     * Only the id is set; the texts and tag ids stay null and both lists stay empty.
     */
    public Survey(int questionSetId) {
        this.questionSetId = questionSetId;
    }

    /**
     * The tagID argument goes to tagId and sTagID to secureTagId; tagNote is not set. fieldList
     * keeps the reference passed in, so later changes to that list show in this survey, and a null
     * argument leaves fieldList null.
     */
    public Survey(int questionSetId, String questionSetHeaderText, String questionSetTitle, String questionSetFootText, String tagID, String sTagID, ArrayList<Fields> fieldList) {
        this.questionSetId = questionSetId;
        this.questionSetHeaderText = questionSetHeaderText;
        this.questionSetTitle = questionSetTitle;
        this.questionSetFootText = questionSetFootText;
        this.tagId = tagID;
        this.secureTagId = sTagID;
        this.fieldList = fieldList;
    }

    public int getQuestionSetId() {
        return questionSetId;
    }

    public void setQuestionSetId(int questionSetId) {
        this.questionSetId = questionSetId;
    }

    public String getQuestionSetHeaderText() {
        return questionSetHeaderText;
    }

    public void setQuestionSetHeaderText(String questionSetHeaderText) {
        this.questionSetHeaderText = questionSetHeaderText;
    }

    public String getQuestionSetTitle() {
        return questionSetTitle;
    }

    public void setQuestionSetTitle(String questionSetTitle) {
        this.questionSetTitle = questionSetTitle;
    }

    public String getQuestionSetFootText() {
        return questionSetFootText;
    }

    public void setQuestionSetFootText(String questionSetFootText) {
        this.questionSetFootText = questionSetFootText;
    }

    /**
     * Returns the list held by this object, so adding or removing fields through it changes the
     * survey.
     */
    public ArrayList<Fields> getFieldList() {
        return fieldList;
    }

    public void setFieldList(ArrayList<Fields> fieldList) {
        this.fieldList = fieldList;
    }
}
