/*
 * Maps a successful Volley JSON response to ResultCallback.onResult. The result is true only when
 * AppHelper.getBooleanOrFalse reads the body's "success" entry as true. Any other outcome,
 * including an exception while reading it or a null body, reports false. The listener gets the
 * same object either way, and a null listener means nothing is reported.
 */
package app.remote;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ServiceResponseCallback<T> implements Response.Listener {
    public final ResultCallback listener;

    @Override
    public void onResponse(final Object o) {
        // The cast runs outside the try, so a response of another type throws here rather than
        // being reported.
        final JSONObject obj = (JSONObject) o;
        final StringBuilder sb = new StringBuilder();
        sb.append("SERVICE RESPONSE :");
        sb.append(obj);
        final ResultCallback listener = this.listener;
        if (listener != null) {
            if (obj != null) {
                boolean success = false;
                // Because only the flag read is inside the try, an exception thrown by onResult
                // itself is not caught here.
                try {
                    // If reading "success" throws, the catch falls through and the
                    // listener is called once with false.
                    success = AppHelper.getBooleanOrFalse(obj, "success");
                } catch (Exception ex) {
                    // reported as a failure below
                }
                if (success) {
                    this.listener.onResult(true, obj);
                    return;
                }
                this.listener.onResult(false, obj);
                return;
            }
            // Reached only for a null body, which is passed on as null with false.
            listener.onResult(false, obj);
        }
    }

    public ServiceResponseCallback(final ResultCallback listener) {
        this.listener = listener;
    }
}
