/*
 * Volley JSON request whose headers are a single Cache-Control: no-cache entry.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class NoCacheJsonRequest extends JsonObjectRequest {
    // JSON request that sends a no-cache header.
    public NoCacheJsonRequest(MediaUploader mediaUploader, int Method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Replaces the inherited headers, so, unlike the request in MediaUploader.sendJsonRequest,
        // no Authorization header is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");
        return headers;
    }
}
