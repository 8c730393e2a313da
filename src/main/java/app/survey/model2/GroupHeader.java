package app.survey.model2;

/**
 * Header row of the swipe-log list. key names the group's entry in the child map; title, note,
 * time and status are the column captions shown.
 */
public class GroupHeader {

    public String key;
    public String title;
    public String note;
    public String time;
    public String status;

    public GroupHeader(String key, String title, String note, String time, String status) {
        this.key = key;
        this.title = title;
        this.note = note;
        this.time = time;
        this.status = status;
    }
}
