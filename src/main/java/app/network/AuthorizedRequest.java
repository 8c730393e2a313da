/*
 * A Volley JSON request that adds a no-cache header and a bearer token to each call.
 * ServiceRequester.postRequest builds it with listeners that wrap the caller's callback. Volley
 * calls getHeaders when it sends the request, so the token is read from PrefsStore at send time,
 * not when the request is built.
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

public final class AuthorizedRequest extends JsonObjectRequest {

    public final Context context;
    public final ResultCallback callback;

    /**
     * Volley is given method, url and requestBodyClone, and those values define the request.
     * context is kept for the token lookup in getHeaders.
     */
    public AuthorizedRequest(Context context, int requestMethod, String requestUrl,
                               JSONObject requestBody, ResultCallback callback,
                               int method, String url, JSONObject requestBodyClone, Response.Listener responseListener,
                               Response.ErrorListener errorListener) {

        super(method, url, requestBodyClone, responseListener, errorListener);
        this.context = context;
        this.callback = callback;

    }

    /**
     * Builds a new map on each call, so nothing from an earlier send carries over. A null token
     * becomes "Bearer null" through StringBuilder.append.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Cache-Control", "no-cache");
        StringBuilder authorization = new StringBuilder("Bearer ");
        String token = PrefsStore.getUserAuthorizationToken(this.context);
        params.put("Authorization", authorization.append(token).toString());
        return params;
    }

}
