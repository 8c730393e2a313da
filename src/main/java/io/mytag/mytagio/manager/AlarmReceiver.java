/*
 * Posts a reminder notification about items waiting to sync each time its broadcast arrives.
 * Tapping the notification opens HomeDashboardView. The notification plays the default
 * notification sound and cancels itself on tap. It uses the channel named by
 * default_notification_channel_id, and on API 26 and up that channel is created before posting.
 */
package io.mytag.mytagio.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG", "Alarm received");
        Intent i = new Intent(context, HomeDashboardView.class);
        // CLEAR_TOP closes any activities above an existing dashboard in the task instead of
        // stacking them.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From API 31 (S) a PendingIntent must declare mutability, so FLAG_MUTABLE is passed
        // there. Earlier versions pass FLAG_UPDATE_CURRENT, which refreshes an existing pending
        // intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build the sync reminder notification that opens the dashboard
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("You have items to sync in the Patrolbase app");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_app_icon_new);
        builder.setSound(alarmSound);
        builder.setContentIntent(pendingIntent);
        // From API 26 (O) a notification shows only on an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so repeating this on
            // every alarm keeps a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel(context.getString(R.string.default_notification_channel_id),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 means each alarm replaces the previous reminder instead of adding
        // another.
        notificationManager.notify(0, builder.build());
    }
}
