/*
 * Links two steps of a location sync. Only when the previous step succeeds are follow-ups fetched
 * for the location through SurveyFetcher, with a MissingQuestionSync as the next callback. That
 * callback receives the same dashboard, location id, index and total. On failure nothing is
 * called, so the chain stops here.
 */
package app.activity.callback;

import app.audit.ui.ResultCallback;
import app.survey.sync.SurveyFetcher;
import io.mytag.mytagio.activity.HomeDashboardView;

public class FollowUpSync implements ResultCallback {
    public final HomeDashboardView dashboard;
    public final boolean isFullSync;
    public final int locationId, index, total;
    public final String version;

    public FollowUpSync(HomeDashboardView dashboard, boolean isFullSync, int locationId, int index, int total, String version) {
        this.dashboard = dashboard;
        this.isFullSync = isFullSync;
        this.locationId = locationId;
        this.index = index;
        this.total = total;
        this.version = version;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) {
            new SurveyFetcher().fetchFollowUps(dashboard,
                    locationId,
                    isFullSync,
                    version,
                    new MissingQuestionSync(dashboard, locationId, index, total));
        }
    }
}
