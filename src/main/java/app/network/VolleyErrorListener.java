package app.network;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import l.a.b.l_2;
import l.a.b.q_2;
import l.a.b.v;

import n.j.b.d;

import org.json.JSONObject;

/**
 * Always reports failure. The handler gets false with the error body parsed as JSON, or null when
 * there is no body, it isn't JSON, or error is null.
 */
public final class VolleyErrorListener implements q_2.a {

    public final ResultCallback handler;

    public VolleyErrorListener(ResultCallback handler) {
        this.handler = handler;
    }

    @Override
    public final void a(v error) {

        JSONObject response = null;
        if (error != null) {
            error.toString();
        }

        l_2 errorResponse;
        try {

            // A null error throws NullPointerException here, which the catch absorbs, leaving
            // response null.
            errorResponse = error.m;
            if (errorResponse != null && errorResponse.a != null) {
                byte[] responseBytes = errorResponse.a;
                d.c(responseBytes, "response.data");
                String responseJsonString = new String(responseBytes, n.o.a.a);
                response = new JSONObject(responseJsonString);
                boolean offlineMode = AppConfig.offlineMode;
            }

        } catch (Exception e) {

            e.getMessage();
            boolean offlineMode = AppConfig.offlineMode;
        } finally {
            // The finally guarantees exactly one handler call whatever the parsing does.
            boolean offlineMode = AppConfig.offlineMode;

            ResultCallback handler = this.handler;
            if (handler != null) {
                handler.onResult(false, response);
            }
        }
    }


}
