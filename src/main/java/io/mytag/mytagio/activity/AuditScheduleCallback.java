package io.mytag.mytagio.activity;

import app.activity.callback.AuditOpenCallback;
import app.activity.callback.AuditNotSyncedCallback;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.survey.model2.AuditItem;
import database.TagDatabase;
import io.mytag.mytagio.dev.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to one quality audit list page requested by HomeDashboardView.loadAuditPage: its
 * audit_lists rows are stored in quality_audits (an update by mytagid, else an insert). The total
 * count drives the paging in AuditOpenCallback, which then requests the next page or opens
 * QualityAuditPropertyActivity.
 */
public class AuditScheduleCallback implements ResultCallback {

    /**
     * The load the page belongs to: the dashboard, and whether the audit property list opens once
     * it is loaded.
     */
    public static final class Owner {
        public final HomeDashboardView dashboard;
        public final boolean openAuditProperty;

        public Owner(HomeDashboardView dashboard, boolean openAuditProperty) {
            this.dashboard = dashboard;
            this.openAuditProperty = openAuditProperty;
        }
    }

    public final Owner owner;

    public AuditScheduleCallback(HomeDashboardView dashboard, boolean openAuditProperty) {
        this.owner = new Owner(dashboard, openAuditProperty);
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            owner.dashboard.auditTotalItems = ((JSONObject) result).optInt("totalCount");
            JSONArray rows = AppHelper.getJsonArraySafe((JSONObject) result, "audit_lists");
            TagDatabase database = new TagDatabase(owner.dashboard.context);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                AuditItem audit = new AuditItem(0, AppHelper.getStringOrEmpty(row, "tagNote"),
                        AppHelper.getStringOrEmpty(row, "address"), AppHelper.getStringOrEmpty(row, "next_run_date"),
                        AppHelper.getIntOrZero(row, "days_remaining"), AppHelper.getIntOrZero(row, "created_date"),
                        AppHelper.getStringOrEmpty(row, "mytagid"), AppHelper.getStringOrEmpty(row, "tagurl"),
                        AppHelper.getIntOrZero(row, "tolerance"), AppHelper.getStringOrEmpty(row, "tolerance_date"),
                        AppHelper.getIntOrZero(row, "color"), AppHelper.getStringOrEmpty(row, "flag"),
                        AppHelper.getIntOrZero(row, "audit_source"), AppHelper.getStringOrEmpty(row, "isSchedule"),
                        AppHelper.getStringOrEmpty(row, "redirecturl"));
                if (database.saveQualityLog(false, audit, false) < 1) {
                    database.saveQualityLog(true, audit, false);
                }
            }
        } else if (owner.openAuditProperty) {
            owner.dashboard.getLoadingDialog().dismiss();
            owner.dashboard.showHomeMessage(R.string.audit_not_synced, new AuditNotSyncedCallback(owner.dashboard));
        }
        new AuditOpenCallback(this).onResult(success, result);
    }
}
