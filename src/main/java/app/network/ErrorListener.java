/*
 * Turns a failed Volley request into a false result for the caller, passing along the server's
 * error body as JSON when it parses. ServiceRequester.postRequest attaches it next to
 * ResponseListener, so both the success path and the failure path report to the same callback.
 */
package app.network;

import app.audit.ui.ResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ErrorListener implements Response.ErrorListener {

    public final ResultCallback callback;

    public ErrorListener(ResultCallback callback)  {
        this.callback = callback;
    }

    /**
     * The finally block always calls the callback with false. The second argument is the parsed
     * error body, or null when there is no network response, no body, or a body that is not valid
     * JSON.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        JSONObject responseJson = null;

        if (error != null) {
            error.toString();
        }

        String responseParams = "Error Found #####" + error;


        try {

            // A null error throws here; the catch absorbs it and the callback still receives false
            // with null.
            NetworkResponse  errorResponse= error.networkResponse;
            if (errorResponse != null && errorResponse.data != null) {
                byte[]  responseBytes = errorResponse.data;
                Intrinsics.checkNotNullExpressionValue(responseBytes, "response.data");

                String errorJson = new String(responseBytes, kotlin.text.Charsets.UTF_8);
                responseJson = new JSONObject(errorJson);
            }

        } catch (Exception e) {
            e.getMessage();

        } finally {

            if ( this.callback  != null) {
                this.callback.onResult(false, responseJson);
            }

        }


    }
}
