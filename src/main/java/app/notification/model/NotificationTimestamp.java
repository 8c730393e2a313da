/*
 * Pairs a channel id and name with a timestamp string mapped by Gson, and writes batches of these
 * into notification_timestamp_table. syncTimestamps looks each entry up by channel_id only. It
 * passes the entry to saveNotificationTimestamp with a flag that tells whether a row was found.
 */
package app.notification.model;

import android.content.Context;
import android.database.Cursor;

import database.TagDatabase;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public final class NotificationTimestamp {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("timestamp")
    private String timestamp;


    public NotificationTimestamp() {
    }

    public NotificationTimestamp(int channelId, String channelName, String timestamp) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.timestamp = timestamp;
    }

    public final int getChannelId() {
        return this.channelId;
    }

    public final String getChannelName() {
        return this.channelName;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns true for an empty list with no database work, and false once every entry is handled.
     * The key is channel_id alone, so two entries for one channel in a batch are looked up one
     * after the other. What the second lookup finds depends on what the first save wrote.
     */
    public final boolean syncTimestamps(ArrayList<NotificationTimestamp> notificationTimeStamp, Context context) {

        TagDatabase tagDatabase = new TagDatabase(context);

        if (!(notificationTimeStamp.size() > 0)) {
            return true;
        }


        notificationTimeStamp.size();
        int size = notificationTimeStamp.size();
        for (int i = 0; i < size; i++) {

            int channelId = notificationTimeStamp.get(i).channelId;
            String str = String.valueOf(channelId);
            Cursor rawQuery = tagDatabase.database.rawQuery("SELECT * FROM " + "notification_timestamp_table" + "  WHERE channel_id=? ", new String[]{String.valueOf(channelId)}, null);
            int count = rawQuery.getCount();
            rawQuery.close();
            // first argument is true when no matching row exists yet
            if (!(count > 0)) {
                tagDatabase.saveNotificationTimestamp(true, notificationTimeStamp.get(i), false);
            } else {
                tagDatabase.saveNotificationTimestamp(false, notificationTimeStamp.get(i), false);
            }

        }
        return false;

    }


}
