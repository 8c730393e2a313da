package io.mytag.mytagio.manager;

import android.app.Application;

public class ApplicationManager extends Application
{
    public static ApplicationManager instance;
    @Override
    public void onCreate()
    {

        super.onCreate();
        // This static handle is null until the application's onCreate has run.
        instance = this;


    }
}
