/*
 * Builds the JSON request bodies the app sends to its server, one build method per kind of
 * request. Each method checks its non-null arguments, creates a new JSONObject, starts it with the
 * device's ANDROID_ID under the "deviceid" key, then adds its own fields. Most keys come from the
 * instance fields, so changing a field changes the wire name everywhere it is used. Sync
 * timestamps are read from the SharedPreferences file SHARED_PREFERENCE_IO_TAG, or from
 * TagDatabase's stored notification timestamps for a channel. Every method catches any exception
 * and returns the object as filled so far.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The build methods read settings, preferences and the database only through the Context passed
 * in, not through this activity's own context.
 */
public final class PayloadBuilder extends AppCompatActivity {

    /**
     * These fields hold the JSON key names written by the build methods; they are instance fields,
     * so a builder object is needed to use them.
     */
    public final String deviceId = "deviceid";
    public final String propertyName = "property_name";
    public final String tagId = "tag_id";
    public final String tagNote = "tag_note";
    public final String swipeTime = "swipe_time";
    public final String tagParams = "tag_params";
    public final String shiftStatus = "shift_status";
    public final String notificationCode = "notification_code";
    public final String pushToken = "push_token";
    public final String downloadTime = "download_time";
    public final String channelId = "channel_id";
    public final String channelName = "channel_name";
    public final String type = "type";
    /**
     * Unlike the other key names this one is not final, so assigning it changes the key that
     * buildSignOffSurvey writes the app version under.
     */
    public String version = "version";

