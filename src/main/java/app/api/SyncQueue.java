/*
 * Drains a list of sync tasks one at a time, uploading locally stored swipes, incidents, survey
 * answers, audit answers, sign-off answers and patrol details, and recording each outcome.
 * startSync seeds the list with a fetch task, which turns every record returned as unsynced into
 * an upload task, and a cleanup task that trims old incident and swipe rows. processQueue works on
 * the head task only. Each upload path either hands off to the next stage or ends with
 * completeCurrent, then removeTask, then processQueue, and that call is what advances the queue.
 * Survey, audit and sign-off records save a MEDIA_UPLOADED state between their media and data
 * steps, so a later run can skip the media step. When the list is empty, the outcomes in
 * completedTasks are saved as a summary row and passed to the listener.
 */
package app.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.audit.ui.ResultCallback;
import app.audit.ui.SurveyView;
import app.config.AppConfig;
import app.media.AppHelper;
import app.network.PayloadBuilder;
import app.network.ServiceRequester;
import app.pot.model.PotSyncTask;
import app.survey.model.LanguageHolder;
import app.survey.model2.AuditAnswer;
import app.survey.model2.Incident;
import app.survey.model2.MediaSyncRecord;
import app.survey.model2.PatrolDetail;
import app.survey.model2.SortableItem;
import app.survey.model2.SyncSummary;
import app.survey.model2.TagRecord;
import app.survey.sync.SurveyFetcher;
import database.TagDatabase;

