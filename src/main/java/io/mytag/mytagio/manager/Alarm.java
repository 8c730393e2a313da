/*
 * Receiver that, on each broadcast, writes the class name of the delivering context to standard
 * output and does no other work.
 */
package io.mytag.mytagio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;

public class Alarm extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.getClass().getName();
        if (AppConfig.offlineMode) {
                // offline state is read but not acted on
            }
        // The text goes to standard output, not to Log.
        System.out.println("xyz onReceive " + context.getClass().getName());

            
    }
}
