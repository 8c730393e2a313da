/*
 * Turns any dialog result into closing a StartPatrolDialog. Whatever approved and result hold, it
 * returns result code 107 with the dialog's url and two fixed extras, then finishes the dialog.
 */
package app.audit.ui;

import android.content.Intent;

import io.mytag.mytagio.others.StartPatrolDialog;

public class PatrolDialogResultListener implements ResultCallback{

    public final StartPatrolDialog fragment;

    public PatrolDialogResultListener(StartPatrolDialog fragment){
        this.fragment=fragment;
    }

    @Override
    public void onResult(boolean approved, Object result) {
        Intent intent = new Intent();
        intent.putExtra("url", fragment.url);
        intent.putExtra("popIdentifier", true);
        intent.putExtra("isSwipe","true");
        fragment.setResult(107, intent);
        fragment.finish();
    }
}
