/*
 * The tag and schedule endpoints of the stand-in server (see ApiServer): /call (swipes and incidents:
 * AppHelper.buildUploadJson → SyncQueue, SwipeTagHandler, SwipeResultCallback, SurveyAuditActivity,
 * IncidentReportActivity), the POT task schedule (PotScheduler) and its sign-offs (ServiceRequester,
 * SyncQueue), the POC asset schedule, the POP points per property and the quality audit list
 * (HomeDashboardView; lists poc_full_schedule, pop_points and audit_lists, read by
 * SyncScheduleCallback, HomeDashboardView.syncPopSchedule and AuditScheduleCallback; their rows
 * carry the columns that TagDatabase.savePocSchedule, savePopSchedule and saveQualityLog store),
 * patrol details (SurveyFetcher.savePatrolDetails) and
 * the assigned tags.
 *
 * Seed: data.tags[] {tag_id, stag_id, url, tag_note, property_name, property_id, office} and
 * data.schedules.{poc, pop, quality_audits, pot}[] keyed by tag_id, with times relative to the
 * server's start ("due_in_days", "age_days"); prepare() turns them into epoch seconds.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.ApiServer.DAY;
import static stubs.ApiServer.fail;
import static stubs.ApiServer.num;
import static stubs.ApiServer.objects;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.str;

final class Schedules {
    private final ApiServer s;

    Schedules(ApiServer s) {
        this.s = s;
    }

    /** Relative seed times to epoch seconds: next_run from due_in_days, created from age_days. */
    static void prepare(ApiServer s) {
        for (String list : new String[]{"poc", "pop", "quality_audits", "pot"}) {
            for (JsonObject item : objects(list(s, list))) {
                if (item.has("due_in_days")) {
                    item.addProperty("next_run", s.base + item.get("due_in_days").getAsLong() * DAY);
                }
                if (item.has("age_days")) {
                    item.addProperty("created", s.base - item.get("age_days").getAsLong() * DAY);
                }
            }
        }
    }

    private static JsonArray list(ApiServer s, String name) {
        JsonObject schedules = s.data.getAsJsonObject("schedules");
        if (!schedules.has(name)) {
            schedules.add(name, new JsonArray());
        }
        return schedules.getAsJsonArray(name);
    }

    /** The items of a schedule whose tag the calling device can see, with that tag. */
    private List<JsonObject[]> visible(ApiServer.Call c, String name) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject item : objects(list(s, name))) {
            JsonObject tag = s.visibleTag(c, str(item, "tag_id"));
            if (tag != null && !(item.has("done") && item.get("done").getAsBoolean())) {
                out.add(new JsonObject[]{item, tag});
            }
        }
        return out;
    }

    /** Whole days until next (truncated toward zero, as PotScheduler.computeStatus counts them). */
    private static long days(long next) {
        return (next - ApiServer.now()) / DAY;
    }

    /** 1 overdue, 2 due today, 3 within tolerance, 4 later (PotScheduler.computeStatus). */
    private static int color(long next, int tolerance) {
        long d = days(next);
        return d > 0 ? (d > tolerance ? 4 : 3) : d != 0 ? 1 : 2;
    }

    private static JsonObject paged(ApiServer.Call c, String key, List<JsonObject> rows) {
        JsonObject reply = ok();
        reply.addProperty("totalCount", rows.size());
        reply.add(key, ApiServer.page(c, rows));
        return reply;
    }

    // ---- Lists ----

    /**
     * Body (all four lists): deviceid, searchCriteria, dateLimit (PayloadBuilder.buildSearchCriteriaPayload).
     * POC asset renewals: the poc_full_schedule_new columns.
     */
    JsonObject poc(ApiServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject[] it : visible(c, "poc")) {
            JsonObject item = it[0];
            JsonObject tag = it[1];
            JsonObject r = dated(item, tag);
            r.addProperty("asset", str(item, "asset"));
            rows.add(r);
        }
        return paged(c, "poc_full_schedule", rows);
    }

    /**
     * POP points per property: the pop_full_schedule columns. timeStamp is the tag's last swipe
     * (from /call), patrolId and currentStatus the property's last patrol (from savePatrolDetails);
     * a later swipe at one of the property's tags that carries a patrol_id (a patrol running on
     * the device) gives its patrol_id instead, which the app's patrol swipes look up by.
     */
    JsonObject pop(ApiServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject[] it : visible(c, "pop")) {
            JsonObject item = it[0];
            JsonObject tag = it[1];
            JsonObject patrol = null;
            for (JsonObject p : objects(s.data.getAsJsonArray("patrols"))) {
                if (str(p, "property_id").equals(str(tag, "property_id"))) {
                    patrol = p;
                }
            }
            String patrolId = patrol == null ? "" : str(patrol, "patrol_id");
            long since = patrol == null ? -1 : patrol.get("received").getAsLong();
            for (JsonObject swipe : objects(s.data.getAsJsonArray("swipes"))) {
                JsonObject swiped = s.tag(str(swipe, "tag_id"));
                if (!str(swipe, "patrol_id").isEmpty() && swiped != null && swipe.get("received").getAsLong() >= since
                        && str(swiped, "property_id").equals(str(tag, "property_id"))) {
                    patrolId = str(swipe, "patrol_id");
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("tagId", str(tag, "tag_id"));
            r.addProperty("secure_tag_id", str(tag, "stag_id"));
            r.addProperty("tagName", str(item, "tagName"));
            r.addProperty("propertyName", str(tag, "property_name"));
            r.addProperty("timeStamp", lastSwipe(str(tag, "tag_id")));
            r.addProperty("tag_note", str(tag, "tag_note"));
            r.addProperty("status", str(item, "status"));
            r.addProperty("tagurl", str(tag, "url"));
            r.addProperty("tagtype", str(item, "tagtype"));
            r.addProperty("propertytype", str(item, "propertytype"));
            r.addProperty("patrolId", patrolId);
            r.addProperty("propertyId", str(tag, "property_id"));
            r.addProperty("currentStatus", patrol == null ? "" : str(patrol, "patrol_status"));
            rows.add(r);
        }
        return paged(c, "pop_points", rows);
    }

    /** The latest swipe time (epoch seconds as sent) of a tag, or "". */
    private String lastSwipe(String tagId) {
        long last = -1;
        for (JsonObject swipe : objects(s.data.getAsJsonArray("swipes"))) {
            if (str(swipe, "tag_id").equals(tagId)) {
                try {
                    last = Math.max(last, Long.parseLong(str(swipe, "timestamp").trim()));
                } catch (NumberFormatException e) {
                    last = Math.max(last, swipe.get("received").getAsLong());
                }
            }
        }
        return last < 0 ? "" : String.valueOf(last);
    }

    /** The columns that the POC and audit rows share: the tag's place and the item's next run. */
    private JsonObject dated(JsonObject item, JsonObject tag) {
        long next = item.get("next_run").getAsLong();
        int tolerance = num(item, "tolerance");
        JsonObject r = new JsonObject();
        r.addProperty("address", str(tag, "property_name"));
        r.addProperty("next_run_date", String.valueOf(next));
        r.addProperty("days_remaining", days(next));
        r.addProperty("created_date", item.has("created") ? item.get("created").getAsLong() : 0);
        r.addProperty("mytagid", str(tag, "tag_id"));
        r.addProperty("tagurl", str(tag, "url"));
        r.addProperty("tolerance", tolerance);
        r.addProperty("tolerance_date", String.valueOf(next + tolerance * DAY));
        r.addProperty("color", color(next, tolerance));
        return r;
    }

    /** Quality audits: the quality_audits columns; an audit answer moves next_run_date on (audited). */
    JsonObject auditLists(ApiServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject[] it : visible(c, "quality_audits")) {
            JsonObject item = it[0];
            JsonObject tag = it[1];
            JsonObject r = dated(item, tag);
            r.addProperty("tagNote", str(tag, "tag_note"));
            r.addProperty("flag", "false");
            r.addProperty("audit_source", num(item, "audit_source"));
            r.addProperty("isSchedule", str(item, "isSchedule"));
            r.addProperty("redirecturl", s.url(str(item, "redirecturl")));
            r.addProperty("last_audit", item.has("last_audit") ? str(item, "last_audit") : "");
            rows.add(r);
        }
        return paged(c, "audit_lists", rows);
    }

    /** An audit answer for a tag completes its quality audit: the next one is interval_days from now. */
    static void audited(ApiServer s, String tagId) {
        for (JsonObject item : objects(list(s, "quality_audits"))) {
            if (str(item, "tag_id").equals(tagId)) {
                item.addProperty("last_audit", ApiServer.now());
                if (str(item, "isSchedule").equals("true")) {
                    item.addProperty("next_run", ApiServer.now() + Math.max(1, num(item, "interval_days")) * DAY);
                } else {
                    item.addProperty("done", true);
                }
            }
        }
    }

    /**
     * Body: deviceid, dateLimit, type ("POT"); paged. Reply: totalCount, tag_full_schedule[] as
     * PotScheduler reads it; tolerance_date opens the tolerance window before the next run, where
     * PotListAdapter shows the task as due soon. task_type is the document rule the sign-off reads
     * ("Documents Required", "Documents Optional", "No Documents Required").
     */
    JsonObject pot(ApiServer.Call c) {
        if (!str(c.body, "type").equals("POT")) {
            return fail("Unknown schedule type " + str(c.body, "type"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject[] it : visible(c, "pot")) {
            JsonObject item = it[0];
            JsonObject tag = it[1];
            long next = item.get("next_run").getAsLong();
            int tolerance = num(item, "tolerance");
            JsonObject r = new JsonObject();
            r.addProperty("created_date", item.has("created") ? str(item, "created") : "");
            r.addProperty("type", str(item, "type"));
            r.addProperty("nextrun", String.valueOf(next));
            r.addProperty("tolerance", tolerance);
            r.addProperty("daysTillRun", days(next));
            r.addProperty("tag_item_notes", str(tag, "tag_note"));
            r.addProperty("property_name", str(tag, "property_name"));
            r.addProperty("mytagid", str(tag, "tag_id"));
            r.addProperty("loadUrlInWebWindow", str(tag, "url"));
            r.addProperty("task_type", str(item, "task_type"));
            r.addProperty("tolerance_date", String.valueOf(next - tolerance * DAY));
            r.addProperty("isSchedule", str(item, "isSchedule"));
            r.addProperty("close_outside_of_schedule", str(item, "close_outside_of_schedule"));
            rows.add(r);
        }
        return paged(c, "tag_full_schedule", rows);
    }

    /**
     * Body (network/PayloadBuilder.buildSignOffSurvey): deviceid, question_set_id, tag_id, stag_id,
     * date, timestamp, tag_params, version, tag_url, guardName, swipe_time, survey_response[],
     * sign_off_comment, sign_off_doc. Completes the tag's POT task: a scheduled task moves on by
     * interval_days, an unscheduled one leaves the list.
     */
    JsonObject signOff(ApiServer.Call c) {
        String id = str(c.body, "tag_id");
        JsonObject tag = s.visibleTag(c, id.isEmpty() ? ApiServer.tagIdOfUrl(str(c.body, "tag_url")) : id);
        JsonObject task = null;
        if (tag != null) {
            for (JsonObject[] it : visible(c, "pot")) {
                if (it[1] == tag) {
                    task = it[0];
                }
            }
        }
        if (task == null) {
            return fail("No POT task for tag " + id);
        }
        if (!c.body.has("survey_response") || !c.body.get("survey_response").isJsonArray()) {
            return fail("Missing survey_response");
        }
        JsonObject record = s.record(c);
        record.addProperty("tag_id", str(tag, "tag_id"));
        s.data.getAsJsonArray("sign_offs").add(record);
        task.addProperty("last_sign_off", ApiServer.now());
        if (str(task, "isSchedule").equals("true")) {
            task.addProperty("next_run", ApiServer.now() + Math.max(1, num(task, "interval_days")) * DAY);
        } else {
            task.addProperty("done", true);
        }
        return ok();
    }

    /**
     * Body (remote/PayloadBuilder.buildSavePatrolPayload): deviceid, patrol_id, submitted_timestamp,
     * guardName, property_id, comments, swiped_points, missed_points, patrol_status, end_timestamp.
     */
    JsonObject savePatrol(ApiServer.Call c) {
        String property = str(c.body, "property_id");
        boolean known = false;
        for (JsonObject[] it : visible(c, "pop")) {
            known |= str(it[1], "property_id").equals(property);
        }
        if (!known) {
            return fail("Unknown property " + property);
        }
        if (str(c.body, "patrol_id").isEmpty()) {
            return fail("Missing patrol_id");
        }
        s.data.getAsJsonArray("patrols").add(s.record(c));
        return ok();
    }

    /** Body: deviceid (no caller in the app yet); paged. Reply: totalCount, assigned_tags[]. */
    JsonObject assignedTags(ApiServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("tags")) {
            JsonObject tag = s.visibleTag(c, str(e.getAsJsonObject(), "tag_id"));
            if (tag != null) {
                JsonObject r = new JsonObject();
                r.addProperty("tag_id", str(tag, "tag_id"));
                r.addProperty("stag_id", str(tag, "stag_id"));
                r.addProperty("tag_note", str(tag, "tag_note"));
                r.addProperty("mytagid", str(tag, "tag_id"));
                r.addProperty("property_name", str(tag, "property_name"));
                r.addProperty("property_id", str(tag, "property_id"));
                r.addProperty("tag_url", str(tag, "url"));
                rows.add(r);
            }
        }
        return paged(c, "assigned_tags", rows);
    }

    // ---- /call ----

    /**
     * Swipe body: deviceid, latlng, tag_params, tag_url, timestamp, version, mode, cmd "call",
     * apptoken, guardName, shift_status, swipe_type, patrol_id, tag_type. An incident adds
     * incident_log, uniqueid, image or video, status, questionId, questionSetId. The tag comes from
     * tag_params (tagID, tagid or nfc) or the URL. Reply: loadUrlInWebWindow (this tag's page here),
     * tag_note, property_name, mytagid, and for swipes check_back (a running POL shift's check-back time).
     */
    JsonObject call(ApiServer.Call c) {
        if (!str(c.body, "cmd").equals("call")) {
            return fail("Unknown command " + str(c.body, "cmd"));
        }
        String url = str(c.body, "tag_url");
        String id = "";
        if (c.body.has("tag_params") && c.body.get("tag_params").isJsonObject()) {
            JsonObject params = c.body.getAsJsonObject("tag_params");
            for (String key : new String[]{"tagID", "tagid", "nfc"}) {
                if (!str(params, key).isEmpty()) {
                    id = str(params, key);
                }
            }
        }
        JsonObject tag = s.visibleTag(c, id.isEmpty() ? ApiServer.tagIdOfUrl(url) : id);
        if (tag == null) {
            return fail("Unknown tag " + url);
        }
        boolean incident = c.body.has("incident_log");
        JsonObject record = s.record(c);
        record.addProperty("tag_id", str(tag, "tag_id"));
        s.data.getAsJsonArray(incident ? "incidents" : "swipes").add(record);
        JsonObject reply = ok();
        reply.addProperty("loadUrlInWebWindow", s.url("/tag/" + str(tag, "tag_id")));
        reply.addProperty("tag_note", str(tag, "tag_note"));
        reply.addProperty("property_name", str(tag, "property_name"));
        reply.addProperty("mytagid", str(tag, "tag_id"));
        if (!incident) {
            reply.addProperty("check_back", Pol.checkBack(s, str(tag, "tag_id"), str(c.body, "shift_status")));
        }
        return reply;
    }
}
