/*
 * Dismisses the dashboard's loading dialog and opens the POT property screen for a result with
 * request code 109. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the stack.
 */
package app.activity.callback;

import android.content.Intent;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.potModule.view.POTPropertyActivity;

public class OpenPotPropertyRunnable implements Runnable {

    public final HomeDashboardView dashboard;

    public OpenPotPropertyRunnable(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void run() {
        dashboard.getLoadingDialog().dismiss();
        Intent intent = new Intent(dashboard, POTPropertyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dashboard.startActivityForResult(intent, 109);
    }
}
