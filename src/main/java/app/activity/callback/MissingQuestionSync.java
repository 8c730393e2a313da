/*
 * Last step of a per-office sync chain. After a successful previous step it lists question sets
 * that local tags of the office point to but that have no stored questions. An empty list reports
 * completion at once. Otherwise, when the offline preference is on and the internet is available,
 * the ids are posted to the survey-questions endpoint through a shared Volley queue, and
 * MissedSurveyFetcher handles the reply through CompleteCallbackWrapper. The final handler
 * finishes the overall sync only for the item whose index is total - 1: it dismisses the loader,
 * stores the sync time and shows the result.
 */
package app.activity.callback;

import android.content.Context;
import android.database.Cursor;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import database.TagDatabase;
import app.media.AppHelper;
import app.remote.AuthorizedJsonRequest;
import app.remote.PayloadBuilder;
import app.remote.ServiceErrorListener;
import app.remote.ServiceResponseListener;
import app.survey.sync.MissedSurveyFetcher;
import app.survey.sync.SurveyFetcher;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;
import app.analytics.Analytics;

import java.util.ArrayList;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import kotlin.jvm.internal.Ref;

public class MissingQuestionSync implements ResultCallback {

    public final HomeDashboardView dashboard;
    public final int officeId, index, total;

    /**
     * A single queue serves every instance; it is built from the application context so that it
     * does not hold a reference to an activity.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Being synchronized ensures that concurrent first calls create only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }


    public MissingQuestionSync(HomeDashboardView dashboard, int officeId, int index, int total) {
        this.dashboard = dashboard;
        this.officeId = officeId;
        this.index = index;
        this.total = total;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (isSuccess) {
            int orgID = officeId;
            ResultCallback surveyResponseHandler = new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, Object data) {
                    if (isSuccess) {
                        // index is zero-based, so with total 3 only index 2 ends the sync; success
                        // for earlier items does nothing.
                        if (index == total - 1) {
                            dashboard.getLoadingDialog().dismiss();

                            int synced = index;
                            int total = MissingQuestionSync.this.total;
                            int currentOfficeId = officeId;



                            String currentTime = String.valueOf(AppHelper.currentEpochSeconds());
                            // The current time is stored as an epoch-seconds string.
                            PrefsStore.setQuestionStatus(dashboard.context, currentTime);

                            String text = "";

                            if (dashboard.useLocalStrings) {
                                text = dashboard.getResources().getString(R.string.text_sync_new);
                            } else {
                                text = Translator.getInstance().translate("synced", dashboard.context);
                            }

                            dashboard.showMessage(text);
                        } else {
                        }
                    } else {

                        // On failure the loader closes only for the last item, but an error
                        // message is shown for every failing item.
                        if (index == total - 1) {
                            dashboard.getLoadingDialog().dismiss();
                        }

                        String text = "";

                        // Local strings go through showError; translated text goes through
                        // showMessage.
                        if (dashboard.useLocalStrings) {
                            dashboard.showError(dashboard.getResources().getString(R.string.text_sync_failed));

                        } else {
                            text = Translator.getInstance().translate("text_sync_failed", dashboard.context);
                            dashboard.showMessage(text);
                        }
                    }
                }
            };

            TagDatabase  mDatabase = new TagDatabase(dashboard.context);
            ArrayList<String> questionIds = new ArrayList<>();

            // Question sets linked to tags of this office that have no questions stored locally
            String query = "SELECT DISTINCT question_set_id FROM " + "associated_tags"
                    + " WHERE question_set_id NOT IN (SELECT question_set_id FROM " + "survey_questions"
                    + " WHERE  office_id=? ) AND office_id=?";
            // The office id fills both placeholders: the subquery over survey_questions and the
            // outer filter on associated_tags. For example, office 42 binds "42" twice.
            String[] queryArgs = {String.valueOf(orgID), String.valueOf(orgID)};
            ArrayList<String> tagSets = new ArrayList<>();
            Cursor cursor = mDatabase.database.rawQuery(query, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // getColumnIndex returns -1 for a missing column, which makes getString
                        // throw; the catch skips that row. Null ids are skipped too.
                        String questionSetId = cursor.getString(cursor.getColumnIndex("question_set_id"));
                        if (questionSetId != null) {
                            tagSets.add(questionSetId);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed before the database.
            cursor.close();
            mDatabase.closeDatabase();
            questionIds.addAll(tagSets);

            int questionCount = questionIds.size();
            mDatabase.closeDatabase();

            // When nothing is missing, the final handler is called with success, so the last item
            // still dismisses the loader and records the sync time.
            if (questionIds.size() > 0) {
                SurveyFetcher tagFetcher = new SurveyFetcher();
                String message = "missed tags are" + questionIds;
                // Wraps the final handler, so both the network path and the offline path end in
                // surveyResponseHandler.
                CompleteCallbackWrapper completeListener = new CompleteCallbackWrapper(dashboard, surveyResponseHandler);

                if (PrefsStore.getUserOfflinePreference(dashboard) && AppHelper.isInternetAvailable(dashboard)) {
                    try {
                        // The holder is filled with the built payload before MissedSurveyFetcher
                        // receives it, so the fetcher reads the same JSON that is sent.
                        Ref.ObjectRef<JSONObject> payloadRef = new Ref.ObjectRef<>();
                        payloadRef.element = new JSONObject();
                        JSONObject payload = new PayloadBuilder().buildQuestionPayload(dashboard, orgID, questionIds);
                        payloadRef.element = payload;
                        MissedSurveyFetcher responseHandler = new MissedSurveyFetcher(tagFetcher,
                                completeListener, dashboard, orgID, payloadRef);
                        String url = AppConfig.Endpoints.surveyQuestionsEndpoint;
                        try {
                            String body = "SERVICE REQUEST BODY:" + payload;
                            Request request = new AuthorizedJsonRequest(dashboard, 1, url, payload, responseHandler, 1,
                                    url, payload, new ServiceResponseListener<>(responseHandler),
                                    new ServiceErrorListener(responseHandler));
                            // Volley starts with an 8000 ms timeout and allows 2 retries; a
                            // multiplier of 1.0 doubles the timeout each time, giving 8 s, 16 s
                            // and 32 s.
                            request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
                            RequestQueue requestQueue = getRequestQueue(dashboard);
                            // Caching is disabled so each sync asks the server again.
                            request.setShouldCache(false);
                            requestQueue.add(request);
                        } catch (Exception e) {
                            // Errors while building or queuing the request are logged and passed
                            // to the fetcher as a failure, so the chain still reaches its end.
                            Analytics.logException(e);
                            responseHandler.onResult(false, "Failed, Exception");
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                } else {
                    // Without the offline preference or a connection, the sync is reported as
                    // failed through the wrapper.
                    completeListener.onResult(false, "");
                }
            } else {
                surveyResponseHandler.onResult(true, "complete");
            }
        }
    }
}
