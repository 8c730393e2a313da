/*
 * Builds and migrates the app's local SQLite database, a single file opened at schema version 43
 * through a shared helper. On a device with no database file, onCreate runs one CREATE TABLE IF
 * NOT EXISTS per table, each in its own try, and so gives each table its newest columns directly.
 * On a device whose file reports an older version, onUpgrade runs a chain of version-gated blocks
 * in ascending threshold order; they create missing tables and append missing columns. Neither
 * method inserts rows; other code reads and writes data through the helper that getInstance
 * returns. Most failures are caught and reported, so opening the database carries on past a single
 * failing statement.
 */
package database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.AppConfig;
import app.analytics.Analytics;
import app.media.LogTarget;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * As a SQLiteOpenHelper subclass, it does no database work when constructed. The framework opens
 * the file on the first getReadableDatabase or getWritableDatabase call and runs onCreate or
 * onUpgrade inside one transaction. It stores version 43 in the file only if that callback returns
 * without throwing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Filled by the first getInstance call and returned by every later one. It is public and
     * non-final, so code can also read or reassign it directly. getInstance builds a new helper
     * only while this field is null.
     */
    public static DatabaseHelper instance;
    /**
     * Held so that onCreate can pass it to Analytics.log when a CREATE fails. It is whichever
     * context the constructor received.
     */
    public Context context;

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot both see null
     * and each build a helper. Only the first call's context is used: a later call with a
     * different context still gets the original helper, which keeps its original context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Public as well, so code can build helpers alongside the singleton. Each such helper points
     * at the same file name and schema version.
     */
    public DatabaseHelper(Context context) {
        // The arguments are the file name, a null cursor factory (meaning the default cursors) and
        // the schema version. Raising 43 is what makes the framework call onUpgrade on existing
        // files. A schema change therefore needs three things: a bump here, a matching curVersion
        // block at the end of onUpgrade, and the same table shape in onCreate for fresh installs.
        super(context, "my_tag_io", null, 43);
        this.context = context;
    }

    /**
     * Runs only when no database file exists, so each table must be declared here in its newest
     * shape; upgraded devices never pass through this method. IF NOT EXISTS makes each statement a
     * no-op when its table is already present. The separate try around each CREATE lets the
     * remaining tables be created after one fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        boolean isLog = false;
        if (AppConfig.offlineMode)
            isLog = true;
        try {
            // The AUTOINCREMENT key means SQLite never hands out a swipe_id that was used before,
            // even after that row is deleted. tag_id is the only NOT NULL column, so an insert
            // without it fails with a constraint error. VARCHAR and DOUBLE take SQLite's TEXT and
            // REAL affinities, so no length limit is enforced.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "swipes" + "(" + "swipe_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR NOT NULL,"
                    + "tag_reference" + " VARCHAR,"
                    + "latitude" + " DOUBLE,"
                    + "longitude" + " DOUBLE,"
                    + "tag_url" + " VARCHAR,"
                    + "captured_timestamp" + " VARCHAR,"
                    + "return_url" + " VARCHAR,"
                    + "status" + " INTEGER, "
                    + "list_type" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "mytagid" + " VARCHAR,"
                    + "questionsettitle" + " VARCHAR,"
                    + "propertyname" + " VARCHAR,"
                    + "shift_status" + " VARCHAR,"
                    + "swipe_type" + " VARCHAR,"
                    + "patrolId" + " VARCHAR,"
                    + "tag_type" + " VARCHAR" + ")");
        } catch (Exception e) {
            // The catch takes any Exception, not just SQLException, logs it with a table label and
            // moves on. The file is still stamped version 43 once onCreate returns, so none of the
            // onUpgrade blocks will run later to create a table that failed here.
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - SWIPE TABLE :" + e);
        }

        try {
            // Unlike in swipes, tag_id here may be null. Photo and video each get a local column
            // and a server column, all free text. media_type_captured, status, source, question_id
            // and question_set_id are INTEGER.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "incidents" + "(" + "incident_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "tag_reference" + " VARCHAR,"
                    + "note" + " VARCHAR,"
                    + "latitude" + " DOUBLE,"
                    + "longitude" + " DOUBLE,"
                    + "tag_url" + " VARCHAR,"
                    + "captured_timestamp" + " VARCHAR,"
                    + "return_url" + " VARCHAR,"
                    + "photo_local_path" + " VARCHAR,"
                    + "video_local_url" + " VARCHAR,"
                    + "photo_server_path" + " VARCHAR,"
                    + "video_server_url" + " VARCHAR,"
                    + "media_type_captured" + " INTEGER,"
                    + "status" + " INTEGER,"
                    + "source" + " INTEGER,"
                    + "question_id" + " INTEGER,"
                    + "question_set_id" + " INTEGER,"
                    + "tag_note" + " VARCHAR,"
                    + "questionsettitle" + " VARCHAR,"
                    + "propertyname" + " VARCHAR" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - INCIDENT TABLE :" + e);
        }

        try {
            // Only name is required. There is no UNIQUE constraint, so the same name can be stored
            // any number of times, and each insert gets a fresh guard_name_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "guard_names" + "(" + "guard_name_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name" + " VARCHAR NOT NULL" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - GUARD-NAME TABLE :" + e);
        }

        try {
            // created_at and updated_at are INTEGER here, whereas swipes and incidents keep
            // captured_timestamp as VARCHAR. Code that compares times has to know which table a
            // value came from. question_set is text; question_set_id is an integer.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "survey_questions" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "question_set" + " VARCHAR,"
                    + "created_at" + " INTEGER,"
                    + "updated_at"  + " INTEGER,"
                    + "status"  + " INTEGER,"
                    + "tag_note"  + " VARCHAR,"
                    + "question_set_title" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "office_id" + " INTEGER" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - SURVEY_QUESTION TABLE :" + e);
        }

        try {
            // Column for column the same as audit_answers further down. sync_status and status are
            // separate INTEGER fields, so a row can change one without touching the other.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "survey_answers" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "answer" + " VARCHAR,"
                    + "media" + " VARCHAR,"
                    + "sync_status" + " INTEGER,"
                    + "created_at" + " INTEGER,"
                    + "updated_at" + " INTEGER,"
                    + "status" + " INTEGER,"
                    + "tag_note" + " VARCHAR" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - SURVEY_ANSWER TABLE :" + e);
        }

        try {
            // The timestamps and status are INTEGER, while filename and type are free text.
            // Nothing makes a filename unique.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "json_logs" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "filename" + " VARCHAR,"
                    + "type" + " VARCHAR,"
                    + "created_at" + " INTEGER,"
                    + "updated_at" + " INTEGER,"
                    + "status" + " INTEGER" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - LOGS TABLE :" + e);
        }

        try {
            // Column names mix camelCase (tagId, propertyName, timeStamp) with snake_case
            // (secure_tag_id, tag_note). status is VARCHAR here, although most other tables use
            // INTEGER. Queries must match these exact spellings and compare status as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pop_full_schedule" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tagId" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tagName" + " VARCHAR,"
                    + "propertyName" + " VARCHAR,"
                    + "timeStamp" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "status" + " VARCHAR,"
                    + "tagurl" + " VARCHAR,"
                    + "tagtype" + " VARCHAR,"
                    + "propertytype" + " VARCHAR,"
                    + "patrolId" + " VARCHAR,"
                    + "propertyId" + " VARCHAR,"
                    + "currentStatus" + " VARCHAR" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - POP TABLE :" + e);
        }

        try {
            // Keyed by local_id instead of id. audit_tags below has exactly these six columns, so
            // rows of the two tables share one layout.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "associated_tags" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "office_id" + " INTEGER" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - ASSOCIATED_TAGS TABLE :" + e);
        }

        try {
            // Fifteen counter columns in five groups (swipe, incident, survey, audit, pot), each
            // with success, failure and count, plus timeStamp. All are VARCHAR, so counts are
            // stored as text, and ordering or summing them in SQL needs a CAST; for example, '10'
            // sorts before '9' as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "sync_summary" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "swipe_success" + " VARCHAR,"
                    + "swipe_failure" + " VARCHAR,"
                    + "swipe_count" + " VARCHAR,"
                    + "incident_success" + " VARCHAR,"
                    + "incident_failure" + " VARCHAR,"
                    + "incident_count" + " VARCHAR,"
                    + "survey_success" + " VARCHAR,"
                    + "survey_failure" + " VARCHAR,"
                    + "survey_count" + " VARCHAR,"
                    + "audit_success" + " VARCHAR,"
                    + "audit_failure" + " VARCHAR,"
                    + "audit_count" + " VARCHAR,"
                    + "pot_success" + " VARCHAR,"
                    + "pot_failure" + " VARCHAR,"
                    + "pot_count" + " VARCHAR,"
                    + "timeStamp" + " VARCHAR" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - ASSOCIATED_TAGS TABLE :" + e);
        }

        // TABLE FOR POC SCHEDULE
        try {
            // tolerance is INTEGER but tolerance_date is VARCHAR, and quality_audits and pot_table
            // below repeat that pair with the same types. Likewise, days_remaining and
            // created_date are INTEGER while next_run_date is text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "poc_full_schedule_new" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "asset" + " VARCHAR,"
                    + "address" + " VARCHAR,"
                    + "next_run_date" + " VARCHAR,"
                    + "days_remaining" + " INTEGER,"
                    + "created_date" + " INTEGER,"
                    + "mytagid" + " VARCHAR,"
                    + "tagurl" + " VARCHAR,"
                    + "tolerance" + " INTEGER,"
                    + "tolerance_date" + " VARCHAR,"
                    + "color" + " INTEGER" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - ASSOCIATED_TAGS TABLE :" + e);
        }

        // MULTILINGUAL_STRING TABLE
        try {
            // There is no UNIQUE constraint on scope and locale. The same pair can be inserted
            // twice, so a lookup by both may return several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "multilingual_strings" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "scope" + " VARCHAR,"
                    + "locale" + " VARCHAR,"
                    + "content" + " VARCHAR" + ")");
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception - MULTILINGUAL_TABLE TABLE :" + e);
        }

        // TABLE FOR QUALITY AUDITS
        try {
            // Shares the schedule columns of poc_full_schedule_new, with tagNote where that table
            // has asset. It adds flag, audit_source, isSchedule and redirecturl; isSchedule is
            // VARCHAR, so its values come back as strings.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "quality_audits" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tagNote" + " VARCHAR,"
                    + "address" + " VARCHAR,"
                    + "next_run_date" + " VARCHAR,"
                    + "days_remaining" + " INTEGER,"
                    + "created_date" + " INTEGER,"
                    + "mytagid" + " VARCHAR,"
                    + "tagurl" + " VARCHAR,"
                    + "tolerance" + " INTEGER,"
                    + "tolerance_date" + " VARCHAR,"
                    + "color" + " INTEGER," +
                    "flag" + " VARCHAR," +
                    "audit_source" + " INTEGER," +
                    "isSchedule" + " VARCHAR," +
                    "redirecturl" + " VARCHAR" +  ")"
                    );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR audit_questions
        try {
            // Same columns as survey_questions plus total_score_percentage, which is VARCHAR, so a
            // score comes back as a string.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "audit_questions" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "question_set" + " VARCHAR,"
                    + "created_at" + " INTEGER,"
                    + "updated_at"  + " INTEGER,"
                    + "status"  + " INTEGER,"
                    + "tag_note"  + " VARCHAR,"
                    + "question_set_title" + " VARCHAR,"
                    + "question_set_id" + " INTEGER," +
                    "total_score_percentage" + " VARCHAR," +
                    "office_id" + " INTEGER" + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR audit_tags
        try {
            // Same six columns as associated_tags, also keyed by local_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "audit_tags" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "office_id" + " INTEGER" + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR audit_answers
        try {
            // Mirrors survey_answers exactly, including separate sync_status and status columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "audit_answers" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "answer" + " VARCHAR,"
                    + "media" + " VARCHAR,"
                    + "sync_status" + " INTEGER,"
                    + "created_at" + " INTEGER,"
                    + "updated_at" + " INTEGER,"
                    + "status" + " INTEGER,"
                    + "tag_note" + " VARCHAR" + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // PATROL TABLE created
        try {
            // isSwipe is VARCHAR, so a flag written here comes back as text. propertyId is also
            // text, while save_patrol below keeps property_id as INTEGER; matching the two means
            // comparing a text column with an integer one.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "patrol_swipe" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tagId" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "patrolId" + " VARCHAR,"
                    + "isSwipe" + " VARCHAR,"
                    + "tagType" + " VARCHAR,"
                    + "tagNote" + " VARCHAR,"
                    + "propertyId" + " VARCHAR,"
                    + "timeStamp" + " VARCHAR" + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // PATROROL O-LINE SAVE
        try {
            // swipe_points is VARCHAR while missed_points is INTEGER, so the two point columns
            // differ in type. status is INTEGER, and patrol_status is a separate VARCHAR column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "save_patrol" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "patrol_id" + " VARCHAR,"
                    + "property_id" + " INTEGER,"
                    + "comment" + " VARCHAR,"
                    + "swipe_points" + " VARCHAR,"
                    + "missed_points" + " INTEGER,"
                    + "status" + " INTEGER,"
                    + "patrol_status" + " VARCHAR,"
                    + "end_timestamp" + " VARCHAR" + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }

        // TABLE FOR POL tags
        try {
            // Keyed by local_id. Unlike associated_tags, it has no question_set_id or office_id
            // but carries property_name, shift_status and tag_url.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_tags" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "property_name" + " VARCHAR,"
                    + "shift_status" + " VARCHAR," +
                    "tag_url" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Manager
        try {
            // manager_id has no uniqueness, so the same manager_id can appear in several rows
            // while local_id stays unique.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_manager_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "manager_id" + " INTEGER,"
                    + "manager_name" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Location
        try {
            // Same layout as pol_manager_table, with location_id INTEGER and location_name text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_location_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "location_id" + " INTEGER,"
                    + "location_name" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Table for POL (primary table)
        try {
            // is_sms_enabled and minutes are VARCHAR, so a flag or a number of minutes read from
            // here comes back as a string; office_id is INTEGER.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "is_sms_enabled" + " VARCHAR,"
                    + "minutes" + " VARCHAR,"
                    + "office_id" + " INTEGER"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }

        // TABLE FOR POL tags
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_tags" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "property_name" + " VARCHAR,"
                    + "shift_status" + " VARCHAR," +
                    "tag_url" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Manager
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_manager_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "manager_id" + " INTEGER,"
                    + "manager_name" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Location
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_location_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "location_id" + " INTEGER,"
                    + "location_name" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }


        // TABLE FOR POL Table for POL (primary table)
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pol_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "is_sms_enabled" + " VARCHAR,"
                    + "minutes" + " VARCHAR,"
                    + "office_id" + " INTEGER"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -QUALITY_AUDIT_TABLE TABLE :" + e);
        }

        // TABLE FOR NOTIFICATION LIST
        try {
            // notification_count and office_id are INTEGER. channel_id has no uniqueness, so the
            // same channel can have several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_channel_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR," +
                    "notification_count" + " INTEGER," +
                    "office_id" + " INTEGER"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -NOTIFICATION_CHANNEL_LIST_TABLE :" + e);
        }

        // TABLE FOR NOTIFICATION DETAIL TABLE
        try {
            // msg_id is VARCHAR with no UNIQUE constraint, so writing the same message twice
            // yields two rows. file and filename are separate text columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_detail_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR," +
                    "title" + " VARCHAR," +
                    "body" + " VARCHAR,"
                    + "timestamp" + " VARCHAR,"
                    + "filename" + " VARCHAR,"
                    + "file" + " VARCHAR," +
                    "msg_id" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -NOTIFICATION_DETAIL_TABLE :" + e);
        }


        // TABLE FOR NOTIFICATION TIMESTAMP
        try {
            // Each row holds one timestamp with channel_id and channel_name, and nothing limits a
            // channel to a single row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_timestamp_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR," +
                    "timestamp" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -NOTIFICATION_DETAIL_TABLE :" + e);
        }


        // TABLE FOR POT SCHEDULE
        try {

            // The widest schedule table: quality_audits' columns plus task_type and
            // closeoutsideofschedule, both VARCHAR.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "pot_table" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tagNote" + " VARCHAR,"
                    + "address" + " VARCHAR,"
                    + "next_run_date" + " VARCHAR,"
                    + "days_remaining" + " INTEGER,"
                    + "created_date" + " INTEGER,"
                    + "mytagid" + " VARCHAR,"
                    + "tagurl" + " VARCHAR," +
                    "task_type" + " VARCHAR," +
                    "tolerance" + " INTEGER,"
                    + "tolerance_date" + " VARCHAR,"
                    + "color" + " INTEGER," +
                    "flag" + " VARCHAR," +
                    "audit_source" + " INTEGER," +
                    "isSchedule" + " VARCHAR," +
                    "redirecturl" + " VARCHAR," +
                    "closeoutsideofschedule" + " VARCHAR" +  ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -POT_TABLE :" + e);
        }

        // TABLE FOR SIGN OFF SURVEY ANSWERS
        try {
            // survey_answers' columns plus tag_url, task_type, sign_off_comment and sign_off_url,
            // all VARCHAR.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "sign_off_survey_answers" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tag_id" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tag_url" + " VARCHAR,"
                    + "task_type" + " VARCHAR,"
                    + "question_set_id" + " INTEGER,"
                    + "answer" + " VARCHAR,"
                    + "media" + " VARCHAR,"
                    + "sync_status" + " INTEGER,"
                    + "created_at" + " INTEGER,"
                    + "updated_at" + " INTEGER,"
                    + "status" + " INTEGER,"
                    + "tag_note" + " VARCHAR," +
                    "sign_off_comment" + " VARCHAR," +
                    "sign_off_url" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -SIGN_OFF_SURVEY_ANSWERS_table :" + e);
        }

        // TABLE FOR NOTIFICATION OFFICE LIST
        try {
            // An INTEGER office_id and a text office_name, keyed by local_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_office_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "office_id" + " INTEGER,"
                    + "office_name" + " VARCHAR"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -CREATE_NOTIFICATION_OFFICE_LIST_TABLE :" + e);
        }

        // TABLE FOR QNA SURVEY OFFICE STATUS TABLE
        try {
            // The same office pair as notification_office_table, plus INTEGER sync_status and
            // created_at.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "qna_office_status_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "office_id" + " INTEGER,"
                    + "office_name" + " VARCHAR,"
                    + "sync_status" + " INTEGER,"
                    + "created_at" + " INTEGER"
                    + ")"
            );
        } catch (Exception e) {
            Analytics.log(context, LogTarget.BOTH, "DB TABLE CREATION Exception -CREATE_SURVEY_QUESTION_CRITERIA_TABLE :" + e);
        }


    }

    /**
     * Called by the framework when the file's stored version is below 43, inside the same
     * transaction as the version change. The blocks are separate ifs, not else-ifs, so every block
     * whose threshold is above curVersion runs, in source order. Example: a file at version 37
     * runs the <38, <39, <40, <41, <42 and <43 blocks, and a file at 20 runs every block from <21
     * on. No block inspects the schema first; a statement that meets an existing table or column
     * either does nothing (IF NOT EXISTS) or throws into a catch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int curVersion, int upgradeVersion) {
        boolean isLog = false;
        if (AppConfig.offlineMode)
            isLog = true;
        // The <8, <10, <11 and <12 blocks have no try. A SQLException from them leaves onUpgrade,
        // and the framework then rolls back the whole upgrade. The stored version stays as it was,
        // so the same blocks run again on the next open.
        if (curVersion < 8) {
            // ADD COLUMN with DEFAULT 'NOTSET' sets that value on every existing row and on later
            // inserts that omit the column. Tables built by onCreate have no default, so an
            // omitted tag_note reads as null on a fresh install but as 'NOTSET' on an upgraded
            // one.
            db.execSQL("ALTER TABLE swipes ADD COLUMN tag_note VARCHAR DEFAULT 'NOTSET'");
            db.execSQL("ALTER TABLE incidents ADD COLUMN tag_note VARCHAR DEFAULT 'NOTSET'");
            db.execSQL("ALTER TABLE survey_questions ADD COLUMN tag_note VARCHAR DEFAULT 'NOTSET'");
        }

        if (curVersion < 10) {
            // ADD COLUMN appends the new column at the end of the table. On upgraded files the
            // column order can therefore differ from the onCreate order, so cursor values are
            // reliably found by column name rather than by position.
            db.execSQL("ALTER TABLE survey_answers ADD COLUMN tag_note VARCHAR DEFAULT 'NOTSET'");
        }

        if (curVersion < 11) {
            db.execSQL("ALTER TABLE survey_questions ADD COLUMN question_set_title VARCHAR DEFAULT 'NOTSET'");
        }

        if (curVersion < 12) {
            // Creates pop_full_schedule already holding tag_note, status, tagurl, tagtype,
            // propertytype, patrolId, propertyId, currentStatus and secure_tag_id. For a file that
            // passes through here, each later ALTER that adds one of those columns throws a
            // duplicate-column SQLException. Its enclosing catch records the error and the upgrade
            // goes on.
            String CREATE_POP_TABLE = "CREATE TABLE IF NOT EXISTS " + "pop_full_schedule" + "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tagId" + " VARCHAR,"
                    + "secure_tag_id" + " VARCHAR,"
                    + "tagName" + " VARCHAR,"
                    + "propertyName" + " VARCHAR,"
                    + "timeStamp" + " VARCHAR,"
                    + "tag_note" + " VARCHAR,"
                    + "status" + " VARCHAR,"
                    + "tagurl" + " VARCHAR,"
                    + "tagtype" + " VARCHAR,"
                    + "propertytype" + " VARCHAR,"
                    + "patrolId" + " VARCHAR,"
                    + "propertyId" + " VARCHAR,"
                    + "currentStatus" + " VARCHAR" + ")";
            db.execSQL(CREATE_POP_TABLE);
        }


        if (curVersion < 13) {
            try {
                // Runs for files below 13. When pop_full_schedule came from the <12 block above,
                // tag_note is already present and this ALTER ends in the catch.
                db.execSQL("ALTER TABLE pop_full_schedule ADD COLUMN tag_note VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                // recordException sends a non-fatal report to Crashlytics and nothing is rethrown.
                // The upgrade continues, and the file is still stamped version 43 when onUpgrade
                // returns, even if this step did not apply.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 14) {
            try {
                // Both statements share one try: if this CREATE threw, the survey_questions ALTER
                // below would also be skipped, and no later block adds question_set_id.
                String CREATE_ASSOCIATED_TAGS_TABLE ="CREATE TABLE IF NOT EXISTS " + "associated_tags" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "tag_note" + " VARCHAR,"
                        + "question_set_id" + " INTEGER,"
                        + "office_id" + " INTEGER" + ")";
                db.execSQL(CREATE_ASSOCIATED_TAGS_TABLE);
                db.execSQL("ALTER TABLE survey_questions ADD COLUMN question_set_id INTEGER DEFAULT 0");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 16) {
            try {
                // Adds status as VARCHAR, the same type the onCreate layout gives it in this
                // table, unlike the INTEGER status used by most other tables.
                db.execSQL("ALTER TABLE pop_full_schedule ADD COLUMN status VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 17) {
            try {
                db.execSQL("ALTER TABLE swipes ADD COLUMN mytagid VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 18) {
            try {
                // If the swipes ALTER throws, the incidents ALTER after it in the same try is
                // skipped.
                db.execSQL("ALTER TABLE swipes ADD COLUMN questionsettitle VARCHAR DEFAULT 'NOTSET'");
                db.execSQL("ALTER TABLE incidents ADD COLUMN questionsettitle VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 19) {
            try {
                // Creates sync_summary already holding the audit and pot column groups. On files
                // that pass through this block, the sync_summary ALTERs in the <24 and <39 blocks
                // fail with duplicate-column errors and end in their catches.
                String CREATE_SYNC_SUMMARY_TABLE ="CREATE TABLE IF NOT EXISTS " + "sync_summary" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "swipe_success" + " VARCHAR,"
                        + "swipe_failure" + " VARCHAR,"
                        + "swipe_count" + " VARCHAR,"
                        + "incident_success" + " VARCHAR,"
                        + "incident_failure" + " VARCHAR,"
                        + "incident_count" + " VARCHAR,"
                        + "survey_success" + " VARCHAR,"
                        + "survey_failure" + " VARCHAR,"
                        + "survey_count" + " VARCHAR,"
                        + "audit_success" + " VARCHAR,"
                        + "audit_failure" + " VARCHAR,"
                        + "audit_count" + " VARCHAR,"
                        + "pot_success" + " VARCHAR,"
                        + "pot_failure" + " VARCHAR,"
                        + "pot_count" + " VARCHAR,"
                        + "timeStamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_SYNC_SUMMARY_TABLE);

                // TABLE FOR POC SCHEDULE
                String CREATE_POC_TABLE ="CREATE TABLE IF NOT EXISTS " + "poc_full_schedule_new" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "asset" + " VARCHAR,"
                        + "address" + " VARCHAR,"
                        + "next_run_date" + " VARCHAR,"
                        + "days_remaining" + " INTEGER,"
                        + "created_date" + " INTEGER,"
                        + "mytagid" + " VARCHAR,"
                        + "tagurl" + " VARCHAR,"
                        + "tolerance" + " INTEGER,"
                        + "tolerance_date" + " VARCHAR,"
                        + "color" + " INTEGER" + ")";
                db.execSQL(CREATE_POC_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 20) {
            try {
                db.execSQL("ALTER TABLE pop_full_schedule ADD COLUMN tagurl VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 21) {
            try {
                db.execSQL("ALTER TABLE swipes ADD COLUMN propertyname VARCHAR DEFAULT 'NOTSET'");
                db.execSQL("ALTER TABLE incidents ADD COLUMN propertyname VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 22) {
            try {
                String CREATE_MULTILINGUAL_STRING_TABLE ="CREATE TABLE IF NOT EXISTS " + "multilingual_strings" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "scope" + " VARCHAR,"
                        + "locale" + " VARCHAR,"
                        + "content" + " VARCHAR" + ")";
                db.execSQL(CREATE_MULTILINGUAL_STRING_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 24) {
            try {
                // This try holds four CREATEs followed by three sync_summary ALTERs. Because the
                // CREATEs come first, a duplicate-column error from an ALTER cannot stop a table
                // from being created; it only skips the ALTERs after the one that failed.
                String CREATE_QUALITY_AUDITS_TABLE ="CREATE TABLE IF NOT EXISTS " + "quality_audits" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tagNote" + " VARCHAR,"
                        + "address" + " VARCHAR,"
                        + "next_run_date" + " VARCHAR,"
                        + "days_remaining" + " INTEGER,"
                        + "created_date" + " INTEGER,"
                        + "mytagid" + " VARCHAR,"
                        + "tagurl" + " VARCHAR,"
                        + "tolerance" + " INTEGER,"
                        + "tolerance_date" + " VARCHAR,"
                        + "color" + " INTEGER," +
                        "flag" + " VARCHAR," +
                        "audit_source" + " INTEGER," +
                        "isSchedule" + " VARCHAR," +
                        "redirecturl" + " VARCHAR" +   ")";
                db.execSQL(CREATE_QUALITY_AUDITS_TABLE);


                // TABLE FOR audit_questions
                String CREATE_AUDIT_QUESTIONS_TABLE ="CREATE TABLE IF NOT EXISTS " + "audit_questions" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "question_set" + " VARCHAR,"
                        + "created_at" + " INTEGER,"
                        + "updated_at"  + " INTEGER,"
                        + "status"  + " INTEGER,"
                        + "tag_note"  + " VARCHAR,"
                        + "question_set_title" + " VARCHAR,"
                        + "question_set_id" + " INTEGER," +
                        "total_score_percentage" + " VARCHAR," +
                        "office_id" + " INTEGER" + ")";
                db.execSQL(CREATE_AUDIT_QUESTIONS_TABLE);


                // TABLE FOR audit_tags
                String CREATE_AUDIT_TAGS_TABLE ="CREATE TABLE IF NOT EXISTS " + "audit_tags" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "tag_note" + " VARCHAR,"
                        + "question_set_id" + " INTEGER,"
                        + "office_id" + " INTEGER" + ")";
                db.execSQL(CREATE_AUDIT_TAGS_TABLE);


                // TABLE FOR audit_answers
                String CREATE_AUDIT_ANSWERS_TABLE ="CREATE TABLE IF NOT EXISTS " + "audit_answers" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "question_set_id" + " INTEGER,"
                        + "answer" + " VARCHAR,"
                        + "media" + " VARCHAR,"
                        + "sync_status" + " INTEGER,"
                        + "created_at" + " INTEGER,"
                        + "updated_at" + " INTEGER,"
                        + "status" + " INTEGER,"
                        + "tag_note" + " VARCHAR" + ")";
                db.execSQL(CREATE_AUDIT_ANSWERS_TABLE);


                // Example: on a file at version 18, the <19 block has already made sync_summary
                // with audit_success. This ALTER then throws, and the audit_failure and
                // audit_count ALTERs below are never reached; those columns already exist from
                // that CREATE.
                String ALTER_SYNC_SUMMARY = "ALTER TABLE sync_summary ADD COLUMN audit_success VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SYNC_SUMMARY);

                String ALTER_SYNC_SUMMARY_2 = "ALTER TABLE sync_summary ADD COLUMN audit_failure VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SYNC_SUMMARY_2);

                String ALTER_SYNC_SUMMARY_3 = "ALTER TABLE sync_summary ADD COLUMN audit_count VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SYNC_SUMMARY_3);


            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 25) {
            try {
                // quality_audits as created by the <24 block already has audit_source, so for
                // files below 24 this ALTER ends in the catch. Where it does apply, existing rows
                // get 0.
                String ALTER_QUALITY_AUDITS = "ALTER TABLE quality_audits ADD COLUMN audit_source INTEGER DEFAULT 0";
                db.execSQL(ALTER_QUALITY_AUDITS);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 25) {
            try {
                String ALTER_QUALITY_AUDITS = "ALTER TABLE quality_audits ADD COLUMN audit_source INTEGER DEFAULT 0";
                db.execSQL(ALTER_QUALITY_AUDITS);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // PATROL TABLE CREATION
        if (curVersion < 26) {
            try {
                // patrol_swipe and save_patrol are created together in one try, so if the first
                // CREATE throws, save_patrol is skipped here. The <28 block issues both CREATEs
                // again with IF NOT EXISTS.
                String CREATE_PATROL_SWIPE ="CREATE TABLE IF NOT EXISTS " + "patrol_swipe" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tagId" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "patrolId" + " VARCHAR,"
                        + "isSwipe" + " VARCHAR,"
                        + "tagType" + " VARCHAR,"
                        + "tagNote" + " VARCHAR,"
                        + "propertyId" + " VARCHAR,"
                        + "timeStamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_PATROL_SWIPE);


                // PATROROL O-LINE SAVE
                String CREATE_SAVE_PATROL = "CREATE TABLE IF NOT EXISTS " + "save_patrol" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "patrol_id" + " VARCHAR,"
                        + "property_id" + " INTEGER,"
                        + "comment" + " VARCHAR,"
                        + "swipe_points" + " VARCHAR,"
                        + "missed_points" + " INTEGER,"
                        + "status" + " INTEGER,"
                        + "patrol_status" + " VARCHAR,"
                        + "end_timestamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_SAVE_PATROL);

            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 26) {
            try {
                // Existing quality_audits rows get 'NOTSET' for isSchedule. Tables made by the <24
                // block already have the column, so there the catch takes the error.
                db.execSQL("ALTER TABLE quality_audits ADD COLUMN isSchedule VARCHAR DEFAULT 'NOTSET'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 27) {
            try {

                // Creates the four POL tables and pol_answer_table (a local_id plus one answer
                // column), then adds shift_status to swipes last. A failure in any CREATE
                // therefore also leaves that ALTER unrun.
                String CREATE_POL__TABLE = "CREATE TABLE IF NOT EXISTS " + "pol_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "is_sms_enabled" + " VARCHAR,"
                        + "minutes" + " VARCHAR,"
                        + "office_id" + " INTEGER"
                        + ")";
                db.execSQL(CREATE_POL__TABLE);


                String CREATE_POL_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + "pol_location_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "location_id" + " INTEGER,"
                        + "location_name" + " VARCHAR"
                        + ")";
                db.execSQL(CREATE_POL_LOCATION_TABLE);


                String CREATE_POL_MANAGER_TABLE = "CREATE TABLE IF NOT EXISTS " + "pol_manager_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "manager_id" + " INTEGER,"
                        + "manager_name" + " VARCHAR"
                        + ")";
                db.execSQL(CREATE_POL_MANAGER_TABLE);

                String CREATE_POL_TAGS_TABLE = "CREATE TABLE IF NOT EXISTS " + "pol_tags" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "tag_note" + " VARCHAR,"
                        + "property_name" + " VARCHAR,"
                        + "shift_status" + " VARCHAR," +
                "tag_url" + " VARCHAR" + ")";
                db.execSQL(CREATE_POL_TAGS_TABLE);


                String CREATE_ANSWER_TABLE = "CREATE TABLE IF NOT EXISTS " + "pol_answer_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "answer" + " VARCHAR"
                        + ")";
                db.execSQL(CREATE_ANSWER_TABLE);

                String ALTER_SWIPES = "ALTER TABLE swipes ADD COLUMN shift_status VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SWIPES);

            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 28) {
            try {

                // The two swipes ALTERs lead this try. If swipe_type already exists, the throw
                // skips every statement after it here, including both CREATEs and all five
                // pop_full_schedule ALTERs.
                String ALTER_SWIPES = "ALTER TABLE swipes ADD COLUMN swipe_type VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SWIPES);


                String ALTER_SWIPES_2 = "ALTER TABLE swipes ADD COLUMN patrolId VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_SWIPES_2);


                // PATROL TABLE CREATION
                String CREATE_PATROL_SWIPE = "CREATE TABLE IF NOT EXISTS " + "patrol_swipe" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tagId" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "patrolId" + " VARCHAR,"
                        + "isSwipe" + " VARCHAR,"
                        + "tagType" + " VARCHAR,"
                        + "tagNote" + " VARCHAR,"
                        + "propertyId" + " VARCHAR,"
                        + "timeStamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_PATROL_SWIPE);


                // PATROROL O-LINE SAVE
                String CREATE_SAVE_PATROL ="CREATE TABLE IF NOT EXISTS " + "save_patrol" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "patrol_id" + " VARCHAR,"
                        + "property_id" + " INTEGER,"
                        + "comment" + " VARCHAR,"
                        + "swipe_points" + " VARCHAR,"
                        + "missed_points" + " INTEGER,"
                        + "status" + " INTEGER,"
                        + "patrol_status" + " VARCHAR,"
                        + "end_timestamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_SAVE_PATROL);


                // These five ALTERs run in sequence, so the first one that meets an existing
                // column stops the rest. When pop_full_schedule came from the <12 block, tagtype
                // already exists and none of the five takes effect, though all five columns are
                // present from that CREATE.
                String ADD_COLUMN_TAG_TYPE = "ALTER TABLE pop_full_schedule ADD COLUMN tagtype VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ADD_COLUMN_TAG_TYPE);


                String ADD_COLUMN_PROPERTY_TYPE = "ALTER TABLE pop_full_schedule ADD COLUMN propertytype VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ADD_COLUMN_PROPERTY_TYPE);


                String ADD_COLUMN_PATROL_ID = "ALTER TABLE pop_full_schedule ADD COLUMN patrolId VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ADD_COLUMN_PATROL_ID);

                String ADD_COLUMN_PROPERTY_ID = "ALTER TABLE pop_full_schedule ADD COLUMN propertyId VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ADD_COLUMN_PROPERTY_ID);


                String ADD_COLUMN_CURRENT_STATUS = "ALTER TABLE pop_full_schedule ADD COLUMN currentStatus VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ADD_COLUMN_CURRENT_STATUS);


            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 29) {
            try {
                // Existing quality_audits rows get 'NOTSET' for redirecturl. Files below 24
                // already have the column from the <24 CREATE, so there this ALTER ends in the
                // catch.
                String ALTER_QUALITY_AUDITS = "ALTER TABLE quality_audits ADD COLUMN redirecturl VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_QUALITY_AUDITS);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 30) {
            try {

                // The three notification tables are created in one try. The channel and detail
                // tables already include office_id and msg_id, which the <41 and <31 blocks also
                // try to add.
                String CREATE_NOTIFICATION_CHANNEL_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + "notification_channel_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR,"  +
                "notification_count" + " INTEGER," +
                "office_id" + " INTEGER" + ")";
                db.execSQL(CREATE_NOTIFICATION_CHANNEL_LIST_TABLE);

                String CREATE_NOTIFICATION_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + "notification_detail_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR," +
                "title" + " VARCHAR," +
                "body" + " VARCHAR,"
                    + "timestamp" + " VARCHAR," +
                "filename" + " VARCHAR," +
                "file" + " VARCHAR," +
                "msg_id" + " VARCHAR" + ")";
                db.execSQL(CREATE_NOTIFICATION_DETAIL_TABLE);


                String CREATE_NOTIFICATION_TIMESTAMP_TABLE = "CREATE TABLE IF NOT EXISTS " + "notification_timestamp_table" + "(" + "local_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "channel_id" + " INTEGER,"
                    + "channel_name" + " VARCHAR," +
                "timestamp" + " VARCHAR" + ")";
                db.execSQL(CREATE_NOTIFICATION_TIMESTAMP_TABLE);

            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 31) {
            try {
                // For files below 30 this table was just created with msg_id, so the ALTER ends in
                // the catch. It takes effect only where notification_detail_table existed without
                // msg_id.
                String ALTER_NOTIFICATION_DETAIL = "ALTER TABLE notification_detail_table ADD COLUMN msg_id VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_NOTIFICATION_DETAIL);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 32) {
            try {

                // Adds secure_tag_id to pop_full_schedule first, then to patrol_swipe. The CREATE
                // statements above already include it for both tables, so on those paths the first
                // ALTER throws and the patrol_swipe ALTER is skipped.
                String ALTER_POP = "ALTER TABLE pop_full_schedule ADD COLUMN secure_tag_id VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POP);


                String ALTER_PATROL = "ALTER TABLE patrol_swipe ADD COLUMN secure_tag_id VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_PATROL);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 33) {
            try {
                // pot_table is created here with task_type, tolerance_date and
                // closeoutsideofschedule, the same columns the <35, <42 and <38 blocks later try
                // to add.
                String CREATE_POT_TABLE ="CREATE TABLE IF NOT EXISTS " + "pot_table" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tagNote" + " VARCHAR,"
                        + "address" + " VARCHAR,"
                        + "next_run_date" + " VARCHAR,"
                        + "days_remaining" + " INTEGER,"
                        + "created_date" + " INTEGER,"
                        + "mytagid" + " VARCHAR,"
                        + "tagurl" + " VARCHAR," +
                        "task_type" + " VARCHAR," +
                        "tolerance" + " INTEGER,"
                        + "tolerance_date" + " VARCHAR,"
                        + "color" + " INTEGER," +
                        "flag" + " VARCHAR," +
                        "audit_source" + " INTEGER," +
                        "isSchedule" + " VARCHAR," +
                        "redirecturl" + " VARCHAR," +
                        "closeoutsideofschedule" + " VARCHAR" +  ")";
                db.execSQL(CREATE_POT_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 34) {
            try {
                // sign_off_survey_answers is created here already including tag_url and task_type,
                // which the <36 and <37 blocks add again by ALTER.
                String CREATE_SIGN_OFF_SURVEY_ANSWERS_table = "CREATE TABLE IF NOT EXISTS " + "sign_off_survey_answers" + "(" + "id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tag_id" + " VARCHAR,"
                        + "secure_tag_id" + " VARCHAR,"
                        + "tag_url" + " VARCHAR," +
                        "task_type" + " VARCHAR," +
                        "question_set_id" + " INTEGER,"
                        + "answer" + " VARCHAR," +
                        "media" + " VARCHAR," +
                        "sync_status" + " INTEGER," +
                        "created_at" + " INTEGER,"
                        + "updated_at" + " INTEGER,"
                        + "status" + " INTEGER," +
                        "tag_note" + " VARCHAR," +
                        "sign_off_comment" + " VARCHAR," +
                        "sign_off_url" + " VARCHAR" +  ")";
                db.execSQL(CREATE_SIGN_OFF_SURVEY_ANSWERS_table);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 35) {
            try {
                // Each single-statement block from here through <40 has its own try, so one
                // failing ALTER has no effect on the others.
                String ALTER_POT = "ALTER TABLE pot_table ADD COLUMN task_type VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 36) {
            try {
                String ALTER_PAINT = "ALTER TABLE sign_off_survey_answers ADD COLUMN tag_url VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_PAINT);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 37) {
            try {
                String ALTER_PAINT = "ALTER TABLE sign_off_survey_answers ADD COLUMN task_type VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_PAINT);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 38) {
            try {
                String ALTER_PAINT = "ALTER TABLE pot_table ADD COLUMN closeoutsideofschedule VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_PAINT);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 39) {
            try {
                // Same pattern as the audit group in the <24 block: success, then failure, then
                // count, with the first failure skipping the rest.
                String ALTER_POT = "ALTER TABLE sync_summary ADD COLUMN pot_success VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT);


                String ALTER_POT_2 = "ALTER TABLE sync_summary ADD COLUMN pot_failure VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT_2);


                String ALTER_POT_3 = "ALTER TABLE sync_summary ADD COLUMN pot_count VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT_3);

            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 40) {
            try {
                // Adds tag_type to swipes; in the onCreate layout it is the last column of that
                // table.
                String ALTER_POT = "ALTER TABLE swipes ADD COLUMN tag_type VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 41) {
            try {
                // Creates notification_office_table, then adds office_id to
                // notification_channel_table with default 0, so channel rows from before the
                // upgrade read office_id 0.
                String CREATE_NOTIFICATION_OFFICE_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + "notification_office_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "office_id" + " INTEGER,"
                        + "office_name" + " VARCHAR" + ")";
                db.execSQL(CREATE_NOTIFICATION_OFFICE_LIST_TABLE);

                String CREATE_NOTIFICATION_CHANNEL_LIST_TABLE_OFFICE_ID = "ALTER TABLE notification_channel_table ADD COLUMN office_id INTEGER DEFAULT 0";
               db.execSQL(CREATE_NOTIFICATION_CHANNEL_LIST_TABLE_OFFICE_ID);

            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        if (curVersion < 42) {
            try {
                // Three ALTERs in one try, in the order pot_table, poc_full_schedule_new,
                // quality_audits. Tables made by the <19, <24 and <33 blocks already hold
                // tolerance_date. So when pot_table came from the <33 block, this first ALTER
                // throws and the other two are skipped.
                String ALTER_POT = "ALTER TABLE pot_table ADD COLUMN tolerance_date VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POT);

                String ALTER_POC = "ALTER TABLE poc_full_schedule_new ADD COLUMN tolerance_date VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_POC);


                String ALTER_QUALITY_AUDITS = "ALTER TABLE quality_audits ADD COLUMN tolerance_date VARCHAR DEFAULT 'NOTSET'";
                db.execSQL(ALTER_QUALITY_AUDITS);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (curVersion < 43) {
            try {


                // associated_tags created by the <14 block already holds office_id, as do
                // audit_tags and audit_questions created by the <24 block. Those ALTERs each have
                // their own try, so a throw there does not skip the statements after it.
                try {
                    String CREATE_ASSOCIATED_TAGS_OFFICE_COLUMN = "ALTER TABLE associated_tags ADD COLUMN office_id INTEGER DEFAULT 0";
                    db.execSQL(CREATE_ASSOCIATED_TAGS_OFFICE_COLUMN);
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                try {
                    String CREATE_AUDIT_TAG_OFFICE_COLUMN = "ALTER TABLE audit_tags ADD COLUMN office_id INTEGER DEFAULT 0";
                    db.execSQL(CREATE_AUDIT_TAG_OFFICE_COLUMN);
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // This ALTER has no inner try. A SQLException here goes to the outer catch, which
                // also skips the qna_office_status_table CREATE below it.
                String CREATE_SURVEY_QUESTION_OFFICE_COLUMN = "ALTER TABLE survey_questions ADD COLUMN office_id INTEGER DEFAULT 0";
                db.execSQL(CREATE_SURVEY_QUESTION_OFFICE_COLUMN);

                try {
                    String CREATE_AUDIT_QUESTION_OFFICE_COLUMN = "ALTER TABLE audit_questions ADD COLUMN office_id INTEGER DEFAULT 0";
                    db.execSQL(CREATE_AUDIT_QUESTION_OFFICE_COLUMN);
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Last step of the chain. Once onUpgrade returns, the framework stores version 43,
                // and neither callback runs again until the version in the constructor is raised.
                String CREATE_SURVEY_QUESTION_CRITERIA_TABLE = "CREATE TABLE IF NOT EXISTS " + "qna_office_status_table" + "(" + "local_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "office_id" + " INTEGER,"
                        + "office_name" + " VARCHAR,"  +
                        "sync_status" + " INTEGER," +
                        "created_at" + " INTEGER" +
                        ")";
                db.execSQL(CREATE_SURVEY_QUESTION_CRITERIA_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

}
