package io.mytag.mytagio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.mytag.mytagio.activity.HomeDashboardView;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver()
    {


    }

    /**
     * A receiver's context has no activity task, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Create an Intent to start HomeDashboardView
        Intent startIntent = new Intent(context, HomeDashboardView.class);

        // Launch it in a new task
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start HomeDashboardView
        context.startActivity(startIntent);
    }
}
