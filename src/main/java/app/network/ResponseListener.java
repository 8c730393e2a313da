/*
 * Reports a Volley reply to a ResultCallback. The reply's own "success" field decides whether the
 * caller sees true or false, and the JSON is passed on either way.
 */
package app.network;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ResponseListener<T> implements Response.Listener {

    public final ResultCallback callback;

    public ResponseListener(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The reply is cast to JSONObject, so any other type throws ClassCastException before the
     * callback runs. Nothing is reported when callback is null.
     */
    @Override
    public void onResponse(Object responseJson) {

        JSONObject response = (JSONObject) responseJson;
        String responseLog = "SERVICE RESPONSE :" + response;

        ResultCallback callback = this.callback;

        if (callback != null) {
            if (response != null) {
                boolean success;
                try {
                    // If the lookup throws, success becomes false. Otherwise its result alone
                    // picks the flag, and the same reply object is handed over in both cases.
                    success = AppHelper.getBooleanOrFalse(response, "success");

                } catch (Exception e) {
                    success = false;
                    callback = this.callback;
                }

                if (success) {
                    this.callback.onResult(true , response);
                } else {
                    this.callback.onResult(false, response);
                }
                return;
            }

            // Reached only when the reply is null.
            callback.onResult(false, response);
        }
    }
}
