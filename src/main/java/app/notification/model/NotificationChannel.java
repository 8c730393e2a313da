/*
 * Holds one notification channel as Gson maps it from JSON: its id, display name, notification
 * count and the id of its office. No setters are shown, so the four mapped fields are set only by
 * a constructor or by Gson.
 */
package app.notification.model;

import com.google.gson.annotations.SerializedName;

public final class NotificationChannel {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("notification_count")
    private int notificationCount;

    @SerializedName("office_id")
    private int officeId;

    public int recordId;

    public NotificationChannel() {
    }

    /**
     * The first argument goes into recordId. The four-argument constructor below sets the same
     * fields but leaves recordId at 0.
     */
    public NotificationChannel(int i, int channelId, String channelName, int notificationCount, int officeId) {
        this.recordId = i;
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationCount = notificationCount;
        this.officeId = officeId;
    }

    public NotificationChannel(int channelId, String channelName, int notificationCount, int officeId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationCount = notificationCount;
        this.officeId = officeId;
    }

    public final int getChannelId() {
        return this.channelId;
    }

    public final String getChannelName() {
        return this.channelName;
    }

    public final int getNotificationCount() {
        return this.notificationCount;
    }

    public final int getOfficeId() {
        return this.officeId;
    }
}
