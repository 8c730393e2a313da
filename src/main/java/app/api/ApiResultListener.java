/*
 * Turns a Volley JSON response into a ResultCallback result: true when AppHelper.getBooleanOrFalse
 * finds "success" true, false when it does not or when reading the flag throws, always with the
 * response attached.
 */
package app.api;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;

import com.android.volley.Response;

import org.json.JSONObject;

public class ApiResultListener implements Response.Listener
{
    public final ResultCallback callback;
    public ApiResultListener(MediaUploader service, ResultCallback callback){
        this.callback = callback;
    }
    @Override
    public void onResponse(Object jsonString)
    {
        // Only a JSONObject response works; another type fails this cast before any callback.
        JSONObject response = (JSONObject)jsonString;
        response.toString();

        if(this.callback != null) {
            try {
                if(AppHelper.getBooleanOrFalse(response, "success")){
                    this.callback.onResult(true, response);
                } else {
                    this.callback.onResult(false, response);
                }
            } catch(Exception ex){
                this.callback.onResult(false, response);
            }
        }
    }
}
