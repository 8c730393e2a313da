/*
 * Passes a Volley error to a ResultCallback as a false result, with the error body parsed as JSON
 * when there is one; because the call sits in finally, it happens even if parsing throws, and then
 * with null.
 */
package app.api;

import app.audit.ui.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ApiFailureListener implements Response.ErrorListener
{
    public final ResultCallback callback;
    /**
     * Only the callback is kept; the service argument is unused here.
     */
    public ApiFailureListener(MediaUploader service, ResultCallback callback){
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error)
    {
        JSONObject response = null;

        if(error != null) {
            error.toString();
        }

        try {
            if(error.networkResponse != null && error.networkResponse.data != null){
                String json = new String(error.networkResponse.data);
                response = new JSONObject(json);
            }
        } catch(Exception exc){
            exc.getMessage();
        } finally {
            if(this.callback != null) {
                this.callback.onResult(false, response);
            }
        }
    }
}
