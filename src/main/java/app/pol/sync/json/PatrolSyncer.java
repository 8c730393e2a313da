package app.pol.sync.json;

import android.content.Context;
import android.provider.Settings;

import app.analytics.Analytics;
import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.network.ErrorListener;
import app.network.ResponseListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the lone-worker (POL) module. The JSONArray form of sync posts the shift-start
 * answers to savePOLDetails; CheckBackCallback stores the returned check-back time. The other forms
 * fetch the POL reference data from getPOLDetails; SaveDataCallback stores its tags, locations,
 * managers and office settings. Details come page by page: cursor is the first row of the next
 * page, pageSize the rows asked for per page and total the row count the server reports.
 */
public final class PatrolSyncer {
    public int total;
    public String pageSize = "50";
    public String cursor = "0";
    private static RequestQueue requestQueue;

    private static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the shift answers. The callback gets (true, "complete") once the check-back time is
     * stored, otherwise (false, message).
     */
    public final void sync(Context context, JSONArray answers, ResultCallback callback) {
        send(context, AppConfig.Endpoints.savePolDetailsEndpoint, answers.toString(), null,
                new CheckBackCallback(context, callback));
    }

    /**
     * Fetches every page of POL details. The callback hears about the first page only.
     */
    public final void sync(Context context, boolean fromFirstPage, ResultCallback callback) {
        sync(context, fromFirstPage, true, callback);
    }

    /**
     * fromFirstPage restarts at row 0; allPages makes each stored page request the next one
     * through RetryCallback until total is reached.
     */
    public final void sync(Context context, boolean fromFirstPage, boolean allPages, ResultCallback callback) {
        loadPage(context, fromFirstPage, allPages, callback);
    }

    /**
     * Patrol details changed on the server: fetch the POL details again, as sync does.
     */
    public final void syncPatrols(Context context, boolean fromFirstPage, boolean allPages, ResultCallback callback) {
        sync(context, fromFirstPage, allPages, callback);
    }

    /**
     * Requests the page starting at cursor and stores it. SaveDataCallback calls the callback only
     * when the page was stored.
     */
    public final void loadPage(final Context context, boolean fromFirstPage, final boolean allPages, final ResultCallback callback) {
        if (fromFirstPage) {
            cursor = "0";
            total = 0;
        }
        final ResultCallback stored = new SaveDataCallback(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                callback.onResult(success, result);
                if (allPages) {
                    new RetryCallback(new SyncStep(PatrolSyncer.this, context)).onResult(success, result);
                }
            }
        });
        JSONObject body = new JSONObject();
        try {
            body.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            Analytics.logException(e);
        }
        send(context, AppConfig.Endpoints.polDetailsEndpoint, body.toString(), cursor, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object reply) {
                if (success && reply instanceof JSONObject) {
                    total = ((JSONObject) reply).optInt("totalCount");
                }
                stored.onResult(success, reply);
            }
        });
    }

    /**
     * POSTs body to url with the bearer token; startRow, when set, goes out as the paging headers.
     * The reply reaches the callback through ResponseListener/ErrorListener.
     */
    private void send(final Context context, String url, final String body, final String startRow, ResultCallback callback) {
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                    new ResponseListener<JSONObject>(callback), new ErrorListener(callback)) {
                @Override
                public byte[] getBody() {
                    return body.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Cache-Control", "no-cache");
                    if (startRow != null) {
                        headers.put("startRow", startRow);
                        headers.put("count", pageSize);
                    }
                    headers.put("Authorization", "Bearer " + PrefsStore.getUserAuthorizationToken(context));
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
            request.setShouldCache(false);
            requestQueue(context).add(request);
        } catch (Exception e) {
            Analytics.logException(e);
            JSONObject failure = new JSONObject();
            try {
                failure.put("message", "Failed, Exception");
            } catch (Exception ignored) {
            }
            callback.onResult(false, failure);
        }
    }
}
