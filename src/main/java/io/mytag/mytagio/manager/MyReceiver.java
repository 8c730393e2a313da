/*
 * Posts a sync reminder, but only when TagDatabase reports at least one unsynced record. The
 * notification is built with the framework Notification.Builder in big-text style and opens
 * HomeDashboardView when tapped. On API 26 and up it makes sure the "notify" channel exists, then
 * posts under id 200, so a repeat replaces the earlier reminder rather than adding another.
 */
package io.mytag.mytagio.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import database.TagDatabase;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import androidx.core.app.NotificationManagerCompat;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A new database helper is opened on every broadcast.
        TagDatabase db = new TagDatabase(context);
        // An empty list leaves the receiver silent: nothing is built or posted.
        if (db.getUnsyncedRecords(true).size()>0) {

            // On API 26 (O) and above the Builder constructor takes a channel id. The "notify"
            // channel must exist there for the notification to show.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context,"notify")
                    : new Notification.Builder(context);
            builder.setContentTitle("Swipe Notification");

            // The big-text style is bound to this builder, so the content text can expand past one
            // line.
            builder.setStyle(new Notification.BigTextStyle(builder));
            builder.setContentText("You have items to sync in the Patrolbase app");
            //you can set an icon here that can be use on the notification
            builder.setSmallIcon(R.drawable.ic_notifications_active_black_24dp);
            Intent intent1 = new Intent(context, HomeDashboardView.class);

            // API 31 (S) requires a mutability flag, so FLAG_MUTABLE is passed with request code
            // 2. Older versions pass no flags with request code 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 2, intent1, PendingIntent.FLAG_MUTABLE);
                builder.setContentIntent(pendingIntent1);
            } else {
                PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, 0);
                builder.setContentIntent(pendingIntent1);
            }

            Notification notification = builder.build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created after build() but before notify(), which is still in time
                // because only posting needs it to exist. Creating it again on later broadcasts
                // keeps the same single channel.
                notificationManager.createNotificationChannel(new NotificationChannel("notify", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Id 200 differs from AlarmReceiver's 0, so both reminders can be visible at the same
            // time.
            notificationManager.notify(200, notification);
        }
    }
}
