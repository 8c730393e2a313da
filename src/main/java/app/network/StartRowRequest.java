/*
 * A Volley JSON request for paged calls. Besides the no-cache and bearer headers that
 * AuthorizedRequest also sends, it adds the caller's start row and a fixed page size.
 * ServiceRequester.fetchFullTagSchedule builds it.
 */
package app.network;

import android.content.Context;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class StartRowRequest extends JsonObjectRequest {

    public final String startRow;
    public final Context context;
    public final ResultCallback handler;

    /**
     * Volley gets method, url and requestBodyClone; startRow and context are kept for getHeaders.
     */
    public StartRowRequest(String startRow, Context context, int requestMethod, String requestUrl, JSONObject requestBody, ResultCallback handler, int method, String url, JSONObject requestBodyClone, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, requestBodyClone, responseListener, errorListener);
        this.startRow = startRow;
        this.context = context;
        this.handler = handler;

    }

    /**
     * Headers are rebuilt on each send with the current token. count is always "50", so with
     * startRow "100" the headers hold startRow=100 and count=50.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map params = new HashMap();
        params.put("Cache-Control", "no-cache");
        params.put("startRow", this.startRow);
        params.put("count", String.valueOf(50));
        StringBuilder authorization = new StringBuilder();
        String token = PrefsStore.getUserAuthorizationToken(this.context);
        params.put("Authorization",  authorization.append("Bearer ").append(token).toString());

        return params;
    }

}
