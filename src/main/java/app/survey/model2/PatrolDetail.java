/*
 * Holds one saved patrol as a mutable record of text fields. The constructor taking an id rebuilds
 * a stored row, and the shorter one builds a new record whose id keeps its -1 default. setStatus
 * moves its sync-state text.
 */
package app.survey.model2;

/**
 * One save_patrol row. status is the sync state as text ("NONE" or "SYNCED"); patrolStatus is the
 * patrol's own end status.
 */
public class PatrolDetail extends SortableItem {

    public int id = -1;
    public String patrolId;
    public String propertyId;
    public String comment;
    public String swipePoints;
    public String missedPoints;
    public String status;
    public String patrolStatus;
    /**
     * Kept as text, and this class never parses it.
     */
    public String endTimestamp;

    public PatrolDetail() {
    }

    /**
     * Copies each argument as given, with no checks on the status texts.
     */
    public PatrolDetail(int id, String patrolId, String propertyId, String comment, String swipePoints, String missedPoints, String status, String patrolStatus, String endTimestamp) {
        this.id = id;
        this.patrolId = patrolId;
        this.propertyId = propertyId;
        this.comment = comment;
        this.swipePoints = swipePoints;
        this.missedPoints = missedPoints;
        this.status = status;
        this.patrolStatus = patrolStatus;
        this.endTimestamp = endTimestamp;
    }

    /**
     * With this constructor id stays -1.
     */
    public PatrolDetail(String patrolId, String propertyId, String comment, String swipePoints, String missedPoints, String status, String patrolStatus, String endTimestamp) {
        this.patrolId = patrolId;
        this.propertyId = propertyId;
        this.comment = comment;
        this.swipePoints = swipePoints;
        this.missedPoints = missedPoints;
        this.status = status;
        this.patrolStatus = patrolStatus;
        this.endTimestamp = endTimestamp;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Stores any text without checking that it is "NONE" or "SYNCED", and only this object
     * changes.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
