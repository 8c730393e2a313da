/*
 * Maps a successful Volley JSON response to ResultCallback.onResult. The result is true only when
 * AppHelper.getBooleanOrFalse reads the body's "success" entry as true, and false otherwise.
 * Nothing is reported when the listener is null.
 */
package app.remote;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ServiceResponseListener<T> implements Response.Listener {
    public final ResultCallback listener;

    @Override
    public void onResponse(final Object o) {
        final JSONObject obj = (JSONObject) o;
        final StringBuilder sb = new StringBuilder();
        sb.append("SERVICE RESPONSE :");
        sb.append(obj);
        final ResultCallback listener = this.listener;
        if (listener != null) {
            if (obj != null) {
                // The listener calls sit inside the try, so an exception thrown by onResult is
                // caught too and followed by a second call with false below.
                try {
                    if (AppHelper.getBooleanOrFalse(obj, "success")) {
                        this.listener.onResult(true, obj);
                        return;
                    }
                    this.listener.onResult(false, obj);
                    return;
                } catch (Exception ex) {
                    // reported as a failure below
                }
            }
            // Reached for a null body, or after any exception in the try block.
            listener.onResult(false, obj);
        }
    }

    public ServiceResponseListener(final ResultCallback listener) {
        this.listener = listener;
    }
}
