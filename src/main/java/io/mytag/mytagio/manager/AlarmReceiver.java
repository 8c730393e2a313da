package io.mytag.mytagio.manager;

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

import k.h.b.l_2;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG", "Alarm received");
        Intent i = new Intent(context, HomeDashboardView.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From API 31 (S) a PendingIntent must declare mutability, so FLAG_MUTABLE is used there.
        // Older versions update any existing intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build the sync reminder notification that opens the dashboard
        l_2 builder = new l_2(context, context.getString(R.string.default_notification_channel_id));
        builder.e(context.getString(R.string.app_name));
        builder.d("You have items to sync in the Patrolbase app");
        builder.c(true);
        builder.s.icon = R.mipmap.ic_app_icon_new;
        builder.h(alarmSound);
        builder.g = pendingIntent;
        // The notification id is fixed at 0, so each alarm replaces the previous reminder instead
        // of adding another.
        notificationManager.notify(0, builder.a());
    }
}
