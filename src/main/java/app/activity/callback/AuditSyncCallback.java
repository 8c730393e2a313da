package app.activity.callback;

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

public class AuditSyncCallback implements ResultCallback {
    public final ResultCallback callback;
    public final int count;
    public final HomeDashboardView view;
    public final int index;
    public final int accountId;

    public AuditSyncCallback(HomeDashboardView view, int i, int i2, int i3, ResultCallback bVar) {
        super();
        this.view = view;
        this.accountId = i;
        this.index = i2;
        this.count = i3;
        this.callback = bVar;
    }

    @Override
    public void onResult(boolean success, Object obj) {
        if (success) {
            final HomeDashboardView view = this.view;
            final int i = this.accountId;
            ResultCallback completion = new ResultCallback() {
                @Override
                public void onResult(boolean z, Object obj) {
                    if (z) {
                        AuditSyncCallback aVar = AuditSyncCallback.this;
                        final int i = aVar.index;
                        final int i2 = aVar.count;
                        final int i3 = aVar.accountId;
                        boolean z2 = AppConfig.offlineMode;
                        if (i == i2 - 1) {
                            PrefsStore.setLastSyncTime(aVar.view.context, String.valueOf(AppHelper.getCurrentTime()));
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
            ArrayList questionIds = l.a.a.a.a.y();
            // Question sets used by the office's tags that are not stored locally yet
            String query = l.a.a.a.a.l("SELECT DISTINCT question_set_id FROM ", "audit_tags",
                    " WHERE question_set_id NOT IN (SELECT question_set_id FROM ", "audit_questions",
                    " WHERE  office_id=? ) AND office_id=?");
            boolean z = AppConfig.offlineMode;
            String[] args = {String.valueOf(i), String.valueOf(i)};
            ArrayList found = new ArrayList<>();
            Cursor cursor = db.database.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
                        boolean z2 = AppConfig.offlineMode;
                        if (questionSetId != null) {
                            found.add(questionSetId);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        boolean z2 = AppConfig.offlineMode;
                    }
                } while (cursor.moveToNext());
            }
            db.closeDatabase();
            questionIds.addAll(found);
            questionIds.size();
            db.closeDatabase();
            questionIds.toString();
            if (questionIds.size() > 0) {
                SurveyFetcher fetcher = new SurveyFetcher();
                QuestionSetSyncHandler handler = new QuestionSetSyncHandler(view, completion);
                n.j.b.d.d(view, "context");
                n.j.b.d.d(questionIds, "questionId");
                n.j.b.d.d(handler, "responseHandler");
                if (PrefsStore.isLoggedIn(view) && AppHelper.isNetworkAvailable(view)) {
                    try {
                        n.j.b.g holder = new n.j.b.g<>();
                        holder.m = new JSONObject();
                        JSONObject jsonObject = new PayloadBuilder().buildMissingQuestionSetRequest(view, i, questionIds);
                        holder.m = jsonObject;
                        MissedAuditFetcher fetchHandler = new MissedAuditFetcher(fetcher, handler, view, i, holder);
                        n.j.b.d.d(view, "context");
                        String url = AppConfig.Endpoints.URL_FETCH_MISSING_AUDIT_QUESTION_SET;
                        n.j.b.d.c(url, "Constants.SERVICES.URL_F\u2026ISSING_AUDIT_QUESTION_SET");
                        try {
                            String body = "SERVICE REQUEST BODY:" + jsonObject;
                            l.a.b.o_2 request = new AuthorizedJsonRequest(view, 1, url, jsonObject, fetchHandler, 1, url,
                                    jsonObject, new ServiceResponseListener<>(fetchHandler),
                                    new ServiceErrorListener(fetchHandler));
                            request.w_2 = new l.a.b.f(8000, 2, 1.0f);
                            l.a.b.p_2 queue = k.s.a.N(view);
                            request.u = false;
                            queue.a(request);
                        } catch (Exception e2) {
                            l.e.p_2.O(e2);
                            boolean z3 = AppConfig.offlineMode;
                            fetchHandler.onResult(false, "Failed, Exception");
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        boolean z3 = AppConfig.offlineMode;
                    }
                } else {
                    handler.onResult(false, "");
                }
            } else {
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
