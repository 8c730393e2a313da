package app.survey.model2;

/**
 * One pop_full_schedule row. propertyType is "PATROL", "ROUTES" or another list type; tagType is
 * "starttag", "stoptag" or empty; timeStamp is the last swipe in epoch seconds as text ("" when
 * never swiped). address, swipeCount and note have no column and are only used by the list.
 */
public class PopSchedule {

    public int id = -1;
    public String tagId = "";
    public String secureTagId = "";
    public String tagName = "";
    public String propertyName = "";
    public String timeStamp = "";
    public String tagNote = "";
    public String status = "";
    public String tagUrl = "";
    public String tagType = "";
    public String propertyType = "";
    public String patrolId = "";
    public String propertyId = "";
    public String currentStatus = "";
    public String address = "";
    public String swipeCount = "";
    public String note = "";

    public PopSchedule() {
    }

    public PopSchedule(int id, String tagId, String secureTagId, String tagName, String propertyName, String timeStamp, String tagNote, String status, String tagUrl, String tagType, String propertyType, String patrolId, String propertyId, String currentStatus) {
        this.id = id;
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.tagName = tagName;
        this.propertyName = propertyName;
        this.timeStamp = timeStamp;
        this.tagNote = tagNote;
        this.status = status;
        this.tagUrl = tagUrl;
        this.tagType = tagType;
        this.propertyType = propertyType;
        this.patrolId = patrolId;
        this.propertyId = propertyId;
        this.currentStatus = currentStatus;
    }
}
