/*
 * A plain record of a POT task kept for syncing: address, schedule dates as strings, colour and
 * flag, tag id and note, start and end times. Two enums track sync progress and completion.
 * Constructors only assign fields, and every field is public and mutable, so any caller can change
 * a task after it is built.
 */
package app.pot.model;

import app.survey.model2.SortableItem;

public final class PotSyncTask extends SortableItem {
    /**
     * Static instance of the empty Companion class, built with a null marker; it holds no state.
     */
    public static final app.pot.model.PotSyncTask.Companion Companion = new app.pot.model.PotSyncTask.Companion(null);
    /**
     * Left 0 by the constructor without an id and by the no-arg constructor.
     */
    public int id;
    public String address;
    public String nextRunDate;
    public String color;
    public String flag;
    public String daysRemaining;
    public String createdDate;
    public String mytagId;
    /**
     * Holds a SyncState value, not a handler object.
     */
    public app.pot.model.PotSyncTask.SyncState serverPathHandler;
    public app.pot.model.PotSyncTask.CompletionState taskStatus;
    public long startTime;
    public long endTime;
    public String tagNote;
    public String isSchedule;
    public String redirectUrl;

    public PotSyncTask(int id, String address, String nextRunDate, String color, String flag, String daysRemaining, String createdDate, String mytagId, app.pot.model.PotSyncTask.SyncState serverPathHandler, app.pot.model.PotSyncTask.CompletionState taskStatus, long startTime, long endTime, String tagNote, String isSchedule, String redirectUrl) {
        this.id = id;
        this.address = address;
        this.nextRunDate = nextRunDate;
        this.color = color;
        this.flag = flag;
        this.daysRemaining = daysRemaining;
        this.createdDate = createdDate;
        this.mytagId = mytagId;
        this.serverPathHandler = serverPathHandler;
        this.taskStatus = taskStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tagNote = tagNote;
        this.isSchedule = isSchedule;
        this.redirectUrl = redirectUrl;
    }

    /**
     * Same as the full constructor but without id, so id stays at Java's default 0.
     */
    public PotSyncTask(String address, String nextRunDate, String color, String flag, String daysRemaining, String createdDate, String mytagId, app.pot.model.PotSyncTask.SyncState serverPathHandler, app.pot.model.PotSyncTask.CompletionState taskStatus, long startTime, long endTime, String tagNote, String isSchedule, String redirectUrl) {
        this.address = address;
        this.nextRunDate = nextRunDate;
        this.color = color;
        this.flag = flag;
        this.daysRemaining = daysRemaining;
        this.createdDate = createdDate;
        this.mytagId = mytagId;
        this.serverPathHandler = serverPathHandler;
        this.taskStatus = taskStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tagNote = tagNote;
        this.isSchedule = isSchedule;
        this.redirectUrl = redirectUrl;
    }

    /**
     * Leaves every reference null, including both enum fields, and every number 0.
     */
    public PotSyncTask() {
    }

    /**
     * Two values. A task built with the no-arg constructor holds null here, not NONE.
     */
    public static enum CompletionState {
        NONE,
        COMPLETED;

        private CompletionState() {
        }
    }

    /**
     * Three values, declared in the order NONE, SYNCED, MEDIA_UPLOADED. As with CompletionState,
     * the no-arg constructor leaves the field null rather than NONE.
     */
    public static enum SyncState {
        NONE,
        SYNCED,
        MEDIA_UPLOADED;

        private SyncState() {
        }

    }

    /**
     * The marker argument is ignored, and the class declares nothing else.
     */
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }

    }
}
