package app.network;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the reply to the callback: true only when "success" reads as true, otherwise false with
 * the same object. A null reply ends in onResult(false, null).
 */
public final class ResponseListener<T> implements Response.Listener {

    public final ResultCallback callback;

    public ResponseListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseJson) {

        // This cast is outside the try, so a non-JSONObject reply throws ClassCastException.
        JSONObject response = (JSONObject) responseJson;
        String responseLog = "SERVICE RESPONSE :" + response;
        boolean offlineMode = AppConfig.offlineMode;

        ResultCallback callback = this.callback;

        if (callback != null) {
            if (response != null) {
                try {
                    boolean success = AppHelper.getBooleanOrFalse(response, "success");

                    if (success) {
                        this.callback.onResult(true , response);
                    } else {
                        this.callback.onResult(false, response);
                    }
                    return;

                } catch (Exception e) {
                    callback = this.callback;
                }
            }

            // Also reached when the try throws, including from inside the callback, so the
            // callback can be called twice.
            callback.onResult(false, response);
        }
    }
}
