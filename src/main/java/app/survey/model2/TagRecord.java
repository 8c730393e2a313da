/*
 * Describes one tag record: ids, coordinates, title, creation time, description, sync state, note,
 * question set, address, label and image links, with every string field starting as an empty
 * string. Each constructor runs the no-argument one first and then overwrites only what it
 * receives, so fields a constructor does not take keep those defaults. stateToCode maps the sync
 * state to an integer code, sortKey supplies the raw createdAt text, and getCoordinates formats
 * the location as text.
 */
package app.survey.model2;

import app.media.AppHelper;

public class TagRecord extends SortableItem {
    /**
     * Stays -1 unless the first constructor sets it; the second constructor sets -1 explicitly and
     * the third leaves the default.
     */
    public long recordId = -1;
    public String tagId = "";
    public String secureTagId = "";
    public double latitude = 0;
    public double longitude = 0;
    public String title = "";
    public String createdAt = "";
    public String description = "";
    public SyncState state = SyncState.NONE;
    /**
     * imageUrl, thumbUrl, extraC, extraD and extraX have no initializer here; the no-argument
     * constructor sets them to empty strings.
     */
    public String note = "", questionSet = "", address = "", imageUrl, thumbUrl, extraC, extraD, extraX;

    /**
     * The single space is replaced by the empty string in the no-argument constructor, which every
     * constructor runs, so a new record never keeps it.
     */
    public String label = " ";

    public TagRecord() {
        label = "";
        imageUrl = "";
        thumbUrl = "";
        extraC = "";
        extraD = "";
        extraX = "";
    }

    public TagRecord(long recordId, String tagId, String secureTagId, double latitude, double longitude,
                     String title, String createdAt, String description, SyncState state, String note, String questionSet,
                     String address, String label, String imageUrl, String thumbUrl, String extraC, String extraD, String extraX) {
        this();
        this.recordId = recordId;
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.createdAt = createdAt;
        this.description = description;
        this.state = state;
        this.note = note;
        this.questionSet = questionSet;
        this.address = address;
        this.label = label;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.extraC = extraC;
        this.extraD = extraD;
        this.extraX = extraX;

    }

    /**
     * note is not a parameter and stays empty; recordId is -1 and description is empty.
     */
    public TagRecord(String tagId, String secureTagId, double latitude, double longitude,
                     String title, String createdAt, SyncState state, String questionSet,
                     String address, String label, String imageUrl, String thumbUrl, String extraC, String extraD,
                     String extraX) {
        this();
        this.recordId = -1;
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.createdAt = createdAt;
        this.description = "";
        this.state = state;
        this.questionSet = questionSet;
        this.address = address;
        this.label = label;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.extraC = extraC;
        this.extraD = extraD;
        this.extraX = extraX;

    }

    /**
     * Leaves state at NONE, recordId at -1, and note, address, label, thumbUrl, extraC and extraD
     * as empty strings.
     */
    public TagRecord(String tagId, String secureTagId, double latitude, double longitude,
                     String title, String createdAt, String description, String questionSet, String imageUrl, String extraX) {
        this();
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.createdAt = createdAt;
        this.description = description;
        this.questionSet = questionSet;
        this.imageUrl = imageUrl;
        this.extraX = extraX;
    }


    /**
     * SWIPED gives 1 and SYNCED gives 3; NONE and null both give 0, because == compares references
     * without dereferencing, and 2 is never returned.
     */
    public static int stateToCode(SyncState s) {
        if (s == SyncState.SWIPED) {
            return 1;
        } else if (s == SyncState.SYNCED) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Sorts by the raw createdAt string, not by getCreatedAtSeconds.
     */
    @Override
    public String sortKey() {
        return createdAt;
    }

    // Parses createdAt into millis, 0 when it cannot be parsed
    public long getCreatedAtSeconds() {
        try {
            return AppHelper.parseLongOrZero(createdAt);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Both values must be nonzero, so a point with exactly 0 latitude or longitude gives an empty
     * string; for example 12.5 and 77.25 give "12.5,77.25", while 12.5 and 0.0 give "".
     */
    public String getCoordinates() {
        return ((latitude != 0) && (longitude != 0)) ? latitude + "," + longitude : "";
    }

    public String getNote() {
        return note;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Declared final, so subclasses cannot change how the state is read.
     */
    public final SyncState getState() {
        return state;
    }

    public enum SyncState {NONE, SWIPED, SYNCED}

    public String getTagId() {
        return tagId;
    }

    public String getQuestionSet() {
        return questionSet;
    }

    public String getSecureTagId() {
        return secureTagId;
    }

    public void setImageUrl(String imUrl) {
        this.imageUrl = imUrl;
    }

    public void setLabel(String l) {
        this.label = l;
    }
}
