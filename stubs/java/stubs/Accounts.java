/*
 * The device-account endpoints of the stand-in server (see ApiServer): sign-in by code
 * (UserOtpActivityNew → OtpVerifyCallback), translations (ResourceSyncCallback, Translator), the
 * office list (SurveyFetcher.fetchOfficeDetails), service switches (ServicesStatusCallback), lockdown
 * (PasscodeDialog), push token and app version reports, the app update check (MediaUploader.fetchStatus
 * → UpdateBannerCallback / UpdateCheckCallback) and QR document look-up (IdInformationActivity →
 * IdInfoCallback).
 *
 * Seed: data.devices.<code> {deviceName, office, offices[], locale, services{fullSchedule, pop, ...},
 * optional retired}, data.offices[], data.translations.<locale>.<group>[] {name, value},
 * data.documents.<encryptedString> {name, pci_image, documents[] {filename, location}} and
 * data.app_update.<env> {version_code, version_name, path}; paths starting with "/" are served here
 * (data.media).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubs.ApiServer.arr;
import static stubs.ApiServer.fail;
import static stubs.ApiServer.officesOf;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.str;

final class Accounts {
    private final ApiServer s;

    Accounts(ApiServer s) {
        this.s = s;
    }

    /** Body: mytagcode, version, type, appref, apprefcode, deviceid, osversion, fcmregid. */
    JsonObject register(ApiServer.Call c) {
        String code = str(c.body, "mytagcode").trim();
        JsonObject devices = s.devices();
        if (!devices.has(code)) {
            return fail("Invalid code");
        }
        JsonObject device = devices.getAsJsonObject(code);
        if (device.has("retired") && device.get("retired").getAsBoolean()) {
            return fail("This device has been retired");
        }
        device.addProperty("deviceid", str(c.body, "deviceid"));
        device.addProperty("fcmregid", str(c.body, "fcmregid"));
        device.addProperty("version", str(c.body, "version"));
        device.addProperty("osversion", str(c.body, "osversion"));
        JsonObject office = s.office(str(device, "office"));
        JsonObject reply = ok();
        reply.addProperty("appToken", s.issueToken(code));
        reply.addProperty("deviceName", str(device, "deviceName"));
        reply.addProperty("officeName", str(office, "office_name"));
        reply.addProperty("locale", str(device, "locale"));
        reply.addProperty("office_timezone", str(office, "timezone"));
        reply.addProperty("country_code", str(office, "country_code"));
        for (Map.Entry<String, JsonElement> service : device.getAsJsonObject("services").entrySet()) {
            reply.add(service.getKey(), service.getValue());
        }
        return reply;
    }

    /**
     * Body: deviceid, locale. One resources entry per translation group held for the locale
     * ("home", "common", ...): Translator.load(group) reads the group by that scope.
     */
    JsonObject translations(ApiServer.Call c) {
        String locale = str(c.body, "locale");
        JsonObject translations = s.data.getAsJsonObject("translations");
        if (!translations.has(locale)) {
            return fail("Unknown locale " + locale);
        }
        JsonArray resources = new JsonArray();
        for (Map.Entry<String, JsonElement> group : translations.getAsJsonObject(locale).entrySet()) {
            JsonObject section = new JsonObject();
            section.addProperty("scope", group.getKey());
            section.add("content", group.getValue());
            resources.add(section);
        }
        JsonObject reply = ok();
        reply.addProperty("locale", locale);
        reply.add("resources", resources);
        return reply;
    }

    /** Body: deviceid. The offices this device works for. */
    JsonObject offices(ApiServer.Call c) {
        JsonArray list = new JsonArray();
        for (String id : officesOf(c.device)) {
            JsonObject office = new JsonObject();
            office.addProperty("office_id", Integer.parseInt(id));
            office.addProperty("office_name", str(s.office(id), "office_name"));
            list.add(office);
        }
        JsonObject reply = ok();
        reply.add("office_list", list);
        return reply;
    }

    /** Body: deviceid. services{poc_schedule, pop, emergency_call, qr, quality_audit, broadcast, pot}. */
    JsonObject services(ApiServer.Call c) {
        JsonObject flags = c.device.getAsJsonObject("services");
        JsonObject services = new JsonObject();
        services.addProperty("poc_schedule", ApiServer.num(flags, "fullSchedule"));
        for (String key : new String[]{"pop", "emergency_call", "qr", "quality_audit", "broadcast", "pot"}) {
            services.addProperty(key, ApiServer.num(flags, key));
        }
        JsonObject reply = ok();
        reply.add("services", services);
        reply.addProperty("lockstatus", lock(c.device).has("status") ? str(lock(c.device), "status") : "0");
        return reply;
    }

    private static JsonObject lock(JsonObject device) {
        if (!device.has("lockdown")) {
            device.add("lockdown", new JsonObject());
        }
        return device.getAsJsonObject("lockdown");
    }

    /**
     * Body: passcode (6 characters), deviceid, lockstatus ("1" locks with this passcode, "0"
     * unlocks). While a passcode is held, only the same passcode is accepted.
     */
    JsonObject lockDown(ApiServer.Call c) {
        String passcode = str(c.body, "passcode").trim();
        String status = str(c.body, "lockstatus");
        if (passcode.length() != 6) {
            return fail("Invalid passcode");
        }
        if (!status.equals("0") && !status.equals("1")) {
            return fail("Invalid lock status");
        }
        JsonObject lock = lock(c.device);
        String held = str(lock, "passcode");
        if (!held.isEmpty() && !held.equals(passcode)) {
            return fail("Passcode mismatch");
        }
        lock.addProperty("status", status);
        lock.addProperty("passcode", status.equals("1") ? passcode : "");
        JsonObject reply = ok();
        reply.addProperty("lockstatus", status);
        return reply;
    }

    /** Body: deviceid, push_token (PayloadBuilder.pushToken). */
    JsonObject pushToken(ApiServer.Call c) {
        String token = str(c.body, "push_token");
        if (token.isEmpty()) {
            return fail("Missing push_token");
        }
        c.device.addProperty("fcmregid", token);
        return ok();
    }

    /** Body: deviceid, version (no caller in the app yet). */
    JsonObject versionUpdate(ApiServer.Call c) {
        String version = str(c.body, "version");
        if (version.isEmpty()) {
            return fail("Missing version");
        }
        c.device.addProperty("version", version);
        return ok();
    }

    /** GET .../app_update/env/<dev|live>: {status "1", data{version_code, version_name, path}}. */
    JsonObject appUpdate(String env) {
        JsonObject versions = s.data.getAsJsonObject("app_update");
        JsonObject reply = new JsonObject();
        if (versions == null || !versions.has(env)) {
            reply.addProperty("status", "0");
            reply.addProperty("message", "Unknown environment " + env);
            return reply;
        }
        JsonObject version = versions.getAsJsonObject(env).deepCopy();
        version.addProperty("path", s.url(str(version, "path")));
        reply.addProperty("status", "1");
        reply.add("data", version);
        return reply;
    }

    /** Body: deviceid, encryptedString. pci_image and documents[].location are URLs on this server. */
    JsonObject validateQr(ApiServer.Call c) {
        JsonObject documents = s.data.getAsJsonObject("documents");
        String key = str(c.body, "encryptedString");
        if (key.isEmpty() || !documents.has(key)) {
            return fail("Invalid QR code");
        }
        JsonObject card = documents.getAsJsonObject(key);
        JsonObject reply = ok();
        reply.addProperty("name", str(card, "name"));
        reply.addProperty("pci_image", s.url(str(card, "pci_image")));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(card, "documents")) {
            JsonObject d = new JsonObject();
            d.addProperty("filename", str(e.getAsJsonObject(), "filename"));
            d.addProperty("location", s.url(str(e.getAsJsonObject(), "location")));
            list.add(d);
        }
        reply.add("documents", list);
        return reply;
    }
}
