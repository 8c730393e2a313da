package app.api;

import java.util.HashMap;
import java.util.Map;

import l.a.b.q_2;

import org.json.JSONObject;

public class NoCacheJsonRequest extends l.a.b.x.g {
    // JSON request that sends a no-cache header.
    public NoCacheJsonRequest(MediaUploader mediaUploader, int Method, String url, JSONObject jsonRequest, q_2.b listener, q_2.a errorListener) {
        super(Method, url, jsonRequest, listener, errorListener);
    }

    /**
     * The map holds only Cache-Control, so no Authorization header is added, unlike the request
     * built in sendJsonRequest.
     */
    @Override
    public Map<String, String> j() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");
        return headers;
    }
}
