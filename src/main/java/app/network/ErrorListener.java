package app.network;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import l.a.b.l_2;
import l.a.b.q_2;
import l.a.b.v;

import n.j.b.d;

import org.json.JSONObject;

/**
 * Always reports failure. The callback gets false with the error body parsed as JSON, or null when
 * there is no body, it isn't JSON, or error is null.
 */
public final class ErrorListener implements q_2.a {

    public final ResultCallback callback;

    public ErrorListener(ResultCallback callback)  {
        this.callback = callback;
    }

    @Override
    public final void a(v error) {
        JSONObject responseJson = null;

        if (error != null) {
            error.toString();
        }

        String responseParams = "Error Found #####" + error;

        boolean offlineMode = AppConfig.offlineMode;

        try {

            // A null error throws NullPointerException here, which the catch absorbs, leaving
            // responseJson null.
            l_2  errorResponse= error.m;
            if (errorResponse != null && errorResponse.a != null) {
                byte[]  responseBytes = errorResponse.a;
                d.c(responseBytes, "response.data");

                String errorJson = new String(responseBytes, n.o.a.a);
                responseJson = new JSONObject(errorJson);
            }

        } catch (Exception e) {
            e.getMessage();

            boolean offlineModeOnError = AppConfig.offlineMode;
        } finally {

            // The finally guarantees exactly one callback whatever the parsing does.
            if ( this.callback  != null) {
                this.callback.onResult(false, responseJson);
            }

        }


    }
}
