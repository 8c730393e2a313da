/*
 * Holds one media sync record: owner and session ids, a comment, photo and video paths, sync and
 * completion states, timestamps and a remote id. syncStatusCode turns a SyncStatus into its stored
 * integer. The two full constructors differ only in whether recordId is set.
 */
package app.survey.model2;

public class MediaSyncRecord extends SortableItem {

    public enum CompletionStatus {
        NONE,
        COMPLETED
    }

    public enum SyncStatus {
        NONE,
        SYNCED,
        MEDIA_UPLOADED
    }

    /**
     * Example: SYNCED gives 1 and MEDIA_UPLOADED gives 2, while NONE and null give 0. These codes
     * differ from Incident.statusCode, where SYNCED is 3.
     */
    public static int syncStatusCode(SyncStatus status) {
        if (status == null) {
            return 0;
        } else {
            switch (status) {
                case SYNCED:
                    return 1;
                case MEDIA_UPLOADED:
                    return 2;
                case NONE:
                default:
                    return 0;
            }
        }
    }

    /*
     ********************************************************************************
     *                                                                              *
     * Variables                                                                    *
     *                                                                              *
     ********************************************************************************
     */

    public int recordId;
    public String ownerId;
    public String sessionId;
    public String comment;
    public String photoPath;
    public String videoPath;
    /**
     * Both enum fields are null after the no-argument constructor. syncStatusCode treats a null as
     * 0.
     */
    public SyncStatus syncStatus;
    public CompletionStatus completionStatus;
    public long createdAt;
    public long updatedAt;
    public String remoteId;

    public MediaSyncRecord() {
    }

    public MediaSyncRecord(int recordId, String ownerId, String sessionId, String comment, String photoPath, String videoPath, SyncStatus syncStatus, CompletionStatus completionStatus, long createdAt, long updatedAt, String remoteId) {
        this.recordId = recordId;
        this.ownerId = ownerId;
        this.sessionId = sessionId;
        this.comment = comment;
        this.photoPath = photoPath;
        this.videoPath = videoPath;
        this.syncStatus = syncStatus;
        this.completionStatus = completionStatus;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.remoteId = remoteId;
    }

    /**
     * Leaves recordId at its default 0. The remaining fields are set exactly as in the full
     * constructor.
     */
    public MediaSyncRecord(String ownerId, String sessionId, String comment, String photoPath, String videoPath, SyncStatus syncStatus, CompletionStatus completionStatus, long createdAt, long updatedAt, String remoteId) {
        this.ownerId = ownerId;
        this.sessionId = sessionId;
        this.comment = comment;
        this.photoPath = photoPath;
        this.videoPath = videoPath;
        this.syncStatus = syncStatus;
        this.completionStatus = completionStatus;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.remoteId = remoteId;
    }


}
