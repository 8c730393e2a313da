/*
 * The broadcast-channel endpoints of the stand-in server (see ApiServer), as NotificationRequests.kt
 * calls them: the joined channels with their new-message counts (ChannelListHandler), joining by code
 * (JoinChannelHandler), the messages of a channel (NotificationDetailsHandler) and the ids of messages
 * deleted on the server (DeleteNotificationsHandler). download_time (epoch seconds, "0" at first)
 * limits each reply to what is newer.
 *
 * Seed: data.channels[] {channel_id, channel_name, office_id, join_code, members[] (device codes),
 * messages[] {msg_id, title, body, filename, file, age_hours, deleted_hours_ago}}; prepare() turns
 * the ages into the epoch-seconds "timestamp" and "deleted".
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubs.ApiServer.arr;
import static stubs.ApiServer.fail;
import static stubs.ApiServer.objects;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.str;

final class Channels {
    private final ApiServer s;

    Channels(ApiServer s) {
        this.s = s;
    }

    static void prepare(ApiServer s) {
        if (!s.data.has("channels")) {
            s.data.add("channels", new JsonArray());
        }
        for (JsonObject channel : objects(s.data.getAsJsonArray("channels"))) {
            if (!channel.has("members")) {
                channel.add("members", new JsonArray());
            }
            for (JsonObject m : objects(arr(channel, "messages"))) {
                if (m.has("age_hours")) {
                    m.addProperty("timestamp", String.valueOf(s.base - m.get("age_hours").getAsLong() * 3600));
                }
                if (m.has("deleted_hours_ago")) {
                    m.addProperty("deleted", s.base - m.get("deleted_hours_ago").getAsLong() * 3600);
                }
            }
        }
    }

    private JsonObject channel(String id) {
        for (JsonObject channel : objects(s.data.getAsJsonArray("channels"))) {
            if (str(channel, "channel_id").equals(id)) {
                return channel;
            }
        }
        return null;
    }

    private static boolean member(JsonObject channel, String code) {
        return channel.getAsJsonArray("members").contains(new JsonPrimitive(code));
    }

    private static long downloadTime(ApiServer.Call c) {
        try {
            return Long.parseLong(str(c.body, "download_time").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long time(JsonObject message) {
        try {
            return Long.parseLong(str(message, "timestamp"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Body: deviceid, download_time, channel_id. Reply: notification[] per office {office_id,
     * office_name, channels[] {channel_id, channel_name, notification_count}} of the channels this
     * device has joined; the count is of messages newer than download_time.
     */
    JsonObject list(ApiServer.Call c) {
        long since = downloadTime(c);
        JsonArray offices = new JsonArray();
        for (JsonElement o : s.data.getAsJsonArray("offices")) {
            String officeId = str(o.getAsJsonObject(), "office_id");
            JsonArray channels = new JsonArray();
            for (JsonObject channel : objects(s.data.getAsJsonArray("channels"))) {
                if (str(channel, "office_id").equals(officeId) && member(channel, c.code)) {
                    int count = 0;
                    for (JsonObject m : objects(arr(channel, "messages"))) {
                        if (!m.has("deleted") && time(m) > since) {
                            count++;
                        }
                    }
                    JsonObject e = new JsonObject();
                    e.addProperty("channel_id", channel.get("channel_id").getAsInt());
                    e.addProperty("channel_name", str(channel, "channel_name"));
                    e.addProperty("notification_count", count);
                    channels.add(e);
                }
            }
            if (channels.size() > 0) {
                JsonObject office = new JsonObject();
                office.addProperty("office_id", Integer.parseInt(officeId));
                office.addProperty("office_name", str(o.getAsJsonObject(), "office_name"));
                office.add("channels", channels);
                offices.add(office);
            }
        }
        JsonObject reply = ok();
        reply.add("notification", offices);
        return reply;
    }

    /** Body: deviceid, notification_code. Joins the channel with that code. Reply: channel_id. */
    JsonObject join(ApiServer.Call c) {
        String code = str(c.body, "notification_code").trim();
        for (JsonObject channel : objects(s.data.getAsJsonArray("channels"))) {
            if (!code.isEmpty() && str(channel, "join_code").equals(code)) {
                if (!member(channel, c.code)) {
                    channel.getAsJsonArray("members").add(c.code);
                }
                JsonObject reply = ok();
                reply.addProperty("channel_id", channel.get("channel_id").getAsInt());
                reply.addProperty("channel_name", str(channel, "channel_name"));
                return reply;
            }
        }
        return fail("Invalid code");
    }

    /**
     * Body: deviceid, channel_id, channel_name, download_time. Reply: notification[] {channel_name,
     * channel_id (also as channelId), messages[] {title, body, timestamp, filename, file, msg_id}}
     * sent at or after download_time; file is a URL on this server with an Expires parameter.
     */
    JsonObject details(ApiServer.Call c) {
        JsonObject channel = channel(str(c.body, "channel_id"));
        if (channel == null || !member(channel, c.code)) {
            return fail("Unknown channel " + str(c.body, "channel_id"));
        }
        long since = downloadTime(c);
        JsonArray messages = new JsonArray();
        for (JsonObject m : objects(arr(channel, "messages"))) {
            // At or after: a message of the same second as the last one held comes again (the app
            // upserts by msg_id) rather than being missed.
            if (!m.has("deleted") && time(m) >= since) {
                JsonObject e = new JsonObject();
                e.addProperty("title", str(m, "title"));
                e.addProperty("body", str(m, "body"));
                e.addProperty("timestamp", str(m, "timestamp"));
                e.addProperty("filename", str(m, "filename"));
                e.addProperty("file", str(m, "file").isEmpty() ? ""
                        : s.url(str(m, "file")) + "?Expires=" + (ApiServer.now() + 7 * ApiServer.DAY));
                e.addProperty("msg_id", str(m, "msg_id"));
                messages.add(e);
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("channel_name", str(channel, "channel_name"));
        n.addProperty("channel_id", channel.get("channel_id").getAsInt());
        n.addProperty("channelId", channel.get("channel_id").getAsInt());
        n.add("messages", messages);
        JsonArray notification = new JsonArray();
        notification.add(n);
        JsonObject reply = ok();
        reply.add("notification", notification);
        return reply;
    }

    /** Same body. Reply: deleted_msgs_id[], the messages of the channel deleted at or after download_time. */
    JsonObject deleted(ApiServer.Call c) {
        JsonObject channel = channel(str(c.body, "channel_id"));
        if (channel == null || !member(channel, c.code)) {
            return fail("Unknown channel " + str(c.body, "channel_id"));
        }
        long since = downloadTime(c);
        JsonArray ids = new JsonArray();
        for (JsonObject m : objects(arr(channel, "messages"))) {
            if (m.has("deleted") && m.get("deleted").getAsLong() >= since) {
                ids.add(str(m, "msg_id"));
            }
        }
        JsonObject reply = ok();
        reply.add("deleted_msgs_id", ids);
        return reply;
    }

    // ---- Server-side changes ----

    void delete(int channelId, String msgId) {
        JsonObject channel = channel(String.valueOf(channelId));
        for (JsonObject m : objects(channel == null ? new JsonArray() : arr(channel, "messages"))) {
            if (str(m, "msg_id").equals(msgId)) {
                m.addProperty("deleted", s.tick());
            }
        }
    }

    JsonObject post(int channelId, String title, String body) {
        JsonObject channel = channel(String.valueOf(channelId));
        if (channel == null) {
            throw new IllegalArgumentException("Unknown channel " + channelId);
        }
        if (!channel.has("messages")) {
            channel.add("messages", new JsonArray());
        }
        long at = s.tick();
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", channelId + "-" + at);
        m.addProperty("title", title);
        m.addProperty("body", body);
        m.addProperty("filename", "");
        m.addProperty("file", "");
        m.addProperty("timestamp", String.valueOf(at));
        channel.getAsJsonArray("messages").add(m);
        return m;
    }
}
