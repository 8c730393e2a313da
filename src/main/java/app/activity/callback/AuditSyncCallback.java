/*
 * Continues a dashboard sync for one account after an earlier step reports back. On success it
 * looks up, in the local TagDatabase, the question sets that the account's audit tags use but
 * whose questions are not stored yet, and asks the audit-questions endpoint for them through a
 * Volley queue shared by every instance of this class. MissedAuditFetcher handles the reply, and a
 * CompletionForwarder wraps the inner completion callback, which shows the outcome and passes it
 * on to the callback given at construction. When nothing is missing, the completion runs at once;
 * only the call whose index equals count - 1 records a timestamp and shows the synced message.
 */
package app.activity.callback;

import android.content.Context;
import android.database.Cursor;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import database.TagDatabase;
import app.media.AppHelper;
import app.remote.AuthorizedJsonRequest;
import app.remote.PayloadBuilder;
import app.remote.ServiceErrorListener;
import app.remote.ServiceResponseListener;
import app.survey.sync.MissedAuditFetcher;
import app.survey.sync.SurveyFetcher;
import app.translation.Translator;

import app.analytics.Analytics;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public class AuditSyncCallback implements ResultCallback {
    public final ResultCallback callback;
    /**
     * Number of accounts in the current sync run; together with index it decides which instance
     * finishes the run.
     */
    public final int count;
    public final HomeDashboardView view;
    /**
     * Zero-based position of this account in the run; only index == count - 1 stamps the
     * quality-question timestamp and shows the synced message.
     */
    public final int index;
    public final int accountId;
    /**
     * One Volley queue for all instances of this class, created lazily by getQueue.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls build one queue. The queue is built from the
     * application context, so it does not keep a reference to the activity passed in.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public AuditSyncCallback(HomeDashboardView view, int accountId, int index, int count, ResultCallback callback) {
        super();
        this.view = view;
        this.accountId = accountId;
        this.index = index;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        // A failed earlier step skips the lookup and only shows the sync-failed message.
        if (success) {
            final HomeDashboardView view = this.view;
            final int i = this.accountId;
            // Runs after the question fetch, or at once when nothing is missing; it always reports
            // to callback, either true with "completion" or false with "in completion".
            ResultCallback completion = new ResultCallback() {
                @Override
                public void onResult(boolean z, Object obj) {
                    if (z) {
                        AuditSyncCallback aVar = AuditSyncCallback.this;
                        final int i = aVar.index;
                        final int i2 = aVar.count;
                        final int i3 = aVar.accountId;
                        // For count 3, index 2 is the last (2 == 3 - 1) and shows the message;
                        // indexes 0 and 1 only forward the result.
                        if (i == i2 - 1) {
                            // Stores the current epoch seconds as a decimal string.
                            PrefsStore.setQualityQuestionTimestamp(aVar.view.context, String.valueOf(AppHelper.currentEpochSeconds()));
                            if (AuditSyncCallback.this.view.useLocalStrings) {
                                AuditSyncCallback.this.view.showMessage(AuditSyncCallback.this.view.getResources().getString(R.string.text_sync_new));
                            } else {
                                AuditSyncCallback aVar2 = AuditSyncCallback.this;
                                aVar2.view.showMessage(Translator.getInstance().translate("synced", aVar2.view.context));
                            }
                        }
                        AuditSyncCallback.this.callback.onResult(true, "completion");
                        return;
                    }
                    // The failure is passed on before the message is shown; useLocalStrings picks
                    // between local resources and the translator.
                    AuditSyncCallback.this.callback.onResult(false, "in completion");
                    if (AuditSyncCallback.this.view.useLocalStrings) {
                        AuditSyncCallback aVar3 = AuditSyncCallback.this;
                        aVar3.view.showErrorMessage(aVar3.view.getResources().getString(R.string.text_sync_failed));
                        return;
                    }
                    AuditSyncCallback aVar4 = AuditSyncCallback.this;
                    aVar4.view.showMessage(Translator.getInstance().translate("text_sync_failed", aVar4.view.context));
                }
            };
            TagDatabase db = new TagDatabase(view.context);
            ArrayList questionIds = new ArrayList();
            // Question sets used by the office's tags that are not stored locally yet
            String query = "SELECT DISTINCT question_set_id FROM " + "audit_tags" +
                    " WHERE question_set_id NOT IN (SELECT question_set_id FROM " + "audit_questions" +
                    " WHERE  office_id=? ) AND office_id=?";
            boolean z = AppConfig.offlineMode;
            // Both placeholders take the account id. For accountId 7, the query returns the
            // distinct question_set_id values of tags with office_id 7 whose set has no question
            // rows for office 7.
            String[] args = {String.valueOf(i), String.valueOf(i)};
            ArrayList found = new ArrayList<>();
            Cursor cursor = db.database.rawQuery(query, args);
            // An empty result leaves found empty, which later sends control straight to
            // completion.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
                        // Null ids are skipped, and a row that throws is ignored while the loop
                        // goes on.
                        if (questionSetId != null) {
                            found.add(questionSetId);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.closeDatabase();
            questionIds.addAll(found);
            questionIds.size();
            db.closeDatabase();
            questionIds.toString();
            // Only a non-empty list of missing sets leads to a network request.
            if (questionIds.size() > 0) {
                SurveyFetcher fetcher = new SurveyFetcher();
                // The handler is built around view and completion, and it receives every failure
                // reported below.
                CompletionForwarder handler = new CompletionForwarder(view, completion);
                Intrinsics.checkNotNullParameter(view, "context");
                Intrinsics.checkNotNullParameter(questionIds, "questionId");
                Intrinsics.checkNotNullParameter(handler, "responseHandler");
                // The request is sent only when PrefsStore.getUserOfflinePreference returns true
                // and AppHelper reports a connection; otherwise the handler gets false with an
                // empty message.
                if (PrefsStore.getUserOfflinePreference(view) && AppHelper.isInternetAvailable(view)) {
                    try {
                        Ref.ObjectRef holder = new Ref.ObjectRef<>();
                        holder.element = new JSONObject();
                        // The payload built from the account id and the missing ids is also stored
                        // in holder, which MissedAuditFetcher receives.
                        JSONObject jsonObject = new PayloadBuilder().buildQuestionPayload(view, i, questionIds);
                        holder.element = jsonObject;
                        MissedAuditFetcher fetchHandler = new MissedAuditFetcher(fetcher, handler, view, i, holder);
                        Intrinsics.checkNotNullParameter(view, "context");
                        String url = AppConfig.Endpoints.auditQuestionsEndpoint;
                        Intrinsics.checkNotNullExpressionValue(url, "Constants.SERVICES.URL_F\u2026ISSING_AUDIT_QUESTION_SET");
                        try {
                            String body = "SERVICE REQUEST BODY:" + jsonObject;
                            // Method 1 is Volley's POST; responses and errors both go through
                            // listeners that wrap fetchHandler.
                            Request request = new AuthorizedJsonRequest(view, 1, url, jsonObject, fetchHandler, 1, url,
                                    jsonObject, new ServiceResponseListener<>(fetchHandler),
                                    new ServiceErrorListener(fetchHandler));
                            // 8000 ms first timeout and at most 2 retries; with backoff 1.0,
                            // Volley doubles the timeout on each retry, so the attempts wait 8, 16
                            // and 32 seconds.
                            request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0f));
                            RequestQueue queue = getQueue(view);
                            // Caching is off, so each sync asks the server again.
                            request.setShouldCache(false);
                            queue.add(request);
                        } catch (Exception e2) {
                            Analytics.logException(e2);
                            fetchHandler.onResult(false, "Failed, Exception");
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        handler.onResult(false, "Failed, Exception");
                    }
                } else {
                    handler.onResult(false, "");
                }
            } else {
                // With no missing question sets, completion runs as a success without any request.
                completion.onResult(true, "");
            }
        } else if (this.view.useLocalStrings) {
            HomeDashboardView view = this.view;
            view.showErrorMessage(view.getResources().getString(R.string.text_sync_failed));
        } else {
            this.view.showMessage(Translator.getInstance().translate("text_sync_failed", this.view.context));
        }
    }
}
