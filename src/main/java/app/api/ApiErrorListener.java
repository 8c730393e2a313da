package app.api;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import l.a.b.q_2;
import l.a.b.v;

import org.json.JSONObject;

/**
 * Reports every error as a failure. The response is the error body parsed as JSON, or null when
 * the body is absent or not valid JSON.
 */
public class ApiErrorListener implements q_2.a
{
    public final ResultCallback callback;
    public ApiErrorListener(MediaUploader service, ResultCallback callback){
        this.callback = callback;
    }
    @Override
    public void a(v error)
    {
        JSONObject response = null;

        if(error != null) {
            error.toString();
        }

        try {
            if(error.m != null && error.m.a != null){
                // The bytes are decoded with the platform default charset.
                String json = new String(error.m.a);
                response = new JSONObject(json);
                if(AppConfig.offlineMode){
                }
            }
        } catch(Exception exc){
            exc.getMessage();
        } finally {
            // Runs even when parsing throws, so the callback always gets a failure result.
            if(this.callback != null) {
                this.callback.onResult(false, response);
            }
        }
    }
}
