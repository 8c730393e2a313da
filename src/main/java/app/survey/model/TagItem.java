/*
 * Represents a tag linked to a question set; Gson maps tag_id, stag_id, tag_note and office_id
 * through their annotations.
 */
package app.survey.model;

import com.google.gson.annotations.SerializedName;

public class TagItem {
    /**
     * id and sortOrder have no annotation, so Gson matches them to keys spelled exactly like the
     * fields.
     */
    public int id;

    @SerializedName("tag_id")
    public String tagId;

    @SerializedName("stag_id")
    public String stagId;

    @SerializedName("tag_note")
    public String tagNote;

    public int sortOrder;

    @SerializedName("office_id")
    public int officeId;

    public TagItem(int id, String tagId, String stagId, String tagNote, int sortOrder, int officeId) {
        this.id = id;
        this.tagId = tagId;
        this.stagId = stagId;
        this.tagNote = tagNote;
        this.sortOrder = sortOrder;
        this.officeId = officeId;
    }

    /**
     * Leaves id at 0.
     */
    public TagItem(String tagId, String stagId, String tagNote, int sortOrder, int officeId) {
        this.tagId = tagId;
        this.stagId = stagId;
        this.tagNote = tagNote;
        this.sortOrder = sortOrder;
        this.officeId = officeId;
    }

    public TagItem() {
    }
}
