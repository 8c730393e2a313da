/*
 * Holds one quality audit as a mutable record with public fields and read-only accessors, several
 * of which expose a field under another name. AuditScheduleCallback builds one per audit_lists
 * entry through the full constructor and hands it to TagDatabase.saveQualityLog.
 */
package app.survey.model2;

/**
 * One quality_audits row. flag is the in-progress flag as text ("true"/"false"), auditSource the
 * quality type and isSchedule "true"/"false". nextRunDate and toleranceDate are epoch seconds as
 * text.
 */
public class AuditItem {

    /**
     * Stays -1 with the no-arg constructor, while AuditScheduleCallback passes 0.
     */
    public int id = -1;
    public String tagNote;
    public String address;
    public String nextRunDate;
    public int daysRemaining;
    public int createdDate;
    public String tagId;
    public String tagUrl;
    public int tolerance;
    public String toleranceDate;
    public int color;
    /**
     * Kept as text, so a test must compare strings such as "true" rather than read a boolean.
     */
    public String flag;
    public int auditSource;
    public String isSchedule;
    public String redirectUrl;

    public AuditItem() {
    }

    /**
     * Each argument lands in the field of the same name except myTagId, which becomes tagId;
     * AuditScheduleCallback fills it from the "mytagid" key.
     */
    public AuditItem(int id, String tagNote, String address, String nextRunDate, int daysRemaining, int createdDate, String myTagId, String tagUrl, int tolerance, String toleranceDate, int color, String flag, int auditSource, String isSchedule, String redirectUrl) {
        this.id = id;
        this.tagNote = tagNote;
        this.address = address;
        this.nextRunDate = nextRunDate;
        this.daysRemaining = daysRemaining;
        this.createdDate = createdDate;
        this.tagId = myTagId;
        this.tagUrl = tagUrl;
        this.tolerance = tolerance;
        this.toleranceDate = toleranceDate;
        this.color = color;
        this.flag = flag;
        this.auditSource = auditSource;
        this.isSchedule = isSchedule;
        this.redirectUrl = redirectUrl;
    }

    public String getTagNote() {
        return tagNote;
    }

    public String getTagId() {
        return tagId;
    }

    public String getAddress() {
        return address;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public String getNextRunDate() {
        return nextRunDate;
    }

    public int getTolerance() {
        return tolerance;
    }

    /**
     * The tolerance date, after which the audit is overdue.
     */
    public String getExpiryDate() {
        return toleranceDate;
    }

    /**
     * The in-progress flag, "true" or "false".
     */
    public String getInProgress() {
        return flag;
    }

    /**
     * Returns auditSource, which AuditScheduleCallback fills from the "audit_source" key.
     */
    public int getQualityType() {
        return auditSource;
    }

    /**
     * Returns the raw isSchedule text, not a parsed boolean.
     */
    public String getScheduled() {
        return isSchedule;
    }
}
