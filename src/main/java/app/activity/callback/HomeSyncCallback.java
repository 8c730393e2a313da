/*
 * Starts the associated-tags part of a dashboard sync for one account after an earlier step
 * succeeds. It builds a sync payload from the account id and lastSyncedTime and posts it through a
 * Volley queue shared by all instances of this class. SurveyTagUpdateHandler receives the reply
 * together with a FollowUpSync built from the same account, index, count and time. FollowUpSync is
 * also told directly of failures that happen before the request is built, or when the request is
 * not sent at all. A failed earlier step only shows the sync-failed message.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.media.AppHelper;
import app.remote.AuthorizedJsonRequest;
import app.remote.PayloadBuilder;
import app.remote.ServiceErrorListener;
import app.remote.ServiceResponseListener;
import app.survey.sync.SurveyFetcher;
import app.survey.sync.SurveyTagUpdateHandler;
import app.translation.Translator;

import app.analytics.Analytics;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public class HomeSyncCallback implements ResultCallback {
    public final int count;
    public final HomeDashboardView view;
    public final int index;
    public final int accountId;
    /**
     * Passed to both the payload builder and FollowUpSync; it must be non-null, or the Intrinsics
     * check below throws.
     */
    public final String lastSyncedTime;

    private static RequestQueue sharedQueue;

    /**
     * Created once, from the application context, under the class lock, so every instance reuses
     * the same queue.
     */
    private static synchronized RequestQueue getSharedQueue(HomeDashboardView context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }


    public HomeSyncCallback(HomeDashboardView view, int accountId, int index, int count, String lastSyncedTime) {
        super();
        this.view = view;
        this.accountId = accountId;
        this.index = index;
        this.count = count;
        this.lastSyncedTime = lastSyncedTime;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        final HomeDashboardView view = this.view;
        if (success) {
            final int accountId = this.accountId;
            final int index = this.index;
            final int count = this.count;
            final String lastSyncedTime = this.lastSyncedTime;

            final SurveyFetcher fetcher = new SurveyFetcher();
            // FollowUpSync gets false as its second argument and carries this account's position
            // in the run.
            final FollowUpSync followUpSync = new FollowUpSync(view, false, accountId, index, count, lastSyncedTime);
            Intrinsics.checkNotNullParameter(view, "context");
            Intrinsics.checkNotNullParameter(lastSyncedTime, "lastSyncedTime");
            Intrinsics.checkNotNullParameter(followUpSync, "responseHandler");
            // The request is sent only when PrefsStore.getUserOfflinePreference is true and
            // AppHelper finds a connection; otherwise FollowUpSync gets false at once.
            if (PrefsStore.getUserOfflinePreference(view) && AppHelper.isInternetAvailable(view)) {
                try {
                    Ref.ObjectRef holder = new Ref.ObjectRef<>();
                    holder.element = new JSONObject();
                    // buildSyncPayload also receives false; the result is stored in holder for the
                    // update handler.
                    JSONObject jsonObject = new PayloadBuilder().buildSyncPayload(view, accountId, false, lastSyncedTime);
                    holder.element = jsonObject;
                    final SurveyTagUpdateHandler tagUpdateHandler = new SurveyTagUpdateHandler(fetcher, holder, accountId, view, followUpSync);
                    Intrinsics.checkNotNullParameter(view, "context");
                    String url = AppConfig.Endpoints.surveyFetchAssociatedTagsEndpoint;
                    Intrinsics.checkNotNullExpressionValue(url, "Constants.SERVICES.URL_F\u2026H_ASSOCIATED_TAGS_UPDATES");

                    try {

                        // Method 1 is Volley's POST; both listeners forward to tagUpdateHandler.
                        Request request = new AuthorizedJsonRequest(view, 1, url,
                                jsonObject, tagUpdateHandler, 1, url,
                                jsonObject,
                                new ServiceResponseListener<>(tagUpdateHandler),
                                new ServiceErrorListener(tagUpdateHandler));
                        // 8000 ms first timeout and up to 2 retries; with multiplier 1.0, each
                        // retry doubles the wait (8, 16, then 32 seconds).
                        request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0f));
                        RequestQueue queue = getSharedQueue(view);
                        request.setShouldCache(false);
                        queue.add(request);
                    } catch (Exception e) {
                        Analytics.logException(e);
                        tagUpdateHandler.onResult(false, "Failed, Exception");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    Analytics.logException(e);
                    followUpSync.onResult(false, "");
                }
            } else {
                followUpSync.onResult(false, "");
            }
        } else if (view.useLocalStrings) {
            view.showErrorMessage(view.getResources().getString(R.string.text_sync_failed));
        } else {
            this.view.showMessage(Translator.getInstance().translate("text_sync_failed", this.view.context));
        }
    }
}
