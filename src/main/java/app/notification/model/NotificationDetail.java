/*
 * Models one notification message that Gson fills from JSON keys such as msg_id and channel_id,
 * and stores batches of them in notification_detail_table. syncDetails opens a TagDatabase and
 * looks up each message by its msg_id and channel_id pair. It then hands the message to
 * saveNotificationDetail with a flag that tells whether a row was found.
 */
package app.notification.model;

import android.content.Context;
import android.database.Cursor;

import database.TagDatabase;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public final class NotificationDetail {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("filename")
    private String filename;

    @SerializedName("file")
    private String file;

    @SerializedName("msg_id")
    private String msgId;

    public int recordId;

    /**
     * Used by Gson, so every field starts at its default: null strings and 0 ids.
     */
    public NotificationDetail() {}


    public NotificationDetail(int channelId, String channelName, String title, String body, String timestamp, String filename, String file, String msgId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
        this.filename = filename;
        this.file = file;
        this.msgId = msgId;
    }

    /**
     * Matches the eight-argument constructor and also sets recordId, which the other constructors
     * leave at 0.
     */
    public NotificationDetail(int recordId, int channelId, String channelName, String title, String body, String timestamp, String filename, String file, String msgId) {
        this.recordId = recordId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
        this.filename = filename;
        this.file = file;
        this.msgId = msgId;
    }


    public final String getBody() {
        return this.body;
    }

    public final int getChannelId() {
        return this.channelId;
    }

    public final String getChannelName() {
        return this.channelName;
    }

    public final String getFile() {
        return this.file;
    }

    public final String getFilename() {
        return this.filename;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Returns true only for an empty list, without touching the table. For any non-empty list it
     * handles every element and then returns false. The same msg_id under two different channels
     * counts as two separate rows.
     */
    public final boolean syncDetails(ArrayList<NotificationDetail> notificationDetailModel, Context context) {

        int i;
        TagDatabase tagDatabase = new TagDatabase(context);
        if (!(notificationDetailModel.size() > 0)) {
            return true;
        }
        notificationDetailModel.size();
        int size = notificationDetailModel.size();
        for (i = 0; i < size; i++) {
            String msgId = notificationDetailModel.get(i).msgId;
            int channelId = notificationDetailModel.get(i).channelId;
            String str = String.valueOf(msgId);
            // Both keys are bound as query arguments. A null msgId becomes the text "null" through
            // String.valueOf, so it matches only a stored value of that text.
            Cursor rawQuery = tagDatabase.database.rawQuery("SELECT * FROM " + "notification_detail_table" + "  WHERE msg_id=? AND channel_id=?", new String[]{String.valueOf(msgId), String.valueOf(channelId)}, null);
            // Only the row count is needed, so the cursor closes at once. Example: in a batch of
            // two where only the first message is already stored, the first save gets false and
            // the second gets true.
            int count = rawQuery.getCount();
            rawQuery.close();
            // first argument is true when no matching row exists yet
            if (!(count > 0)) {
                tagDatabase.saveNotificationDetail(true, notificationDetailModel.get(i), false);
            } else {
                tagDatabase.saveNotificationDetail(false, notificationDetailModel.get(i), false);
            }
        }
        return false;
    }


}
