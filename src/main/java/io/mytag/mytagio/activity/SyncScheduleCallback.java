package io.mytag.mytagio.activity;

import app.activity.callback.ScheduleOpenCallback;
import app.activity.callback.SyncFailCallback;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.survey.model2.AssetRenewal;
import database.TagDatabase;
import io.mytag.mytagio.dev.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to one POC schedule page requested by HomeDashboardView.loadSchedulePage: its
 * poc_full_schedule rows are stored in poc_full_schedule_new (an update by mytagid, else an
 * insert). The total count drives the paging in ScheduleOpenCallback, which then requests the
 * next page or opens PocScheduleActivity.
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
            JSONArray rows = AppHelper.getJsonArraySafe((JSONObject) result, "poc_full_schedule");
            TagDatabase database = new TagDatabase(owner.dashboard.context);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                AssetRenewal schedule = new AssetRenewal(AppHelper.getStringOrEmpty(row, "asset"),
                        AppHelper.getStringOrEmpty(row, "address"), AppHelper.getStringOrEmpty(row, "next_run_date"),
                        AppHelper.getIntOrZero(row, "days_remaining"), AppHelper.getIntOrZero(row, "created_date"),
                        AppHelper.getStringOrEmpty(row, "mytagid"), AppHelper.getStringOrEmpty(row, "tagurl"),
                        AppHelper.getIntOrZero(row, "tolerance"), AppHelper.getStringOrEmpty(row, "tolerance_date"),
                        AppHelper.getIntOrZero(row, "color"));
                if (database.savePocSchedule(false, schedule, false) < 1) {
                    database.savePocSchedule(true, schedule, false);
                }
            }
        } else if (owner.openPocSchedule) {
            owner.dashboard.getLoadingDialog().dismiss();
            owner.dashboard.showHomeMessage(R.string.sync_fail, new SyncFailCallback(owner.dashboard));
        }
        new ScheduleOpenCallback(this).onResult(success, result);
    }
}
