/*
 * A JsonObjectRequest for paged lists whose headers are rebuilt on each getHeaders call: caching
 * off, the caller's startRow, a page size of 50, and a bearer token read from PrefsStore through
 * the owner's context.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class PagedCountRequest extends JsonObjectRequest {
    public final MediaUploader owner;
    public final String startRow;

    public PagedCountRequest(MediaUploader service, int method, String url, JSONObject params,
                             Response.Listener responseListener, Response.ErrorListener errorListener, String startRow) {
        super(method, url, params, responseListener, errorListener);
        this.owner = service;
        this.startRow = startRow;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");
        headers.put("startRow", this.startRow);
        // count is always 50, so only startRow tells pages apart.
        headers.put("count",String.valueOf(50));
        // The token is read on each call, so a newly saved token applies to the next request.
        headers.put("Authorization", "Bearer " + PrefsStore.getUserAuthorizationToken(this.owner.context));
        return headers;
    }
}
