/*
 * Holds one stored or pending audit answer as a plain mutable record whose fields are all public.
 * The constructor that takes an id rebuilds a row read back from storage, while the shorter one
 * builds a new answer and leaves id at its -1 default. Callers read the media text through
 * getAttachments and move the sync state through setSyncState.
 */
package app.survey.model2;

/**
 * One audit_answers row. answer holds the audit response JSON and media a JSON array of
 * {"path":…} entries. Status codes: sync NONE 0, SYNCED 1, MEDIA_UPLOADED 2; completion NONE 0,
 * COMPLETED 1, DRAFT 2.
 */
public class AuditAnswer extends SortableItem {

    /**
     * Declaration order matches the stored codes, so each constant's ordinal equals its code, and
     * reordering the constants would shift them.
     */
    public enum AuditSyncState {
        NONE,
        SYNCED,
        MEDIA_UPLOADED
    }

    public enum CompletionStatus {
        NONE,
        COMPLETED,
        DRAFT
    }

    public int id = -1;
    public String tagId;
    public String secureTagId;
    public String questionSetId;
    public String answer;
    public String media;
    public AuditSyncState syncState;
    public CompletionStatus completionStatus;
    public long createdAt;
    public long updatedAt;
    public String tagNote;

    /**
     * Leaves every reference field null, both times at 0 and id at -1.
     */
    public AuditAnswer() {
    }

    /**
     * Copies each argument as given, with no checks, so null enums are kept.
     */
    public AuditAnswer(int id, String tagId, String secureTagId, String questionSetId, String answer, String media, AuditSyncState syncState, CompletionStatus completionStatus, long createdAt, long updatedAt, String tagNote) {
        this.id = id;
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSetId = questionSetId;
        this.answer = answer;
        this.media = media;
        this.syncState = syncState;
        this.completionStatus = completionStatus;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
    }

    /**
     * With this constructor id stays -1, so the answer is not yet stored.
     */
    public AuditAnswer(String tagId, String secureTagId, String questionSetId, String answer, String media, AuditSyncState syncState, CompletionStatus completionStatus, long createdAt, long updatedAt, String tagNote) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSetId = questionSetId;
        this.answer = answer;
        this.media = media;
        this.syncState = syncState;
        this.completionStatus = completionStatus;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
    }

    public int getId() {
        return id;
    }

    /**
     * The media JSON array text.
     */
    public String getAttachments() {
        return media;
    }

    public AuditSyncState getSyncState() {
        return syncState;
    }

    /**
     * Changes only the in-memory state and leaves updatedAt as it was.
     */
    public void setSyncState(AuditSyncState syncState) {
        this.syncState = syncState;
    }
}
