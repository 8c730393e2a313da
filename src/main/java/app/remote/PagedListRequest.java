/*
 * Builds an authorized Volley JSON request whose headers carry paging values. Each call to
 * getHeaders builds a new header map: startRow as stored, a page size fixed at 50, and a bearer
 * token read from PrefsStore through the stored context, so a changed token is picked up without
 * rebuilding the request. Only j, s2, jsonobject1 and the two listeners reach the superclass.
 */
package app.remote;

import android.content.Context;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class PagedListRequest extends JsonObjectRequest
{
    public final String startRow;
    public final Context context;
    public final ResultCallback callback;

    @Override
    public Map<String, String> getHeaders()
    {
        HashMap hashMap = new HashMap();
        hashMap.put("Cache-Control", "no-cache");
        hashMap.put("startRow", startRow);
        // The page size is sent as the text "50"; String.valueOf gives the header its string form.
        hashMap.put("count", String.valueOf(50));
        hashMap.put("Authorization", (new StringBuilder()).append("Bearer ").append(PrefsStore.getUserAuthorizationToken(context)).toString());
        return hashMap;
    }

    public PagedListRequest(String s, Context context1, int i, String s1, JSONObject jsonobject, ResultCallback resultcallback, int j, String s2, JSONObject jsonobject1, 
                              Response.Listener b1, Response.ErrorListener a1)
    {
        super(j, s2, jsonobject1, b1, a1);
        startRow = s;
        context = context1;
        callback = resultcallback;
    }
}
