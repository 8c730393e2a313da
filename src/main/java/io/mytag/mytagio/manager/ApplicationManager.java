/*
 * Application subclass that runs once per process, publishes itself through the static instance
 * field and registers a ConnectivityStateReceiver for connectivity broadcasts.
 */
package io.mytag.mytagio.manager;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ApplicationManager extends Application
{
    /**
     * Null until onCreate has run.
     */
    public static ApplicationManager instance;
    @Override
    public void onCreate()
    {

        super.onCreate();
        instance = this;
        // Network changes reach the screen that set itself as ConnectivityStateReceiver.listener.
        registerReceiver(new ConnectivityStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }
}
