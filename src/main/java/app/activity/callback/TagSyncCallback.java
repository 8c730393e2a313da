/*
 * Runs the next step of a site sync. On success it loads audit tags through SurveyFetcher into an
 * AuditSyncCallback, which carries the paging values. That callback's outcome reaches the caller
 * as true with "completion" or false with "in completion". If the earlier step failed, the caller
 * gets false with the text "completion" and no tags are loaded.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;

import app.survey.sync.SurveyFetcher;
import app.audit.ui.ResultCallback;

/** Loads the site's audit tags, then hands over to AuditSyncCallback and reports completion to the given callback. **/
public class TagSyncCallback implements ResultCallback {
    public final HomeDashboardView view;
    public final boolean includeHistory;
    public final String lastSyncedTime;
    /**
     * siteId goes to both loadAuditTags and AuditSyncCallback. pageIndex and pageSize go only to
     * AuditSyncCallback, and includeHistory only to loadAuditTags.
     */
    public final int siteId, pageIndex, pageSize;
    public final ResultCallback callback;

    public TagSyncCallback(HomeDashboardView view,
                    int siteId,
                    boolean includeHistory,
                    int pageIndex,
                    int pageSize,
                    String lastSyncedTime,
                    ResultCallback callback) {
        this.view = view;
        this.siteId = siteId;
        this.includeHistory = includeHistory;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.lastSyncedTime = lastSyncedTime;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // On this path the caller is told nothing directly; it is notified only from the
            // continuation that AuditSyncCallback receives.
            new SurveyFetcher().loadAuditTags(view, siteId, includeHistory, lastSyncedTime,new AuditSyncCallback(view, siteId, pageIndex, pageSize, new ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        // Only the flag and a fixed text are passed on; AuditSyncCallback's own
                        // result value is dropped.
                        callback.onResult(true, "completion");
                    } else callback.onResult(false, "in completion");
                }
            }));
        }else callback.onResult(false,"completion");

    }
}
