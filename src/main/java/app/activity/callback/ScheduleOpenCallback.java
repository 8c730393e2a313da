/*
 * Runs after a schedule fetch succeeds. It advances the dashboard's schedule offset by one page
 * and requests that page while more items remain. When the owner asks for it, it then closes the
 * showing loading dialog and opens the POC schedule screen for a result with request code 105. The
 * paging values are strings parsed on each use.
 */
package app.activity.callback;

import android.content.Intent;

import app.audit.ui.ResultCallback;
import io.mytag.mytagio.activity.PocScheduleActivity;
import io.mytag.mytagio.activity.SyncScheduleCallback;

public class ScheduleOpenCallback implements ResultCallback {

    public final SyncScheduleCallback parent;

    public ScheduleOpenCallback(SyncScheduleCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // Paginate only when there is more than one page
            if (parent.owner.dashboard.totalItems >= Integer.parseInt(parent.owner.dashboard.pageSize)) {
                //Next page
                int next = Integer.parseInt(parent.owner.dashboard.offset);

                // With total 30 and page size 10, offset 0 becomes 10 and 10 becomes 20. At 20,
                // which is not below 20, no further page is requested.
                if (next < (parent.owner.dashboard.totalItems - Integer.parseInt(parent.owner.dashboard.pageSize))) {
                    next += Integer.parseInt(parent.owner.dashboard.pageSize);
                    parent.owner.dashboard.offset = String.valueOf(next);
                    parent.owner.dashboard.loadSchedulePage(false, true);
                }
            }

            if (parent.owner.openPocSchedule) {
                // This expects getLoadingDialog to return a dialog.
                if (parent.owner.dashboard.getLoadingDialog().isShowing())
                    parent.owner.dashboard.getLoadingDialog().dismiss();
                Intent intent = new Intent(parent.owner.dashboard, PocScheduleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                parent.owner.dashboard.startActivityForResult(intent, 105);
            }
        }
    }

}
