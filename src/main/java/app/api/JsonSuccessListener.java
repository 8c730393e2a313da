/*
 * Forwards a Volley JSON response to a ResultCallback. The result is true only when the response's
 * "success" field reads true through AppHelper.getBooleanOrFalse, and false otherwise or when that
 * check throws. It works the same way as the inline listener in MediaUploader.sendJsonRequest.
 */
package app.api;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public class JsonSuccessListener implements Response.Listener {
    public final ResultCallback callback;

    public JsonSuccessListener(MediaUploader mediaUploader, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object o) {
        // The response must be a JSONObject, as JsonObjectRequest delivers, or this cast throws.
        final JSONObject jsonObject = (JSONObject) o;
        jsonObject.toString();
        if (callback != null) {
            try {
                if (AppHelper.getBooleanOrFalse(jsonObject, "success")) {
                    callback.onResult(true, jsonObject);
                } else {
                    callback.onResult(false, jsonObject);
                }
            } catch (Exception e) {
                callback.onResult(false, jsonObject);
            }
        }
    }
}
