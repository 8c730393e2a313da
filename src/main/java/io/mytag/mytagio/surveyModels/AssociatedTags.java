/*
 * Holds one tag linked to a question set; Gson reads tag_id, stag_id, tag_note and office_id
 * through the annotations, while localId and qsId have no annotation and so are read under their
 * own field names.
 */
package io.mytag.mytagio.surveyModels;

import com.google.gson.annotations.SerializedName;

public class AssociatedTags {

    /**
     * Only the six-argument constructor or setLocalId sets this; the no-argument and five-argument
     * constructors leave it 0.
     */
    public int localId;

    @SerializedName("tag_id")
    public String tagID;

    @SerializedName("stag_id")
    public String sTagID;

    @SerializedName("tag_note")
    public String tagNote;

    public int qsId;

    @SerializedName("office_id")
    public int officeId;


    public AssociatedTags() {
    }

    /**
     * Same as the six-argument constructor except that localId keeps its default 0.
     */
    public AssociatedTags(String tagID, String sTagID, String tagNote, int qsId, int officeId) {
        this.tagID = tagID;
        this.sTagID = sTagID;
        this.tagNote = tagNote;
        this.qsId = qsId;
        this.officeId = officeId;
    }

    public AssociatedTags(int localId, String tagID, String sTagID, String tagNote, int qsId, int officeId) {
        this.localId = localId;
        this.tagID = tagID;
        this.sTagID = sTagID;
        this.tagNote = tagNote;
        this.qsId = qsId;
        this.officeId = officeId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getOfficeId() {
        return officeId;
    }

    public void setOfficeId(int officeId) {
        this.officeId = officeId;
    }

    public int getQsId() {
        return qsId;
    }

    public void setQsId(int qsId) {
        this.qsId = qsId;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagNote() {
        return tagNote;
    }

    public void setTagNote(String tagNote) {
        this.tagNote = tagNote;
    }

    public String getsTagID() {
        return sTagID;
    }

    public void setsTagID(String sTagID) {
        this.sTagID = sTagID;
    }


}
