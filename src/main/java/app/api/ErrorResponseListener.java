package app.api;

import app.audit.ui.ResultCallback;

import l.a.b.q_2;
import l.a.b.v;
import l.d.b.m.i;

import org.json.JSONObject;

/**
 * Always calls back with false. The payload is the JSON parsed from the error, or null when there
 * is nothing to parse or it is not valid JSON.
 */
public class ErrorResponseListener implements q_2.a {
    public final ResultCallback callback;

    public ErrorResponseListener(MediaUploader mediaUploader, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(v volleyError) {
        JSONObject errorJson = null;
        i.a().b(volleyError.toString());
        try {
            if (volleyError.m != null) {
                if (volleyError.m.a != null) {
                    String errorString = new String(volleyError.m.a);
                    errorJson = new JSONObject(errorString);
                }
            }
        } catch (Exception e) {
            i.a().c(e);
        } finally {
            // This sits in finally so the callback still runs when parsing throws.
            if (callback != null) {
                callback.onResult(false, errorJson);
            }
        }
    }
}
