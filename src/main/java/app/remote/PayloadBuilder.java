/*
 * Builds the JSON bodies for the sync, search-criteria, question, patrol-save and audit calls,
 * each into a new JSONObject keyed by the string fields declared at the top. Every builder first
 * puts the device's Settings.Secure "android_id" under "deviceid", then adds values read through
 * the Context (locale, app version name, guard name or shared preferences) and from its arguments.
 * Each builder catches any exception and returns whatever keys were put before it, so the order of
 * the put calls decides what survives a failure. The class keeps no state besides the key names,
 * so the builders can be called in any order.
 */
package app.remote;

import android.content.Context;
import android.provider.Settings;

import app.api.PrefsStore;
import app.media.AppHelper;
import app.survey.model2.PatrolDetail;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayloadBuilder extends AppCompatActivity
{
    public final String searchCriteriaKey = "searchCriteria"; 
    public final String dateLimitKey = "dateLimit";
    public String versionKey = "version"; 
    public final String deviceIdKey = "deviceid";
    public final String officeIdKey = "office_id";
    public final String localeKey = "locale";
    public final String patrolIdKey = "patrol_id";
    public final String submittedTimestampKey = "submitted_timestamp";
    public final String guardNameKey = "guardName";
    public final String propertyIdKey = "property_id";
    public final String commentsKey = "comments";
    public final String swipedPointsKey = "swiped_points";
    public final String missedPointsKey = "missed_points";

    public final String patrolStatusKey = "patrol_status";
    public final String endTimestampKey = "end_timestamp";
    public final String lastSyncedTimeKey = "last_synced_time";
    public final String questionIdListKey = "question_id_list";

    /**
     * With ignoreLastSync true, last_synced_time is sent as an empty string and lastSyncedTime is
     * ignored; otherwise the caller's value is sent as given.
     */
    public final JSONObject buildSyncPayload(final Context context, final int officeId, final boolean ignoreLastSync, final String lastSyncedTime) {
        final JSONObject jsonObject = new JSONObject();
        try {
            try {
                // deviceid goes in first, so even if a later lookup such as getLocale throws, the
                // returned object still holds the device id and nothing else.
                jsonObject.put(this.deviceIdKey, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonObject.put(this.localeKey, PrefsStore.getLocale(context));
                jsonObject.put(this.officeIdKey, officeId);
                jsonObject.put(this.versionKey, (Object)AppHelper.getAppVersionName(context));
                if (ignoreLastSync) {
                    jsonObject.put(this.lastSyncedTimeKey, (Object)"");
                } else {
                    jsonObject.put(this.lastSyncedTimeKey, lastSyncedTime);
                }
            }
            catch (Exception ex) {
                // The message is read and dropped; the partially built object is still returned
                // below.
                ex.getLocalizedMessage();
            }
        }
        catch (Throwable t) {
            // whatever was built so far is returned
        }
        return jsonObject;
    }
    
    /**
     * searchCriteria is always an empty string; only dateLimit depends on the flag.
     */
    public final JSONObject buildSearchCriteriaPayload(final Context context, final boolean ignoreDateLimit) {
        final JSONObject jsonObject = new JSONObject();
        try {
            try {
                jsonObject.put(this.deviceIdKey, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonObject.put(this.searchCriteriaKey, (Object)"");
                if (ignoreDateLimit) {
                    // When the limit is ignored, dateLimit is the number 0, not a string.
                    jsonObject.put(this.dateLimitKey, 0);
                } else {
                    // Otherwise it is the stored INIT_SYNCPOP_TIMESTAMP string, or "" if none was
                    // stored, so the value's JSON type differs between the two branches.
                    jsonObject.put(this.dateLimitKey,
                            (Object)context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                            .getString("INIT_SYNCPOP_TIMESTAMP", ""));
                }
            }
            catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
        catch (Throwable t) {
            // whatever was built so far is returned
        }
        return jsonObject;
    }
    /**
     * Asks for specific questions: the id list goes in as a JSON array and last_synced_time is
     * always empty, so no earlier sync time is sent.
     */
    public final JSONObject buildQuestionPayload(final Context context, final int officeId, final List questionId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            try {
                jsonObject.put(this.deviceIdKey, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonObject.put(this.localeKey, PrefsStore.getLocale(context));
                jsonObject.put(this.officeIdKey, officeId);
                // JSONArray copies the list's elements in order; for example ids 3 and 7 become
                // [3,7].
                jsonObject.put(this.questionIdListKey, new JSONArray(questionId));
                jsonObject.put(this.versionKey, (Object)AppHelper.getAppVersionName(context));
                jsonObject.put(this.lastSyncedTimeKey, (Object)"");
            }
            catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
        catch (Throwable t) {
            // whatever was built so far is returned
        }
        return jsonObject;
    }

    /**
     * Fills the patrol body from the PatrolDetail fields plus the guard name from PrefsStore and
     * the send time.
     */
    public final JSONObject buildSavePatrolPayload(final Context context, final PatrolDetail patrolDetail) {
        final JSONObject jsonObject = new JSONObject();
        try {
            try {
                jsonObject.put(this.deviceIdKey, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonObject.put(this.patrolIdKey, patrolDetail.patrolId);
                // submitted_timestamp is taken when the payload is built, not when the patrol
                // ended; end_timestamp below carries that.
                jsonObject.put(this.submittedTimestampKey, AppHelper.currentEpochSeconds());
                jsonObject.put(this.guardNameKey, PrefsStore.getGuardName(context));
                jsonObject.put(this.propertyIdKey, patrolDetail.propertyId);
                // Null comment, swipePoints or missedPoints drop their keys from the payload.
                jsonObject.put(this.commentsKey, (Object)patrolDetail.comment);
                jsonObject.put(this.swipedPointsKey, (Object)patrolDetail.swipePoints);
                jsonObject.put(this.missedPointsKey, (Object)patrolDetail.missedPoints);
                jsonObject.put(this.patrolStatusKey, patrolDetail.patrolStatus);
                jsonObject.put(this.endTimestampKey, patrolDetail.endTimestamp);
            }
            catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
        catch (Throwable t) {
            // whatever was built so far is returned
        }
        return jsonObject;
    }
    /**
     * Same layout as buildSyncPayload, except the non-ignored sync time comes from
     * auditQuestionTimestamp.
     */
    public final JSONObject buildAuditPayload(final Context context, final int officeId, final boolean ignoreLastSync, final String auditQuestionTimestamp) {
        final JSONObject jsonObject = new JSONObject();
        try {
            try {
                jsonObject.put(this.deviceIdKey, Settings.Secure.getString(context.getContentResolver(), "android_id"));
                jsonObject.put(this.localeKey, PrefsStore.getLocale(context));
                jsonObject.put(this.officeIdKey, officeId);
                jsonObject.put(this.versionKey, (Object)AppHelper.getAppVersionName(context));
                if (ignoreLastSync) {
                    jsonObject.put(this.lastSyncedTimeKey, (Object)"");
                } else {
                    jsonObject.put(this.lastSyncedTimeKey, (Object)auditQuestionTimestamp);
                }
            }
            catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
        catch (Throwable t) {
            // whatever was built so far is returned
        }
        return jsonObject;
    }
}
