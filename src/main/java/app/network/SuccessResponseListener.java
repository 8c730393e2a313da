/*
 * Passes a Volley reply to a ResultCallback, reporting true only when the reply's "success" lookup
 * gives true. fetchFullTagSchedule uses it, and it behaves like ResponseListener.
 */
package app.network;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public final class SuccessResponseListener<T> implements Response.Listener {

    public final ResultCallback handler;

    public SuccessResponseListener(ResultCallback callback) {
        this.handler = callback;
    }

    /**
     * Casting to JSONObject throws for any other reply type. With a null handler nothing happens.
     */
    @Override
    public void onResponse(Object responseJson) {

        JSONObject response = (JSONObject) responseJson;
        String responseLog = "SERVICE RESPONSE :" + response;

        ResultCallback handler = this.handler;

        if (handler != null) {
            if (response != null) {
                boolean success = false;
                try {

                    // success starts false, so an exception here leaves the result false, and the
                    // reply is still passed on.
                    success = AppHelper.getBooleanOrFalse(response, "success");

                } catch (Exception e) {
                    handler = this.handler;
                }

                if (success) {
                    this.handler.onResult(true , response);
                } else {
                    this.handler.onResult(false, response);
                }
                return;
            }

            // Reached only when the reply is null.
            handler.onResult(false, response);
        }
    }
}
