package io.mytag.mytagio.activity;

import app.activity.callback.ScheduleOpenCallback;
import app.activity.callback.SyncFailCallback;
import app.audit.ui.ResultCallback;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

/**
 * Reply to one POC schedule page requested by HomeDashboardView.loadSchedulePage. The total count
 * drives the paging in ScheduleOpenCallback, which then requests the next page or opens
 * PocScheduleActivity.
 */
public class SyncScheduleCallback implements ResultCallback {

    /**
     * The load the page belongs to: the dashboard, and whether the schedule screen opens once it
     * is loaded.
     */
    public static final class Owner {
        public final HomeDashboardView dashboard;
        public final boolean openPocSchedule;

        public Owner(HomeDashboardView dashboard, boolean openPocSchedule) {
            this.dashboard = dashboard;
            this.openPocSchedule = openPocSchedule;
        }
    }

    public final Owner owner;

    public SyncScheduleCallback(HomeDashboardView dashboard, boolean openPocSchedule) {
        this.owner = new Owner(dashboard, openPocSchedule);
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            owner.dashboard.totalItems = ((JSONObject) result).optInt("totalCount");
        } else if (owner.openPocSchedule) {
            owner.dashboard.getLoadingDialog().dismiss();
            owner.dashboard.showHomeMessage(R.string.sync_fail, new SyncFailCallback(owner.dashboard));
        }
        new ScheduleOpenCallback(this).onResult(success, result);
    }
}