import io.mytag.mytagio.dev.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import remote.storage.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncQueue {
    /**
     * Outcomes of the upload tasks that reached completeCurrent, in the order they finished. Fetch
     * and cleanup tasks never land here because their branches skip completeCurrent. Nothing in
     * this class clears the list, so a second startSync on the same instance adds to the first
     * run's counts in saveSyncSummary.
     */
    public ArrayList<SyncTask> completedTasks;
    /**
     * Shared handle used only by the fetch and cleanup steps. The upload paths open a new
     * TagDatabase for each save or delete they make.
     */
    public TagDatabase database;
    /**
     * Same object as context, cast in the constructor. It receives the dismiss, progress and error
     * calls and, at the end, the full list of completed tasks.
     */
    public SurveyView listener;
    public Context context;
    /**
     * Work list whose element 0 is the task being run. The fetch step appends at the end and
     * removeTask takes from the front, so tasks run in the order they were added.
     */
    public List<SyncTask> pendingTasks;

    public SyncQueue(Context context) {
        this.context = context;
        // The cast requires the supplied context to implement SurveyView; any other Context type
        // makes the constructor throw ClassCastException.
        listener = (SurveyView) context;
        pendingTasks = new ArrayList<>();
        completedTasks = new ArrayList<SyncTask>();
        database = new TagDatabase(context);
    }

    /**
     * One queued unit of work: a type that selects the branch in processQueue, the record to
     * upload (null for the fetch and cleanup tasks that startSync creates), and the outcome flag
     * that completeCurrent fills in. It is an inner class, so each instance keeps a reference to
     * its SyncQueue.
     */
    public class SyncTask {
        public TaskType type;
        public SortableItem item;
        public boolean success;

        public SyncTask(TaskType type) {
            this.type = type;
            this.success = false;
            this.item = null;
        }

        public SyncTask(TaskType type, SortableItem item) {
            this.type = type;
            this.success = false;
            this.item = item;
        }

        public TaskType getType() {
            return type;
        }

        public boolean isSuccess() {
            return success;
        }
    }


    /**
     * Selects the handler in processQueue. This class enqueues only the fetch type, the cleanup
     * type and the six upload or save types. WS_POC_SCHEDULE and WS_POP_POINTS have no branch in
     * processQueue. saveSyncSummary counts five of the upload types and leaves out
     * WS_SAVE_PATROL_DETAILS.
     */
    public enum TaskType {
        WS_UPLOAD_SWIPE,
        WS_UPLOAD_INCIDENT,
        WS_UPLOAD_SURVEY_ANSWER,
        WS_FETCH_PENDING_METADATA,
        CLEAN_UP_LOCAL_DB,
        WS_POC_SCHEDULE,
        WS_POP_POINTS,
        WS_UPLOAD_AUDIT_ANSWER,
        WS_SAVE_PATROL_DETAILS,
        WS_UPLOAD_SIGN_OFF_SURVEY_ANSWER
    }


    /**
     * Returns the head of pendingTasks, or null once the list is empty. completeCurrent uses this
     * to find the task it is finishing, so it has to run while that task is still at index 0.
     */
    public final SyncTask currentTask() {
        if (pendingTasks.size() > 0) {
            return pendingTasks.get(0);
        }
        return null;
    }

    /**
     * Dispatches on the head task's type and returns. The queue advances only when a handler calls
     * processQueue again, possibly from inside a network callback. When a handler finishes without
     * waiting on the network, as in the offline paths, the next call happens on the same stack, so
     * the call depth grows by one for each such task.
     */
    public final void processQueue() {
        SyncTask currentTask = currentTask();

        if (currentTask != null) {
            final TaskType type = currentTask.getType();
            if (type == TaskType.WS_UPLOAD_SWIPE) {
                // Offline, the swipe is counted as failed and nothing in the database changes, so
                // the record keeps the state that made the fetch step queue it.
                if (AppHelper.isInternetAvailable(context)) {
                    MediaUploader uploader = new MediaUploader(context);
                    // The database handle and the TagRecord are captured as finals because the
                    // callback below uses them, and it may run after processQueue has returned.
                    final TagDatabase d = new TagDatabase(context);
                    final TagRecord r = (TagRecord) currentTask.item;
                    uploader.postSecondaryData(AppHelper.buildUploadJson(currentTask.item, context), new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {

                            // The payload is rebuilt from the item and logged to a file on every
                            // reply, success or failure, before the record is changed. A null file
                            // only produces an error log line and does not change the task's
                            // outcome.
                            File file = AppHelper.writeLogFile(AppHelper.generateJsonFileName(),
                                    AppHelper.buildUploadJson(currentTask.item, context).toString());
                            if (file != null) {
                                AppHelper.logSwipeEntry(file, context, "SWIPE");
                                Log.e("File written", "" + file.getAbsolutePath());
                            } else {
                                Log.e("File writing error", "Error while saving JSON data as file");
                            }


                            // The transport's success flag is not enough here: the branch below
                            // also needs a non-null JSONObject reply with a non-blank
                            // loadUrlInWebWindow value.
                            if (success) {
                                try {
                                    JSONObject jsonResponse = (JSONObject) data;
                                    if (jsonResponse != null) {
                                        String url = AppHelper.getStringOrEmpty(jsonResponse, "loadUrlInWebWindow");
                                        String tagNote = AppHelper.getStringOrEmpty(jsonResponse, "tag_note");
                                        String propertyName = AppHelper.getStringOrEmpty(jsonResponse, "property_name");
                                        String mytagId = AppHelper.getStringOrEmpty(jsonResponse, "mytagid");

                                        // The reply's values are stored under the record's
                                        // existing field names: the URL in description, tag_note
                                        // in questionSet, mytagid in address and property_name
                                        // through setImageUrl. A reply without the URL counts as a
                                        // failure even though the server call itself succeeded.
                                        if (AppHelper.isNotBlank(url)) {
                                            r.description = url;
                                            r.state = TagRecord.SyncState.SYNCED;
                                            r.questionSet = tagNote;
                                            r.address = mytagId;
                                            r.setImageUrl(propertyName);
                                            d.saveSwipe(false, r);
                                            // completeCurrent runs before removeTask in every path
                                            // because it reads the head of pendingTasks. In the
                                            // reverse order it would stamp the outcome on the next
                                            // task and append that task to completedTasks.
                                            completeCurrent(true);
                                            removeTask(type);
                                            processQueue();
                                        } else {
                                            completeCurrent(false);
                                            removeTask(type);
                                            processQueue();
                                        }
                                    } else {

                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } catch (Exception ex) {
                                    String message = ex.getMessage();
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } else {
                                // If the failure payload is null, the log line shows null and
                                // errObj.has throws. The catch below then logs a second time and
                                // shows the sync-failed toast.
                                JSONObject errObj = (JSONObject) data;
                                try {
                                    FirebaseCrashlytics.getInstance().log("errorswipeupload" + errObj);
                                    // an error response with a message drops the local record
                                    if (errObj.has("message")) {
                                        TagDatabase tagDatabase = new TagDatabase(context);
                                        try {
                                            // The delete runs in its own transaction on a fresh
                                            // TagDatabase. Exceptions from delete are swallowed,
                                            // which leaves deleted at 0.
                                            tagDatabase.database.beginTransaction();
                                            int deleted = 0;
                                            try {
                                                deleted = tagDatabase.database.delete("swipes", "swipe_id = ?",
                                                        new String[]{String.valueOf(r.recordId)});
                                            } catch (Exception ignored) {
                                            }
                                            // The transaction is marked successful only when at
                                            // least one row matched the record's recordId as
                                            // swipe_id.
                                            if (deleted > 0) {
                                                tagDatabase.database.setTransactionSuccessful();
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                        // endTransaction closes the transaction started above
                                        // whether or not it was marked successful.
                                        tagDatabase.database.endTransaction();
                                    }

                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().log("errorswipeupload" + errObj);
                                    Toast.makeText(context, R.string.text_sync_failed, Toast.LENGTH_SHORT).show();
                                }
                                // Whether or not the local row was removed, the swipe task itself
                                // is recorded as failed.
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        }
                    });
                } else {
                    // Without a connection the task fails at once and the next task is tried
                    // straight away, so a run made offline marks every upload task as failed in
                    // turn.
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_UPLOAD_INCIDENT) {
                // Each later stage checks connectivity again because it can also be reached from a
                // callback after an earlier upload has finished.
                if (AppHelper.isInternetAvailable(context)) {
                    final Context context = this.context;

                    try {
                        Incident incident = (Incident) currentTask.item;

                        // Unlike the survey, audit and sign-off branches, this one does not look
                        // for MEDIA_UPLOADED. Any incident whose attachment type is not NONE goes
                        // through uploadIncident, whatever its status.
                        if (incident.attachmentType != Incident.AttachmentType.NONE) {
                            uploadIncident(incident, type);

                        } else if (incident.status != Incident.IncidentStatus.SYNCED) {
                            // An incident with no attachment that is not yet SYNCED needs only the
                            // data post.
                            uploadIncidentData(incident, type);
                        } else {
                            // An incident already SYNCED is saved again and counted as a success
                            // without any network call.
                            incident.status = Incident.IncidentStatus.SYNCED;
                            new TagDatabase(context).saveIncident(false, incident, true);
                            completeCurrent(true);
                            removeTask(type);
                            processQueue();
                        }
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        completeCurrent(false);
                        removeTask(type);
                        processQueue();
                    }

                } else {
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_SAVE_PATROL_DETAILS) {
                if (AppHelper.isInternetAvailable(context)) {
                    SurveyFetcher fetcher = new SurveyFetcher();
                    try {
                        final PatrolDetail patrolDetail = (PatrolDetail) currentTask.item;
                        String logs = patrolDetail.getComment();

                        // savePatrolDetails builds and sends the request itself. This class only
                        // reacts to the callback.
                        fetcher.savePatrolDetails(patrolDetail, context, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object data) {
                                // The patrol is then set to SYNCED, saved and counted as a success
                                // whether or not the server call succeeded. A failed call differs
                                // only by this toast.
                                if (!success) {
                                    Toast.makeText(context, "Failed to save the patrol.Data mismatch", Toast.LENGTH_LONG).show();
                                }
                                patrolDetail.setStatus("SYNCED");
                                TagDatabase database = new TagDatabase(context);
                                database.savePatrol(false, patrolDetail, true);

                                completeCurrent(true);
                                removeTask(type);
                                processQueue();
                            }
                        });
                    } catch (Exception e) {
                        String exception = e.getLocalizedMessage();
                        completeCurrent(false);
                        removeTask(type);
                        processQueue();
                    }
                } else {
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_UPLOAD_SURVEY_ANSWER) {
                if (AppHelper.isInternetAvailable(context)) {
                    final Context context = this.context;
                    try {
                        MediaSyncRecord record = (MediaSyncRecord) currentTask.item;
                        // syncStatus picks the step. NONE starts at the media upload,
                        // MEDIA_UPLOADED goes straight to the data post, and any other value is
                        // treated as already synced and only re-saved.
                        if (record.syncStatus == MediaSyncRecord.SyncStatus.NONE) {
                            uploadSurveyMedia(record, type);
                        } else if (record.syncStatus == MediaSyncRecord.SyncStatus.MEDIA_UPLOADED) {
                            // Reached when an earlier run saved MEDIA_UPLOADED after its file
                            // upload but did not finish the data post.
                            uploadSurveyData(record, type);
                        } else {
                            record.syncStatus = MediaSyncRecord.SyncStatus.SYNCED;
                            new TagDatabase(context).saveSurveyAnswer(false, record, true);
                            completeCurrent(true);
                            removeTask(type);
                            processQueue();
                        }
                    } catch (Exception e) {
                        // Exceptions thrown before the handler returns, such as a failed cast of
                        // the item to MediaSyncRecord, fail the task here.
                        String message = e.getLocalizedMessage();
                        completeCurrent(false);
                        removeTask(type);
                        processQueue();
                    }
                } else {
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_UPLOAD_SIGN_OFF_SURVEY_ANSWER) {
                if (AppHelper.isInternetAvailable(context)) {
                    final Context context = this.context;

                    try {
                        PotSyncTask s = (PotSyncTask) currentTask.item;

                        // NONE in serverPathHandler means the sign-off media has not been
                        // uploaded yet.
                        if (s.serverPathHandler == PotSyncTask.SyncState.NONE) {
                            uploadSignOffSurvey(s, type);
                        } else if (s.serverPathHandler == PotSyncTask.SyncState.MEDIA_UPLOADED) {
                            // With media already uploaded, the photo step runs only when
                            // redirectUrl is non-empty and names an existing file. After
                            // uploadSignOffPhoto succeeds, redirectUrl holds the server path
                            // instead, so this File check decides between sending a photo again
                            // and posting only the data.
                            if (!s.redirectUrl.isEmpty() && new File(s.redirectUrl).exists()) {
                                uploadSignOffPhoto(s, type);
                            } else {
                                uploadSignOffData(s, type);
                            }
                        } else {
                            // Any state other than NONE or MEDIA_UPLOADED is re-saved as SYNCED
                            // and counted as a success with no network call.
                            s.serverPathHandler = PotSyncTask.SyncState.SYNCED;
                            TagDatabase tagDatabase = new TagDatabase(context);
                            tagDatabase.saveSignOffAnswer(false, s, true);
                            completeCurrent(true);
                            removeTask(type);
                            processQueue();
                        }
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        completeCurrent(false);
                        removeTask(type);
                        processQueue();
                    }
                } else {
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_UPLOAD_AUDIT_ANSWER) {
                if (AppHelper.isInternetAvailable(context)) {

                    try {
                        AuditAnswer answer = (AuditAnswer) currentTask.item;
                        answer.toString();
                        // getSyncState drives the same three-way choice as the survey branch: NONE
                        // leads to the media upload, MEDIA_UPLOADED to the data post, and anything
                        // else to a local re-save.
                        if (answer.getSyncState() == AuditAnswer.AuditSyncState.NONE) {
                            uploadAuditMedia(answer, type);


                        } else if (answer.getSyncState() == AuditAnswer.AuditSyncState.MEDIA_UPLOADED) {
                            uploadAuditData(answer, type);
                        } else {
                            answer.setSyncState(AuditAnswer.AuditSyncState.SYNCED);
                            new TagDatabase(context).saveAuditAnswer(false, answer, true);
                            completeCurrent(true);
                            removeTask(type);
                            processQueue();
                        }
                    } catch (Exception e) {
                        String message = e.getLocalizedMessage();
                        completeCurrent(false);
                        removeTask(type);
                        processQueue();
                    }
                } else {
                    completeCurrent(false);
                    removeTask(type);
                    processQueue();
                }
            } else if (type == TaskType.WS_FETCH_PENDING_METADATA) {
                // The unsynced records are copied into a local list and matched by runtime class
                // to upload tasks, which are appended after whatever is already pending. Trace
                // from startSync: [FETCH, CLEAN_UP] becomes [FETCH, CLEAN_UP, INCIDENT a, SWIPE
                // b], and removing FETCH leaves CLEAN_UP to run before any upload.
                ArrayList<SortableItem> unsynced = new ArrayList<>();
                unsynced.addAll(database.getUnsyncedRecords(false));
                // Each of the five specific classes gets its own task type. The order of the
                // checks matters only for the final else.
                for (SortableItem item : unsynced) {
                    if (item instanceof Incident) {
                        pendingTasks.add(new SyncTask(TaskType.WS_UPLOAD_INCIDENT, item));
                    } else if (item instanceof MediaSyncRecord) {
                        unsynced.toString();
                        pendingTasks.add(new SyncTask(TaskType.WS_UPLOAD_SURVEY_ANSWER, item));
                    } else if (item instanceof AuditAnswer) {
                        pendingTasks.add(new SyncTask(TaskType.WS_UPLOAD_AUDIT_ANSWER, item));
                    }
                    else if (item instanceof PatrolDetail) {
                        pendingTasks.add(new SyncTask(TaskType.WS_SAVE_PATROL_DETAILS, item));
                    }
                    else if (item instanceof PotSyncTask) {
                        pendingTasks.add(new SyncTask(TaskType.WS_UPLOAD_SIGN_OFF_SURVEY_ANSWER, item));
                    } else {
                        // Any item that is none of the five classes above becomes a swipe task,
                        // and the swipe handler casts it to TagRecord.
                        pendingTasks.add(new SyncTask(TaskType.WS_UPLOAD_SWIPE, item));
                    }
                }
                // The fetch task never reaches completeCurrent, so it does not appear in
                // completedTasks or the summary.
                removeTask(type);
                processQueue();
            } else if (type == TaskType.CLEAN_UP_LOCAL_DB) {
                // Keeps only the 500 incident rows with the highest incident_id and deletes the
                // rest. With ids 1 to 620, rows 1 to 120 are removed.
                database.executeRawQuery("DELETE FROM incidents WHERE incident_id NOT IN (SELECT incident_id from " +
                        "(SELECT incident_id FROM incidents ORDER BY incident_id DESC LIMIT " + 500 + ") t)", null, false);

                // Same trim for swipes by swipe_id. The queued upload tasks hold their records as
                // objects, so deleting rows here does not remove tasks already in pendingTasks.
                database.executeRawQuery("DELETE FROM swipes WHERE swipe_id NOT IN (SELECT swipe_id from " +
                        "(SELECT swipe_id FROM swipes ORDER BY swipe_id DESC LIMIT " + 500 + ") t)", null, false);
                // Like the fetch task, cleanup is removed without completeCurrent and does not
                // count as an outcome.
                removeTask(type);
                processQueue();
            }
        } else {
            // An empty queue ends the run. The summary is saved first, then the listener receives
            // every completed task, successes and failures together.
            saveSyncSummary();
            if (listener != null) {
                listener.showItems(completedTasks);
            }
        }
    }

    /**
     * First stage for incidents that have an attachment. For the four media types it uploads the
     * file, waits for a server path and a media URL lookup, then hands off to uploadIncidentData.
     * Other attachment types go directly to the data post. Each failure along the way fails the
     * task and advances the queue.
     */
    public final void uploadIncident(final Incident incident, final TaskType type) {
        try {
            JSONObject jsonObject = new JSONObject();
            MediaUploader uploader = new MediaUploader(context);
            jsonObject = AppHelper.buildUploadJson(incident, context);

            if (AppHelper.isInternetAvailable(context)) {
                // Only these four attachment types carry a file.
                if (incident.attachmentType == Incident.AttachmentType.PHOTO_ONLY ||
                        incident.attachmentType == Incident.AttachmentType.PHOTO_AND_DESC ||
                        incident.attachmentType == Incident.AttachmentType.VIDEO_ONLY ||
                        incident.attachmentType == Incident.AttachmentType.VIDEO_AND_DESC) {

                    // The file sent is the photo when hasPhoto() is true and the video otherwise,
                    // whichever of the four types is set.
                    uploader.uploadFile(incident.hasPhoto() ? incident.getPhotoPath() : incident.getVideoPath(), new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            if (success) {
                                data.toString();
                                HashMap<String, String> response = (HashMap<String, String>) data;
                                // The upload counts only when the reply map's success entry is the
                                // string "1" and its server_path passes
                                // AppHelper.hasMinLength(serverPath, 5).
                                if (response.get("success").equals("1")) {
                                    String serverPath = response.get("server_path");

                                    if (AppHelper.hasMinLength(serverPath, 5)) {

                                        // After a good server path the local file is deleted and
                                        // the path is stored on the incident: in signature for the
                                        // photo types, in notes for the video types.
                                        if (incident.attachmentType == Incident.AttachmentType.PHOTO_ONLY ||
                                                incident.attachmentType == Incident.AttachmentType.PHOTO_AND_DESC) {
                                            AppHelper.deleteFile(incident.getPhotoPath());
                                            incident.signature = serverPath;

                                        } else if (incident.attachmentType == Incident.AttachmentType.VIDEO_ONLY ||
                                                incident.attachmentType == Incident.AttachmentType.VIDEO_AND_DESC) {
                                            AppHelper.deleteFile(incident.getVideoPath());
                                            incident.notes = serverPath;
                                        }

                                        // MEDIA_UPLOADED is saved before the URL lookup, so the
                                        // new server path and state are kept in the database even
                                        // if the lookup or the data post fails.
                                        incident.status = Incident.IncidentStatus.MEDIA_UPLOADED;
                                        new TagDatabase(context).saveIncident(false, incident, true);

                                        // uploadIncidentData starts only once this lookup
                                        // succeeds; a failed lookup fails the task.
                                        Analytics.fetchMediaUrl(context, serverPath, new ResultCallback() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                // The looked-up URL is read but not stored. Only the
                                                // success of the lookup decides whether the data
                                                // post goes ahead.
                                                if (success && data != null) {
                                                    URL mediaUrl = (URL) data;
                                                    mediaUrl.getPath();
                                                    uploadIncidentData(incident, type);
                                                } else {
                                                    completeCurrent(false);
                                                    removeTask(type);
                                                    processQueue();
                                                }
                                            }
                                        });

                                    } else {
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }


                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().log("errorupload" + data);
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        }
                    });
                } else {
                    // Attachment types outside the four media ones arrive here from processQueue
                    // and go straight to the data post.
                    uploadIncidentData(incident, type);
                }
            } else {
                // This connectivity check repeats the one in processQueue. It fails the task if
                // the connection dropped between the two checks.
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } catch (Exception e) {
            // Failures before the upload starts, such as an error while building the JSON, are
            // logged to Crashlytics and fail the task.
            FirebaseCrashlytics.getInstance().log("erroruploadexp" + e);
            String message = e.getLocalizedMessage();
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Final stage for incidents. It posts the incident JSON with postData, where the swipe path
     * uses postSecondaryData. A non-null reply marks the incident SYNCED and copies in the reply's
     * fields, and an error reply can remove the local row.
     */
    public final void uploadIncidentData(final Incident incident, final TaskType type) {
        if (AppHelper.isInternetAvailable(context)) {

            MediaUploader uploader = new MediaUploader(context);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject = AppHelper.buildUploadJson(incident, context);


                // The JSON is built from the incident as it is now, so a server path set by
                // uploadIncident in signature or notes is part of the payload.
                uploader.postData(jsonObject, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            try {
                                JSONObject jsonResponse = (JSONObject) data;
                                // Unlike the swipe path, success here needs only a non-null
                                // JSONObject reply. No reply key has to be present.
                                if (jsonResponse != null) {
                                    String tagNote = AppHelper.getStringOrEmpty(jsonResponse, "tag_note");
                                    String qrCode = AppHelper.getStringOrEmpty(jsonResponse, "mytagid");
                                    String propertyName = AppHelper.getStringOrEmpty(jsonResponse, "property_name");
                                    // The same reply fields as for swipes are copied: tag_note
                                    // into questionSet, mytagid into address and property_name
                                    // into imageUrl.
                                    incident.status = Incident.IncidentStatus.SYNCED;
                                    incident.questionSet = tagNote;
                                    incident.address = qrCode;
                                    incident.imageUrl = propertyName;

                                    new TagDatabase(context).saveIncident(false, incident, true);
                                    completeCurrent(true);
                                    removeTask(type);
                                    processQueue();
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }

                            } catch (Exception ex) {
                                String messgae = ex.getMessage();
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        } else {
                            // A null failure payload makes errObj.has throw. The catch below only
                            // logs it, and the task is still failed.
                            JSONObject errObj = (JSONObject) data;
                            try {
                                FirebaseCrashlytics.getInstance().log("errorincidentupload" + errObj);
                                // an error response with a message drops the local record
                                if (errObj.has("message")) {
                                    // The incidents row matching incidentId is deleted in its own
                                    // transaction, which is marked successful only when a row was
                                    // actually removed.
                                    TagDatabase tagDatabase = new TagDatabase(context);
                                    try {
                                        tagDatabase.database.beginTransaction();
                                        int deleted = 0;
                                        try {
                                            deleted = tagDatabase.database.delete("incidents", "incident_id = ?",
                                                    new String[]{String.valueOf(incident.incidentId)});
                                        } catch (Exception ignored) {
                                        }
                                        if (deleted > 0) {
                                            tagDatabase.database.setTransactionSuccessful();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    tagDatabase.database.endTransaction();
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log("errorincidentupload" + errObj);
                            }
                            // The task is recorded as failed whether or not the local row was
                            // deleted.
                            completeCurrent(false);
                            removeTask(type);
                            processQueue();
                        }
                    }
                });
            } catch (Exception e) {
                // Unlike the other catches around a post, this one records the exception in
                // Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(e);
                String messgae = e.getLocalizedMessage();
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } else {
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }


    /**
     * Collects file paths from the answer's attachments JSON and sends them in one uploadFiles
     * call. Only after a valid server path and a URL lookup does it move on to uploadAuditData.
     * With no paths, it posts the data directly.
     */
    public final void uploadAuditMedia(final AuditAnswer answer, final TaskType type) {
        try {
            MediaUploader uploader = new MediaUploader(context);
            if (AppHelper.isInternetAvailable(context)) {

                ArrayList<String> filePaths = new ArrayList<>();

                try {
                    // The attachments text is read as a JSON array of objects with a path key. A
                    // parse error is swallowed and keeps the paths added before it. For three
                    // entries where the second has no path, only the first is uploaded. If the
                    // text is not an array at all, the list stays empty and the data is posted
                    // without media.
                    JSONArray mediaPaths = new JSONArray(answer.getAttachments());

                    for (int j = 0; j < mediaPaths.length(); j++) {
                        JSONObject object = mediaPaths.getJSONObject(j);
                        filePaths.add(object.getString("path"));
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                }

                // An empty path list skips the upload and calls uploadAuditData directly, so the
                // answer never passes through MEDIA_UPLOADED.
                if (filePaths.size() > 0) {
                    uploader.uploadFiles(filePaths, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            if (success && data != null) {
                                // This class reads one success flag and one server_path for the
                                // whole batch, not one per file.
                                HashMap<String, String> response = (HashMap<String, String>) data;
                                if (response.get("success").equals("1")) {
                                    String serverPath = response.get("server_path");
                                    if (AppHelper.hasMinLength(serverPath, 5)) {

                                        // MEDIA_UPLOADED is saved before the lookup, so if the
                                        // lookup or the data post fails, a later run goes straight
                                        // to uploadAuditData from processQueue.
                                        answer.setSyncState(AuditAnswer.AuditSyncState.MEDIA_UPLOADED);
                                        new TagDatabase(context).saveAuditAnswer(false, answer, true);

                                        Analytics.fetchMediaUrl(context, serverPath, new ResultCallback() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                // The looked-up URL is not stored. A failed lookup
                                                // fails the task after the state has already been
                                                // saved.
                                                if (success && data != null) {
                                                    URL mediaUrl = (URL) data;
                                                    mediaUrl.getPath();
                                                    uploadAuditData(answer, type);
                                                } else {
                                                    completeCurrent(false);
                                                    removeTask(type);
                                                    processQueue();
                                                }

                                            }
                                        });
                                    } else {
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } else {
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                                // This log line is written only after processQueue returns, which
                                // can be after later tasks have already run on the same stack.
                                FirebaseCrashlytics.getInstance().log("errorsurveyupload" + data);
                            }
                        }
                    });
                } else {
                    // No files means nothing to upload, so the answer goes directly to the data
                    // post.
                    uploadAuditData(answer, type);
                }
            } else {
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } catch (Exception e) {
            // Exceptions thrown before uploadFiles takes over are recorded in Crashlytics and fail
            // the task.
            FirebaseCrashlytics.getInstance().recordException(e);
            String message = e.getLocalizedMessage();
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Final stage for audit answers. It posts the answer JSON to the audit endpoint with
     * sendJsonRequest, marks the answer SYNCED on a non-null reply, and can delete the local row
     * on an error reply.
     */
    public final void uploadAuditData(final AuditAnswer answer, final TaskType type) {
        if (AppHelper.isInternetAvailable(context)) {
            MediaUploader uploader = new MediaUploader(context);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject = AppHelper.buildUploadJson(answer, context);
                jsonObject.toString();
                // sendJsonRequest receives the leading 1 and the audit endpoint from
                // AppConfig.Endpoints. The survey path uses the same call with its own endpoint.
                uploader.sendJsonRequest(1, AppConfig.Endpoints.saveAuditAnswersEndpoint,
                        jsonObject, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object data) {
                                if (success) {
                                    try {
                                        // Every successful reply empties the shared LanguageHolder
                                        // language list before the reply is checked, even when the
                                        // reply then turns out to be null.
                                        LanguageHolder.getInstance().languages.clear();
                                        JSONObject jsonResponse = (JSONObject) data;
                                        // A null reply counts as a failure and leaves the answer's
                                        // saved state unchanged, so a later run retries from that
                                        // state.
                                        if (jsonResponse != null) {
                                            answer.setSyncState(AuditAnswer.AuditSyncState.SYNCED);
                                            new TagDatabase(context).saveAuditAnswer(false, answer, true);
                                            completeCurrent(true);
                                            removeTask(type);
                                            processQueue();
                                        } else {
                                            completeCurrent(false);
                                            removeTask(type);
                                            processQueue();
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        String messgae = e.getMessage();
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } else {
                                    // A null failure payload makes errObj.has throw. The catch
                                    // below records the exception in Crashlytics, and the task is
                                    // still failed.
                                    JSONObject errObj = (JSONObject) data;
                                    try {
                                        FirebaseCrashlytics.getInstance().log("errorinupload" + errObj);
                                        // an error response with a message drops the local record
                                        if (errObj.has("message")) {
                                            TagDatabase tagDatabase = new TagDatabase(context);
                                            try {
                                                tagDatabase.database.beginTransaction();
                                                int deleted = 0;
                                                try {
                                                    // The audit_answers row whose id equals
                                                    // answer.getId() is deleted, and the transaction is
                                                    // marked successful only when a row was removed.
                                                    deleted = tagDatabase.database.delete("audit_answers", "id = ?",
                                                            new String[]{String.valueOf(answer.getId())});
                                                } catch (Exception ignored) {
                                                }
                                                if (deleted > 0) {
                                                    tagDatabase.database.setTransactionSuccessful();
                                                }
                                            } catch (Throwable ignored) {
                                            }
                                            tagDatabase.database.endTransaction();
                                        }

                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }

                                    // The task is recorded as failed whether or not the local row
                                    // was removed.
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            }
                        });
            } catch (Exception e) {
                String message = e.getLocalizedMessage();
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } else {
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }


    /**
     * Media stage for survey answers, built the same way as uploadAuditMedia but reading
     * record.videoPath and saving through saveSurveyAnswer. It ends in uploadSurveyData or in a
     * failed task.
     */
    public final void uploadSurveyMedia(final MediaSyncRecord record, final TaskType type) {
        try {
            MediaUploader uploader = new MediaUploader(context);
            if (AppHelper.isInternetAvailable(context)) {

                ArrayList<String> filePaths = new ArrayList<>();

                try {
                    // videoPath holds the JSON array of media entries for a survey answer, in
                    // the same shape as the audit attachments.
                    JSONArray mediaPaths = new JSONArray(record.videoPath);

                    // A parse error partway through keeps the paths added before it. For example,
                    // a bad entry at index 1 leaves only index 0 to upload.
                    for (int j = 0; j < mediaPaths.length(); j++) {
                        JSONObject object = mediaPaths.getJSONObject(j);
                        filePaths.add(object.getString("path"));
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                }

                // With no paths the upload is skipped and the record is posted directly without
                // passing through MEDIA_UPLOADED.
                if (filePaths.size() > 0) {
                    uploader.uploadFiles(filePaths, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            if (success && data != null) {
                                HashMap<String, String> response = (HashMap<String, String>) data;
                                if (response.get("success").equals("1")) {
                                    String serverPath = response.get("server_path");
                                    if (AppHelper.hasMinLength(serverPath, 5)) {

                                        // The state is saved before the URL lookup, so a failed
                                        // lookup still lets a later run resume at
                                        // uploadSurveyData.
                                        record.syncStatus = MediaSyncRecord.SyncStatus.MEDIA_UPLOADED;
                                        new TagDatabase(context).saveSurveyAnswer(false, record, true);

                                        // The lookup result is only tested for success, and the
                                        // URL itself is discarded.
                                        Analytics.fetchMediaUrl(context, serverPath, new ResultCallback() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                if (success && data != null) {
                                                    URL mediaUrl = (URL) data;
                                                    mediaUrl.getPath();
                                                    uploadSurveyData(record, type);
                                                } else {
                                                    completeCurrent(false);
                                                    removeTask(type);
                                                    processQueue();
                                                }

                                            }
                                        });
                                    } else {
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } else {
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                                FirebaseCrashlytics.getInstance().log("errorsurveyupload" + data);
                            }
                        }
                    });
                } else {
                    // A record with no media goes straight to the data post.
                    uploadSurveyData(record, type);
                }
            } else {
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String message = e.getLocalizedMessage();
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Final stage for survey answers. It posts to the survey endpoint, marks the record SYNCED on
     * a non-null reply, and can delete the survey_answers row when the error reply has a message.
     */
    public final void uploadSurveyData(final MediaSyncRecord record, final TaskType type) {
        if (AppHelper.isInternetAvailable(context)) {
            MediaUploader uploader = new MediaUploader(context);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject = AppHelper.buildUploadJson(record, context);
                // The payload is built from the record as it stands, after any MEDIA_UPLOADED save
                // by uploadSurveyMedia.
                uploader.sendJsonRequest(1, AppConfig.Endpoints.saveSurveyAnswersEndpoint, jsonObject, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            try {
                                // As in the audit path, a successful reply empties the shared
                                // LanguageHolder list before the reply is examined.
                                LanguageHolder.getInstance().languages.clear();
                                JSONObject jsonResponse = (JSONObject) data;
                                if (jsonResponse != null) {
                                    record.syncStatus = MediaSyncRecord.SyncStatus.SYNCED;
                                    new TagDatabase(context).saveSurveyAnswer(false, record, true);
                                    completeCurrent(true);
                                    removeTask(type);
                                    processQueue();
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                String messgae = e.getMessage();
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        } else {
                            // A null failure payload makes errObj.has throw. The catch records it,
                            // and the task is failed anyway.
                            JSONObject errObj = (JSONObject) data;
                            try {
                                FirebaseCrashlytics.getInstance().log("errorinupload" + errObj);
                                // an error response with a message drops the local record
                                if (errObj.has("message")) {
                                    TagDatabase tagDatabase = new TagDatabase(context);
                                    try {
                                        tagDatabase.database.beginTransaction();
                                        int deleted = 0;
                                        try {
                                            // survey_answers is keyed by id, matching
                                            // record.recordId.
                                            deleted = tagDatabase.database.delete("survey_answers", "id = ?",
                                                    new String[]{String.valueOf(record.recordId)});
                                        } catch (Exception ignored) {
                                        }
                                        // The transaction is marked successful only when a row
                                        // with the record's recordId was removed.
                                        if (deleted > 0) {
                                            tagDatabase.database.setTransactionSuccessful();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    tagDatabase.database.endTransaction();
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            // The local row may be gone at this point, but the task is still
                            // recorded as failed.
                            completeCurrent(false);
                            removeTask(type);
                            processQueue();
                        }
                    }
                });
            } catch (Exception e) {
                String message = e.getLocalizedMessage();
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } else {
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Media stage for sign-off answers. It uploads the array of media paths held in mytagId, then
     * moves on to the photo step when redirectUrl is non-empty and to the data post otherwise.
     */
    public final void uploadSignOffSurvey(final PotSyncTask s, final TaskType type) {
        try {
            MediaUploader uploader = new MediaUploader(context);
            if (AppHelper.isInternetAvailable(context)) {

                ArrayList<String> filePaths = new ArrayList<>();

                try {
                    // mytagId holds the media array for a sign-off answer. The redirect URL (the
                    // sign-off document) is not part of this batch: uploadSignOffPhoto sends it
                    // after the batch, and an empty one would fail the whole batch.
                    JSONArray mediaPaths = new JSONArray(s.mytagId);

                    for (int j = 0; j < mediaPaths.length(); j++) {
                        JSONObject object = mediaPaths.getJSONObject(j);
                        filePaths.add(object.getString("path"));
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                }
                // With no paths from mytagId, the state stays NONE and the photo or data step runs
                // straight away.
                if (filePaths.size() > 0) {
                    uploader.uploadFiles(filePaths, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            if (success && data != null) {
                                HashMap<String, String> response = (HashMap<String, String>) data;
                                if (response.get("success").equals("1")) {
                                    String serverPath = response.get("server_path");
                                    if (AppHelper.hasMinLength(serverPath, 5)) {

                                        // MEDIA_UPLOADED is saved before the lookup, so a later
                                        // run enters processQueue's MEDIA_UPLOADED branch and
                                        // skips this batch.
                                        s.serverPathHandler = PotSyncTask.SyncState.MEDIA_UPLOADED;
                                        new TagDatabase(context).saveSignOffAnswer(false, s, true);

                                        Analytics.fetchMediaUrl(context, serverPath, new ResultCallback() {
                                            @Override
                                            public void onResult(boolean success, Object data) {
                                                if (success && data != null) {
                                                    URL mediaUrl = (URL) data;
                                                    mediaUrl.getPath();
                                                    // Here a non-empty redirectUrl is enough to pick the
                                                    // photo step, while processQueue also requires the
                                                    // file to exist.
                                                    if (!s.redirectUrl.isEmpty()) {
                                                        uploadSignOffPhoto(s, type);
                                                    } else {
                                                        uploadSignOffData(s, type);
                                                    }
                                                } else {
                                                    completeCurrent(false);
                                                    removeTask(type);
                                                    processQueue();
                                                }

                                            }
                                        });
                                    } else {
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } else {
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                                FirebaseCrashlytics.getInstance().log("errorsurveyupload" + data);
                            }
                        }
                    });
                } else {
                    // The same choice as after the batch: a non-empty redirectUrl leads to the
                    // photo upload, an empty one to the data post.
                    if (!s.redirectUrl.isEmpty()) {
                        uploadSignOffPhoto(s, type);
                    } else {
                        uploadSignOffData(s, type);
                    }
                }
            } else {
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String message = e.getLocalizedMessage();
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Photo stage for sign-off answers. It uploads the single file at redirectUrl, replaces
     * redirectUrl with the returned server path, and posts the data using the copy read back from
     * the database.
     */
    public final void uploadSignOffPhoto(final PotSyncTask s, final TaskType type) {
        if (AppHelper.isInternetAvailable(context)) {
            MediaUploader uploader = new MediaUploader(context);

            try {
                // redirectUrl is used as a local file path here, and its value is replaced with
                // the server path only after the upload and the lookup both succeed.
                uploader.uploadFile(s.redirectUrl, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            try {
                                // A successful upload with a null payload is still treated as a
                                // failure.
                                if (data != null) {
                                    HashMap<String, String> response = (HashMap<String, String>) data;
                                    if (response.get("success").equals("1")) {
                                        String serverPath = response.get("server_path");
                                        if (AppHelper.hasMinLength(serverPath, 5)) {
                                            Analytics.fetchMediaUrl(context, serverPath, new ResultCallback() {
                                                @Override
                                                public void onResult(boolean success, Object data) {
                                                    if (success && data != null) {
                                                        URL mediaUrl = (URL) data;
                                                        mediaUrl.getPath();
                                                        // The server path replaces the local path and is
                                                        // saved before the data post, so a later run with
                                                        // MEDIA_UPLOADED finds a path that the File check in
                                                        // processQueue tests again.
                                                        s.redirectUrl = serverPath;
                                                        new TagDatabase(context).saveSignOffAnswer(false, s, true);
                                                        // The answer is read back by id and that copy is
                                                        // what goes to uploadSignOffData. The payload is
                                                        // therefore built from what the database stored, and
                                                        // the later SYNCED save is made on that copy.
                                                        PotSyncTask checkSurvey = new TagDatabase(context).getSignOffAnswer(s.id);
                                                        String url = checkSurvey.redirectUrl;
                                                        uploadSignOffData(checkSurvey, type);
                                                    } else {
                                                        completeCurrent(false);
                                                        removeTask(type);
                                                        processQueue();
                                                    }

                                                }
                                            });


                                        } else {
                                            completeCurrent(false);
                                            removeTask(type);
                                            processQueue();
                                        }
                                    } else {
                                        completeCurrent(false);
                                        removeTask(type);
                                        processQueue();
                                    }
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                String message = e.getMessage();
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        } else {
                            completeCurrent(false);
                            removeTask(type);
                            processQueue();
                            FirebaseCrashlytics.getInstance().log("errorsurveyupload" + data);
                        }
                    }
                });
            } catch (Exception e) {
                String message = e.getLocalizedMessage();
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } else {
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Final stage for sign-off answers. PayloadBuilder builds the body and ServiceRequester
     * submits it, where the other uploads use MediaUploader. A non-null reply marks the answer
     * SYNCED, and an error reply can remove the local row.
     */
    public final void uploadSignOffData(final PotSyncTask s, final TaskType type) {
        if (AppHelper.isInternetAvailable(context)) {
            ServiceRequester requester = new ServiceRequester();
            final PayloadBuilder builder = new PayloadBuilder();
            try {
                JSONObject jsonObject = new JSONObject();
                // buildSignOffSurvey receives the context, the true flag as given and the answer,
                // which may be the copy reloaded by uploadSignOffPhoto.
                jsonObject = builder.buildSignOffSurvey(context, true, s);
                requester.submitSignOffSurvey(jsonObject, context, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            try {
                                // A successful reply clears the shared LanguageHolder list here
                                // too, before the reply is checked.
                                LanguageHolder.getInstance().languages.clear();
                                JSONObject jsonResponse = (JSONObject) data;
                                if (jsonResponse != null) {
                                    // The SYNCED state is saved on the object that was passed in.
                                    // After the photo step this is the reloaded copy, while the
                                    // queued task still holds the original object.
                                    s.serverPathHandler = PotSyncTask.SyncState.SYNCED;
                                    new TagDatabase(context).saveSignOffAnswer(false, s, true);
                                    completeCurrent(true);
                                    removeTask(type);
                                    processQueue();
                                } else {
                                    completeCurrent(false);
                                    removeTask(type);
                                    processQueue();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                String messgae = e.getMessage();
                                completeCurrent(false);
                                removeTask(type);
                                processQueue();
                            }
                        } else {
                            // A null failure payload makes errObj.has throw. The catch records it
                            // in Crashlytics and the task is still failed.
                            JSONObject errObj = (JSONObject) data;
                            try {
                                FirebaseCrashlytics.getInstance().log("errorinupload" + errObj);
                                // an error response with a message drops the local record
                                if (errObj.has("message")) {
                                    TagDatabase tagDatabase = new TagDatabase(context);
                                    try {
                                        tagDatabase.database.beginTransaction();
                                        int deleted = 0;
                                        try {
                                            // The sign_off_survey_answers row with id s.id is
                                            // deleted, and the transaction is marked successful
                                            // only when a row was removed.
                                            deleted = tagDatabase.database.delete("sign_off_survey_answers", "id = ?",
                                                    new String[]{String.valueOf(s.id)});
                                        } catch (Exception ignored) {
                                        }
                                        if (deleted > 0) {
                                            tagDatabase.database.setTransactionSuccessful();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    tagDatabase.database.endTransaction();
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // The task is recorded as failed whether or not the row was deleted.
                            completeCurrent(false);
                            removeTask(type);
                            processQueue();
                        }
                    }
                });
            } catch (Exception e) {
                String message = e.getLocalizedMessage();
                completeCurrent(false);
                removeTask(type);
                processQueue();
            }
        } else {
            completeCurrent(false);
            removeTask(type);
            processQueue();
        }
    }

    /**
     * Stamps the outcome on the head task, appends that task to completedTasks, then passes the
     * same flag to listener.setProgressVisible. It has to run while the finished task is still at
     * index 0, that is, before removeTask. On an empty queue nothing is recorded, but the listener
     * is still called.
     */
    public final void completeCurrent(boolean status) {
        SyncTask currentTask = currentTask();
        if (currentTask != null) {
            currentTask.success = status;
            completedTasks.add(currentTask);
        }

        if (listener != null)
            listener.setProgressVisible(status);
    }


    /**
     * Removes the first pending task of the given type and reports whether one was found. Callers
     * pass the type of the head task they just handled, so the search stops at index 0 and the
     * head is removed. With an empty list or no match it returns false and changes nothing.
     */
    public final boolean removeTask(TaskType type) {
        int index = -1;
        if (pendingTasks.size() > 0) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                // The match is by type only. If the head had a different type, a later task of the
                // requested type would be removed instead.
                if (pendingTasks.get(i).type == type) {
                    index = i;
                    break;
                }
            }
        }
        boolean status = false;
        if (index != -1) {
            pendingTasks.remove(index);
            status = true;
        }
        return status;
    }

    /**
     * Starts a run by queuing the fetch task ahead of the cleanup task, dismissing the listener's
     * dialog and then driving processQueue. The fetch step appends its upload tasks behind the
     * cleanup task.
     */
    public void startSync() {
        // all pending records (swipes, incidents, surveys, ...) go to the upload queue
        try {

            // Fetch has to be at index 0 so the upload tasks exist before the queue goes on.
            // Cleanup is second so it runs next, before any upload.
            pendingTasks.add(new SyncTask(TaskType.WS_FETCH_PENDING_METADATA));
            pendingTasks.add(new SyncTask(TaskType.CLEAN_UP_LOCAL_DB));
            if (listener != null)
                listener.dismissDialog();
            // Tasks that wait on the network return control here early, and the rest of the run
            // continues from their callbacks.
            processQueue();
        } catch (Exception e) {
            // Any exception that escapes processQueue on this call stack ends here. The listener
            // shows a generic error and receives the tasks completed so far, and pendingTasks
            // keeps whatever was still queued.
            String errorMsg = e.getLocalizedMessage();
            if (listener != null) {
                listener.showError("Exception occurred");
                if (listener != null)
                    listener.showItems(completedTasks);
            }
        }
    }

    /**
     * Keeps the outcome of this run in sync_summary, the SYNC tab of the swipe logs: for swipes,
     * incidents, survey answers, audit answers and sign-offs, how many went through, how many
     * failed and how many were sent. A run that sent nothing leaves no row.
     */
    public final void saveSyncSummary() {
        if (completedTasks.isEmpty()) {
            return;
        }
        // Only these five types are counted. Patrol tasks in completedTasks make the list
        // non-empty but add to no column, so a run of patrols alone saves a row of zeros.
        TaskType[] kinds = {TaskType.WS_UPLOAD_SWIPE, TaskType.WS_UPLOAD_INCIDENT, TaskType.WS_UPLOAD_SURVEY_ANSWER,
                TaskType.WS_UPLOAD_AUDIT_ANSWER, TaskType.WS_UPLOAD_SIGN_OFF_SURVEY_ANSWER};
        // The counts are laid out as three slots per kind: index 3k holds successes, 3k+1 failures
        // and 3k+2 their sum. For example, two swipe tasks with one success give counts[0]="1",
        // counts[1]="1", counts[2]="2".
        String[] counts = new String[kinds.length * 3];
        for (int k = 0; k < kinds.length; k++) {
            int success = 0;
            int failure = 0;
            for (SyncTask task : completedTasks) {
                if (task.type == kinds[k]) {
                    if (task.success) {
                        success++;
                    } else {
                        failure++;
                    }
                }
            }
            // Every slot is filled, so a kind with no tasks stores "0" in all three of its slots
            // and none is left null.
            counts[3 * k] = String.valueOf(success);
            counts[3 * k + 1] = String.valueOf(failure);
            counts[3 * k + 2] = String.valueOf(success + failure);
        }
        ArrayList<SyncSummary> summaries = new ArrayList<>();
        // The fifteen counts are passed in kind order (swipe, incident, survey, audit, sign-off),
        // each as success, failure, total, followed by the text from
        // AppHelper.getEpochSecondsText().
        summaries.add(new SyncSummary(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6], counts[7],
                counts[8], counts[9], counts[10], counts[11], counts[12], counts[13], counts[14], AppHelper.getEpochSecondsText()));
        // A new empty SyncSummary is used only to call saveSyncSummaries with the one-row list.
        new SyncSummary().saveSyncSummaries(summaries, context);
    }
}
