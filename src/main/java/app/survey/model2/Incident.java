/*
 * Describes an incident raised against a tag. The tag, location, office, time, title and image URL
 * go to the TagRecord base, and this class adds the description, media paths, signature, notes and
 * three enums for category, attachment kind and status. Static helpers turn the status and
 * attachment enums into integer codes for storage, and categoryFromCode turns a category code back
 * into an enum. getCreatedAtSeconds parses the inherited createdAt text into a number, returning 0
 * if that call throws.
 */
package app.survey.model2;

import app.media.AppHelper;

/*
 ********************************************************************************
 *                                                                              *
 * Incident
 *                                                                              *
 * Represents an incident report entity.                                        *
 *                                                                              *
 ********************************************************************************
 */
public class Incident extends TagRecord {
    /**
     * statusCode maps these states to stored codes: NONE 0, SWIPED 1, SYNCED 3, MEDIA_UPLOADED 6.
     * OPEN, DONE_SOLVED and DONE_NOT_SOLVED are the workflow states the upload JSON reports; they
     * are not stored and statusCode gives 0 for them.
     */
    public enum IncidentStatus {
        NONE,
        SWIPED,
        SYNCED,
        MEDIA_UPLOADED,
        OPEN,
        DONE_SOLVED,
        DONE_NOT_SOLVED
    }

    public enum IncidentCategory {
        NORMAL_INCIDENT,
        NON_CONFORMITY,
        BOTH
    }

    /**
     * mediaTypeCode stores these as 0 to 5 in declaration order, with NONE as 0.
     */
    public enum AttachmentType {
        NONE,
        DECRIPTION_ONLY,
        PHOTO_ONLY,
        VIDEO_ONLY,
        PHOTO_AND_DESC,
        VIDEO_AND_DESC
    }

    @Override
    public long getCreatedAtSeconds() {
        // The try turns any exception from the parse into 0, so callers get a number instead of an
        // exception.
        try {
            return AppHelper.parseLongOrZero(createdAt);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * remarks, category, label, imageUrl, categoryCode and mediaCode are not set by the
     * no-argument constructor, so they start as null or 0.
     */
    public String remarks;
    public long incidentId;
    public String description;
    public String photoPath;
    public String videoPath;
    public String signature;
    public String notes;
    public IncidentCategory category;
    public AttachmentType attachmentType;
    public IncidentStatus status;
    public int categoryCode;
    public int mediaCode;
    public String label;
    /**
     * Both full constructors pass imageUrl to the base and also store it here. The overridden
     * getImageUrl and setImageUrl read and write this field.
     */
    public String imageUrl;
    /**
     * Identifier of the survey or audit answer the incident was raised from. It has no column, so
     * it is only sent with the upload built in memory.
     */
    public String uniqueId;
    /**
     * Path of an audio note. The incidents table has no column for it, so it is not stored.
     */
    public String audioPath;

    /**
     * Gives incidentId -1, empty strings for the description, paths, signature and notes, and NONE
     * for attachment type and status.
     */
    public Incident() {
        this.incidentId = -1L;
        this.description = "";
        this.photoPath = "";
        this.videoPath = "";
        this.signature = "";
        this.notes = "";
        this.attachmentType = Incident.AttachmentType.NONE;
        this.status = Incident.IncidentStatus.NONE;
    }

    public Incident(long incidentId, String tagId, String secureTagId, double latitude, double longitude, String address, String officeId, String createdAt, String description, String photoPath, String videoPath, String signature, String notes, AttachmentType attachmentType, IncidentStatus status, IncidentCategory category, int categoryCode, int mediaCode, String title, String label, String imageUrl) {
        super(tagId, secureTagId, latitude, longitude, address, officeId, createdAt, title, imageUrl, "");
        this.incidentId = incidentId;
        this.description = description;
        this.photoPath = photoPath;
        this.videoPath = videoPath;
        this.signature = signature;
        this.notes = notes;
        this.attachmentType = attachmentType;
        this.status = status;
        this.category = category;
        this.categoryCode = categoryCode;
        this.mediaCode = mediaCode;
        this.label = label;
        this.imageUrl = imageUrl;
    }

    /**
     * Unlike the other constructors, this one leaves signature and notes null. It also sets
     * incidentId to -1.
     */
    public Incident(String tagId, String secureTagId, double latitude, double longitude, String address, String officeId, String description, String photoPath, String videoPath, AttachmentType attachmentType, IncidentStatus status, IncidentCategory category, int categoryCode, int mediaCode, String title, String label, String imageUrl) {
        super(tagId, secureTagId, latitude, longitude, address, officeId, "", title, imageUrl, "");
        this.incidentId = -1L;
        this.description = description;
        this.photoPath = photoPath;
        this.videoPath = videoPath;
        this.attachmentType = attachmentType;
        this.status = status;
        this.category = category;
        this.categoryCode = categoryCode;
        this.mediaCode = mediaCode;
        this.label = label;
        this.imageUrl = imageUrl;
    }


    /**
     * Helper to give UI code a convenient way to fetch the workflow status.
     */
    public IncidentStatus getStatus() {
        return this.status;
    }

    /**
     * A null status gives 0, the same as NONE, so callers need no null check before storing.
     */
    public static int statusCode(IncidentStatus status) {
        if (status == null) {
            return 0;
        } else {
            switch (status) {
                case SWIPED:
                    return 1;
                case SYNCED:
                    return 3;
                case MEDIA_UPLOADED:
                    return 6;
                case NONE:
                default:
                    return 0;
            }
        }
    }

    /**
     * Example: 1 gives NON_CONFORMITY and 2 gives BOTH. Codes 0, 3 or -1, like any other value,
     * give NORMAL_INCIDENT.
     */
    public static IncidentCategory categoryFromCode(int code) {
        switch (code) {
            case 1:
                return Incident.IncidentCategory.NON_CONFORMITY;
            case 2:
                return Incident.IncidentCategory.BOTH;
            default:
                return Incident.IncidentCategory.NORMAL_INCIDENT;
        }
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setImageUrl(String url) {
        imageUrl = url;
    }

    @Override
    public void setLabel(String l) {
        label = l;
    }


    /**
     * A null type gives 0, the same as NONE.
     */
    public static int mediaTypeCode(AttachmentType type) {
        if (type == null) {
            return 0;
        } else {
            switch (type) {
                case DECRIPTION_ONLY:
                    return 1;
                case PHOTO_ONLY:
                    return 2;
                case VIDEO_ONLY:
                    return 3;
                case PHOTO_AND_DESC:
                    return 4;
                case VIDEO_AND_DESC:
                    return 5;
                case NONE:
                default:
                    return 0;
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public String getNotes() {
        return this.notes;
    }

    /**
     * Presence is decided by AppHelper.hasMinLength with a minimum of 5, not by a plain null or
     * empty check.
     */
    public boolean hasPhoto() {
        return AppHelper.hasMinLength(photoPath, 5);
    }

    public boolean hasVideo() {
        return AppHelper.hasMinLength(videoPath, 5);
    }


}