    /**
     * With z true the download time is forced to "0" whatever is stored; with z false it is the
     * INIT_SYNCCHANNELLIST_TIMESTAMP preference, or "0" when unset.
     */
    public final JSONObject buildBaseInfo(Context context, boolean z, int id_) {

        // Throws a NullPointerException outside the try, so a null context is not swallowed like
        // the later failures.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");

        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));
            if (z) {
                info.put(downloadTime, "0");
            } else {
                info.put(downloadTime, context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                        .getString("INIT_SYNCCHANNELLIST_TIMESTAMP", "0"));
            }
            // Stored as a JSON number, not a string like the download time.
            info.put(channelId, id_);

        } catch (Exception e) {
        } finally {
            // Returning from finally discards any exception caught above, so a failed put yields
            // an object missing that key and every key after it.
            return info;
        }

    }


    /**
     * With z true the download time is the JOIN_TIMESTAMP preference. With z false it is the first
     * stored notification timestamp for this channel, falling back to JOIN_TIMESTAMP (default "0")
     * when none is usable. For example, id 7 with stored timestamps ["42"] sends download_time
     * "42".
     */
    public final JSONObject buildJoinInfo(Context context, boolean z, int id, String channelName) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channelName, "channelName");

        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));
            info.put(channelId, id);
            info.put(this.channelName, channelName);
            String timestamp = "";
            if (z) {
                info.put(downloadTime, context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                        .getString("JOIN_TIMESTAMP", "0"));
            } else {
                database.TagDatabase db = new database.TagDatabase(context);
                try {
                    int this_channel = id;
                    // get(0) throws when the channel has no stored timestamps; the inner catch
                    // turns that into an empty string.
                    Object stored = db.getNotificationTimestamps(String.valueOf(this_channel)).get(0);
                    // A null first entry throws here and is also caught below, giving the same
                    // fallback as an empty list.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stored, "db.fetchNotificationTime\u2026(channelID.toString())[0]");
                    timestamp = (String) stored;

                } catch (java.lang.Exception e) {
                    timestamp = "";

                }
                // An empty timestamp, whether stored or produced by a failed lookup, means the
                // JOIN_TIMESTAMP preference is used instead.
                if (!"".equals(timestamp)) {
                    info.put(downloadTime, timestamp);
                } else {
                    info.put(downloadTime, context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                            .getString("JOIN_TIMESTAMP", "0"));
                }
            }

        } catch (Exception e) {

        } finally {
            return info;
        }
    }


    /**
     * Copies the five swipe values unchanged into their keys; unlike the sync builders, no
     * preference or database value is involved.
     */
    public final JSONObject buildSwipeInfo(Context context, String propertyName, String tagId, String tagNote, String swipeTime, String shiftStatus) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(propertyName, "propertyName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagId, "tagId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagNote, "tagNote");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(swipeTime, "swipeTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shiftStatus, "shiftStatus");


        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));
            info.put(this.propertyName, propertyName);
            info.put(this.tagId, tagId);
            info.put(this.tagNote, tagNote);
            info.put(this.swipeTime, swipeTime);
            info.put(this.shiftStatus, shiftStatus);

        } catch (Exception e) {
        } finally {
            return info;
        }

    }


    public final JSONObject buildTypeInfo(Context context, boolean z, String type) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");

        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));

            // Always sent as the number 0; nothing in this method sets any other value.
            info.put("dateLimit", 0);

            info.put(this.type, type);
        } catch (Exception e) {
        } finally {
            return info;
        }

    }


    /**
     * Produces just two keys, the device id and the notification code.
     */
    public final JSONObject buildNotificationInfo(Context context, String notificationCode) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(notificationCode, "notificationCode");

        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));
            info.put(this.notificationCode, notificationCode);

        } catch (Exception e) {
        } finally {

            return info;
        }

    }

    /**
     * Sets the download time the same way as buildJoinInfo. With z true it also stores the current
     * epoch seconds under INIT_SYNCNOTIFICATIONDETAILS_INITIAL_TIMESTAMP.
     */
    public final JSONObject buildChannelSync(Context context, boolean z, int id, String channelName) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channelName, "channelName");

        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));
            info.put(channelId, id);
            info.put(this.channelName, channelName);

            if (z) {
                // Read before the new initial timestamp is written, and from a different key, so
                // the write below does not affect this value.
                info.put(downloadTime, context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                        .getString("JOIN_TIMESTAMP", "0"));

                String initialTimestamp = String.valueOf(app.media.AppHelper.currentEpochSeconds());

                SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
                editor.putString("INIT_SYNCNOTIFICATIONDETAILS_INITIAL_TIMESTAMP", initialTimestamp);
                // commit writes synchronously, so the stored timestamp is on disk before this
                // method returns the payload.
                editor.commit();
            } else {
                // If no usable timestamp is stored for this channel id, the JOIN_TIMESTAMP
                // preference is used instead, as in buildJoinInfo.
                database.TagDatabase db = new database.TagDatabase(context);
                String timestamp = "";
                try {
                    Object stored = db.getNotificationTimestamps(String.valueOf(id)).get(0);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stored, "db.fetchNotificationTime\u2026(channelID.toString())[0]");
                    timestamp = (String) stored;

                } catch (java.lang.Exception e) {
                    timestamp = "";
                }
                if (!"".equals(timestamp)) {
                    info.put(downloadTime, timestamp);
                } else {
                    info.put(downloadTime, context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                            .getString("JOIN_TIMESTAMP", "0"));
                }

            }


        } catch (Exception e) {

        } finally {
            return info;
        }

    }


    /**
     * Maps fields of the sync task onto the sign-off keys, adding the auth token, guard name, app
     * version and the INIT_POT_TIMESTAMP preference. With z true the survey response is parsed
     * from createdDate; with z false an empty array is sent.
     */
    public final JSONObject buildSignOffSurvey(Context context, boolean z, app.pot.model.PotSyncTask signOffSurveyAnswer) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(signOffSurveyAnswer, "signOffSurveyAnswer");


        JSONObject info = new JSONObject();
        try {
            info.put(deviceId, Settings.Secure.getString(context.getContentResolver(), "android_id"));

            info.put("appToken", app.api.PrefsStore.getUserAuthorizationToken(context));
            info.put("question_set_id", signOffSurveyAnswer.daysRemaining);
            info.put("tag_id", signOffSurveyAnswer.address);

            info.put("stag_id", signOffSurveyAnswer.nextRunDate);
            info.put("date", signOffSurveyAnswer.startTime);
            info.put("timestamp", signOffSurveyAnswer.startTime);
            info.put(tagParams, app.media.AppHelper.queryToJson(signOffSurveyAnswer.color));
            info.put(version, app.media.AppHelper.getAppVersionName(context));
            info.put("tag_url", signOffSurveyAnswer.color);
            info.put("guardName", app.api.PrefsStore.getGuardName(context));

            // Defaults to an empty string, not "0" as the sync timestamps do.
            info.put("swipe_time", context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                    .getString("INIT_POT_TIMESTAMP", ""));
            String tag_params_key = "KEY_TAG_PARAMS" + app.media.AppHelper.queryToJson(signOffSurveyAnswer.address);

            // If createdDate is not a valid JSON array, the JSONException ends the try here, so
            // survey_response, sign_off_comment and sign_off_doc are left out of the returned
            // object.
            JSONArray questions = (z) ? new JSONArray(signOffSurveyAnswer.createdDate) : new JSONArray();
            info.put("survey_response", questions);
            info.put("sign_off_comment", signOffSurveyAnswer.isSchedule);
            info.put("sign_off_doc", signOffSurveyAnswer.redirectUrl);


        } catch (Exception e) {

        } finally {
            return info;
        }
    }
}
