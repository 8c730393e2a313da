/*
 * Cancels the dialog whose button was pressed; the activity passed to the constructor is not kept.
 */
package app.activity.callback;

import android.content.DialogInterface;

import io.mytag.mytagio.activity.SettingsViewActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener{

    public CancelDialogListener(SettingsViewActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        dialog.cancel();
    }
}
