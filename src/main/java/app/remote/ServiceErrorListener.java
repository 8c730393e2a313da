/*
 * Turns a failed Volley request into a single false result for the ResultCallback. The error body,
 * if present, is decoded as UTF-8 and parsed into a JSONObject. A missing response, a missing body
 * or invalid JSON leave it null.
 */
package app.remote;

import app.audit.ui.ResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ServiceErrorListener implements Response.ErrorListener {
    public final ResultCallback listener;

    public ServiceErrorListener(final ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        if (error != null) {
            error.toString();
        }
        // The message is built from the error's string form and then left unused; a null error
        // appends "null" here.
        final StringBuilder obj = new StringBuilder();
        obj.append("Error Found #####");
        obj.append(error);
        JSONObject jsonObject = null;
        try {
            // A null error throws here; the exception is caught and the callback still gets false
            // with null.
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
            // Without a listener the error goes unreported; the finally runs even after a parse
            // failure.
            if (listener != null) {
                listener.onResult(false, jsonObject);
            }
        }
    }
}
