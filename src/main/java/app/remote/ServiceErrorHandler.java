/*
 * Turns a failed Volley request into a single false result for the ResultCallback. If the error
 * has a response body, its bytes are decoded as UTF-8 and parsed into a JSONObject that is passed
 * along; no response, no body, or text that is not valid JSON all give null instead.
 */
package app.remote;

import app.audit.ui.ResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ServiceErrorHandler implements Response.ErrorListener {
    public final ResultCallback listener;

    public ServiceErrorHandler(final ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        if (error != null) {
            error.toString();
        }
        JSONObject jsonObject = null;
        try {
            // A null error makes this line throw; the catch absorbs it and the finally still
            // reports false with a null body.
            final NetworkResponse m = error.networkResponse;
            if ((m != null ? m.data : null) != null) {
                final byte[] data = m.data;
                final String s = new String(data, kotlin.text.Charsets.UTF_8);
                jsonObject = new JSONObject(s);
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            // the error body, if it could be parsed, is always reported as a failure
            final ResultCallback listener = this.listener;
            // The finally block runs whether or not parsing failed; with no listener the error is
            // not reported.
            if (listener != null) {
                listener.onResult(false, jsonObject);
            }
        }
    }
}
