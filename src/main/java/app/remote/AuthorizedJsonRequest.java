package app.remote;

import android.content.Context;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class AuthorizedJsonRequest extends JsonObjectRequest
{
    public final Context context;
    public final ResultCallback callback;

    /**
     * A new map is built on every call, so the Bearer token is read from PrefsStore at that moment
     * and a changed token takes effect without recreating the request.
     */
    @Override
    public Map<String, String> getHeaders()
    {
        HashMap hashMap = new HashMap();
        hashMap.put("Cache-Control", "no-cache");
        hashMap.put("Authorization", new StringBuilder().append("Bearer ").append(PrefsStore.getUserAuthorizationToken(context)).toString());
        return hashMap;
    }

    /**
     * context is kept for the token lookup in getHeaders(); callback is stored but only the two listeners
     * and i1, s1, jsonobject1 reach the superclass.
     */
    public AuthorizedJsonRequest(Context context1, int i, String s, JSONObject jsonobject, ResultCallback resultcallback, int i1, String s1, JSONObject jsonobject1, 
                              Response.Listener b1, Response.ErrorListener a1)
    {
        super(i1, s1, jsonobject1, b1, a1);
        context = context1;
        callback = resultcallback;
    }
}
