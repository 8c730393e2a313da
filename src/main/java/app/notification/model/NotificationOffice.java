/*
 * Models an office and the channels listed under it as Gson maps them, and copies a batch of
 * offices into local tables. syncOffices walks the offices in order and looks each one up in
 * notification_office_table by office_id. It saves the office with a flag that tells whether a row
 * was found. It then does the same for each of that office's channels against
 * notification_channel_table by channel_id. All of this goes through the one TagDatabase opened
 * for the call.
 */
package app.notification.model;

import android.content.Context;
import android.database.Cursor;

import database.TagDatabase;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public final class NotificationOffice {

    @SerializedName("office_id")
    private int officeId;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("channels")
    private ArrayList<NotificationChannel> channels;
    public int recordId;


    /**
     * Starts with an empty channel list, so getChannels is non-null when Gson sees no channels
     * key.
     */
    public NotificationOffice() {
        this.channels = new ArrayList<>();
    }

    public NotificationOffice(int officeId, String officeName, ArrayList<NotificationChannel> channelList) {
        this.channels = new ArrayList<>();
        this.officeId = officeId;
        this.officeName = officeName;
        // The caller's list replaces the empty one and is kept by reference. Later changes to it
        // therefore show through getChannels, and a null argument leaves the field null.
        this.channels = channelList;
    }

    public NotificationOffice(int i, int officeId, String officeName, ArrayList<NotificationChannel> channelList) {
        this.channels = new ArrayList<>();
        this.recordId = i;
        this.officeId = officeId;
        this.officeName = officeName;
        this.channels = channelList;
    }

    public final ArrayList<NotificationChannel> getChannels() {
        return this.channels;
    }

    public final int getOfficeId() {
        return this.officeId;
    }

    public final String getOfficeName() {
        return this.officeName;
    }

    /**
     * Returns true only when the list is empty, with nothing written. Otherwise it syncs every
     * office and its channels and returns false.
     */
    public final boolean syncOffices(ArrayList<NotificationOffice> notificationOfficeListDetailModel, Context context) {

        TagDatabase tagDatabase = new TagDatabase(context);
        int i;
        if (!(notificationOfficeListDetailModel.size() > 0)) {
            return true;
        }
        notificationOfficeListDetailModel.size();
        int size2 = notificationOfficeListDetailModel.size();
        for (i = 0; i < size2; i++) {
            int officeId = notificationOfficeListDetailModel.get(i).officeId;
            String str = String.valueOf(officeId);
            Cursor rawQuery = tagDatabase.database.rawQuery("SELECT * FROM " + "notification_office_table" + "  WHERE office_id=? ", new String[]{String.valueOf(officeId)}, null);
            int count = rawQuery.getCount();
            rawQuery.close();
            // first argument is true when no matching row exists yet
            if (!(count > 0)) {
                tagDatabase.saveNotificationOffice(true, notificationOfficeListDetailModel.get(i), false);
            } else {
                tagDatabase.saveNotificationOffice(false, notificationOfficeListDetailModel.get(i), false);
            }
            ArrayList<NotificationChannel> arrayList = new ArrayList<>();
            arrayList = notificationOfficeListDetailModel.get(i).getChannels();
            // An office with no channels skips the inner loop, and the outer loop moves on to the
            // next office.
            if (arrayList.size() > 0) {
                int size3 = arrayList.size();
                for (int i2 = 0; i2 < size3; i2++) {
                    int channelId = arrayList.get(i2).getChannelId();
                    String str2 = String.valueOf(channelId);
                    // Channels are matched by channel_id alone, so the lookup gives the same
                    // answer whichever office lists the channel.
                    Cursor rawQuery2 = tagDatabase.database.rawQuery("SELECT * FROM " + "notification_channel_table" + "  WHERE channel_id=? ", new String[]{String.valueOf(channelId)}, null);
                    int count2 = rawQuery2.getCount();
                    rawQuery2.close();
                    if (!(count2 > 0)) {
                        tagDatabase.saveNotificationChannel(true, arrayList.get(i2), false);
                    } else {
                        tagDatabase.saveNotificationChannel(false, arrayList.get(i2), false);
                    }
                }
            }
        }
        return false;
    }


}
