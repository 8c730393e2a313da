/*
 * The lone-worker (POL) endpoints of the stand-in server (see ApiServer): the reference data that
 * PatrolSyncer fetches page by page and SaveDataCallback stores (getPOLDetails), the shift start that
 * POLActivity posts as a JSON array through PatrolSyncer and whose checkbackin CheckBackCallback stores
 * (savePOLDetails), and the shift end that POLEndActivity posts (endPOLShift).
 *
 * Seed: data.pol.offices.<office_id> {is_sms_enabled, minutes (JSON text, as POLActivity parses it),
 * location[], manager[]} and data.pol.tags[] {tag_id, shift_status}: "INITIAL" until a shift starts,
 * then "START", and "END" once it has ended.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stubs.ApiServer.arr;
import static stubs.ApiServer.fail;
import static stubs.ApiServer.objects;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.str;

final class Pol {
    private final ApiServer s;

    Pol(ApiServer s) {
        this.s = s;
    }

    private static JsonObject pol(ApiServer s) {
        return s.data.getAsJsonObject("pol");
    }

    /** The POL entry of a tag, or null. */
    private static JsonObject polTag(ApiServer s, String tagId) {
        for (JsonObject t : objects(arr(pol(s), "tags"))) {
            if (str(t, "tag_id").equals(tagId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Body: deviceid; paged over the POL tags of the device's offices. Reply: totalCount and
     * pol_details[] one per office {office_id, is_sms_enabled, minutes, location[], manager[],
     * associated_tags[] {tag_id, stag_id, tag_note, property_name, shift_status, tag_url}}.
     */
    JsonObject details(ApiServer.Call c) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject p : objects(arr(pol(s), "tags"))) {
            JsonObject tag = s.visibleTag(c, str(p, "tag_id"));
            if (tag != null) {
                JsonObject e = new JsonObject();
                e.addProperty("tag_id", str(tag, "tag_id"));
                e.addProperty("stag_id", str(tag, "stag_id"));
                e.addProperty("tag_note", str(tag, "tag_note"));
                e.addProperty("property_name", str(tag, "property_name"));
                e.addProperty("shift_status", str(p, "shift_status").isEmpty() ? "INITIAL" : str(p, "shift_status"));
                e.addProperty("tag_url", str(tag, "url"));
                e.addProperty("office", str(tag, "office"));
                tags.add(e);
            }
        }
        JsonArray page = ApiServer.page(c, tags);
        JsonArray regions = new JsonArray();
        JsonObject offices = pol(s).getAsJsonObject("offices");
        for (String office : ApiServer.officesOf(c.device)) {
            if (!offices.has(office)) {
                continue;
            }
            JsonObject settings = offices.getAsJsonObject(office);
            JsonObject region = new JsonObject();
            region.addProperty("office_id", Integer.parseInt(office));
            region.addProperty("is_sms_enabled", str(settings, "is_sms_enabled"));
            region.addProperty("minutes", str(settings, "minutes"));
            region.add("location", arr(settings, "location"));
            region.add("manager", arr(settings, "manager"));
            JsonArray associated = new JsonArray();
            for (JsonElement e : page) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                if (str(t, "office").equals(office)) {
                    t.remove("office");
                    associated.add(t);
                }
            }
            region.add("associated_tags", associated);
            regions.add(region);
        }
        JsonObject reply = ok();
        reply.addProperty("totalCount", tags.size());
        reply.add("pol_details", regions);
        return reply;
    }

    /**
     * Body: a JSON array of {deviceid, guardName, property_name, tag_id, tag_note, name, email,
     * phone_number, contact_number, company, location, manager[], minutes, swipe_time,
     * shift_status "START"}. Starts a shift at each tag. Reply: checkbackin, the time by which the
     * worker must check back (swipe time + minutes, in the office's time zone).
     */
    JsonObject start(ApiServer.Call c) {
        JsonArray items = c.body.has("items") ? arr(c.body, "items") : new JsonArray();
        if (items.size() == 0 && c.body.has("tag_id")) {
            items.add(c.body);
        }
        if (items.size() == 0) {
            return fail("No shift details");
        }
        for (JsonObject item : objects(items)) {
            JsonObject tag = s.visibleTag(c, str(item, "tag_id"));
            if (tag == null || polTag(s, str(tag, "tag_id")) == null) {
                return fail("Unknown POL tag " + str(item, "tag_id"));
            }
            if (!str(item, "shift_status").equals("START")) {
                return fail("Unknown shift status " + str(item, "shift_status"));
            }
            try {
                Integer.parseInt(str(item, "minutes").trim());
            } catch (NumberFormatException e) {
                return fail("Invalid minutes " + str(item, "minutes"));
            }
        }
        String checkBack = "";
        for (JsonObject item : objects(items)) {
            JsonObject tag = s.tag(str(item, "tag_id"));
            JsonObject shift = item.deepCopy();
            shift.addProperty("device", c.code);
            shift.addProperty("tag_id", str(tag, "tag_id"));
            shift.addProperty("started", time(str(item, "swipe_time")));
            shift.addProperty("check_back", time(str(item, "swipe_time")) + 60L * Integer.parseInt(str(item, "minutes").trim()));
            s.data.getAsJsonArray("pol_shifts").add(shift);
            JsonObject p = polTag(s, str(tag, "tag_id"));
            p.addProperty("shift_status", "START");
            p.add("shift", shift);
            checkBack = checkBack(s, str(tag, "tag_id"), "START");
        }
        JsonObject reply = ok();
        reply.addProperty("checkbackin", checkBack);
        return reply;
    }

    /** Body (network/PayloadBuilder.buildSwipeInfo): deviceid, property_name, tag_id, tag_note, swipe_time, shift_status "END". */
    JsonObject end(ApiServer.Call c) {
        JsonObject tag = s.visibleTag(c, str(c.body, "tag_id"));
        JsonObject p = tag == null ? null : polTag(s, str(tag, "tag_id"));
        if (p == null) {
            return fail("Unknown POL tag " + str(c.body, "tag_id"));
        }
        if (!str(c.body, "shift_status").equals("END")) {
            return fail("Unknown shift status " + str(c.body, "shift_status"));
        }
        if (!str(p, "shift_status").equals("START")) {
            return fail("No shift running at " + str(tag, "tag_note"));
        }
        p.addProperty("shift_status", "END");
        p.getAsJsonObject("shift").addProperty("ended", time(str(c.body, "swipe_time")));
        p.remove("shift");
        return ok();
    }

    /** The check-back time of the shift running at a tag when the swipe starts one, else "". */
    static String checkBack(ApiServer s, String tagId, String shiftStatus) {
        JsonObject p = polTag(s, tagId);
        if (p == null || !shiftStatus.equals("START") || !str(p, "shift_status").equals("START") || !p.has("shift")) {
            return "";
        }
        long at = p.getAsJsonObject("shift").get("check_back").getAsLong();
        String zone = str(s.office(str(s.tag(tagId), "office")), "timezone");
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mmZ")
                .withZone(zone.isEmpty() ? ZoneId.of("UTC") : ZoneId.of(zone)).format(Instant.ofEpochSecond(at));
    }

    /** An epoch-seconds text as sent by the app, or now when it is empty or not a number. */
    private static long time(String epochSeconds) {
        try {
            return Long.parseLong(epochSeconds.trim());
        } catch (NumberFormatException e) {
            return ApiServer.now();
        }
    }
}
