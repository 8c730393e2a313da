/*
 * On each broadcast, opens TagDatabase with the receiving context and asks it to back itself up.
 * Any exception is printed and caught, so a failed backup does not escape onReceive.
 */
package io.mytag.mytagio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;
import database.TagDatabase;

public class BackupService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getClass().getName();
        if (AppConfig.offlineMode) {
            // offline state is read but not acted on
        }
        try {
            // A new TagDatabase is created for every broadcast.
            TagDatabase db = new TagDatabase(context);

            db.backupDatabase();
        } catch(Exception e) {
            e.printStackTrace();

        }

    }

}
