package io.mytag.mytagio.activity;

import app.activity.callback.AuditOpenCallback;
import app.activity.callback.AuditNotSyncedCallback;
import app.audit.ui.ResultCallback;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

/**
 * Reply to one quality audit list page requested by HomeDashboardView.loadAuditPage. The total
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
        } else if (owner.openAuditProperty) {
            owner.dashboard.getLoadingDialog().dismiss();
            owner.dashboard.showHomeMessage(R.string.audit_not_synced, new AuditNotSyncedCallback(owner.dashboard));
        }
        new AuditOpenCallback(this).onResult(success, result);
    }
}
