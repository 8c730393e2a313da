/*
 * The question-set endpoints of the stand-in server (see ApiServer), for area "survey" and area
 * "audit" alike: the paged set fetch (SurveyFetcher.fetchLatestSurveyQuestionSet /
 * fetchLatestAuditQuestionSet), associated-tag updates (SurveyTagUpdateHandler,
 * AuditTagUpdateHandler), removals (SurveyUpdatesApplier, AuditUpdatesCallback), missing sets by id
 * (MissedSurveyFetcher, MissedAuditFetcher) and the answers (SurveyActivity, SurveyAuditActivity,
 * SyncQueue).
 *
 * Seed: data.<area>.question_sets[] (office_id plus the set as the app stores it: question_set_id,
 * question_set_title, fields[] with "values" as JSON text, and for audits total_score_percentage[]),
 * data.<area>.links[] {question_set_id, tag_id}. Server-side changes carry a "changed" stamp (epoch
 * seconds, see ApiServer.tick) and removed links go to data.<area>.removed[]; a last_synced_time
 * gets what changed at or after it, "" or "0" gets everything.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.ApiServer.arr;
import static stubs.ApiServer.fail;
import static stubs.ApiServer.num;
import static stubs.ApiServer.objects;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.since;
import static stubs.ApiServer.str;

final class Questions {
    private final ApiServer s;

    Questions(ApiServer s) {
        this.s = s;
    }

    private JsonObject area(String area) {
        JsonObject a = s.data.getAsJsonObject(area);
        for (String list : new String[]{"question_sets", "links", "removed"}) {
            if (!a.has(list)) {
                a.add(list, new JsonArray());
            }
        }
        return a;
    }

    private static long stamp(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    /** The office_id of the body if the device works for it, else null. */
    private String office(ApiServer.Call c) {
        String office = str(c.body, "office_id");
        return ApiServer.officesOf(c.device).contains(office) ? office : null;
    }

    private JsonObject set(String area, String id) {
        for (JsonObject set : objects(area(area).getAsJsonArray("question_sets"))) {
            if (str(set, "question_set_id").equals(id)) {
                return set;
            }
        }
        return null;
    }

    /** One associated tag as the app reads it: tag_id, stag_id, tag_note (and question_set_id). */
    private JsonObject tagEntry(JsonObject link) {
        JsonObject t = s.tag(str(link, "tag_id"));
        JsonObject e = new JsonObject();
        e.addProperty("tag_id", str(t, "tag_id"));
        e.addProperty("stag_id", str(t, "stag_id"));
        e.addProperty("tag_note", str(t, "tag_note"));
        e.addProperty("question_set_id", num(link, "question_set_id"));
        return e;
    }

    /** A set as sent to the app: without the server's own fields, image paths as URLs, with or without its tags. */
    private JsonObject out(String area, JsonObject set, boolean withTags) {
        JsonObject o = set.deepCopy();
        o.remove("office_id");
        o.remove("changed");
        for (JsonElement f : arr(o, "fields")) {
            JsonObject field = f.getAsJsonObject();
            field.addProperty("image", s.url(str(field, "image")));
        }
        if (withTags) {
            JsonArray tags = new JsonArray();
            for (JsonObject link : objects(area(area).getAsJsonArray("links"))) {
                if (str(link, "question_set_id").equals(str(set, "question_set_id"))) {
                    JsonObject e = tagEntry(link);
                    e.remove("question_set_id");
                    tags.add(e);
                }
            }
            o.add("associated_tags", tags);
        }
        return o;
    }

    /** Body: deviceid, locale, office_id, version, last_synced_time; paged. Reply: totalCount, survey[] / audit[]. */
    JsonObject fetch(ApiServer.Call c, String area) {
        String office = office(c);
        if (office == null) {
            return fail("Unknown office " + str(c.body, "office_id"));
        }
        long since = since(c.body);
        List<JsonObject> sets = new ArrayList<>();
        for (JsonObject set : objects(area(area).getAsJsonArray("question_sets"))) {
            if (str(set, "office_id").equals(office) && (since == 0 || stamp(set, "changed") >= since)) {
                sets.add(out(area, set, true));
            }
        }
        JsonObject reply = ok();
        reply.addProperty("totalCount", sets.size());
        reply.add(area, ApiServer.page(c, sets));
        return reply;
    }

    /** Same body. Reply: associated_tag_updates[] {tag_id, stag_id, tag_note, question_set_id} linked since then. */
    JsonObject associatedTags(ApiServer.Call c, String area) {
        String office = office(c);
        if (office == null) {
            return fail("Unknown office " + str(c.body, "office_id"));
        }
        long since = since(c.body);
        JsonArray updates = new JsonArray();
        for (JsonObject link : objects(area(area).getAsJsonArray("links"))) {
            JsonObject set = set(area, str(link, "question_set_id"));
            if (set != null && str(set, "office_id").equals(office) && (since == 0 || stamp(link, "changed") >= since)) {
                updates.add(tagEntry(link));
            }
        }
        JsonObject reply = ok();
        reply.add("associated_tag_updates", updates);
        return reply;
    }

    /**
     * Same body. Reply: updates{removed_associated_tags[], question_sets[] {question_set_id}}: links
     * removed and sets changed since then (the app drops those sets and fetches them again by id).
     */
    JsonObject updates(ApiServer.Call c, String area) {
        String office = office(c);
        if (office == null) {
            return fail("Unknown office " + str(c.body, "office_id"));
        }
        long since = since(c.body);
        JsonArray removed = new JsonArray();
        JsonArray changed = new JsonArray();
        if (since > 0) {
            for (JsonObject link : objects(area(area).getAsJsonArray("removed"))) {
                if (str(link, "office_id").equals(office) && stamp(link, "removed") >= since) {
                    removed.add(tagEntry(link));
                }
            }
            for (JsonObject set : objects(area(area).getAsJsonArray("question_sets"))) {
                if (str(set, "office_id").equals(office) && stamp(set, "changed") >= since) {
                    JsonObject e = new JsonObject();
                    e.addProperty("question_set_id", num(set, "question_set_id"));
                    changed.add(e);
                }
            }
        }
        JsonObject updates = new JsonObject();
        updates.add("removed_associated_tags", removed);
        updates.add("question_sets", changed);
        JsonObject reply = ok();
        reply.add("updates", updates);
        return reply;
    }

    /** Body: deviceid, locale, office_id, question_id_list[], version, last_synced_time. Reply: totalCount, survey[] / audit[]. */
    JsonObject byIds(ApiServer.Call c, String area) {
        String office = office(c);
        if (office == null) {
            return fail("Unknown office " + str(c.body, "office_id"));
        }
        List<JsonObject> sets = new ArrayList<>();
        for (JsonElement id : arr(c.body, "question_id_list")) {
            JsonObject set = set(area, id.getAsString());
            if (set != null && str(set, "office_id").equals(office)) {
                sets.add(out(area, set, false));
            }
        }
        if (sets.isEmpty()) {
            return fail("Unknown question set " + arr(c.body, "question_id_list"));
        }
        JsonObject reply = ok();
        reply.addProperty("totalCount", sets.size());
        reply.add(area, ApiServer.page(c, sets));
        return reply;
    }

    /**
     * Body: deviceid, date, question_set_id, tag_id, stag_id, guardName, swipe_time, uniqueid and
     * survey_response[] (survey) or audit_response[] + total_score (audit). The tag must be linked to
     * the set. An audit answer also completes the tag's quality audit (see Schedules.audited).
     */
    JsonObject saveAnswers(ApiServer.Call c, String area) {
        String tagId = str(c.body, "tag_id");
        String setId = str(c.body, "question_set_id");
        JsonObject tag = s.visibleTag(c, tagId);
        if (tag == null) {
            return fail("Unknown tag " + tagId);
        }
        boolean linked = false;
        for (JsonObject link : objects(area(area).getAsJsonArray("links"))) {
            linked |= str(link, "question_set_id").equals(setId) && str(link, "tag_id").equals(str(tag, "tag_id"));
        }
        if (!linked) {
            return fail("Question set " + setId + " is not linked to tag " + tagId);
        }
        String key = area.equals("survey") ? "survey_response" : "audit_response";
        if (!c.body.has(key) || !c.body.get(key).isJsonArray()) {
            return fail("Missing " + key);
        }
        JsonObject record = s.record(c);
        record.addProperty("tag_id", str(tag, "tag_id"));
        s.data.getAsJsonArray(area + "_answers").add(record);
        if (area.equals("audit")) {
            Schedules.audited(s, str(tag, "tag_id"));
        }
        return ok();
    }

    // ---- Server-side changes ----

    void change(String area, JsonObject questionSet) {
        JsonArray sets = area(area).getAsJsonArray("question_sets");
        JsonObject old = set(area, str(questionSet, "question_set_id"));
        if (old != null) {
            sets.remove(old);
        }
        JsonObject set = questionSet.deepCopy();
        set.addProperty("changed", s.tick());
        sets.add(set);
    }

    void link(String area, String tagId, int questionSetId) {
        JsonObject link = new JsonObject();
        link.addProperty("question_set_id", questionSetId);
        link.addProperty("tag_id", tagId);
        link.addProperty("changed", s.tick());
        area(area).getAsJsonArray("links").add(link);
    }

    void unlink(String area, String tagId) {
        JsonArray links = area(area).getAsJsonArray("links");
        for (JsonObject link : objects(links)) {
            if (str(link, "tag_id").equals(tagId)) {
                links.remove(link);
                JsonObject set = set(area, str(link, "question_set_id"));
                link.addProperty("office_id", str(set, "office_id"));
                link.addProperty("removed", s.tick());
                area(area).getAsJsonArray("removed").add(link);
            }
        }
    }
}
