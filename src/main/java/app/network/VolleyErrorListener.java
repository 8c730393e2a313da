/*
 * Reports a failed Volley request to a ResultCallback as false, with the server's error body
 * parsed as JSON when possible. fetchFullTagSchedule pairs it with SuccessResponseListener, and it
 * behaves like ErrorListener.
 */
package app.network;

import app.audit.ui.ResultCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class VolleyErrorListener implements Response.ErrorListener {

    public final ResultCallback handler;

    public VolleyErrorListener(ResultCallback handler) {
        this.handler = handler;
    }

    /**
     * The finally block makes one false callback per error, whether or not the body parsed.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {

        JSONObject response = null;
        if (error != null) {
            error.toString();
        }

        NetworkResponse errorResponse;
        try {

            // A null error throws here and is caught, as is a JSONException from a non-JSON body;
            // both leave response null.
            errorResponse = error.networkResponse;
            if (errorResponse != null && errorResponse.data != null) {
                byte[] responseBytes = errorResponse.data;
                Intrinsics.checkNotNullExpressionValue(responseBytes, "response.data");
                String responseJsonString = new String(responseBytes, kotlin.text.Charsets.UTF_8);
                response = new JSONObject(responseJsonString);
            }

        } catch (Exception e) {

            e.getMessage();
        } finally {

            ResultCallback handler = this.handler;
            if (handler != null) {
                handler.onResult(false, response);
            }
        }
    }


}
