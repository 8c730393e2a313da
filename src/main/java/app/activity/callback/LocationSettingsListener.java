/*
 * Opens the system location source settings screen from the settings activity when a dialog button
 * is pressed, whichever button it was.
 */
package app.activity.callback;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import io.mytag.mytagio.activity.SettingsViewActivity;

public class LocationSettingsListener implements DialogInterface.OnClickListener{

    public final SettingsViewActivity activity;

    public LocationSettingsListener(SettingsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(myIntent);
    }
}
