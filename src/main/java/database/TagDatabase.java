/*
 * Keeps the app's local SQLite records of swipes, incidents, survey, audit and sign-off answers,
 * patrol schedules, notifications and office settings, and converts rows to model objects and
 * back. For most tables, a cursorTo method builds one model from the current row and returns null
 * if a read throws. A query method runs raw SQL and keeps every row that mapped, and the get, has,
 * is and search methods wrap those with fixed SQL and bound arguments. Save methods fill
 * ContentValues and then insert or update depending on a boolean, storing several enum states as
 * small integer codes that the matching cursorTo method decodes. Most methods run on the shared
 * database field, which the constructor opens and closeDatabase sets to null; only some refresh it
 * from dbHelper first, so after any call that closes the connection, the methods that read the
 * field directly need it reopened.
 */
package database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import app.audit.ui.ResultCallback;
import app.notification.model.NotificationChannel;
import app.notification.model.NotificationDetail;
import app.notification.model.NotificationOffice;
import app.notification.model.NotificationTimestamp;
import app.pot.model.PotSyncTask;
import app.pot.model.PotTag;
import app.survey.model.TagItem;
import app.survey.model2.AssetRenewal;
import app.survey.model2.AuditAnswer;
import app.survey.model2.AuditItem;
import app.survey.model2.AuditQuestion;
import app.survey.model2.Incident;
import app.survey.model2.JsonLog;
import app.survey.model2.MediaSyncRecord;
import app.survey.model2.MultilingualString;
import app.survey.model2.PatrolDetail;
import app.survey.model2.PatrolSwipe;
import app.survey.model2.PopSchedule;
import app.survey.model2.QnaOffice;
import app.survey.model2.SortableItem;
import app.survey.model2.SurveyQuestion;
import app.survey.model2.TagRecord;
import app.survey.model2.SyncSummary;
import app.sync.model.LocationRecord;
import app.sync.model.ManagerRecord;
import app.sync.model.OfficeSettings;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.surveyModels.AssociatedTags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class TagDatabase {
    /**
     * Used to look up the helper and, in backupDatabase, to locate the app's files folder and the
     * database file.
     */
    public Context context;
    /**
     * Source of connections for the constructor, closeDatabase and every method that refreshes or
     * bypasses the database field. The delete, clear and single-column update methods take their
     * own handle from it, so they run even after the field was set to null.
     */
    public DatabaseHelper dbHelper;
    /**
     * Connection shared by the query, save and lookup methods. It is null after closeDatabase and
     * after a failed constructor. queryColumnStrings, queryTimestamps and the single-column
     * lookups reassign it from dbHelper before use; the rest assume it is open.
     */
    public SQLiteDatabase database;

    /**
     * Gets the helper and a writable connection from it. Any exception is swallowed and leaves
     * database null, so the failure shows up later as a NullPointerException in the first method
     * that reads the field without refreshing it.
     */
    public TagDatabase(Context context) {
        this.context = context;
        // The chained assignment stores the helper both in the field and in the local that the
        // null check below reads.
        DatabaseHelper helper = this.dbHelper = DatabaseHelper.getInstance(context);
        try{
            // On a null instance the lookup is repeated once with the same context. If that also
            // yields null, the next line throws and the catch absorbs it.
            if(helper==null){
                dbHelper=DatabaseHelper.getInstance(this.context);
            }
            database = dbHelper.getWritableDatabase();
        }
        catch(Exception ex){
            // The message is read into a local that is never used. This catch-and-drop pattern
            // recurs across the class, so failures are visible to callers only through return
            // values such as null, -1 or an empty list.
            String exception=ex.getMessage();
        }
    }

    /**
     * Closes the helper and clears the field. Query and save methods call this when their closeDb
     * argument is true, and many lookups call it unconditionally, so whichever call closes last
     * ends the connection. If close throws, the field keeps its old reference.
     */
    public void closeDatabase(){
        try {
            dbHelper.close();
            database=null;
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
    }

    /**
     * Runs query with whereArgs bound to its ? placeholders in order, and maps each row through
     * cursorToIncident. A row whose mapping returned null is left out, so the list can be shorter
     * than the cursor. Errors from rawQuery itself are not caught here; wrappers such as
     * getUnsourcedIncidents catch them and return an empty list.
     */
    public final ArrayList<Incident> queryIncidents(String query, String[] whereArgs, boolean closeDb){
        ArrayList<Incident> incidentArrayList = new ArrayList<Incident>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        // moveToFirst is false on an empty result, which skips the loop and yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                try {
                    Incident incident = cursorToIncident(cursor);
                    if (incident != null) incidentArrayList.add(incident);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is released before the optional closeDatabase, while its connection is still
        // open.
        cursor.close();
        if (closeDb) closeDatabase();
        return incidentArrayList;
    }

    /**
     * Returns the content of the first multilingual_strings row whose scope matches, or an empty
     * string when nothing matches or the query fails.
     */
    public String getMultilingualString(String scope) {
        ArrayList<MultilingualString> stringList = new ArrayList<>();
        try {
            // String.valueOf on a null String yields the text "null", so a null scope is matched
            // against that literal text, not against SQL NULL.
            stringList.addAll(queryMultilingualStrings("SELECT * FROM multilingual_strings WHERE scope=?",
                    new String[]{String.valueOf(scope)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        // With several rows for one scope, the first one returned wins. saveMultilingualString
        // updates by scope, so after an update all of them carry the same content anyway.
        if (stringList.size()>0){
            return stringList.get(0).content;
        }
        return "";
    }

    /**
     * Builds a MediaSyncRecord from a survey_answers row. sync_status 1 reads as SYNCED, 2 as
     * MEDIA_UPLOADED and any other value as NONE; status 1 is COMPLETED and anything else is NONE.
     * Example: a row with sync_status 2 and status 0 becomes MEDIA_UPLOADED and NONE.
     * saveSurveyAnswer writes these columns, so the two encodings have to agree. Any read that
     * throws makes the method return null, and queryAnswers then drops the row.
     */
    public final MediaSyncRecord cursorToSurveyAnswer(Cursor cursor) {
        MediaSyncRecord answer = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
            String answerText = cursor.getString(cursor.getColumnIndex("answer"));
            String media = cursor.getString(cursor.getColumnIndex("media"));
            int syncCode = cursor.getInt(cursor.getColumnIndex("sync_status"));
            MediaSyncRecord.SyncStatus syncStatus = syncCode == 1 ? MediaSyncRecord.SyncStatus.SYNCED
                    : syncCode == 2 ? MediaSyncRecord.SyncStatus.MEDIA_UPLOADED : MediaSyncRecord.SyncStatus.NONE;
            MediaSyncRecord.CompletionStatus status = cursor.getInt(cursor.getColumnIndex("status")) == 1
                    ? MediaSyncRecord.CompletionStatus.COMPLETED : MediaSyncRecord.CompletionStatus.NONE;
            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));

            answer = new MediaSyncRecord(id, tagId, secureTagId, questionSetId, answerText, media, syncStatus, status,
                    createdAt, updatedAt, tagNote);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return answer;
    }

    /**
     * Lists incidents whose source column is 0, newest captured_timestamp first. saveIncident and
     * saveIncidentForSwipe write 0 for any category other than NON_CONFORMITY (1) and BOTH (2), so
     * these are the incidents in neither category. Returns an empty list if the query fails.
     */
    public List<Incident> getUnsourcedIncidents() {
        ArrayList<Incident> incidents = new ArrayList<>();
        String sql="SELECT * FROM incidents WHERE source=? ORDER BY captured_timestamp DESC";
        try {
            incidents.addAll(queryIncidents(sql, new String[]{"0"}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return incidents;
    }

    /**
     * Returns audit_source of the first quality_audits row for myTagId, or -1 when there is none
     * or the query throws. saveQualityLog fills mytagid from AuditItem.tagId, so this lookup is
     * keyed on that value. A null myTagId is bound as the text "null".
     */
    public int getAuditSource(String myTagId) {
        ArrayList<AuditItem> audits = new ArrayList<>();
        try {
            audits.addAll(queryPotAudits("SELECT * FROM quality_audits WHERE mytagid=?",
                    new String[]{String.valueOf(myTagId)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        if (audits.size() > 0){
            return audits.get(0).auditSource;
        }
        return -1;
    }

    /**
     * Maps an associated_tags row into AssociatedTags. question_set_id and office_id are read as
     * integers, so a NULL there reads as 0. Returns null if a read throws.
     */
    public final AssociatedTags cursorToAssociatedTags(Cursor cursor) {
        AssociatedTags tag = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            int questionSetId = cursor.getInt(cursor.getColumnIndex("question_set_id"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            tag = new AssociatedTags(localId, tagId, secureTagId, tagNote, questionSetId, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return tag;
    }

    /**
     * Maps every row of query into a JsonLog through cursorToFileLog and skips rows that could not
     * be mapped. getPendingLogs is its caller here and passes closeDb true.
     */
    public final ArrayList<JsonLog> queryFileLogs(String query, String[] whereArgs, boolean closeDb){
        ArrayList<JsonLog> fileLogs = new ArrayList<JsonLog>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    JsonLog fileLog = cursorToFileLog(cursor);
                    if (fileLog != null) fileLogs.add(fileLog);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return fileLogs;
    }

    /**
     * Builds an AuditAnswer. Unlike survey answers, status has three states: 1 COMPLETED, 2 DRAFT,
     * anything else NONE. saveAuditAnswer writes the same codes, and deleteAuditAnswers and
     * getDraftAuditTagIds select on status 2, so changing the DRAFT code means changing all four
     * places. Example: sync_status 1 with status 2 gives SYNCED and DRAFT.
     */
    public final AuditAnswer cursorToAuditAnswer(Cursor cursor) {
        AuditAnswer answer = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
            String answerText = cursor.getString(cursor.getColumnIndex("answer"));
            String media = cursor.getString(cursor.getColumnIndex("media"));
            int syncCode = cursor.getInt(cursor.getColumnIndex("sync_status"));
            AuditAnswer.AuditSyncState syncState = syncCode == 1 ? AuditAnswer.AuditSyncState.SYNCED
                    : syncCode == 2 ? AuditAnswer.AuditSyncState.MEDIA_UPLOADED : AuditAnswer.AuditSyncState.NONE;
            int statusCode = cursor.getInt(cursor.getColumnIndex("status"));
            AuditAnswer.CompletionStatus completionStatus = statusCode == 1 ? AuditAnswer.CompletionStatus.COMPLETED
                    : statusCode == 2 ? AuditAnswer.CompletionStatus.DRAFT : AuditAnswer.CompletionStatus.NONE;
            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));

            answer = new AuditAnswer(id, tagId, secureTagId, questionSetId, answerText, media, syncState,
                    completionStatus, createdAt, updatedAt, tagNote);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return answer;
    }

    /**
     * Maps an audit_tags row into a TagItem, using the same columns as associated_tags.
     * getAuditTag uses it; null comes back if a read throws.
     */
    public final TagItem cursorToAuditTags(Cursor cursor) {
        TagItem tag = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            int questionSetId = cursor.getInt(cursor.getColumnIndex("question_set_id"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            tag = new TagItem(localId, tagId, secureTagId, tagNote, questionSetId, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return tag;
    }

    /**
     * Returns every pol_location_table row in the order SQLite returns them, or an empty list when
     * the query fails.
     */
    public List<LocationRecord> getPolLocations() {
        ArrayList<LocationRecord> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryPolLocations("SELECT * FROM pol_location_table", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Builds an AuditQuestion from an audit_questions row. status stays a raw integer and
     * total_score_percentage stays text, so callers do any decoding. Returns null if a read
     * throws.
     */
    public final AuditQuestion cursorToAuditQuestion(Cursor cursor) {
        AuditQuestion question = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String questionSet = cursor.getString(cursor.getColumnIndex("question_set"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String questionSetTitle = cursor.getString(cursor.getColumnIndex("question_set_title"));
            int questionSetId = cursor.getInt(cursor.getColumnIndex("question_set_id"));
            String totalScorePercentage = cursor.getString(cursor.getColumnIndex("total_score_percentage"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            question = new AuditQuestion(id, tagId, secureTagId, questionSet, status, createdAt, updatedAt, tagNote,
                    questionSetTitle, questionSetId, totalScorePercentage, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return question;
    }

    /**
     * Returns every pol_manager_table row as a ManagerRecord, or an empty list on failure.
     */
    public List<ManagerRecord> getPolManagers() {
        ArrayList<ManagerRecord> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryPolManagers("SELECT * FROM pol_manager_table", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Builds an Incident from an incidents row. media_type_captured maps 1 to description only, 2
     * to photo only, 3 to video only, 4 to photo plus description, 5 to video plus description,
     * and anything else to NONE. source goes through Incident.categoryFromCode. The writers use
     * Incident.mediaTypeCode, so both directions have to agree. Example: media_type_captured 4
     * yields PHOTO_AND_DESC, while 0 or 7 yields NONE.
     */
    public final Incident cursorToIncident(Cursor cursor) {
        Incident incident = null;
        try{
            long incidentId = cursor.getLong(cursor.getColumnIndex("incident_id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String tagReference = cursor.getString(cursor.getColumnIndex("tag_reference"));
            double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tag_url"));
            String capturedTimestamp = cursor.getString(cursor.getColumnIndex("captured_timestamp"));
            String returnUrl = cursor.getString(cursor.getColumnIndex("return_url"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            String photoLocalPath = cursor.getString(cursor.getColumnIndex("photo_local_path"));
            String videoLocalUrl = cursor.getString(cursor.getColumnIndex("video_local_url"));
            String photoServerPath = cursor.getString(cursor.getColumnIndex("photo_server_path"));
            String videoServerUrl = cursor.getString(cursor.getColumnIndex("video_server_url"));
            int mediaTypeCode = cursor.getInt(cursor.getColumnIndex("media_type_captured"));
            int statusCode = cursor.getInt(cursor.getColumnIndex("status"));
            int sourceCode = cursor.getInt(cursor.getColumnIndex("source"));
            int questionId = cursor.getInt(cursor.getColumnIndex("question_id"));
            int questionSetId = cursor.getInt(cursor.getColumnIndex("question_set_id"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String questionSetTitle = cursor.getString(cursor.getColumnIndex("questionsettitle"));
            String propertyName = cursor.getString(cursor.getColumnIndex("propertyname"));

            Incident.AttachmentType mediaType = mediaTypeCode == 1 ? Incident.AttachmentType.DECRIPTION_ONLY
                    : mediaTypeCode == 2 ? Incident.AttachmentType.PHOTO_ONLY
                    : mediaTypeCode == 3 ? Incident.AttachmentType.VIDEO_ONLY
                    : mediaTypeCode == 4 ? Incident.AttachmentType.PHOTO_AND_DESC
                    : mediaTypeCode == 5 ? Incident.AttachmentType.VIDEO_AND_DESC : Incident.AttachmentType.NONE;
            // Status codes are 1 SWIPED, 3 SYNCED, 6 MEDIA_UPLOADED, and anything else NONE.
            // Writes go through Incident.statusCode, and the two must stay in step.
            Incident.IncidentStatus status = statusCode == 1 ? Incident.IncidentStatus.SWIPED
                    : statusCode == 3 ? Incident.IncidentStatus.SYNCED
                    : statusCode == 6 ? Incident.IncidentStatus.MEDIA_UPLOADED : Incident.IncidentStatus.NONE;

            incident = new Incident(incidentId, tagId, tagReference, latitude, longitude, tagUrl, capturedTimestamp,
                    returnUrl, note, photoLocalPath, videoLocalUrl, photoServerPath, videoServerUrl, mediaType, status,
                    Incident.categoryFromCode(sourceCode), questionId, questionSetId, tagNote, questionSetTitle, propertyName);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return incident;
    }

    /**
     * Maps each row into a MultilingualString and drops rows whose mapping failed;
     * getMultilingualString reads only the first element.
     */
    public final ArrayList<MultilingualString> queryMultilingualStrings(String query, String[] whereArgs, boolean closeDb){
        ArrayList<MultilingualString> multilingualStrings = new ArrayList<MultilingualString>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try{
                    MultilingualString multilingual = cursorToMultilingualString(cursor);
                    if (multilingual != null){
                        multilingualStrings.add(multilingual);
                    }
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return multilingualStrings;
    }

    /**
     * Builds a JsonLog from a json_logs row. status 1 is ZIPPED, 2 is FILE_UPLOADED and anything
     * else is NONE, the same codes saveFileLog writes. getPendingLogs relies on NONE being stored
     * as 0.
     */
    public final JsonLog cursorToFileLog(Cursor cursor) {
        JsonLog fileLog = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            int statusCode = cursor.getInt(cursor.getColumnIndex("status"));
            JsonLog.LogType status = JsonLog.LogType.NONE;
            if (statusCode == 1) status = JsonLog.LogType.ZIPPED;
            else if (statusCode == 2) status = JsonLog.LogType.FILE_UPLOADED;

            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));

            fileLog = new JsonLog(id, filename, type, status, createdAt, updatedAt);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return fileLog;
    }

    /**
     * Returns the tagId of every pop_full_schedule row where tagId or secure_tag_id equals str, so
     * one lookup works with either identifier. Example: with rows (tagId A1) and (tagId B2,
     * secure_tag_id A1), str A1 yields both A1 and B2, in the order SQLite returns them. NULL
     * tagIds are skipped.
     */
    public List<String> getScheduleTagIds(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT tagId  FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=?";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        // Refreshing the field lets this lookup run after an earlier call closed the connection.
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        // The connection is closed before returning, so the next method that reads the database
        // field without refreshing it needs the connection reopened first.
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Reports whether audit_tags has a row for str under either identifier, judged by the
     * question_set_id of the last matching row. No row leaves -1 and gives false; a stored 5 gives
     * true; NULL reads as 0 and gives true; a stored -1 gives false. getAuditTag reads its first
     * match without a size check, so it needs this to be true first.
     */
    public boolean hasPoolTag(String str) {
        String sql =  "SELECT question_set_id FROM audit_tags WHERE tag_id=? OR secure_tag_id=?";
        final int[] qstId = new int[1];
        qstId[0] = -1;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    qstId[0] = cursor.getInt(0);
                } catch (Exception ex) {
                    String exception = ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return qstId[0] != -1;
    }

    /**
     * Maps a multilingual_strings row, with id, scope, locale and content read as stored. Returns
     * null if a read throws.
     */
    public final MultilingualString cursorToMultilingualString(Cursor cursor) {
        MultilingualString multiString = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String scope = cursor.getString(cursor.getColumnIndex("scope"));
            String locale = cursor.getString(cursor.getColumnIndex("locale"));
            String content = cursor.getString(cursor.getColumnIndex("content"));

            multiString = new MultilingualString(id, scope, locale, content);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return multiString;
    }

    /**
     * Returns every notification channel across all offices, or an empty list on failure;
     * getNotificationChannelsForOffice narrows this to one office.
     */
    public List<NotificationChannel> getNotificationChannels() {
        ArrayList<NotificationChannel> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryNotificationChannels("SELECT * FROM notification_channel_table", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Same rule as hasPoolTag, applied to associated_tags: the last matching row's question_set_id
     * decides, and only a missing row or a stored -1 gives false. getAssociatedTag reads the first
     * element without a size check, so it needs this to be true first.
     */
    public boolean hasAssociatedTag(String str) {
        String sql =  "SELECT question_set_id FROM associated_tags WHERE tag_id=? OR secure_tag_id=?";
        final int[] qstId = new int[1];
        qstId[0] = -1;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    qstId[0] = cursor.getInt(0);
                } catch (Exception ex) {
                    String exception = ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return qstId[0] != -1;
    }

    /**
     * Maps a notification_channel_table row into a NotificationChannel. Integer columns that hold
     * NULL read as 0; null comes back if a read throws.
     */
    public final NotificationChannel cursorToNotificationChannel(Cursor cursor) {
        NotificationChannel channel = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            int channelId = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
            int notificationCount = cursor.getInt(cursor.getColumnIndex("notification_count"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            channel = new NotificationChannel(localId, channelId, channelName, notificationCount, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return channel;
    }

    /**
     * Returns every notification office with its channels attached. Each office row triggers a
     * nested channel query through cursorToNotificationOffice, so n offices cost n + 1 queries on
     * the same connection.
     */
    public List<NotificationOffice> getNotificationOffices() {
        ArrayList<NotificationOffice> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryNotificationOffices("SELECT * FROM notification_office_table", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Reports through the callback whether myTagId has a quality_audits row whose flag is the text
     * 'true'. The callback is cast to HomeDashboardView.AuditFlagCallback before use, so it has to
     * be one. The second argument passed to it is null in both branches. Because the report is
     * made in finally, a failing query still produces a call, with false.
     */
    public void checkQualityAuditFlag(String myTagId, ResultCallback callback) {
        ArrayList<AuditItem> audits = new ArrayList<>();
        // flag is stored as text, and SQLite's = on text is case-sensitive by default, so 'TRUE'
        // or 'True' do not count as set.
        String sql = "SELECT * FROM quality_audits WHERE mytagid=? AND flag=?";
        try {
            audits.addAll(queryPotAudits(sql, new String[]{String.valueOf(myTagId), "true"}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }finally {
            // No matching row means the flag is not set.
            if (audits.isEmpty()){
                ((HomeDashboardView.AuditFlagCallback) callback).onResult(false, null);
            }else{
                // The query already required flag = 'true', so any returned row reports true here.
                boolean flagged = audits.get(0).flag.equals("true");
                ((HomeDashboardView.AuditFlagCallback) callback).onResult(flagged, null);
            }
        }
    }

    /**
     * Maps a notification_detail_table row into a NotificationDetail, with msg_id kept as text.
     * Returns null on a failed read.
     */
    public final NotificationDetail cursorToNotificationDetail(Cursor cursor) {
        NotificationDetail detail = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            int channelId = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            String file = cursor.getString(cursor.getColumnIndex("file"));
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));

            detail = new NotificationDetail(localId, channelId, channelName, title, body, timestamp, filename, file,
                    msgId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return detail;
    }

    /**
     * Returns the channels whose office_id matches. closeDb is false because
     * cursorToNotificationOffice calls this while the outer cursor over offices is still being
     * stepped on the same connection; closing here would cut that loop off.
     */
    public ArrayList<NotificationChannel> getNotificationChannelsForOffice(int officeId) {
        ArrayList<NotificationChannel> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM notification_channel_table WHERE office_id=?";
        try {
            resultObj.addAll(queryNotificationChannels(sql, new String[]{String.valueOf(officeId)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Returns 1 if pop_full_schedule has a 'stoptag' row for this propertyName and 0 otherwise, as
     * an int rather than a boolean. EXISTS yields one row holding 0 or 1, and the moveToFirst
     * check still guards an empty cursor. getUnpatrolledSchedules filters out rows with the same
     * 'stoptag' literal.
     */
    public int hasStopTag(String property) {
        String sql = "SELECT EXISTS(SELECT tagId FROM pop_full_schedule WHERE tagtype=? AND propertyName=? LIMIT 1)";
        Cursor cursor  = database.rawQuery(sql, new String[]{"stoptag", property});
        int exist = cursor.moveToFirst() && cursor.getInt(0) != 0 ? 1 : 0;
        cursor.close();
        return exist;
    }

    /**
     * Builds a NotificationOffice and loads its channels with a second query while the caller's
     * cursor still points at this row. If that inner query throws, the whole office maps to null
     * and queryNotificationOffices leaves it out.
     */
    public final NotificationOffice cursorToNotificationOffice(Cursor cursor) {
        NotificationOffice office = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));
            String officeName = cursor.getString(cursor.getColumnIndex("office_name"));
            ArrayList<NotificationChannel> channels = getNotificationChannelsForOffice(officeId);

            office = new NotificationOffice(localId, officeId, officeName, channels);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return office;
    }

    /**
     * Returns the timestamps stored for a channel, with channelId bound as text. closeDb is true,
     * so queryTimestamps refreshes the connection and then closes it; a caller that goes on to use
     * the database field needs it reopened.
     */
    public List<String> getNotificationTimestamps(String channelId) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT timestamp FROM notification_timestamp_table WHERE channel_id=?";
        try {
            resultObj.addAll(queryTimestamps(sql, new String[]{String.valueOf(channelId)}, true));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Uses the fully qualified app.sync.model.TagRecord because the simple name TagRecord in this
     * file refers to the imported app.survey.model2.TagRecord used for swipes. Maps pol_tags
     * columns one to one and returns null if a read throws.
     */
    public final app.sync.model.TagRecord cursorToPolTag(Cursor cursor) {
        app.sync.model.TagRecord tag = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String tagNote =  cursor.getString(cursor.getColumnIndex("tag_note"));
            String propertyName = cursor.getString(cursor.getColumnIndex("property_name"));
            String shiftStatus = cursor.getString(cursor.getColumnIndex("shift_status"));
            String tagUrl =  cursor.getString(cursor.getColumnIndex("tag_url"));

            tag = new app.sync.model.TagRecord(localId, tagId, secureTagId, tagNote, propertyName, shiftStatus, tagUrl);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return tag;
    }

    /**
     * Returns every pol_table row as OfficeSettings, or an empty list on failure.
     */
    public List<OfficeSettings> getPolList() {
        ArrayList<OfficeSettings> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryPols("SELECT * FROM pol_table", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * True when no pol_tags row matches str as tag_id or secure_tag_id. It counts the matching
     * rows, so duplicates do not change the answer. getPolTag reads its first match without a size
     * check, so it relies on this being false.
     */
    public boolean isPolTagAbsent(String str) {
        Cursor cursor = database.rawQuery("SELECT * FROM pol_tags  WHERE  tag_id=? OR secure_tag_id=? ",
                new String[]{str, str}, null);
        int cursorCount = cursor.getCount();
        cursor.close();
        return cursorCount<=0;
    }

    /**
     * Maps a pol_table row. is_sms_enabled and minutes stay text, so callers parse them.
     */
    public final OfficeSettings cursorToPol(Cursor cursor) {
        OfficeSettings office = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            String isSmsEnabled = cursor.getString(cursor.getColumnIndex("is_sms_enabled"));
            String minutes = cursor.getString(cursor.getColumnIndex("minutes"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            office = new OfficeSettings(localId, isSmsEnabled, minutes, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return office;
    }

    /**
     * Returns the first pol_tags row matching either identifier. With no match, get(0) throws
     * IndexOutOfBoundsException, so callers need isPolTagAbsent to be false beforehand. Rows whose
     * mapping failed are dropped before the pick, so the result is the first row that mapped.
     */
    public app.sync.model.TagRecord getPolTag(String str) {
        String sql = "SELECT * FROM pol_tags WHERE tag_id=? OR secure_tag_id=?";
        ArrayList<app.sync.model.TagRecord> resultList = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    app.sync.model.TagRecord tag = cursorToPolTag(cursor);
                    if (tag != null) resultList.add(tag);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return resultList.get(0);
    }

    /**
     * True when pop_full_schedule has no row whose tagId or secure_tag_id equals str; one match or
     * many gives false.
     */
    public boolean isScheduleTagAbsent(String str) {
        Cursor cursor = database.rawQuery("SELECT * FROM pop_full_schedule  WHERE tagId=? OR secure_tag_id=? ",
                new String[]{str, str}, null);
        int cursorCount = cursor.getCount();
        cursor.close();
        return cursorCount<=0;
    }

    /**
     * SuppressLint("Range") silences the lint warning that getColumnIndex may return -1; any read
     * that throws makes the method return null instead. Maps a pot_table row into PotTag using the
     * columns saveMyTagLog writes, so a column added there has to be read here too.
     */
    @SuppressLint("Range")
    public final PotTag cursorToPotTag(Cursor cursor) {
        PotTag potTag = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tagNote"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String nextRunDate = cursor.getString(cursor.getColumnIndex("next_run_date"));
            int daysRemaining = cursor.getInt(cursor.getColumnIndex("days_remaining"));
            int createdDate = cursor.getInt(cursor.getColumnIndex("created_date"));
            String myTagId = cursor.getString(cursor.getColumnIndex("mytagid"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tagurl"));
            String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
            int tolerance = cursor.getInt(cursor.getColumnIndex("tolerance"));
            String toleranceDate = cursor.getString(cursor.getColumnIndex("tolerance_date"));
            int color = cursor.getInt(cursor.getColumnIndex("color"));
            String flag = cursor.getString(cursor.getColumnIndex("flag"));
            int auditSource = cursor.getInt(cursor.getColumnIndex("audit_source"));
            String isSchedule = cursor.getString(cursor.getColumnIndex("isSchedule"));
            String redirectUrl = cursor.getString(cursor.getColumnIndex("redirecturl"));
            String closeOutsideOfSchedule = cursor.getString(cursor.getColumnIndex("closeoutsideofschedule"));

            potTag = new PotTag(id, tagNote, address, nextRunDate, daysRemaining, createdDate, myTagId, tagUrl,
                    taskType, tolerance, toleranceDate, color, flag, auditSource, isSchedule, redirectUrl,
                    closeOutsideOfSchedule);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return potTag;
    }

    /**
     * Maps each row through cursorToPotTag and drops the nulls; getPotTagPage feeds it one page at
     * a time.
     */
    public final ArrayList<PotTag> queryPotTags(String query, String[] whereArgs, boolean closeDb){
        ArrayList<PotTag> potTags = new ArrayList<PotTag>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    PotTag potTag = cursorToPotTag(cursor);
                    if (potTag != null) potTags.add(potTag);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return potTags;
    }

    /**
     * Maps a save_patrol row. status and patrol_status are text, and getUnsyncedRecords treats any
     * status other than 'SYNCED' as pending.
     */
    public final PatrolDetail cursorToSavedPatrol(Cursor cursor) {
        PatrolDetail patrol = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String patrolId = cursor.getString(cursor.getColumnIndex("patrol_id"));
            String propertyId = cursor.getString(cursor.getColumnIndex("property_id"));
            String comment = cursor.getString(cursor.getColumnIndex("comment"));
            String swipePoints = cursor.getString(cursor.getColumnIndex("swipe_points"));
            String missedPoints = cursor.getString(cursor.getColumnIndex("missed_points"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String patrolStatus = cursor.getString(cursor.getColumnIndex("patrol_status"));
            String endTimestamp = cursor.getString(cursor.getColumnIndex("end_timestamp"));

            patrol = new PatrolDetail(id, patrolId, propertyId, comment, swipePoints, missedPoints, status,
                    patrolStatus, endTimestamp);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return patrol;
    }

    /**
     * Returns one page of pot_table rows for an address, ordered by color and then days_remaining,
     * 121 rows per page. offset is the number of rows to skip, written into the SQL as a decimal
     * integer: "0" gives rows 1 to 121 and "121" gives rows 122 to 242. A value that makes the
     * statement fail produces an empty page.
     */
    public List<PotTag> getPotTagPage(String offset, String address) {
        ArrayList<PotTag> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM pot_table WHERE address=?  ORDER BY color,days_remaining LIMIT 121 OFFSET " + offset;
        try {
            resultObj.addAll(queryPotTags(sql, new String[]{String.valueOf(address)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Maps a poc_full_schedule_new row into an AssetRenewal in the constructor's argument order.
     * savePocSchedule writes the same columns from differently named fields, for example mytagid
     * from assetType, so a round trip depends on both keeping the same pairing.
     */
    public final AssetRenewal cursorToPocSchedule(Cursor cursor) {
        AssetRenewal schedule = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String asset = cursor.getString(cursor.getColumnIndex("asset"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String nextRunDate = cursor.getString(cursor.getColumnIndex("next_run_date"));
            int daysRemaining = cursor.getInt(cursor.getColumnIndex("days_remaining"));
            int createdDate = cursor.getInt(cursor.getColumnIndex("created_date"));
            String myTagId = cursor.getString(cursor.getColumnIndex("mytagid"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tagurl"));
            int tolerance = cursor.getInt(cursor.getColumnIndex("tolerance"));
            String toleranceDate = cursor.getString(cursor.getColumnIndex("tolerance_date"));
            int color = cursor.getInt(cursor.getColumnIndex("color"));

            schedule = new AssetRenewal(id, asset, address, nextRunDate, daysRemaining, createdDate, myTagId, tagUrl,
                    tolerance, toleranceDate, color);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return schedule;
    }

    /**
     * Maps each row through cursorToSavedPatrol and drops the rows that failed; getUnsyncedRecords
     * calls it for save_patrol.
     */
    public final ArrayList<PatrolDetail> querySavedPatrols(String query, String[] whereArgs, boolean closeDb){
        ArrayList<PatrolDetail> patrols = new ArrayList<PatrolDetail>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    PatrolDetail patrol = cursorToSavedPatrol(cursor);
                    if (patrol != null) patrols.add(patrol);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return patrols;
    }

    /**
     * Maps a patrol_swipe row. isSwipe is text and is written by savePatrolSwipe and
     * updatePatrolSwipeState.
     */
    public final PatrolSwipe cursorToPatrolSwipe(Cursor cursor) {
        PatrolSwipe swipe = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String patrolId = cursor.getString(cursor.getColumnIndex("patrolId"));
            String isSwipe = cursor.getString(cursor.getColumnIndex("isSwipe"));
            String tagType = cursor.getString(cursor.getColumnIndex("tagType"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tagNote"));
            String propertyId = cursor.getString(cursor.getColumnIndex("propertyId"));
            String timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));

            swipe = new PatrolSwipe(id, tagId, secureTagId, patrolId, isSwipe, tagType, tagNote, propertyId,
                    timeStamp);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return swipe;
    }

    /**
     * Returns the patrolId of every pop_full_schedule row matching str under either identifier,
     * skipping NULLs. updateSchedulePatrolId sets this column. The connection is refreshed first
     * and closed before returning.
     */
    public List<String> getPatrolIds(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT patrolId FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=? ";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("patrolId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Maps a pop_full_schedule row. savePopSchedule does not write status or currentStatus;
     * updateScheduleStatus sets currentStatus separately, so a freshly saved row holds the table's
     * default there until then.
     */
    public final PopSchedule cursorToPopSchedule(Cursor cursor) {
        PopSchedule schedule = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String tagName = cursor.getString(cursor.getColumnIndex("tagName"));
            String propertyName = cursor.getString(cursor.getColumnIndex("propertyName"));
            String timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tagurl"));
            String tagType = cursor.getString(cursor.getColumnIndex("tagtype"));
            String propertyType = cursor.getString(cursor.getColumnIndex("propertytype"));
            String patrolId = cursor.getString(cursor.getColumnIndex("patrolId"));
            String propertyId = cursor.getString(cursor.getColumnIndex("propertyId"));
            String currentStatus = cursor.getString(cursor.getColumnIndex("currentStatus"));

            schedule = new PopSchedule(id, tagId, secureTagId, tagName, propertyName, timeStamp, tagNote, status,
                    tagUrl, tagType, propertyType, patrolId, propertyId, currentStatus);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return schedule;
    }

    /**
     * Maps each row through cursorToPatrolSwipe; getPatrolSwipes calls it with a propertyId
     * filter.
     */
    public final ArrayList<PatrolSwipe> queryPatrolSwipes(String query, String[] whereArgs, boolean closeDb){
        ArrayList<PatrolSwipe> swipes = new ArrayList<PatrolSwipe>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    PatrolSwipe swipe = cursorToPatrolSwipe(cursor);
                    if (swipe != null) swipes.add(swipe);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return swipes;
    }

    /**
     * Maps a qna_office_status_table row into a QnaOffice. sync_status stays the raw integer that
     * saveOfficeStatus wrote.
     */
    public final QnaOffice cursorToOfficeStatus(Cursor cursor) {
        QnaOffice office = null;
        try{
            int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));
            String officeName = cursor.getString(cursor.getColumnIndex("office_name"));
            int syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
            int createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));

            office = new QnaOffice(localId, officeId, officeName, syncStatus, createdAt);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return office;
    }

    /**
     * Returns propertytype for every pop_full_schedule row matching str under either identifier,
     * with NULLs skipped. The connection is refreshed first and closed before returning.
     */
    public List<String> getPropertyTypes(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT propertytype FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=?";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("propertytype"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Maps a quality_audits row into an AuditItem using the columns saveQualityLog writes. flag
     * stays text, which checkQualityAuditFlag compares with 'true'. The annotation serves the same
     * purpose as on cursorToPotTag.
     */
    @SuppressLint("Range")
    public final AuditItem cursorToQualityAudit(Cursor cursor) {
        AuditItem audit = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tagNote"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String nextRunDate = cursor.getString(cursor.getColumnIndex("next_run_date"));
            int daysRemaining = cursor.getInt(cursor.getColumnIndex("days_remaining"));
            int createdDate = cursor.getInt(cursor.getColumnIndex("created_date"));
            String myTagId = cursor.getString(cursor.getColumnIndex("mytagid"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tagurl"));
            int tolerance = cursor.getInt(cursor.getColumnIndex("tolerance"));
            String toleranceDate = cursor.getString(cursor.getColumnIndex("tolerance_date"));
            int color = cursor.getInt(cursor.getColumnIndex("color"));
            String flag = cursor.getString(cursor.getColumnIndex("flag"));
            int auditSource = cursor.getInt(cursor.getColumnIndex("audit_source"));
            String isSchedule = cursor.getString(cursor.getColumnIndex("isSchedule"));
            String redirectUrl = cursor.getString(cursor.getColumnIndex("redirecturl"));

            audit = new AuditItem(id, tagNote, address, nextRunDate, daysRemaining, createdDate, myTagId, tagUrl,
                    tolerance, toleranceDate, color, flag, auditSource, isSchedule, redirectUrl);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return audit;
    }

    /**
     * Returns every poc_full_schedule_new row sorted by days_remaining ascending, or an empty list
     * on failure. getPocSchedulePage pages the same table with color as the first sort key.
     */
    public List<AssetRenewal> getPocSchedule() {
        ArrayList<AssetRenewal> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM poc_full_schedule_new ORDER BY days_remaining ";
        try {
            resultObj.addAll(queryPocSchedules(sql, null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Maps a survey_questions row. Unlike audit questions, it has no total_score_percentage;
     * question_set_id and office_id are the keys getSurveyQuestion filters on.
     */
    public final SurveyQuestion cursorToSurveyQuestion(Cursor cursor) {
        SurveyQuestion question = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String questionSet = cursor.getString(cursor.getColumnIndex("question_set"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String questionSetTitle = cursor.getString(cursor.getColumnIndex("question_set_title"));
            int questionSetId = cursor.getInt(cursor.getColumnIndex("question_set_id"));
            int officeId = cursor.getInt(cursor.getColumnIndex("office_id"));

            question = new SurveyQuestion(id, tagId, secureTagId, questionSet, status, createdAt, updatedAt, tagNote,
                    questionSetTitle, questionSetId, officeId);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return question;
    }

    /**
     * Pages poc_full_schedule_new 121 rows at a time, ordered by color and then days_remaining. As
     * in getPotTagPage, offset is a decimal row count written into the SQL, so "242" starts at row
     * 243.
     */
    public List<AssetRenewal> getPocSchedulePage(String offset) {
        ArrayList<AssetRenewal> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM poc_full_schedule_new ORDER BY color,days_remaining LIMIT 121 OFFSET " + offset;
        try {
            resultObj.addAll(queryPocSchedules(sql, null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Builds a PotSyncTask from a sign_off_survey_answers row. sync_status 1 is SYNCED, 2 is
     * MEDIA_UPLOADED and anything else is NONE; status 1 is COMPLETED and anything else is NONE.
     * saveSignOffAnswer writes the same codes.
     */
    public final PotSyncTask cursorToSignOffAnswer(Cursor cursor) {
        PotSyncTask answer = null;
        try{
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String secureTagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tag_url"));
            String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
            String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
            String answerText = cursor.getString(cursor.getColumnIndex("answer"));
            String media = cursor.getString(cursor.getColumnIndex("media"));
            int syncCode = cursor.getInt(cursor.getColumnIndex("sync_status"));
            PotSyncTask.SyncState syncStatus = syncCode == 1 ? PotSyncTask.SyncState.SYNCED
                    : syncCode == 2 ? PotSyncTask.SyncState.MEDIA_UPLOADED : PotSyncTask.SyncState.NONE;
            PotSyncTask.CompletionState status = cursor.getInt(cursor.getColumnIndex("status")) == 1
                    ? PotSyncTask.CompletionState.COMPLETED : PotSyncTask.CompletionState.NONE;
            long createdAt = cursor.getInt(cursor.getColumnIndex("created_at"));
            long updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String signOffComment = cursor.getString(cursor.getColumnIndex("sign_off_comment"));
            String signOffUrl = cursor.getString(cursor.getColumnIndex("sign_off_url"));

            answer = new PotSyncTask(id, tagId, secureTagId, tagUrl, taskType, questionSetId, answerText, media,
                    syncStatus, status, createdAt, updatedAt, tagNote, signOffComment, signOffUrl);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return answer;
    }

    /**
     * Maps each row through cursorToPocSchedule; getPocSchedule and getPocSchedulePage call it
     * with SQL that has no placeholders.
     */
    public final ArrayList<AssetRenewal> queryPocSchedules(String query, String[] whereArgs, boolean closeDb){
        ArrayList<AssetRenewal> pocSchedules = new ArrayList<AssetRenewal>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    AssetRenewal pocSchedule = cursorToPocSchedule(cursor);
                    if (pocSchedule != null) pocSchedules.add(pocSchedule);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return pocSchedules;
    }

    /**
     * Builds a TagRecord from a swipes row, the table behind the swipe lists and searches.
     * swipe_id is read as a long, the key used by saveSwipe and the getSwipeBy methods.
     * getQrSwipes and getTagSwipes match 'QR' and 'SWIPE' against list_type.
     */
    public final TagRecord cursorToSwipe(Cursor cursor) {
        TagRecord swipe = null;
        try{
            long swipeId = cursor.getLong(cursor.getColumnIndex("swipe_id"));
            String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
            String tagReference = cursor.getString(cursor.getColumnIndex("tag_reference"));
            double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            String tagUrl = cursor.getString(cursor.getColumnIndex("tag_url"));
            String capturedTimestamp = cursor.getString(cursor.getColumnIndex("captured_timestamp"));
            String returnUrl = cursor.getString(cursor.getColumnIndex("return_url"));
            int statusCode = cursor.getInt(cursor.getColumnIndex("status"));
            String listType = cursor.getString(cursor.getColumnIndex("list_type"));
            String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
            String myTagId = cursor.getString(cursor.getColumnIndex("mytagid"));
            String questionSetTitle = cursor.getString(cursor.getColumnIndex("questionsettitle"));
            String propertyName = cursor.getString(cursor.getColumnIndex("propertyname"));
            String shiftStatus = cursor.getString(cursor.getColumnIndex("shift_status"));
            String swipeType = cursor.getString(cursor.getColumnIndex("swipe_type"));
            String patrolId = cursor.getString(cursor.getColumnIndex("patrolId"));
            String tagType = cursor.getString(cursor.getColumnIndex("tag_type"));

            // Status 1 is SWIPED and 3 is SYNCED; anything else is NONE. Writes go through
            // TagRecord.stateToCode.
            TagRecord.SyncState status = statusCode == 1 ? TagRecord.SyncState.SWIPED
                    : statusCode == 3 ? TagRecord.SyncState.SYNCED : TagRecord.SyncState.NONE;
            swipe = new TagRecord(swipeId, tagId, tagReference, latitude, longitude, tagUrl, capturedTimestamp,
                    returnUrl, status, listType, tagNote, myTagId, questionSetTitle, propertyName, shiftStatus,
                    swipeType, patrolId, tagType);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return swipe;
    }

    /**
     * Returns a property's schedule rows whose tagId has no patrol_swipe row, leaving out
     * 'stoptag' rows. Two SQL rules shape the result. First, tagtype != 'stoptag' is not true for
     * a NULL tagtype, so those rows drop out too. Second, if any patrol_swipe row has a NULL
     * tagId, NOT IN is never true and the list is empty.
     */
    public List<PopSchedule> getUnpatrolledSchedules(String routePatrolProperty) {
        ArrayList<PopSchedule> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM pop_full_schedule WHERE propertyId=? AND tagId NOT IN (SELECT tagId FROM "
                + "patrol_swipe) AND tagtype != ?";
        try {
            resultObj.addAll(queryPopSchedules(sql, new String[]{String.valueOf(routePatrolProperty), "stoptag"}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Maps a sync_summary row. Every count and the timestamp are read as text, so callers convert
     * them.
     */
    public final SyncSummary cursorToSyncSummary(Cursor cursor) {
        SyncSummary summary = null;
        try {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String swipeSuccess = cursor.getString(cursor.getColumnIndex("swipe_success"));
            String swipeFailure = cursor.getString(cursor.getColumnIndex("swipe_failure"));
            String swipeCount = cursor.getString(cursor.getColumnIndex("swipe_count"));
            String incidentSuccess = cursor.getString(cursor.getColumnIndex("incident_success"));
            String incidentFailure = cursor.getString(cursor.getColumnIndex("incident_failure"));
            String incidentCount = cursor.getString(cursor.getColumnIndex("incident_count"));
            String surveySuccess = cursor.getString(cursor.getColumnIndex("survey_success"));
            String surveyFailure = cursor.getString(cursor.getColumnIndex("survey_failure"));
            String surveyCount = cursor.getString(cursor.getColumnIndex("survey_count"));
            String auditSuccess = cursor.getString(cursor.getColumnIndex("audit_success"));
            String auditFailure = cursor.getString(cursor.getColumnIndex("audit_failure"));
            String auditCount = cursor.getString(cursor.getColumnIndex("audit_count"));
            String potSuccess = cursor.getString(cursor.getColumnIndex("pot_success"));
            String potFailure = cursor.getString(cursor.getColumnIndex("pot_failure"));
            String potCount = cursor.getString(cursor.getColumnIndex("pot_count"));
            String timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));

            summary = new SyncSummary(id, swipeSuccess, swipeFailure, swipeCount, incidentSuccess, incidentFailure,
                    incidentCount, surveySuccess, surveyFailure, surveyCount, auditSuccess, auditFailure, auditCount,
                    potSuccess, potFailure, potCount, timeStamp);
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return summary;
    }

    /**
     * Same as getUnpatrolledSchedules but keeps stop tags, so a 'stoptag' row without a
     * patrol_swipe entry is included. The NOT IN rule about NULL tagIds applies here as well.
     */
    public List<PopSchedule> getUnswipedSchedules(String propertyId) {
        ArrayList<PopSchedule> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM pop_full_schedule WHERE propertyId=? AND tagId NOT IN (SELECT tagId FROM "
                + "patrol_swipe)";
        try {
            resultObj.addAll(queryPopSchedules(sql, new String[]{String.valueOf(propertyId)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Deletes the draft answers (status 2) for one tag; completed and other answers for it stay.
     * It takes its own handle from dbHelper, so it works even after closeDatabase, and it leaves
     * that handle open.
     */
    public void deleteAuditAnswers(String selectedTagID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("audit_answers", "status=? AND tag_id=? ", new String[]{String.valueOf(2), selectedTagID});
        } catch (Exception e) {
            e.printStackTrace();
            String exception=e.getLocalizedMessage();
        }
    }

    /**
     * Returns one page of up to 100 pop_full_schedule rows for a propertyName. For the list types
     * PATROL and ROUTES, rows run oldest timeStamp first; any other type lists newest first.
     * Example: PATROL with offset "100" gives the 101st to 200th oldest rows. equals is called on
     * schedule_list_type_filter outside the try, so it must not be null.
     */
    public List<PopSchedule> getPopSchedulePage(String offset, String filter, String schedule_list_type_filter) {
        ArrayList<PopSchedule> resultObj = new ArrayList<>();
        String sql;
        if(!schedule_list_type_filter.equals("PATROL") && !schedule_list_type_filter.equals("ROUTES")){
            sql = "SELECT * FROM pop_full_schedule WHERE propertyName=?  ORDER BY timeStamp DESC LIMIT 100 OFFSET " + offset;
        }else {
            sql = "SELECT * FROM pop_full_schedule WHERE propertyName=?  ORDER BY timeStamp ASC LIMIT 100 OFFSET " + offset;
        }
        try {
            resultObj.addAll(queryPopSchedules(sql, new String[]{String.valueOf(filter)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Inserts or updates one audit_answers row. An update needs a real id, and -1 returns -1 at
     * once. On insert the result is the new row id, or -1 when SQLite rejects the row; on update
     * it is the number of rows changed, so 0 means no row had that id. Any exception also yields
     * -1.
     */
    public long saveAuditAnswer(boolean insert,  AuditAnswer answer, boolean closeDb) {
        if (answer == null) return -1;
        if (insert == false && answer.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tag_id", answer.tagId);
        values.put("secure_tag_id", answer.secureTagId);
        values.put("question_set_id", answer.questionSetId);
        values.put("answer", answer.answer);
        values.put("media", answer.media);
        // sync_status codes are SYNCED 1, MEDIA_UPLOADED 2 and anything else 0;
        // cursorToAuditAnswer reads them back the same way.
        int sync_status = 0;
        if (answer.syncState == AuditAnswer.AuditSyncState.SYNCED)
            sync_status = 1;
        else if (answer.syncState == AuditAnswer.AuditSyncState.MEDIA_UPLOADED)
            sync_status = 2;
        values.put("sync_status", sync_status);
        // status codes are COMPLETED 1, DRAFT 2, otherwise 0. A DRAFT answer becomes visible to
        // getDraftAuditTagIds and removable by deleteAuditAnswers.
        int completionStatus = 0;
        if (answer.completionStatus == AuditAnswer.CompletionStatus.COMPLETED)
            completionStatus = 1;
        else if (answer.completionStatus == AuditAnswer.CompletionStatus.DRAFT)
            completionStatus = 2;
        values.put("status", completionStatus);
        values.put("created_at", answer.createdAt);
        values.put("updated_at", answer.updatedAt);
        values.put("tag_note", answer.tagNote);
        long insertId = -1;
        try {
            // id is not among the values, so an insert leaves the key to the table definition and
            // an update keeps it unchanged.
            if (insert){
                insertId = database.insert("audit_answers", null, values);
            }else{
                insertId = database.update("audit_answers", values, " id=?",
                        new String[]{String.valueOf(answer.id)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            // With closeDb true, the connection is closed after success and after failure alike.
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Deletes every quality_audits row whose mytagid is not in tagIds, keeping only the given
     * tags. Each id is quoted with embedded quotes doubled, so ["A1", "O'B"] becomes
     * ('A1','O''B'). An empty array produces (), which SQLite accepts as an empty list, so every
     * row is deleted. With a non-empty list, a row whose mytagid is NULL stays. tagIds and its
     * elements must be non-null.
     */
    public long deleteQualityAuditsNotIn(String[] tagIds, boolean closeDb) {
        tagIds.toString();
        StringBuffer whereInClause = new StringBuffer("(");
        // firstelement turns true after the first id, so a comma goes before every id but the
        // first.
        boolean firstelement = false;
        for (String id : tagIds) {
            if(firstelement) {
                whereInClause.append(",");
            }
            whereInClause.append("'");
            whereInClause.append(id.replace("'","''")); //escape single quotes
            whereInClause.append("'");
            firstelement = true;
        }
        whereInClause.append(")");

        // Logs the finished list, with every id, at debug level.
        Log.d("WHEREINARG", "The WHERE IN clause will use "+whereInClause.toString());

        String sql = "DELETE  FROM quality_audits WHERE mytagid NOT IN " + whereInClause.toString() + " ";
        // closeDb is forwarded, so the connection is closed afterwards only when the caller asks
        // for it.
        executeRawQuery(sql, null, closeDb);
        return 0;
    }

    /**
     * Maps each row through cursorToPopSchedule; every method here that reads whole schedule rows
     * goes through it.
     */
    public final ArrayList<PopSchedule> queryPopSchedules(String query, String[] whereArgs, boolean closeDb){
        ArrayList<PopSchedule> popSchedules = new ArrayList<PopSchedule>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    PopSchedule schedule = cursorToPopSchedule(cursor);
                    if (schedule != null) popSchedules.add(schedule);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return popSchedules;
    }

    /**
     * Inserts or updates one incidents row. Insert returns the new row id or -1; update returns
     * the number of rows changed. An update needs incidentId above 0: -1 returns at once, while 0
     * passes the first guard but skips the update, so the result is -1 and the table is untouched.
     * The field-to-column pairing has to match what cursorToIncident reads.
     */
    public long saveIncident(boolean insert, Incident incident, boolean closeDb) {
        long insertId = -1;
        if (incident == null) return -1;
        if (insert == false && incident.incidentId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tag_id", incident.tagId);
        values.put("tag_reference", incident.secureTagId);
        values.put("note", incident.description);
        values.put("latitude", incident.latitude);
        values.put("longitude", incident.longitude);
        values.put("tag_url", incident.title);
        values.put("captured_timestamp", incident.createdAt);
        // The cast makes the lookup use description as TagRecord declares it. If Incident declares
        // its own description, that one went into note above and this one goes into return_url.
        values.put("return_url", ((TagRecord) incident).description);
        values.put("photo_local_path", incident.photoPath);
        values.put("video_local_url", incident.videoPath);
        values.put("photo_server_path", incident.signature);
        values.put("video_server_url", incident.notes);
        values.put("media_type_captured", Incident.mediaTypeCode(incident.attachmentType));
        values.put("status", Incident.statusCode(incident.status));
        Incident.IncidentCategory source = incident.category;
        // source codes are NON_CONFORMITY 1, BOTH 2 and anything else 0; getUnsourcedIncidents
        // lists the 0 rows.
        values.put("source", source == Incident.IncidentCategory.NON_CONFORMITY ? 1 : source == Incident.IncidentCategory.BOTH ? 2 : 0);
        values.put("question_id", incident.categoryCode);
        values.put("question_set_id", incident.mediaCode);
        values.put("tag_note", incident.questionSet);
        values.put("questionsettitle", incident.label);
        values.put("propertyname", incident.imageUrl);
        try {
            if (insert){
                insertId = database.insert("incidents", null, values);
            }else{
                long incidentId = incident.incidentId;
                if (incidentId > 0)
                    insertId = database.update("incidents", values, " incident_id=?",
                            new String[]{String.valueOf(incidentId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Same quoting scheme as deleteQualityAuditsNotIn, applied to poc_full_schedule_new by
     * mytagid. Rows whose mytagid is outside tagIds are deleted, and an empty array deletes every
     * row.
     */
    public long deletePocSchedulesNotIn(String[] tagIds, boolean closeDb) {
        tagIds.toString();
        StringBuffer whereInClause = new StringBuffer("(");
        boolean firstelement = false;
        for (String id : tagIds) {
            if(firstelement) {
                whereInClause.append(",");
            }
            whereInClause.append("'");
            whereInClause.append(id.replace("'","''")); //escape single quotes
            whereInClause.append("'");
            firstelement = true;
        }
        whereInClause.append(")");

        Log.d("WHEREINARG", "The WHERE IN clause will use "+whereInClause.toString());

        String sql = "DELETE  FROM poc_full_schedule_new WHERE mytagid NOT IN " + whereInClause.toString() + " ";
        executeRawQuery(sql, null, closeDb);
        return 0;
    }

    /**
     * Returns propertyId for every pop_full_schedule row matching str under either identifier,
     * with NULLs skipped; unlike getPropertyIdsForTag, it also matches secure_tag_id. The
     * connection is refreshed first and closed before returning.
     */
    public List<String> getPropertyIds(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT propertyId FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=? ";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("propertyId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates one json_logs row, encoding status as ZIPPED 1, FILE_UPLOADED 2 and
     * anything else 0. An update needs an id above 0 and writes the id back unchanged; an id of 0
     * skips the update and returns -1. Insert returns the new row id and update the number of rows
     * changed.
     */
    public long saveFileLog(boolean insert,  JsonLog fileLog, boolean closeDb) {
        long insertId = -1;
        if (fileLog == null) return -1;
        if (insert == false && fileLog.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("filename", fileLog.filename);
        values.put("type", fileLog.type);
        int status = 0;
        if (fileLog.status == JsonLog.LogType.ZIPPED)  status = 1;
        else if (fileLog.status == JsonLog.LogType.FILE_UPLOADED)  status = 2;
        values.put("status", status);
        values.put("created_at", fileLog.createdAt);
        values.put("updated_at", fileLog.updatedAt);
        try {
            if (insert){
                insertId = database.insert("json_logs", null, values);
            }else{
                values.put("id", fileLog.id);
                if (fileLog.id > 0)
                    insertId = database.update("json_logs", values, " id=?",
                            new String[]{String.valueOf(fileLog.id)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Same quoting scheme as deleteQualityAuditsNotIn, applied to pot_table by mytagid, so rows
     * saved by saveMyTagLog for tags outside the list are removed.
     */
    public long deletePotAuditsNotIn(String[] tagIds, boolean closeDb) {
        tagIds.toString();
        StringBuffer whereInClause = new StringBuffer("(");
        boolean firstelement = false;
        for (String id : tagIds) {
            if(firstelement) {
                whereInClause.append(",");
            }
            whereInClause.append("'");
            whereInClause.append(id.replace("'","''")); //escape single quotes
            whereInClause.append("'");
            firstelement = true;
        }
        whereInClause.append(")");

        Log.d("WHEREINARG", "The WHERE IN clause will use "+whereInClause.toString());

        String sql = "DELETE  FROM pot_table WHERE mytagid NOT IN " + whereInClause.toString() + " ";
        executeRawQuery(sql, null, closeDb);
        return 0;
    }

    /**
     * Returns propertyId for rows whose tagId alone equals str; secure ids do not match here.
     * queryColumnStrings refreshes the connection and, with closeDb true, closes it.
     */
    public List<String> getPropertyIdsForTag(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT propertyId  FROM pop_full_schedule WHERE tagId=?";
        resultObj.addAll(queryColumnStrings(sql, "propertyId", new String[]{String.valueOf(str)}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates multilingual strings. An update matches by scope rather than by local_id,
     * so every row with that scope gets the new locale and content; local_id only decides whether
     * the update is attempted. Insert returns the new row id and update the count of rows changed.
     */
    public long saveMultilingualString(boolean insert,  MultilingualString multilingual, boolean closeDb) {
        if (multilingual == null) return -1;
        if (insert == false && multilingual.local_id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("scope", multilingual.scope);
        values.put("locale", multilingual.locale);
        values.put("content", multilingual.content);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("multilingual_strings", null, values);
            }else{
                insertId = database.update("multilingual_strings", values, " scope=?",
                        new String[]{String.valueOf(multilingual.scope)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Same quoting scheme as deleteQualityAuditsNotIn, but pop_full_schedule is filtered on tagId.
     * With ["T1","T2"], rows for any other tagId are removed, and secure ids play no part.
     */
    public long deletePopSchedulesNotIn(String[] tagIds, boolean closeDb) {
        tagIds.toString();
        StringBuffer whereInClause = new StringBuffer("(");
        boolean firstelement = false;
        for (String id : tagIds) {
            if(firstelement) {
                whereInClause.append(",");
            }
            whereInClause.append("'");
            whereInClause.append(id.replace("'","''")); //escape single quotes
            whereInClause.append("'");
            firstelement = true;
        }
        whereInClause.append(")");

        Log.d("WHEREINARG", "The WHERE IN clause will use "+whereInClause.toString());

        String sql = "DELETE  FROM pop_full_schedule WHERE tagId  NOT IN " + whereInClause.toString() + " ";
        executeRawQuery(sql, null, closeDb);
        return 0;
    }

    /**
     * Returns propertyName for each pop_full_schedule row matching str under either identifier;
     * getPopSchedulePage and hasStopTag take such a name as their filter. The connection is
     * refreshed first and closed before returning.
     */
    public List<String> getPropertyNames(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT propertyName FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=?";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("propertyName"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates a notification channel. Updates match channel_id, so recordId only gates
     * the attempt, and two rows sharing a channel_id are both rewritten. Returns the new row id,
     * the number of rows updated, or -1.
     */
    public long saveNotificationChannel(boolean insert,  NotificationChannel notificationChannel, boolean closeDb) {
        if (notificationChannel == null) return -1;
        if (insert == false && notificationChannel.recordId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("channel_id", notificationChannel.getChannelId());
        values.put("channel_name", notificationChannel.getChannelName());
        values.put("notification_count", notificationChannel.getNotificationCount());
        values.put("office_id", notificationChannel.getOfficeId());
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("notification_channel_table", null, values);
            }else{
                insertId = database.update("notification_channel_table", values, " channel_id=?",
                        new String[]{String.valueOf(notificationChannel.getChannelId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Runs a statement through rawQuery; the statement is executed when the cursor is stepped.
     */
    public final long executeRawQuery(String query, String[] whereArgs, boolean closeDb) {
        // SQL errors are caught and result is set to -1, so a caller can tell from the return
        // value that the statement failed.
        long result = 0;
        // The NotIn delete methods are the callers here and pass fully built statements.
        try{
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    try{
                        String[] columnNames = cursor.getColumnNames();
                    }catch(Exception ex){
                        String exception=ex.getMessage();
                    }
                } while (cursor.moveToNext());
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            result = -1;
        }finally {
            // The connection is closed whether the statement succeeded or failed, as long as
            // closeDb is true.
            if (closeDb)
                closeDatabase();
        }
        return result;
    }

    /**
     * Maps each qna_office_status_table row through cursorToOfficeStatus; getQnaOffices calls it
     * with a query that has no placeholders.
     */
    public final ArrayList<QnaOffice> queryOfficeStatuses(String query, String[] whereArgs, boolean closeDb){
        ArrayList<QnaOffice> qnaOfficeArrayList = new ArrayList<QnaOffice>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    QnaOffice qnaOffice = cursorToOfficeStatus(cursor);
                    if (qnaOffice != null) qnaOfficeArrayList.add(qnaOffice);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return qnaOfficeArrayList;
    }

    /**
     * Inserts or updates a notification detail. An update is keyed on msg_id together with
     * channel_id, so the same msg_id under another channel is a different row. Returns the row id,
     * the number of rows updated, or -1 on failure.
     */
    public long saveNotificationDetail(boolean insert,  NotificationDetail notificationDetail, boolean closeDb) {
        if (notificationDetail == null) return -1;
        if (insert == false && notificationDetail.recordId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("channel_id", notificationDetail.getChannelId());
        values.put("channel_name", notificationDetail.getChannelName());
        values.put("title", notificationDetail.getTitle());
        values.put("body", notificationDetail.getBody());
        values.put("timestamp", notificationDetail.getTimestamp());
        values.put("filename", notificationDetail.getFilename());
        values.put("file", notificationDetail.getFile());
        values.put("msg_id", notificationDetail.getMsgId());
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("notification_detail_table", null, values);
            }else{
                insertId = database.update("notification_detail_table", values, " msg_id=? AND channel_id=?",
                        new String[]{String.valueOf(notificationDetail.getMsgId()), String.valueOf(notificationDetail.getChannelId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Inserts or updates a notification office, with updates keyed on office_id. Channels are
     * stored separately by saveNotificationChannel and joined back by office_id when offices are
     * read.
     */
    public long saveNotificationOffice(boolean insert,  NotificationOffice notificationOffice, boolean closeDb) {
        if (notificationOffice == null) return -1;
        if (insert == false && notificationOffice.recordId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("office_id", notificationOffice.getOfficeId());
        values.put("office_name", notificationOffice.getOfficeName());
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("notification_office_table", null, values);
            }else{
                insertId = database.update("notification_office_table", values, " office_id=?",
                        new String[]{String.valueOf(notificationOffice.getOfficeId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps rows inline instead of through a cursorTo method. A read failure sets that row's
     * location to null, and the row is skipped.
     */
    public final ArrayList<LocationRecord> queryPolLocations(String query, String[] whereArgs, boolean closeDb){
        ArrayList<LocationRecord> locations = new ArrayList<LocationRecord>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                LocationRecord location;
                try {
                    int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
                    int locationId = cursor.getInt(cursor.getColumnIndex("location_id"));
                    String locationName = cursor.getString(cursor.getColumnIndex("location_name"));
                    location = new LocationRecord(localId, locationId, locationName);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                    location = null;
                }
                if (location != null) {
                    try {
                        locations.add(location);
                    }catch(Exception ex){
                        String exception=ex.getMessage();
                    }
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return locations;
    }

    /**
     * Maps each row through cursorToQualityAudit. The callers here pass quality_audits queries, so
     * the result holds AuditItem objects.
     */
    public final ArrayList<AuditItem> queryPotAudits(String query, String[] whereArgs, boolean closeDb){
        ArrayList<AuditItem> qualityAuditArrayList = new ArrayList<AuditItem>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    AuditItem qualityAudit = cursorToQualityAudit(cursor);
                    if (qualityAudit != null) qualityAuditArrayList.add(qualityAudit);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return qualityAuditArrayList;
    }

    /**
     * Inserts or updates a channel's timestamp record; an update rewrites every row with that
     * channel_id. getNotificationTimestamps reads the timestamps back by channel.
     */
    public long saveNotificationTimestamp(boolean insert,  NotificationTimestamp notificationTimestamp, boolean closeDb) {
        if (notificationTimestamp == null) return -1;
        if (insert == false && 0 == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("channel_id", notificationTimestamp.getChannelId());
        values.put("channel_name", notificationTimestamp.getChannelName());
        values.put("timestamp", notificationTimestamp.getTimestamp());
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("notification_timestamp_table", null, values);
            }else{
                insertId = database.update("notification_timestamp_table", values, " channel_id=?",
                        new String[]{String.valueOf(notificationTimestamp.getChannelId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Reads manager rows inline; a row that fails to read is skipped.
     */
    public final ArrayList<ManagerRecord> queryPolManagers(String query, String[] whereArgs, boolean closeDb){
        ArrayList<ManagerRecord> managers = new ArrayList<ManagerRecord>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ManagerRecord manager;
                try {
                    int localId = cursor.getInt(cursor.getColumnIndex("local_id"));
                    int managerId = cursor.getInt(cursor.getColumnIndex("manager_id"));
                    String managerName = cursor.getString(cursor.getColumnIndex("manager_name"));
                    manager = new ManagerRecord(localId, managerId, managerName);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                    manager = null;
                }
                if (manager != null) {
                    try {
                        managers.add(manager);
                    }catch(Exception ex){
                        String exception=ex.getMessage();
                    }
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return managers;
    }

    /**
     * Returns secure_tag_id for every pop_full_schedule row matching str under either identifier,
     * so passing a plain tag id yields its secure ids. The connection is refreshed first and
     * closed before returning.
     */
    public List<String> getSecureTagIds(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT secure_tag_id  FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=?";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("secure_tag_id"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates a location. Updates match location_id, and localId only gates the
     * attempt. Returns the new row id, the number of rows updated, or -1.
     */
    public long savePolLocation(boolean insert,  LocationRecord locationRecord, boolean closeDb) {
        if (locationRecord == null) return -1;
        if (insert == false && locationRecord.localId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("location_id", locationRecord.locationId);
        values.put("location_name", locationRecord.locationName);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("pol_location_table", null, values);
            }else{
                insertId = database.update("pol_location_table", values, " location_id=?",
                        new String[]{String.valueOf(locationRecord.locationId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps each row through cursorToNotificationChannel; both the all-channel reader and the
     * per-office reader go through here.
     */
    public final ArrayList<NotificationChannel> queryNotificationChannels(String query, String[] whereArgs, boolean closeDb){
        ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    NotificationChannel channel = cursorToNotificationChannel(cursor);
                    if (channel != null) channels.add(channel);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return channels;
    }

    /**
     * Returns the sign-off answer with this id, or null when none matches; if several rows match,
     * the mapping of the last one wins. The connection is closed before returning.
     */
    public PotSyncTask getSignOffAnswer(long id) {
        Cursor cursor = database.rawQuery("SELECT * FROM sign_off_survey_answers WHERE id=? ",
                new String[]{String.valueOf(id)});
        PotSyncTask signOffAnswer = null;
        if (cursor.moveToFirst()) {
            do {
                try {
                    signOffAnswer = cursorToSignOffAnswer(cursor);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        return signOffAnswer;
    }

    /**
     * Inserts or updates a manager, with updates matching manager_id. Returns the new row id, the
     * count of rows updated, or -1.
     */
    public long savePolManager(boolean insert,  ManagerRecord managerRecord, boolean closeDb) {
        if (managerRecord == null) return -1;
        if (insert == false && managerRecord.localId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("manager_id", managerRecord.managerId);
        values.put("manager_name", managerRecord.managerName);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("pol_manager_table", null, values);
            }else{
                insertId = database.update("pol_manager_table", values, " manager_id=?",
                        new String[]{String.valueOf(managerRecord.managerId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps offices through cursorToNotificationOffice, which runs a nested channel query per row
     * on the same connection, so the connection is closed only after the loop ends.
     */
    public final ArrayList<NotificationOffice> queryNotificationOffices(String query, String[] whereArgs, boolean closeDb){
        ArrayList<NotificationOffice> offices = new ArrayList<NotificationOffice>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    NotificationOffice office = cursorToNotificationOffice(cursor);
                    if (office != null) offices.add(office);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return offices;
    }

    /**
     * Maps each row through cursorToSignOffAnswer; getUnsyncedRecords uses it for sign-off answers
     * not yet synced.
     */
    public final ArrayList<PotSyncTask> querySignOffAnswers(String query, String[] whereArgs, boolean closeDb){
        ArrayList<PotSyncTask> signOffAnswers = new ArrayList<PotSyncTask>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    PotSyncTask signOffAnswer = cursorToSignOffAnswer(cursor);
                    if (signOffAnswer != null) signOffAnswers.add(signOffAnswer);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return signOffAnswers;
    }

    /**
     * Inserts or updates pol_table settings. Updates match office_id, so all rows for an office
     * receive the same values, and localId only gates the attempt.
     */
    public long savePol(boolean insert,  OfficeSettings office, boolean closeDb) {
        if (office == null) return -1;
        if (insert == false && office.localId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("is_sms_enabled", office.isSmsEnabled);
        values.put("minutes", office.minutes);
        values.put("office_id", office.officeId);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("pol_table", null, values);
            }else{
                insertId = database.update("pol_table", values, " office_id=?",
                        new String[]{String.valueOf(office.officeId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps each row through cursorToNotificationDetail and drops those that failed.
     */
    public final ArrayList<NotificationDetail> queryNotificationDetails(String query, String[] whereArgs, boolean closeDb){
        ArrayList<NotificationDetail> details = new ArrayList<NotificationDetail>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    NotificationDetail detail = cursorToNotificationDetail(cursor);
                    if (detail != null) details.add(detail);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return details;
    }

    /**
     * Returns the tagId of the 'starttag' rows for a property, with NULLs skipped. The connection
     * is refreshed first and closed before returning.
     */
    public List<String> getStartTagIds(String propertyId) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT tagId  FROM pop_full_schedule WHERE propertyId=? AND tagtype=?";
        String[] args = new String[]{String.valueOf(propertyId), "starttag"};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates a pot_table row. b true inserts; b false updates every row with the tag's
     * mytagid. getId() only gates the update, and -1 returns -1 at once. The column set matches
     * cursorToPotTag, so adding a column means changing both.
     */
    public long saveMyTagLog(boolean b, PotTag potTag, boolean closeDb) {
        if (potTag == null) return -1;
        if (b == false && potTag.getId() == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tagNote", potTag.getTagNote());
        values.put("address", potTag.getAddress());
        values.put("next_run_date", potTag.getNextRunDate());
        values.put("days_remaining", potTag.getDaysRemaining());
        values.put("created_date", potTag.getCreatedDate());
        values.put("mytagid", potTag.getMytagId());
        values.put("tagurl", potTag.getTagUrl());
        values.put("task_type", potTag.getTaskType());
        values.put("tolerance", potTag.getTolerance());
        values.put("tolerance_date", potTag.getToleranceDate());
        values.put("color", potTag.getColor());
        values.put("flag", potTag.getFlag());
        values.put("audit_source", potTag.getAuditSource());
        values.put("isSchedule", potTag.getIsSchedule());
        values.put("redirecturl", potTag.getRedirectUrl());
        values.put("closeoutsideofschedule", potTag.getCloseOutsideOfSchedule());

        long insertId = -1;
        try {
            if (b){
                insertId = database.insert("pot_table", null, values);
            }else{
                insertId = database.update("pot_table", values, " mytagid=?",
                        new String[]{String.valueOf(potTag.getMytagId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps each pol_table row through cursorToPol.
     */
    public final ArrayList<OfficeSettings> queryPols(String query, String[] whereArgs, boolean closeDb){
        ArrayList<OfficeSettings> officeArrayList = new ArrayList<OfficeSettings>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    OfficeSettings office = cursorToPol(cursor);
                    if (office != null) officeArrayList.add(office);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return officeArrayList;
    }

    /**
     * Returns shift_status of the last pol_tags row matching either identifier. The result is ""
     * when nothing matches and null when the matched column is NULL. The connection stays open.
     */
    public String getShiftStatus(String str) {
        String sql = "SELECT shift_status FROM pol_tags WHERE tag_id=? OR secure_tag_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        String shiftStatus = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    shiftStatus = cursor.getString(cursor.getColumnIndex("shift_status"));
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return shiftStatus;
    }

    /**
     * Inserts or updates a poc_full_schedule_new row. The update is keyed on mytagid, which is
     * filled from assetType, so every row with that value is rewritten. Fields go into differently
     * named columns: owner to tolerance_date, serialNumber to tagurl, priority to tolerance and
     * sequence to color. cursorToPocSchedule reads these same columns.
     */
    public long savePocSchedule(boolean insert, AssetRenewal schedule, boolean closeDb) {
        if (schedule == null) return -1;
        if (insert == false && schedule.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("asset", schedule.assetName);
        values.put("address", schedule.address);
        values.put("next_run_date", schedule.nextRunDate);
        values.put("days_remaining", schedule.daysRemaining);
        values.put("created_date", schedule.createdDate);
        values.put("tolerance_date", schedule.owner);
        values.put("mytagid", schedule.assetType);
        values.put("tagurl", schedule.serialNumber);
        values.put("tolerance", schedule.priority);
        values.put("color", schedule.sequence);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("poc_full_schedule_new", null, values);
            }else{
                insertId = database.update("poc_full_schedule_new", values, " mytagid=?",
                        new String[]{String.valueOf(schedule.assetType)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Gathers every record not yet synced from six tables into one unsorted list, in this order:
     * swipes, incidents, survey answers, audit answers, saved patrols and sign-off answers. Each
     * filter is != the SYNCED code, so a row whose status column is NULL is left out, because NULL
     * != x is not true. If one query throws, the lists added before it stay in the result and the
     * later ones are missing.
     */
    public ArrayList<SortableItem> getUnsyncedRecords(boolean closeDb) {
        ArrayList<SortableItem> records = new ArrayList<>();
        try {
            records.addAll(querySwipes("SELECT * FROM swipes WHERE status !=? ",
                    new String[]{String.valueOf(TagRecord.stateToCode(TagRecord.SyncState.SYNCED))}, false));
            records.addAll(queryIncidents("SELECT * FROM incidents WHERE status !=? ",
                    new String[]{String.valueOf(Incident.statusCode(Incident.IncidentStatus.SYNCED))}, false));
            records.addAll(queryAnswers("SELECT * FROM survey_answers WHERE sync_status !=? ",
                    new String[]{String.valueOf(MediaSyncRecord.syncStatusCode(MediaSyncRecord.SyncStatus.SYNCED))}, false));
            // The code is derived inline from a fixed SYNCED state with the mapping
            // saveAuditAnswer uses, giving 1; the sign-off code below is derived the same way and
            // is also 1.
            AuditAnswer.AuditSyncState auditSyncState = AuditAnswer.AuditSyncState.SYNCED;
            int auditSyncCode = auditSyncState == AuditAnswer.AuditSyncState.SYNCED ? 1
                    : auditSyncState == AuditAnswer.AuditSyncState.MEDIA_UPLOADED ? 2 : 0;
            records.addAll(queryAuditAnswers("SELECT * FROM audit_answers WHERE sync_status !=? ",
                    new String[]{String.valueOf(auditSyncCode)}, false));
            // save_patrol stores status as text, so the comparison is against the word SYNCED.
            records.addAll(querySavedPatrols("SELECT * FROM save_patrol WHERE status !=? ", new String[]{"SYNCED"}, false));
            PotSyncTask.SyncState signOffSyncStatus = PotSyncTask.SyncState.SYNCED;
            int signOffSyncCode = signOffSyncStatus == PotSyncTask.SyncState.SYNCED ? 1
                    : signOffSyncStatus == PotSyncTask.SyncState.MEDIA_UPLOADED ? 2 : 0;
            records.addAll(querySignOffAnswers("SELECT * FROM sign_off_survey_answers WHERE sync_status !=? ",
                    new String[]{String.valueOf(signOffSyncCode)}, false));
        }catch(Exception ex){
            String exception=ex.getLocalizedMessage();
        }finally {
            // The connection is closed once, after all six queries, each of which ran with closeDb
            // false.
            if (closeDb)
                closeDatabase();
        }
        return records;
    }

    /**
     * Returns the non-null values of one named column from the query's rows. It refreshes the
     * connection first and catches every exception, including one from rawQuery, so a failing
     * query gives an empty list. With closeDb true, the connection is closed after a successful
     * read.
     */
    public final ArrayList<String> queryColumnStrings(String query, String columnName, String[] whereArgs, boolean closeDb){
        ArrayList<String> columnValues = new ArrayList<String>();
        try {
            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery(query, whereArgs);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
                        if (columnValue != null) columnValues.add(columnValue);
                    }catch(Exception ex){
                        String exception=ex.getMessage();
                    }
                } while (cursor.moveToNext());
            }
            if (closeDb) closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnValues;
    }

    /**
     * Inserts or updates a patrol_swipe row. Updates match tagId, so all rows with that tagId
     * change. Fields go into differently named columns, for example swipeTime into isSwipe, and
     * cursorToPatrolSwipe reads those columns back. Returns the row id, the number of rows
     * updated, or -1.
     */
    public long savePatrolSwipe(boolean insert,  PatrolSwipe patrolSwipe, boolean closeDb) {
        if (patrolSwipe == null) return -1;
        if (insert == false && patrolSwipe.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tagId", patrolSwipe.tagId);
        values.put("secure_tag_id", patrolSwipe.secureTagId);
        values.put("patrolId", patrolSwipe.patrolId);
        values.put("isSwipe", patrolSwipe.swipeTime);
        values.put("tagType", patrolSwipe.location);
        values.put("tagNote", patrolSwipe.officerName);
        values.put("propertyId", patrolSwipe.officeName);
        values.put("timeStamp", patrolSwipe.createdAt);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("patrol_swipe", null, values);
            }else{
                insertId = database.update("patrol_swipe", values, " tagId=?",
                        new String[]{String.valueOf(patrolSwipe.tagId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns the patrol swipes of one property, or an empty list on failure; clearPatrolSwipes
     * deletes the same set.
     */
    public List<PatrolSwipe> getPatrolSwipes(String propertyId) {
        ArrayList<PatrolSwipe> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryPatrolSwipes("SELECT * FROM patrol_swipe WHERE propertyId=?",
                    new String[]{String.valueOf(propertyId)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Maps each survey_answers row through cursorToSurveyAnswer into a MediaSyncRecord.
     */
    public final ArrayList<MediaSyncRecord> queryAnswers(String query, String[] whereArgs, boolean closeDb){
        ArrayList<MediaSyncRecord> surveyAnswers = new ArrayList<MediaSyncRecord>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try{
                    MediaSyncRecord surveyAnswer = cursorToSurveyAnswer(cursor);
                    if (surveyAnswer != null){
                        surveyAnswers.add(surveyAnswer);
                    }
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return surveyAnswers;
    }

    /**
     * Inserts or updates a pop_full_schedule row, with updates matching tagId. status and
     * currentStatus are not written, so an update leaves them as they were; updateScheduleStatus
     * changes currentStatus on its own.
     */
    public long savePopSchedule(boolean insert,  PopSchedule schedule, boolean closeDb) {
        if (schedule == null) return -1;
        if (insert == false && schedule.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tagId", schedule.tagId);
        values.put("secure_tag_id", schedule.secureTagId);
        values.put("tagName", schedule.tagName);
        values.put("propertyName", schedule.propertyName);
        values.put("timeStamp", schedule.timeStamp);
        values.put("tag_note", schedule.tagNote);
        values.put("tagurl", schedule.tagUrl);
        values.put("tagtype", schedule.tagType);
        values.put("propertytype", schedule.propertyType);
        values.put("patrolId", schedule.patrolId);
        values.put("propertyId", schedule.propertyId);
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("pop_full_schedule", null, values);
            }else{
                insertId = database.update("pop_full_schedule", values, " tagId=?",
                        new String[]{String.valueOf(schedule.tagId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns every qna_office_status_table row. The finally closes the connection even when the
     * query throws.
     */
    public List<QnaOffice> getQnaOffices() {
        ArrayList<QnaOffice> resultObj = new ArrayList<>();
        try {
            resultObj.addAll(queryOfficeStatuses("SELECT * FROM qna_office_status_table", null, true));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }finally {
            closeDatabase();
        }
        return resultObj;
    }

    /**
     * Returns the survey question set for a question_set_id and office_id pair, or null when none
     * matches; with several matches, the last one mapped wins. The connection is left open.
     */
    public SurveyQuestion getSurveyQuestion(int questionSetId, int officeId) {
        String sql = "SELECT * FROM survey_questions WHERE question_set_id=? AND office_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(questionSetId), String.valueOf(officeId)});
        SurveyQuestion question = null;
        if (cursor.moveToFirst()) {
            do {
                try {
                    question = cursorToSurveyQuestion(cursor);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return question;
    }

    /**
     * Inserts or updates an office status row, with updates matching office_id. created_at is
     * widened to long before it is stored.
     */
    public long saveOfficeStatus(boolean insert,  QnaOffice qnaOffice, boolean closeDb) {
        if (qnaOffice == null) return -1;
        if (insert == false && qnaOffice.localId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("office_id", qnaOffice.getOfficeId());
        values.put("office_name", qnaOffice.getOfficeName());
        values.put("sync_status", qnaOffice.getSyncStatus());
        values.put("created_at", (long) qnaOffice.getCreatedAt());
        long insertId = -1;
        try {
            if (insert){
                insertId = database.insert("qna_office_status_table", null, values);
            }else{
                insertId = database.update("qna_office_status_table", values, " office_id=?",
                        new String[]{String.valueOf(qnaOffice.getOfficeId())});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns json_logs rows that are neither zipped nor uploaded. The status is derived from NONE
     * with saveFileLog's mapping, which gives 0, so the query is status = 0. closeDb is true, so
     * the connection is closed afterwards.
     */
    public List<JsonLog> getPendingLogs() {
        ArrayList<JsonLog> logs = new ArrayList<JsonLog>();
        try {
            JsonLog.LogType type = JsonLog.LogType.NONE;
            int status = type == JsonLog.LogType.ZIPPED ? 1 : type == JsonLog.LogType.FILE_UPLOADED ? 2 : 0;
            logs.addAll(queryFileLogs("SELECT * FROM json_logs WHERE status=?", new String[]{String.valueOf(status)}, true));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return logs;
    }

    /**
     * Inserts or updates a quality_audits row. b true inserts; b false updates every row whose
     * mytagid equals the audit's tagId. The field-to-column pairs match cursorToQualityAudit,
     * while updateQualityAuditFlag changes only flag.
     */
    public long saveQualityLog(boolean b, AuditItem qualityAudit, boolean closeDb) {
        if (qualityAudit == null) return -1;
        if (b == false && qualityAudit.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tagNote", qualityAudit.tagNote);
        values.put("address", qualityAudit.address);
        values.put("next_run_date", qualityAudit.nextRunDate);
        values.put("days_remaining", qualityAudit.daysRemaining);
        values.put("created_date", qualityAudit.createdDate);
        values.put("mytagid", qualityAudit.tagId);
        values.put("tagurl", qualityAudit.tagUrl);
        values.put("tolerance", qualityAudit.tolerance);
        values.put("tolerance_date", qualityAudit.toleranceDate);
        values.put("color", qualityAudit.color);
        values.put("flag", qualityAudit.flag);
        values.put("audit_source", qualityAudit.auditSource);
        values.put("isSchedule", qualityAudit.isSchedule);
        values.put("redirecturl", qualityAudit.redirectUrl);

        long insertId = -1;
        try {
            if (b){
                insertId = database.insert("quality_audits", null, values);
            }else{
                insertId = database.update("quality_audits", values, " mytagid=?",
                        new String[]{String.valueOf(qualityAudit.tagId)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns the newest associated_tags row for str under either identifier, meaning the one with
     * the largest local_id. With no match, get(0) throws IndexOutOfBoundsException, so callers
     * need hasAssociatedTag to be true first.
     */
    public AssociatedTags getAssociatedTag(String str) {
        String sql = "SELECT * FROM associated_tags WHERE tag_id=? OR secure_tag_id=? ORDER BY local_id DESC LIMIT 1";
        ArrayList<AssociatedTags> tagList = new ArrayList<AssociatedTags>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    AssociatedTags tag = cursorToAssociatedTags(cursor);
                    if (tag != null) tagList.add(tag);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return tagList.get(0);
    }

    /**
     * Returns the patrolId of every patrol_swipe row matching either identifier; unlike
     * getPatrolIds, it reads recorded swipes rather than the schedule. The connection is refreshed
     * first and closed before returning.
     */
    public List<String> getSwipedPatrolIds(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT patrolId FROM patrol_swipe WHERE tagId=? OR secure_tag_id=? ";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("patrolId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates a save_patrol row by its id. Insert returns the new id, update returns
     * the number of rows changed, and any exception gives -1.
     */
    public long savePatrol(boolean insert, PatrolDetail patrol, boolean closeDb) {
        if (patrol == null) return -1;
        if (insert == false && patrol.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("patrol_id", patrol.patrolId);
        values.put("property_id", patrol.propertyId);
        values.put("comment", patrol.comment);
        values.put("swipe_points", patrol.swipePoints);
        values.put("missed_points", patrol.missedPoints);
        values.put("status", patrol.status);
        values.put("patrol_status", patrol.patrolStatus);
        values.put("end_timestamp", patrol.endTimestamp);
        long insertId = -1;
        try {
            if (insert) {
                insertId = database.insert("save_patrol", null, values);
            } else {
                insertId = database.update("save_patrol", values, " id=?",
                        new String[]{String.valueOf(patrol.id)});
            }
        } catch (Exception ex) {
            String exception = ex.getMessage();
            insertId = -1;
        } finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns the mapping of the last row, or null when the query returns nothing or that mapping
     * failed. getAuditAnswer limits its query to one row, so there the last row is also the only
     * one.
     */
    public final AuditAnswer queryAuditAnswer(String query, String[] whereArgs, boolean closeDb) {
        Cursor cursor = database.rawQuery(query, whereArgs);
        AuditAnswer answer = null;
        if (cursor.moveToFirst()) {
            do {
                try {
                    answer = cursorToAuditAnswer(cursor);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return answer;
    }

    /**
     * Returns the isSwipe values stored for a tagId, skipping NULLs. Secure ids are not matched
     * here, unlike updatePatrolSwipeState, which writes by either identifier. The connection is
     * refreshed first and closed before returning.
     */
    public List<String> getSwipeStates(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String[] args = new String[]{String.valueOf(str)};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT isSwipe FROM patrol_swipe WHERE tagId=? ", args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String isSwipe = cursor.getString(cursor.getColumnIndex("isSwipe"));
                    if (isSwipe != null) tagIdList.add(isSwipe);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Inserts or updates a sign_off_survey_answers row. Fields go into differently named columns,
     * for example address into tag_id and isSchedule into sign_off_comment, and
     * cursorToSignOffAnswer reads the same columns. An update needs an id above 0; 0 skips it and
     * returns -1.
     */
    public long saveSignOffAnswer(boolean insert, PotSyncTask answer, boolean closeDb) {
        long insertId = -1;
        if (answer == null) return -1;
        if (insert == false && answer.id == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tag_id", answer.address);
        values.put("secure_tag_id", answer.nextRunDate);
        values.put("tag_url", answer.color);
        values.put("task_type", answer.flag);
        values.put("question_set_id", answer.daysRemaining);
        values.put("answer", answer.createdDate);
        values.put("media", answer.mytagId);
        // sync_status codes are SYNCED 1, MEDIA_UPLOADED 2 and anything else 0; status is 1 for
        // COMPLETED and 0 otherwise. These are the codes cursorToSignOffAnswer decodes.
        PotSyncTask.SyncState syncStatus = answer.serverPathHandler;
        values.put("sync_status", syncStatus == PotSyncTask.SyncState.SYNCED ? 1
                : syncStatus == PotSyncTask.SyncState.MEDIA_UPLOADED ? 2 : 0);
        PotSyncTask.CompletionState status = answer.taskStatus;
        values.put("status", status == PotSyncTask.CompletionState.COMPLETED ? 1 : 0);
        values.put("created_at", answer.startTime);
        values.put("updated_at", answer.endTime);
        values.put("tag_note", answer.tagNote);
        values.put("sign_off_comment", answer.isSchedule);
        values.put("sign_off_url", answer.redirectUrl);
        try {
            if (insert){
                insertId = database.insert("sign_off_survey_answers", null, values);
            }else{
                int id = answer.id;
                if (id > 0)
                    insertId = database.update("sign_off_survey_answers", values, " id=?",
                            new String[]{String.valueOf(id)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns the newest audit answer for a tag, by largest id, or null. The connection is closed
     * before returning.
     */
    public AuditAnswer getAuditAnswer(String tagId) {
        AuditAnswer answer = queryAuditAnswer("SELECT * FROM audit_answers WHERE tag_id=? ORDER BY id DESC LIMIT 1",
                new String[]{String.valueOf(tagId)}, false);
        closeDatabase();
        return answer;
    }

    /**
     * Inserts or updates a survey_answers row. An update needs recordId above 0, and 0 returns -1
     * without updating. sync_status goes through MediaSyncRecord.syncStatusCode, which
     * getUnsyncedRecords also uses; status is 1 for COMPLETED and 0 otherwise.
     */
    public long saveSurveyAnswer(boolean insert, MediaSyncRecord answer, boolean closeDb) {
        long insertId = -1;
        if (answer == null) return -1;
        if (insert == false && answer.recordId == -1) return -1;
        ContentValues values = new ContentValues();
        values.put("tag_id", answer.ownerId);
        values.put("secure_tag_id", answer.sessionId);
        values.put("question_set_id", answer.comment);
        values.put("answer", answer.photoPath);
        values.put("media", answer.videoPath);
        values.put("sync_status", MediaSyncRecord.syncStatusCode(answer.syncStatus));
        values.put("status", answer.completionStatus == MediaSyncRecord.CompletionStatus.COMPLETED ? 1 : 0);
        values.put("created_at", answer.createdAt);
        values.put("updated_at", answer.updatedAt);
        values.put("tag_note", answer.remoteId);
        try {
            if (insert){
                insertId = database.insert("survey_answers", null, values);
            }else{
                int id = answer.recordId;
                if (id > 0)
                    insertId = database.update("survey_answers", values, " id=?",
                            new String[]{String.valueOf(id)});
            }
        }catch(Exception ex){
            String exception=ex.getMessage();
            insertId = -1;
        }finally {
            if (closeDb)
                closeDatabase();
        }
        return insertId;
    }

    /**
     * Maps each audit_answers row through cursorToAuditAnswer and drops the rows that failed.
     */
    public final ArrayList<AuditAnswer> queryAuditAnswers(String query, String[] whereArgs, boolean closeDb){
        ArrayList<AuditAnswer> answers = new ArrayList<AuditAnswer>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    AuditAnswer answer = cursorToAuditAnswer(cursor);
                    if (answer != null) answers.add(answer);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return answers;
    }

    /**
     * Maps each swipes row through cursorToSwipe; every swipe reader and search in this class uses
     * it.
     */
    public final ArrayList<TagRecord> querySwipes(String query, String[] whereArgs, boolean closeDb){
        ArrayList<TagRecord> swipeList = new ArrayList<TagRecord>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    TagRecord swipe = cursorToSwipe(cursor);
                    if (swipe != null) swipeList.add(swipe);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return swipeList;
    }

    /**
     * Inserts or updates a swipes row. When swipe is null, or an update is asked for with recordId
     * -1, nothing happens and -1 is returned. Otherwise the connection is closed afterwards
     * whatever the outcome. An update with recordId 0 passes the gate, skips the update, still
     * closes the connection and returns -1.
     */
    public long saveSwipe(boolean insert, TagRecord swipe) {
        long insertId = -1;
        if (swipe != null && (insert || swipe.recordId != -1)) {
            ContentValues values = new ContentValues();
            values.put("tag_id", swipe.tagId);
            values.put("tag_reference", swipe.secureTagId);
            values.put("latitude", swipe.latitude);
            values.put("longitude", swipe.longitude);
            values.put("tag_url", swipe.title);
            values.put("captured_timestamp", swipe.createdAt);
            values.put("return_url", swipe.description);
            // status goes through TagRecord.stateToCode, the same code getUnsyncedRecords compares
            // against.
            values.put("status", TagRecord.stateToCode(swipe.state));
            values.put("list_type", swipe.note);
            values.put("tag_note", swipe.questionSet);
            values.put("mytagid", swipe.address);
            values.put("questionsettitle", swipe.getLabel());
            values.put("propertyname", swipe.getImageUrl());
            values.put("shift_status", swipe.thumbUrl);
            values.put("swipe_type", swipe.extraC);
            values.put("patrolId", swipe.extraD);
            values.put("tag_type", swipe.extraX);
            try {
                if (insert){
                    insertId = database.insert("swipes", null, values);
                }else{
                    long swipeId = swipe.recordId;
                    if (swipeId > 0)
                        insertId = database.update("swipes", values, " swipe_id=?",
                                new String[]{String.valueOf(swipeId)});
                }
            }catch(Exception ex){
                String exception=ex.getMessage();
            }
            closeDatabase();
        }
        return insertId;
    }

    /**
     * Returns the newest audit_tags row for str under either identifier. With no match, get(0)
     * throws IndexOutOfBoundsException, so callers need hasPoolTag to be true first.
     */
    public TagItem getAuditTag(String str) {
        String sql = "SELECT * FROM audit_tags WHERE tag_id=? OR secure_tag_id=?ORDER BY local_id DESC LIMIT 1";
        ArrayList<TagItem> tags = new ArrayList<TagItem>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(str), String.valueOf(str)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    TagItem tag = cursorToAuditTags(cursor);
                    if (tag != null) tags.add(tag);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return tags.get(0);
    }

    /**
     * Inserts the incident inside a transaction, taking the tag url from the swipe when one is given.
     */
    public boolean saveIncidentForSwipe(TagRecord swipe, Incident incident) {
        boolean success = true;
        // began records that beginTransaction succeeded, so endTransaction is called only for a
        // transaction that was actually opened.
        boolean began = false;
        try {
            database.beginTransaction();
            began = true;
            boolean inserted;
            // A null incident throws inside this try, and the method reports it as false.
            try {
                ContentValues values = new ContentValues();
                // A non-null swipe supplies tag_url; the other columns follow saveIncident's
                // pairing, including the cast for return_url.
                values.put("tag_url", swipe != null ? swipe.title : incident.title);
                values.put("tag_id", incident.tagId);
                values.put("tag_reference", incident.secureTagId);
                values.put("note", incident.description);
                values.put("latitude", incident.latitude);
                values.put("longitude", incident.longitude);
                values.put("captured_timestamp", incident.createdAt);
                values.put("return_url", ((TagRecord) incident).description);
                values.put("photo_local_path", incident.photoPath);
                values.put("video_local_url", incident.videoPath);
                values.put("photo_server_path", incident.signature);
                values.put("video_server_url", incident.notes);
                values.put("media_type_captured", Incident.mediaTypeCode(incident.attachmentType));
                values.put("status", Incident.statusCode(incident.status));
                Incident.IncidentCategory source = incident.category;
                values.put("source", source == Incident.IncidentCategory.NON_CONFORMITY ? 1 : source == Incident.IncidentCategory.BOTH ? 2 : 0);
                values.put("question_id", incident.categoryCode);
                values.put("question_set_id", incident.mediaCode);
                values.put("tag_note", incident.questionSet);
                values.put("questionsettitle", incident.label);
                values.put("propertyname", incident.imageUrl);
                // insert returns -1 on failure, so only a positive row id counts as success.
                inserted = database.insert("incidents", null, values) > 0;
            } catch (Exception ex) {
                inserted = false;
            }
            // Without setTransactionSuccessful, endTransaction rolls the insert back.
            if (inserted) {
                database.setTransactionSuccessful();
            } else {
                success = false;
            }
        } catch (Exception ex) {
            success = false;
        }
        // endTransaction commits when the transaction was marked successful and rolls back
        // otherwise; the connection is then closed on every path that reaches here.
        if (began) database.endTransaction();
        closeDatabase();
        return success;
    }

    /**
     * Pages quality_audits for an address, 121 rows per page, ordered by color and then
     * days_remaining. offset is a decimal row count, as in getPotTagPage.
     */
    public List<AuditItem> getQualityAuditPage(String offset, String address) {
        ArrayList<AuditItem> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM quality_audits WHERE address=?  ORDER BY color,days_remaining LIMIT 121 OFFSET " + offset;
        try {
            resultObj.addAll(queryPotAudits(sql, new String[]{String.valueOf(address)}, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Maps each sync_summary row through cursorToSyncSummary.
     */
    public final ArrayList<SyncSummary> querySyncSummary(String query, String[] whereArgs, boolean closeDb){
        ArrayList<SyncSummary> syncSummaryArrayList = new ArrayList<SyncSummary>();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    SyncSummary syncSummary = cursorToSyncSummary(cursor);
                    if (syncSummary != null) syncSummaryArrayList.add(syncSummary);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return syncSummaryArrayList;
    }

    /**
     * Returns the audit question set for a question_set_id and office_id pair, or null; with
     * several matches, the last one mapped wins. The connection stays open.
     */
    public AuditQuestion getAuditQuestion(int questionSetId, int officeId) {
        String sql = "SELECT * FROM audit_questions WHERE question_set_id=? AND office_id=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(questionSetId), String.valueOf(officeId)});
        AuditQuestion question = null;
        if (cursor.moveToFirst()) {
            do {
                try {
                    question = cursorToAuditQuestion(cursor);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        return question;
    }

    /**
     * Returns every sync summary, newest timeStamp first, or an empty list on failure.
     */
    public List<SyncSummary> getSyncSummary(){
        ArrayList<SyncSummary> resultList = new ArrayList<>();
        try {
            resultList.addAll(querySyncSummary("SELECT * FROM sync_summary ORDER BY timeStamp DESC", null, false));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultList;
    }

    /**
     * Empties the office table and then the channel table; notification details and timestamps are
     * kept. It uses its own handle from dbHelper and logs a failure instead of throwing.
     */
    public void clearNotificationChannels() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("notification_office_table", null, null);
            db.delete("notification_channel_table", null, null);
        } catch (Exception e) {
            String exception=e.getMessage();
            Log.e("clearChannel", String.valueOf(e));
        }
    }

    /**
     * Maps each row through cursorToAuditQuestion and drops the rows that failed.
     */
    public final ArrayList<AuditQuestion> queryAuditQuestions(String query, String[] whereArgs, boolean closeDb){
        ArrayList<AuditQuestion> auditQuestionArrayList = new ArrayList<AuditQuestion>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    AuditQuestion auditQuestion = cursorToAuditQuestion(cursor);
                    if (auditQuestion != null) auditQuestionArrayList.add(auditQuestion);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return auditQuestionArrayList;
    }

    /**
     * Like the sibling lookups, the connection is reopened first and closed afterwards.
     */
    public List<String> getTagNotes(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT tag_note FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=?";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagNoteList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagNote = cursor.getString(cursor.getColumnIndex("tag_note"));
                    if (tagNote != null) tagNoteList.add(tagNote);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagNoteList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Deletes the patrol swipes of one property. Afterwards, that property's schedule rows show up
     * again in getUnswipedSchedules, unless their tagId was also swiped under another property.
     */
    public void clearPatrolSwipes(String propertyId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("patrol_swipe", "propertyId=?", new String[]{String.valueOf(propertyId)});
        } catch (Exception e) {
            String exception=e.getMessage();
            Log.e("clearPatrolSwipes", String.valueOf(e));
        }
    }

    /**
     * Removes every patrol_swipe row of the patrol, which drops a patrol still in progress under
     * that id. It goes through the helper, so it works after closeDatabase.
     */
    public void deletePatrol(String patrolId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("patrol_swipe", "patrolId=?", new String[]{String.valueOf(patrolId)});
        } catch (Exception e) {
            String exception=e.getMessage();
        }
    }

    /**
     * Tag ids of the patrol's points in patrol_swipe, in row order. The connection is reopened
     * first and closed before returning. NULL tagIds are skipped.
     */
    public List<String> getPatrolPoints(String patrolId) {
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT tagId FROM patrol_swipe WHERE patrolId=?",
                new String[]{String.valueOf(patrolId)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is released before the connection closes.
        cursor.close();
        closeDatabase();
        return tagIdList;
    }

    /**
     * isSwipe is compared as text. The connection is reopened first and closed afterwards.
     */
    public List<String> getPatrolSwipeTagIds(String patrolId, String isSwipe) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT tagId FROM patrol_swipe WHERE patrolId=? AND isSwipe=?";
        // isSwipe is bound exactly as given; updatePatrolSwipeState writes the values it is
        // compared with.
        String[] args = new String[]{String.valueOf(patrolId), isSwipe};
        ArrayList<String> tagIdList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagId = cursor.getString(cursor.getColumnIndex("tagId"));
                    if (tagId != null) tagIdList.add(tagId);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagIdList);
        closeDatabase();
        return resultObj;
    }

    /**
     * The connection is reopened first and closed afterwards.
     */
    public List<String> getTagTypes(String str) {
        ArrayList<String> resultObj = new ArrayList<>();
        String sql = "SELECT tagtype FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=? ";
        String[] args = new String[]{String.valueOf(str), String.valueOf(str)};
        ArrayList<String> tagTypeList = new ArrayList<String>();
        database=dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String tagType = cursor.getString(cursor.getColumnIndex("tagtype"));
                    if (tagType != null) tagTypeList.add(tagType);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        closeDatabase();
        resultObj.addAll(tagTypeList);
        closeDatabase();
        return resultObj;
    }

    /**
     * Deletes every pop_full_schedule row; clearAllTables does not touch this table.
     */
    public void clearPopSchedule() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("pop_full_schedule", null, null);
        } catch (Exception e) {
            String exception=e.getMessage();
            Log.e("clearPocSchedule", String.valueOf(e));
        }
    }

    /**
     * Returns the full schedule rows for str under either identifier and closes the connection.
     */
    public List<PopSchedule> getPopSchedulesForTag(String str) {
        ArrayList<PopSchedule> resultObj = new ArrayList<>();
        String sql = "SELECT * FROM pop_full_schedule WHERE tagId=? OR secure_tag_id=? ";
        try {
            resultObj.addAll(queryPopSchedules(sql, new String[]{String.valueOf(str), String.valueOf(str)}, true));
        }catch(Exception ex){
            String exception=ex.getMessage();
        }
        return resultObj;
    }

    /**
     * Reads the timestamp column of each row, skipping NULLs. It refreshes the connection first,
     * so it runs even after an earlier close.
     */
    public final ArrayList<String> queryTimestamps(String query, String[] whereArgs, boolean closeDb){
        ArrayList<String> timestamps = new ArrayList<String>();
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, whereArgs);
        if (cursor.moveToFirst()) {
            do {
                try {
                    String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                    if (timestamp != null) timestamps.add(timestamp);
                }catch(Exception ex){
                    String exception=ex.getMessage();
                }
            } while (cursor.moveToNext());
        }
        if (closeDb) closeDatabase();
        return timestamps;
    }

    /**
     * Searches swipes by joining mytagid and tag_note and matching the text anywhere in the
     * result. A match can span the join: mytagid A1 with tag_note 2B gives A12B, which the query
     * 12 matches. A NULL in either column makes the joined text NULL, so that row never matches.
     * LIKE is case-insensitive for ASCII, and % or _ inside query act as wildcards.
     */
    public List<TagRecord> searchSwipes(String query) {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE mytagid || tag_note LIKE ?  ORDER BY captured_timestamp DESC",
                new String[]{"%" + query + "%"}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Returns the swipe with the latest captured_timestamp, or null when the table is empty. It
     * loads every swipe and keeps the first, so its cost grows with the table.
     */
    public TagRecord getLatestSwipe() {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes ORDER BY captured_timestamp DESC", null, false));
        int size = resultObj.size();
        closeDatabase();
        if (size > 0) {
            return resultObj.get(0);
        }
        return null;
    }

    /**
     * Same search as searchSwipes, over incidents, joining tag_id and tag_note, newest first; a
     * NULL in either column excludes the row.
     */
    public List<Incident> searchIncidents(String query) {
        ArrayList<Incident> resultObj = new ArrayList<>();
        resultObj.addAll(queryIncidents("SELECT * FROM incidents WHERE tag_id || tag_note LIKE ?  ORDER BY captured_timestamp DESC",
                new String[]{"%" + query + "%"}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Like searchSwipes, limited to rows whose list_type contains QR in any letter case. || binds
     * tighter than LIKE, and LIKE binds tighter than AND, so the condition requires both the
     * list_type match and the joined-text match.
     */
    public List<TagRecord> searchQrSwipes(String query) {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE list_type LIKE '%QR%'  AND mytagid || tag_note LIKE ?"
                + "  ORDER BY captured_timestamp DESC", new String[]{"%" + query + "%"}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Like searchQrSwipes, for list_type containing SWIPE.
     */
    public List<TagRecord> searchTagSwipes(String query) {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE list_type LIKE '%SWIPE%'  AND mytagid || tag_note LIKE ?"
                + "  ORDER BY captured_timestamp DESC", new String[]{"%" + query + "%"}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Matches query only against incident_success, newest first; the other counters are not
     * searched.
     */
    public List<SyncSummary> searchSyncSummary(String query) {
        ArrayList<SyncSummary> resultObj = new ArrayList<>();
        resultObj.addAll(querySyncSummary("SELECT * FROM sync_summary WHERE incident_success LIKE ? ORDER BY timeStamp DESC",
                new String[]{"%" + query + "%"}, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * True when no audit_answers row has this id, since moveToFirst fails only on an empty result.
     */
    public boolean isAuditAnswerAbsent(int id) {
        return !database.rawQuery("SELECT * FROM audit_answers  WHERE  id=? ", new String[]{String.valueOf(id)}, null)
                .moveToFirst();
    }

    /**
     * Deletes the rows, not the tables, of 19 tables, one at a time and without a transaction. A
     * failing delete throws to the caller, and the tables before it stay emptied.
     * pop_full_schedule, associated_tags, audit_tags, save_patrol, json_logs,
     * notification_office_table, pol_location_table and pol_manager_table are not touched here.
     */
    public void clearAllTables(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("swipes", null, null);
        db.delete("incidents", null, null);
        db.delete("survey_answers", null, null);
        db.delete("audit_answers", null, null);
        db.delete("sync_summary", null, null);
        db.delete("notification_channel_table", null, null);
        db.delete("notification_detail_table", null, null);
        db.delete("notification_timestamp_table", null, null);
        db.delete("pot_table", null, null);
        db.delete("sign_off_survey_answers", null, null);
        db.delete("multilingual_strings", null, null);
        db.delete("qna_office_status_table", null, null);
        db.delete("survey_questions", null, null);
        db.delete("audit_questions", null, null);
        db.delete("poc_full_schedule_new", null, null);
        db.delete("patrol_swipe", null, null);
        db.delete("pol_tags", null, null);
        db.delete("quality_audits", null, null);
        db.delete("pol_table", null, null);
    }

    /**
     * Sets flag on every quality_audits row with this mytagid. The connection is closed after the
     * single update and then reopened for the database field.
     */
    public void updateQualityAuditFlag(String myTagId, String flag) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        db.update("quality_audits", values, " mytagid=?", new String[]{String.valueOf(myTagId)});
        db.close();
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Sets isSwipe on every patrol_swipe row matching tagId as either tag id or secure id, then
     * closes the handle it used.
     */
    public void updatePatrolSwipeState(String tagId, String isSwipe) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isSwipe", isSwipe);
        db.update("patrol_swipe", values, " tagId=? OR secure_tag_id=?",
                new String[]{String.valueOf(tagId), String.valueOf(tagId)});
        db.close();
    }

    /**
     * Sets patrolId on schedule rows matching either identifier, then closes the handle;
     * getPatrolIds reads the value back.
     */
    public void updateSchedulePatrolId(String tagId, String patrolId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("patrolId", patrolId);
        db.update("pop_full_schedule", values, " tagId=? OR secure_tag_id=?",
                new String[]{String.valueOf(tagId), String.valueOf(tagId)});
        db.close();
    }

    /**
     * Sets currentStatus on schedule rows matching either identifier; it is the only writer of
     * that column in this class. Closes the handle afterwards.
     */
    public void updateScheduleStatus(String tagId, String currentStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("currentStatus", currentStatus);
        db.update("pop_full_schedule", values, " tagId=? OR secure_tag_id=?",
                new String[]{String.valueOf(tagId), String.valueOf(tagId)});
        db.close();
    }

    /**
     * Moves patrol_swipe rows matching either identifier to another propertyId, which changes what
     * getPatrolSwipes and clearPatrolSwipes see for both the old and the new property.
     */
    public void updatePatrolSwipePropertyId(String tagId, String propertyId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("propertyId", propertyId);
        db.update("patrol_swipe", values, " tagId=? OR secure_tag_id=?",
                new String[]{String.valueOf(tagId), String.valueOf(tagId)});
        db.close();
    }

    /**
     * Returns the distinct tag ids that have draft audit answers (status 2). A failure is logged,
     * and the ids read before it are returned.
     */
    public ArrayList<String> getDraftAuditTagIds() {
        ArrayList<String> tagIdList = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT DISTINCT tag_id FROM audit_answers WHERE status = 2", null);
            // moveToNext from the cursor's starting position lands on the first row, so no
            // moveToFirst is needed.
            while (cursor.moveToNext()) {
                tagIdList.add(cursor.getString(cursor.getColumnIndex("tag_id")));
            }
        } catch (Exception e) {
            Log.e("ContentValues", "Erro in geting friends " + e.toString());
        }
        return tagIdList;
    }

    /**
     * Returns swipes whose list_type contains QR, newest first, and closes the connection.
     */
    public List<TagRecord> getQrSwipes() {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE list_type LIKE '%QR%' ORDER BY captured_timestamp DESC",
                null, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Returns the first swipe matching both this mytagid and swipe_id, or null when none does. The
     * connection is closed before returning.
     */
    public TagRecord getSwipeByMyTagId(String myTagId, long swipeId) {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE mytagid=? AND swipe_id=?",
                new String[]{myTagId, String.valueOf(swipeId)}, true));
        int size = resultObj.size();
        closeDatabase();
        if (size > 0) {
            return resultObj.get(0);
        }
        return null;
    }

    /**
     * Same as getSwipeByMyTagId, but matching tag_id instead of mytagid.
     */
    public TagRecord getSwipeByTagId(String tagId, long swipeId) {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE tag_id=? AND swipe_id=?",
                new String[]{tagId, String.valueOf(swipeId)}, true));
        int size = resultObj.size();
        closeDatabase();
        if (size > 0) {
            return resultObj.get(0);
        }
        return null;
    }

    /**
     * Returns swipes whose list_type contains SWIPE, newest first. A list_type containing both
     * words appears here and in getQrSwipes.
     */
    public List<TagRecord> getTagSwipes() {
        ArrayList<TagRecord> resultObj = new ArrayList<>();
        resultObj.addAll(querySwipes("SELECT * FROM swipes WHERE list_type LIKE '%SWIPE%' ORDER BY captured_timestamp DESC",
                null, true));
        closeDatabase();
        return resultObj;
    }

    /**
     * Copies the database file to a backup file in the app's private files folder when that
     * folder is writable; other apps cannot read it there.
     */
    public void backupDatabase() {
        try {
            File backupDir = new File(context.getFilesDir(), "MyTAG");
            File dataDirectory = Environment.getDataDirectory();
            // The MyTAG folder is created on first use; nothing is copied unless it is writable.
            backupDir.mkdirs();
            if (backupDir.canWrite()) {
                // Resolves the database file by name; if the file does not exist, nothing is
                // copied.
                File currentDb = context.getDatabasePath("my_tag_io");
                File backupDb = new File(backupDir, "my_tag_io_backup");
                if (currentDb.exists()) {
                    FileChannel source = null;
                    FileChannel destination = null;
                    try {
                        source = new FileInputStream(currentDb).getChannel();
                        // FileOutputStream truncates an existing backup, so each run replaces the
                        // previous copy.
                        destination = new FileOutputStream(backupDb).getChannel();
                        // Copies from byte 0 up to the source size measured at this moment.
                        destination.transferFrom(source, 0L, source.size());
                    } finally {
                        // The nested finally closes the destination even when closing the source
                        // throws.
                        try {
                            if (source != null) source.close();
                        } finally {
                            if (destination != null) destination.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O failure is printed, and the method returns normally without a backup.
            e.printStackTrace();
        }
    }
}
