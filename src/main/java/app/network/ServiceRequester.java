/*
 * Sends JSON calls to the app's endpoints through one process-wide Volley queue. postRequest and
 * fetchFullTagSchedule each build a request whose headers carry the stored bearer token. Each
 * request gets the same retry policy and no caching, then goes on the queue. The result later
 * reaches the caller's ResultCallback through a success listener and an error listener that wrap
 * the same handler. If setup throws, the handler is told at once with a plain string instead of
 * JSON.
 */
package app.network;

import android.content.Context;

import app.analytics.Analytics;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ServiceRequester {

    /**
     * Created on first use, then reused by every instance and call.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two first calls on different threads cannot build two queues. The queue is
     * built from the application context, not from the caller's activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * requestMethod is a Volley method code, as in submitSignOffSurvey's 1. The method returns
     * before the network call completes. The handler is called later, or at once with (false,
     * "Failed, Exception") if building or queueing throws.
     */
    public final void postRequest(int requestMethod, Context context, String requestUrl, JSONObject requestBody, ResultCallback handler) {
        try {
            String requestLog = "SERVICE REQUEST BODY:" + requestBody;


            AuthorizedRequest request = new AuthorizedRequest(context, requestMethod, requestUrl, requestBody, handler, requestMethod, requestUrl, requestBody, new ResponseListener<>(handler), new ErrorListener(handler));

            // 8000 ms first timeout, 2 retries and multiplier 1.0. Volley adds timeout times
            // multiplier on each retry, so there are up to three attempts, timing out after 8, 16
            // and 32 seconds.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(8000, 2, 1.0F);
            request.setRetryPolicy(retryPolicy);
            RequestQueue queue = getQueue(context);

            // Responses are kept out of Volley's cache, so each call goes to the network.
            request.setShouldCache(false);

            queue.add(request);

        } catch (Exception e) {

            Analytics.logException(e);


            if (handler != null) {
                handler.onResult(false, "Failed, Exception");
            }
        }
    }

    /**
     * Fetches one page of the full tag schedule by POST (method 1); StartRowRequest sends startRow
     * and a page size as headers. startRow must be non-null: the check throws before the try, so
     * the handler is not told.
     */
    public final void fetchFullTagSchedule(JSONObject requestBody, String startRow, Context context, ResultCallback handler) {
        Intrinsics.checkNotNullParameter(context, "context");
        String requestUrl = AppConfig.Endpoints.tagFullScheduleEndpoint;
        Intrinsics.checkNotNullExpressionValue(requestUrl, "Constants.SERVICES.URL_FETCH_FULL_TAG_SCHEDULE");
        Intrinsics.checkNotNull(startRow);

        try {

            String requestLog = "SERVICE REQUEST BODY:" + requestBody;

            StartRowRequest request = new StartRowRequest(startRow,context,1,requestUrl,requestBody,handler,1,requestUrl,requestBody, new SuccessResponseListener<>(handler), new VolleyErrorListener(handler));
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(8000, 2, 1.0F);
            request.setRetryPolicy(retryPolicy);
            RequestQueue queue = getQueue(context);
            request.setShouldCache(false);
            queue.add(request);

        } catch (Exception e) {

            e.getLocalizedMessage();

            handler.onResult(false, "Failed, Exception");
        }

    }

    /**
     * POSTs the survey body to the sign-off endpoint through postRequest, so it gets the bearer
     * header, ResponseListener and ErrorListener.
     */
    public final void submitSignOffSurvey(JSONObject requestBody, Context context, ResultCallback handler) {
        Intrinsics.checkNotNullParameter(context, "context");
        String requestUrl = AppConfig.Endpoints.signOffSurveySubmissionEndpoint;
        Intrinsics.checkNotNullExpressionValue(requestUrl, "Constants.SERVICES.URL_SIGN_OFF_SURVEY_SUBMISSION");
        this.postRequest(1, context, requestUrl, requestBody, handler);
    }

}
