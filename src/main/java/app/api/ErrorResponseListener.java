/*
 * Turns a failed Volley request into a failure result for a ResultCallback. The error is logged to
 * Crashlytics, and any response body is parsed as JSON. The finally block always reports false
 * with the parsed object, or with null when there is no body or it is not valid JSON.
 */
package app.api;

import app.audit.ui.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class ErrorResponseListener implements Response.ErrorListener {
    public final ResultCallback callback;

    public ErrorResponseListener(MediaUploader mediaUploader, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        JSONObject errorJson = null;
        FirebaseCrashlytics.getInstance().log(volleyError.toString());
        try {
            if (volleyError.networkResponse != null) {
                if (volleyError.networkResponse.data != null) {
                    String errorString = new String(volleyError.networkResponse.data);
                    errorJson = new JSONObject(errorString);
                }
            }
        } catch (Exception e) {
            // A non-JSON body lands here, and errorJson stays null for the callback below.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (callback != null) {
                callback.onResult(false, errorJson);
            }
        }
    }
}
