/*
 * Starts the audit tag sync once an earlier step reports its result. On success, if the offline
 * preference check and internet availability both return true, it builds an audit payload and
 * wraps it with a TagSyncCallback in an AuditTagUpdateHandler. It then sends a request to the
 * associated-tags endpoint through a Volley queue that every instance shares. Exceptions end the
 * chain as a failure, through the handler if the request could not be built or queued, or through
 * the TagSyncCallback if the payload or handler could not be built. If the earlier step failed, it
 * only shows a sync-failed message.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import app.config.AppConfig;
import app.api.PrefsStore;
import app.media.AppHelper;
import app.remote.AuthorizedJsonRequest;
import app.remote.PayloadBuilder;
import app.remote.ServiceErrorListener;
import app.remote.ServiceResponseListener;
import app.survey.sync.AuditTagUpdateHandler;
import app.survey.sync.SurveyFetcher;
import app.translation.Translator;
import app.audit.ui.ResultCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import app.analytics.Analytics;
import com.android.volley.toolbox.Volley;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public class TagSyncTask implements ResultCallback {
    public final HomeDashboardView view;
    public final int siteId, pageIndex, pageSize;
    public final String lastSyncedTime;
    /**
     * Created lazily on the first request and reused by every TagSyncTask. It is built from the
     * application context rather than from the view.
     */
    private static RequestQueue sharedQueue;

    public TagSyncTask(HomeDashboardView view, int siteId, int pageIndex, int pageSize, String lastSyncedTime) {
        this.view = view;
        this.siteId = siteId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.lastSyncedTime = lastSyncedTime;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // The end result of the chain is discarded, so nothing is reported back after the tags
            // sync.
            ResultCallback noOpCallback = new ResultCallback() {
                @Override
                public void onResult(boolean success, Object result) {

                }
            };
            SurveyFetcher fetcher = new SurveyFetcher();
            // includeHistory is false here, matching the false passed to buildAuditPayload.
            TagSyncCallback syncCallback = new TagSyncCallback(view, siteId, false, pageIndex, pageSize, lastSyncedTime, noOpCallback);
            // Requests the associated tag updates only when both checks pass, otherwise reports failure
            if (PrefsStore.getUserOfflinePreference(view) && AppHelper.isInternetAvailable(view)) {
                try {
                    // The payload is kept in a Kotlin Ref holder that is handed to the handler.
                    // The holder is filled with an empty object first, then with the built
                    // payload.
                    Ref.ObjectRef<JSONObject> payloadRef = new Ref.ObjectRef<>();
                    payloadRef.element = new JSONObject();
                    JSONObject payload = new PayloadBuilder().buildAuditPayload(view, siteId, false, lastSyncedTime);
                    payloadRef.element = payload;
                    // The handler gets the fetcher and syncCallback, and it is also the target of
                    // both the response and error listeners below.
                    AuditTagUpdateHandler handler = new AuditTagUpdateHandler(fetcher, payloadRef, siteId, view, syncCallback);
                    String url = AppConfig.Endpoints.auditFetchAssociatedTagsEndpoint;
                    try {
                        String requestLog = "SERVICE REQUEST BODY:" + payload;
                        Request<?> request = new AuthorizedJsonRequest(view, 1, url, payload, handler, 1, url, payload,
                                new ServiceResponseListener<>(handler), new ServiceErrorListener(handler));
                        // Volley's DefaultRetryPolicy with an 8000 ms initial timeout, 2 retries
                        // and backoff multiplier 1.0. Volley grows the timeout by timeout times
                        // multiplier on each retry, giving 8000, then 16000, then 32000 ms.
                        request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
                        // Reusing one queue avoids starting a new set of Volley worker threads on
                        // every sync.
                        if (sharedQueue == null) {
                            sharedQueue = Volley.newRequestQueue(view.getApplicationContext());
                        }
                        RequestQueue queue = sharedQueue;
                        // Caching is off so that each sync asks the server rather than reusing a
                        // stored response.
                        request.setShouldCache(false);
                        queue.add(request);
                    } catch (Exception e) {
                        // Errors while building or queuing the request go to the handler as a
                        // failure.
                        Analytics.logException(e);
                        handler.onResult(false, "Failed, Exception");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    // Errors before the handler exists, such as while building the payload, go
                    // straight to syncCallback, which passes false on to the discarding callback.
                    Analytics.logException(e);
                    syncCallback.onResult(false, "");
                }
            } else {
                // When either check fails, the chain ends with a failure and no request is sent.
                syncCallback.onResult(false, "");
            }
        } else {
            // The default language uses the bundled string, and other languages use the translated
            // text.
            if (view.useLocalStrings) {
                // Uses the error style of message, whereas the translated branch uses the plain
                // showMessage.
                view.showErrorMessage(view.getResources().getString(R.string.text_sync_failed));
            } else
                view.showMessage(Translator.getInstance().translate("text_sync_failed", view.context));
        }
    }
}
